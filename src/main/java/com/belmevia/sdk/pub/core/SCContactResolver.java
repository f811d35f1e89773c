/*
 * Maps user ids to display names using the friend database, falling back to phonebook data, e-mail
 * or a localized unknown label, and caches the results. Each instance subscribes to the core
 * facade's bus on construction and drops its cache on every friends-update event. clear also
 * empties the phone number cache.
 */
package com.belmevia.sdk.pub.core;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.common.NameOrder;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCFriendsUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.storage.Cache;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.Person;

import java.util.Collections;
import java.util.Map;

public class SCContactResolver implements IContactResolver {

	/**
	 * Wrapped in a synchronized map so that lookups and event-driven clears share one map; the
	 * Cache is created with the argument 1024.
	 */
	private Map<String, String> _cache = Collections.synchronizedMap(new Cache<String, String>(1024));

	public SCContactResolver() {
		SCCoreFacade.instance().subscribe(this);
	}

	@SCEventCallback
	private void onEvent(final SCFriendsUpdateEvent evt) {
		Ln.d("fc_tmp", "SCContactResolver.onEvent() - evt: %s", evt);
		_cache.clear();
	}
	
	@Override
	public  String getDisplayNameByUserid(String userid, boolean fetchFromPhonebookIfEmpty) {
		// A cached name is returned without touching the database.
		String rv = _cache.get(userid);
		if(rv==null){	
		try{
			SCFriendData data = SCFriendData.dao().queryForId(userid);
			if(data!=null){
				rv = getDisplayNameByFriend(data);
			}else if(fetchFromPhonebookIfEmpty){
				rv = C2CallSdk.phoneNumberCache().lookupName(userid);		
			}
			// A name equal to the id means nothing better was found. One fixed system id gets the
			// system-user label, a phone number stays as it is, and any other id becomes the
			// unknown label.
			if(userid.equals(rv)) {
				if("4de69573138f20de09f".equals(userid)){
					rv = C2CallSdk.context().getString(R.string.sc_std_user_system);
				} else
				if(StringExtra2.isPhoneNumber(userid)){
					rv = userid;
				} else {
					rv = C2CallSdk.context().getString(R.string.sc_std_label_unknown);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// On any lookup error the raw id is shown.
			rv = userid;
		}
		// Only non-empty pairs are cached. For example, an id missing from the database with
		// fetchFromPhonebookIfEmpty false leaves rv null, so nothing is cached and the id itself
		// is returned.
		if(!StringExtra2.isAnyEmpty(userid, rv)) {
			_cache.put(userid, rv);
		}
		}
		return rv != null ? rv : userid;
	}
	
	@Override
	public String getDisplayNameByFriend(IBaseFriendData friend) {
	String rv = null;
		try{
			if (friend != null) {
				// The phonebook is asked only for friends with no first name, last name or e-mail;
				// a non-empty display name found there wins outright.
				if (StringExtra2.isEmpty(friend.getFirstname()) && StringExtra2.isEmpty(friend.getLastname()) && StringExtra2.isEmpty(friend.getEmail())) {
					final Person person = C2CallSdk.phoneNumberCache().lookupPerson(friend);
					if(person!=null && !StringExtra2.isEmpty(person.displayName())){
						return person.displayName();
					}
				}
				// Otherwise, or when the phonebook has nothing, the name is built
				// first-name-first.
				rv = getDisplayName(friend, NameOrder.FirstSecond);
				return rv;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// A null friend or an exception gives null.
		return rv;
	}

	/**
	 * Fallback chain: joined names, then e-mail, then the id if it is a phone number, else the
	 * unknown label. value must not be null.
	 */
	public String getDisplayName(IBaseFriendData value, NameOrder order) {
		String rv = getDisplayNameByNamesOnly(order, value);
		String email = value.getEmail();
		String userid = value.getId();
		rv = StringExtra2.isEmpty(rv) ? email : rv;
		rv = StringExtra2.isEmpty(rv) ? (StringExtra2.isPhoneNumber(userid) ? userid : C2CallSdk.instance().getContext().getString(R.string.sc_std_label_unknown)) : rv;
		return rv;
	}

	@Override
	public void clear() {
		C2CallSdk.phoneNumberCache().clear();
		_cache.clear();
	}
	
	protected String getDisplayNameByNamesOnly(NameOrder order, IBaseFriendData value) {
		String rv = null;
		final String FN = value.getFirstname();
		final String LN = value.getLastname();
		// Trims the names and joins them with a separator only when both are present. For first "
		// Ann " and last "Lee", FirstSecond gives "Ann Lee" and SecondCommaFirst gives "Lee, Ann";
		// with no first name, FirstSecond gives just "Lee".
		switch (order) {
		case FirstSecond:
		// None is treated like FirstSecond.
		case None:{
			rv = StringExtra2.nullToEmpty(FN).trim();
			if (!StringExtra2.isEmpty(LN)) {
				rv += (!StringExtra2.isEmpty(rv) ? " " : "") + StringExtra2.nullToEmpty(LN).trim();
			}
		}break;

		case SecondFirst:{
			rv = StringExtra2.nullToEmpty(LN).trim();
			if (!StringExtra2.isEmpty(FN)) {
				rv += (!StringExtra2.isEmpty(rv) ? " " : "") + StringExtra2.nullToEmpty(FN).trim();
			}
		}break;
		case SecondCommaFirst:{
			rv = StringExtra2.nullToEmpty(LN).trim();
			if (!StringExtra2.isEmpty(FN)) {
				rv += (!StringExtra2.isEmpty(rv) ? ", " : "") + StringExtra2.nullToEmpty(FN).trim() ;
			}
		}break;
		}
		return rv;
	}
}
