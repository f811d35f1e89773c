/*
 * Wraps one SCFriendData record and persists it, together with its related rows, through ORMLite
 * DAOs, and offers static lookups by id, email and user id. storeAll writes the user data rows,
 * the DID extension rows, the favorite row and then the friend row, switching DAO change
 * notifications off for the writes and back on afterwards. storeFavorite writes or deletes only
 * the favorite row. refresh reloads the phone, user data and DID collections, either by refreshing
 * an ORMLite foreign collection in place or by querying on the "userid" column. Records of type
 * TYPE_EXTERNAL are never stored, and refresh also skips local contacts.
 */
package com.belmevia.sdk.pub.db.datamanager;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.common.NameOrder;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.core.ImageOwner;
import com.belmevia.sdk.pub.db.data.SCDidExt;
import com.belmevia.sdk.pub.db.data.SCFavoriteData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;
import com.belmevia.sdk.pub.db.data.SCOpenIdData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.pub.db.data.SCUserData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.j256.ormlite.dao.BaseForeignCollection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class SCFriendManager extends BaseFriendManager<SCFriendData> implements ImageOwner, Serializable {

    public final static String ATTR_PUBLIC_GROUP = "C2GROUP_ATTR_PUBLIC";

    /**
     * Fixed ids compared with the wrapped record's id by isFriendCallerSystemUser and isTestCall;
     * isArtificialUser is true when either one matches.
     */
    public final static String ID_SYSTEM_USER = "4de69573138f20de09f";
    public final static String ID_TEST_CALL = "9bc2858f1194dc1c107";
	
	/**
	 * User type codes compared with getUserType() by storeAll, storeFavorite, refresh, isFavorite,
	 * isLocal and isGroup.
	 */
	public static final int TYPE_FRIEND = 0;
	public static final int TYPE_GROUP = 2;
	public static final int TYPE_FOREIGN_FRIEND = 4;
	public static final int TYPE_LOCAL_CONTACT = 5;
	public static final int TYPE_EXTERNAL = 6;

    private boolean _isFavorite;
	
	public SCFriendManager(SCFriendData data) {
		super(data);
	}

    /**
     * Returns false for an external user or on any exception, and true once all four writes have
     * run. The friend and favorite DAOs notify according to the flag, while the user and DID DAOs
     * stay silent for the whole write. The friend row is written after its child rows.
     */
    public synchronized boolean storeAll(boolean enableNotification){
        try{
            if(getData().getUserType() == TYPE_EXTERNAL){
                Ln.d("fc_tmp", "SCFriendManager.storeAll() - this is an external user -> don't store");
                return false;
            }
            // Called only for its side effect, since the returned helper is not kept; the static
            // dao() lookups below run after it.
            DatabaseHelper.instance(C2CallSdk.instance().getContext());
            final ObservableDao<SCFriendData, String> 		friendDao 	= SCFriendData.dao();
            final ObservableDao<SCFavoriteData, String> 	favoriteDao = SCFavoriteData.dao();
            final ObservableDao<SCUserData, Long>			userDao 	= SCUserData.dao();
            final ObservableDao<SCDidExt, Long> 			didDao 		= SCDidExt.dao();

            // The flags are set before any write so that listeners see only what the flag allows
            // while this store runs.
            friendDao.enableNotification(enableNotification);
            favoriteDao.enableNotification(enableNotification);
            userDao.enableNotification(false);
            didDao.enableNotification(false);

            try{
                Collection<SCUserData> userData = getData().getUserData();
                if(userData != null){
                    for(SCUserData d : userData){
                        userDao.createOrUpdate(d);
                    }
                }

                Collection<SCDidExt> didExt = getData().getDidExt();
                if(didExt != null){
                    for(SCDidExt d : didExt){
                        didDao.createOrUpdate(d);
                    }
                }

                favoriteDao.createOrUpdate(getData().getFavorite());
                friendDao.createOrUpdate(getData());
            }finally{
                // After the store, successful or not, all four DAOs notify again, whatever flag was
                // passed in.
                friendDao.enableNotification(true);
                favoriteDao.enableNotification(true);
                userDao.enableNotification(true);
                didDao.enableNotification(true);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }


    }

    /**
     * The instance variant checks the type and then delegates; the static variant repeats the same
     * check, so either entry point refuses external users.
     */
    public synchronized boolean storeFavorite(boolean enableNotification) {
        if(getData().getUserType() == TYPE_EXTERNAL){
            Ln.d("fc_tmp", "SCFriendManager.storeFavorite() - this is an external user -> don't store");
            return false;
        }
        return storeFavorite(getData(), enableNotification);
	}

    /**
     * Being static synchronized, this method locks on the class, so a call through the instance
     * method holds both the instance lock and the class lock. It returns false for an external
     * user, for a missing favorite record or on error. Otherwise it writes the row when the
     * favorite flag is set, deletes it when the flag is clear, and returns true.
     */
    public synchronized static boolean storeFavorite(SCFriendData data, boolean enableNotification){
        if(data.getUserType() == TYPE_EXTERNAL){
            Ln.d("fc_tmp", "SCFriendManager.storeFavorite() - this is an external user -> don't store");
            return false;
        }
        ObservableDao<SCFavoriteData, String> favoriteDao = null;
        try{
            favoriteDao = (DatabaseHelper.instance(C2CallSdk.instance().getContext())).getObservableDao(SCFavoriteData.class);
            favoriteDao.enableNotification(enableNotification);
            final SCFavoriteData favoriteData = data.getFavorite();
            // This return still runs the finally block, so notifications are turned back on.
            if(favoriteData == null){
                return false;
            }
            if (favoriteData.isFavorite()){
                favoriteDao.createOrUpdate(data.getFavorite());
            } else {
                favoriteDao.delete(favoriteData);
            }

            return true;


        }catch(Exception e){
            e.printStackTrace();
            return false;
        }finally{
            // The DAO is null only when the lookup itself failed, and then there is nothing to
            // turn back on.
            if(favoriteDao != null) {
                favoriteDao.enableNotification(true);
            }
        }
    }


    /**
     * An empty email returns null without running a query. When several rows share the email, the
     * first one returned is used. Errors also yield null.
     */
    public static SCFriendData loadByEmail(final String email){
        SCFriendData result = null;
        if(StringExtra2.isEmpty(email)){
            return null;
        }
        try{
            final Dao<SCFriendData, String> dao = DatabaseHelper.getDefaultDao(SCFriendData.class);
            List<SCFriendData> list = dao.queryForEq("email", email);
            result = list.isEmpty() ? null : list.get(0);
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Returns null when no row has this id or when the query fails.
     */
    public static SCFriendData load(final String id){
        SCFriendData result = null;
        try{
            final Dao<SCFriendData, String> dao = DatabaseHelper.getDefaultDao(SCFriendData.class);
            result = dao.queryForId(id);
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Updates the wrapped record in place and returns that same object. If a query fails, the
     * error is printed and the partly refreshed record is returned.
     */
    public SCFriendData refresh(){
        try{
            Ln.d("fc_tmp", "FriendManager.refresh()...");
            if(getData().getUserType() == TYPE_EXTERNAL || getData().getUserType() == TYPE_LOCAL_CONTACT){
                Ln.d("fc_tmp", "SCFriendManager.refresh() - this is an external user -> don't refresh");
                return getData();
            }

            final Collection<SCPhoneData> phoneNumbers = getData().getPhoneNumbers();
            final Collection<SCUserData> userData = getData().getUserData();
            final Collection<SCDidExt> didExt = getData().getDidExt();

            // An ORMLite foreign collection is refreshed where it stands. A null or plain
            // collection, such as an ArrayList passed to setPhoneNumbers, is replaced by a fresh
            // query on "userid".
            if(phoneNumbers != null && phoneNumbers instanceof BaseForeignCollection){
                refreshForeignCollection(phoneNumbers);
            }else{
                List<SCPhoneData> phoneRefresh = SCPhoneData.dao().queryForEq("userid", getData().getId());
                getData().setPhoneNumbers(phoneRefresh);
            }

            if(userData != null && userData instanceof BaseForeignCollection){
                refreshForeignCollection(userData);
            }else{
                List<SCUserData> userDataList = SCUserData.dao().queryForEq("userid", getData().getId());
                getData().setUserData(userDataList);
            }

            if(didExt != null && didExt instanceof BaseForeignCollection){
                refreshForeignCollection(didExt);
            }else{
                List<SCDidExt> didExtList = SCDidExt.dao().queryForEq("userid", getData().getId());
                getData().setDidExt(didExtList);
            }
            Ln.d("fc_tmp", "FriendManager.refresh()... - done");

        }catch(Exception e){
            e.printStackTrace();
        }

        return this.getData();
    }

    /**
     * Only ForeignCollection instances are refreshed. Errors are swallowed so that refresh goes on
     * with the remaining collections.
     */
    private void refreshForeignCollection(Collection<?> collection){

        Ln.d("fc_tmp", "FriendManager.refreshForeignCollection()... - %s",  collection);

        try{
            if(collection != null && collection instanceof ForeignCollection)
                ((ForeignCollection<?>)collection).refreshCollection();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
	
	/**
	 * True when either the record's own favorite flag is set or FavoriteManager lists the id; an
	 * external user is always false.
	 */
	public boolean isFavorite(){
        if(getData().getUserType() == TYPE_EXTERNAL){
            return false;
        }
		boolean result = getData().getFavorite() != null
				&& getData().getFavorite().isFavorite();
		result |= FavoriteManager.isFavorite(getData().getId());
		return result;
	}

    public boolean toggleFavorite(){
        final SCFavoriteData favorite = getData().getFavorite();
        // The new state comes from the record alone and ignores FavoriteManager, so a friend with
        // no favorite record toggles to true.
        final boolean newState = !((favorite != null) && favorite.isFavorite());

        setFavorite(newState);
        return newState;
    }
	
	/**
	 * Creates a favorite record keyed by the friend's id when none exists, sets the flag and
	 * stores it with notifications on. For an external user, storeFavorite refuses and only the
	 * in-memory flag changes.
	 */
	public void setFavorite(boolean favorite){
		Ln.d("fc_tmp", "FriendManager.setFavorite(%b)", favorite);

		SCFavoriteData favoriteData = getData().getFavorite();
		if(favoriteData == null){
			favoriteData = new SCFavoriteData(getData().getId());
			getData().setFavorite(favoriteData);
		}
		favoriteData.setFavorite(favorite);
		storeFavorite(true);
		
	}

    public boolean isLocal(){
        return getData().getUserType() == TYPE_LOCAL_CONTACT;
    }
		
	@Override
	public long getImageModTime() {
		return getData().getDbtStamp();
	}
	
	@Override
	public String getImage(boolean bigPic) {
		String result = getData().getImageLarge();
		if(!bigPic){
			if(!StringExtra2.isEmpty(result)){
				result = result.replace(SCRichMessageType.UserImage.getPrefix(), SCRichMessageType.UserImage.getPrefix() + "thumb-");
			}
			else{
				result = null;
			}
		}
		return result;
	} 
	
	public boolean isArtificialUser(){
		return isTestCall() || isFriendCallerSystemUser();
	}
	
	public boolean isTestCall(){
		return ID_TEST_CALL.equals(getData().getId());
	}
	
	public boolean isFriendCallerSystemUser(){
		return isFriendCallerSystemUser(getData().getId());
	}
	
	public static boolean isFriendCallerSystemUser(String id){
		return ID_SYSTEM_USER.equals(id);
	}
	
	public static boolean isTestCall(String id){
		return ID_TEST_CALL.equals(id);
	}
	
	/**
	 * Returns false for an empty id, a missing row or a query error; otherwise it reads the type
	 * of the loaded record.
	 */
	public static boolean isGroup(String userid){
		boolean result = false;
		try{
			if(!StringExtra2.isEmpty(userid)){
				SCFriendData friend = SCFriendData.dao().queryForId(userid);
				result = friend != null && friend.getManager().isGroup();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns the id of the first open id whose host equals the argument. It returns null when
	 * there is no list or no match; a null host never matches.
	 */
	public String getOpenId(String host){
		Collection<SCOpenIdData> openIds = getData().getOpenIds();
		if(openIds != null){
			for(SCOpenIdData open : openIds){
				if(open.getHost() != null && open.getHost().equals(host)){
					return open.getId();
				}
			}
		}
		return null;
	}
	
	@Override
	protected String getDisplayNameByNamesOnly(NameOrder order) {
		// The system user's name ignores the order and is always first name, a space, then last
		// name, each trimmed, so two missing names give " ".
		if(isFriendCallerSystemUser()){
			return StringExtra2.nullToEmpty(getData().getFirstname()).trim() + " "  + StringExtra2.nullToEmpty(getData().getLastname()).trim();
		}
		return super.getDisplayNameByNamesOnly(order);
	}

    /**
     * Returns null for an empty id, a missing row or a query error.
     */
    public static String getPublicKey(String userid){
        String result = null;
        if (!StringExtra2.isEmpty(userid))
        {
            try {
                final SCFriendData user = SCFriendData.dao().queryForId(userid);
                if(user != null) {
                    result = user.getPublicKey();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    public boolean isPhoneNumberContact(){
        return StringExtra2.isPhoneNumber(getData().getId());
    }

	public boolean isGroup() {
		return getData().getUserType() == TYPE_GROUP;
	}

	public SCOnlineStatus getStatus(){
		return ServiceAccessors.getPresenceProvider().getOnlineStatus(getData().getId());
	}

    /**
     * Matches on the record's email rather than its id and takes the first result. It returns null
     * when the record has no email, when no row matches, or on error.
     */
    public SCFriendExtraData getExtraData(){
        SCFriendExtraData result = null;
        if( getData() != null && !StringExtra2.isEmpty(getData().getEmail())) {
            Context ctx = C2CallSdk.instance().getContext();
            try {
                final Dao<SCFriendExtraData, String> dao = (Dao<SCFriendExtraData, String>) DatabaseHelper.getObservableDao(ctx, SCFriendExtraData.class);
                final List<SCFriendExtraData> data = dao.queryForEq("email", getData().getEmail());
                result = data.isEmpty() ? null : data.get(0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String getUserImageKey() {
        return getUserImageKey(false);
    }

    public String getUserImageKey(boolean thumb) {
        return getUserImageKey(getData().getId(), thumb);
    }

    public static String getUserImageKey(String userid) {
        return getUserImageKey(userid, false);
    }

    /**
     * Builds the key from the id, for example "u1" with thumb set gives the user image prefix +
     * "thumb-u1.jpg".
     */
    public static String getUserImageKey(String userid, boolean thumb) {
        String thumbStr = thumb ? "thumb-" : "";
        return SCRichMessageType.UserImage.getPrefix() + thumbStr + userid + ".jpg";
    }

    /**
     * Fetches the updated friend list from the server first, then lets the group update its
     * wrapped keys. The group is uploaded only when keys changed, so the method returns true when
     * nothing changed and the upload result otherwise.
     */
    public static boolean updateWrappedKeys(SCFriendGroup group) {
        Ln.d("fc_tmp", "SCFriendManager.updateWrappedKeys()");
        Ln.d("fc_tmp", "SCFriendManager.updateWrappedKeys() - updating friend list...");
        SCCoreFacade.instance().getUpdatedFriendList();
        Ln.d("fc_tmp", "SCFriendManager.updateWrappedKeys() - updating friend list... - done.");
        final boolean keysUpdated = group.updateWrappedPKs();
        Ln.d("fc_tmp", "SCFriendManager.updateWrappedKeys() - no keys updated.");
        boolean result = true;
        if(keysUpdated){
            Ln.d("fc_tmp", "SCFriendManager.updateWrappedKeys() - uploading new group to server...");
            result = SCCoreFacade.instance().updateFriendGroup(group);
            Ln.d("fc_tmp", "SCFriendManager.updateWrappedKeys() - uploading new group to server... - done");
        }

        Ln.d("fc_tmp", "SCFriendManager.updateWrappedKeys() - done.");
        return result;
    }
}
