/*
 * Fills a contact-detail screen from the controller's friend data: picture, labels and online
 * status, phone-number tables, button states, edit mode, favorite icon and per-number call prices.
 * The decorate entry point refreshes the contact's manager and then runs the onDecorate steps in a
 * fixed order, because later steps act on the number rows that onDecorateNumberVisibilities
 * rebuilds. Price lookups run on a background task and hand their results to the controller's
 * handler, which writes them into the rows. The controller supplies the data, extra data, view
 * holder, context and handler.
 */
package com.belmevia.sdk.pub.gui.contactdetail.decorator;

import android.view.View;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TableLayout;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberConverter;
import com.belmevia.sdk.lib.runtime.ConnectionGuard;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.ViewExtra;
import com.belmevia.sdk.lib.cache.FriendLookup;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.pub.db.datamanager.FavoriteManager;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailNumberRow;
import com.belmevia.sdk.pub.gui.contactdetail.controller.SCContactDetailNumberRow;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.video.VideoManager;

import java.util.ArrayList;
import java.util.Collection;

public class SCContactDetailDecorator extends SCBaseDecorator<IContactDetailController> implements IContactDetailDecorator {
	
	/**********************************************
	 * 
	 * Members
	 * 
	 **********************************************/
	private final PhoneNumberConverter _numberConverter = PhoneNumberConverter.getDefaultInstance();

	/**********************************************
	 * 
	 * Methods
	 * 
	 **********************************************/
	@Override
	public void decorate(IContactDetailController controller) {
		// The public entry point always rebuilds both number tables and requests price info.
		decorate(controller, true, true);
	}

	/**
	 * Synchronized, so two decorate calls on the same decorator never interleave their table
	 * rebuilds. Any exception is caught and printed, so a failing step skips the steps after it
	 * instead of reaching the caller.
	 */
	protected synchronized void decorate(IContactDetailController controller, boolean numbers, boolean priceinfo) {
		if(controller.getData() == null || controller.getViewHolder() == null) return;
		
		try {
			// Refreshes the manager first so that the status, favorite and local flags read by the
			// later steps are current.
			controller.getData().getManager().refresh();
			
			onDecoratePicture(controller);
			// Rows are rebuilt here before onDecorateModus sets their editing state and before
			// price info is written into them, so this call must stay ahead of both.
			onDecorateNumberVisibilities(controller, numbers);
	        onDecorateLabels(controller);
    		onDecorateButtonStates(controller);
    		onDecorateModus(controller);
    		onDecorateFavorite(controller);
    		if(priceinfo)
    			onDecoratePriceInfo(controller);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDecoratePriceInfo(final IContactDetailController controller) {
		Ln.d("fc_tmp", "SCContactDetailDecorator.onDecoratePriceInfo()");
		if(!controller.getData().getManager().hasPhoneNumbers())
			return;
		
		if(ConnectionGuard.isConnected(controller.getContext(), null))
			return;
		
		
		// The lookup runs off the UI thread. The task's Boolean result reports only whether the
		// background work threw.
		new SimpleAsyncTask<Boolean>(controller.getContext(), -1, null, null){
			@Override
			protected Boolean doInBackground(Void... params) {
				try{
					final SCFriendData profile = controller.getData();
					final SCFriendExtraData extra = controller.getExtraData();
					Ln.d("fc_tmp", "SCContactDetailDecorator.onDecoratePriceInfo() - profile: %s, extra: %s",
							profile, extra);
							
					// Prices are fetched only when the profile number table exists. The extra
					// table is then filled from the same post and is skipped inside
					// onDecoratePriceInfos when it is null.
					if(controller.getViewHolder().getItemTableProfileNumbers() != null){
						final NumberStruct<String> priceInfosProfile = profile != null ? getPriceInfos(controller, profile.getPhoneNumbers()) : null;
						final NumberStruct<String> priceInfosExtra = extra != null ? getPriceInfos(controller, extra.getPhoneNumbers()) : null;
 
						
						// View changes are posted to the controller's handler, so rows are touched
						// only from the handler's thread.
						controller.getHandler().post(new Runnable() {
							@Override
							public void run() {
								try{
									onDecoratePriceInfos(controller, priceInfosProfile, controller.getViewHolder().getItemTableProfileNumbers());
									onDecoratePriceInfos(controller, priceInfosExtra, controller.getViewHolder().getItemTableExtraNumbers());
								}
								catch (Exception e) {
									Ln.e("fc_error", "* * * Error: SCContactDetailDecorator.onDecoratePriceInfo() - Failed to update priceinfo -- %s", e);
								}
							}
						});
							
					}
					return true;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		}.execute();
		
	}

	
	@Override
	public void onDecoratePriceInfos(IContactDetailController controller, NumberStruct<String> infos, TableLayout table){
		Ln.d("fc_tmp", "SCContactDetailDecorator.onDecoratePriceInfos()");
		if(table == null || infos == null || controller == null)
			return;
		
		try{
			Ln.d("fc_tmp", "SCContactDetailDecorator.onDecoratePriceInfos() - work: %s, mobile: %s, home: %s, other: %s", 
					infos.work, 
					infos.mobile, 
					infos.home, 
					infos.other);
			
			for(int i = 0; i < table.getChildCount(); ++i){
				View child = table.getChildAt(i);
				if(child instanceof IContactDetailNumberRow){
					IContactDetailNumberRow row = (IContactDetailNumberRow) child;
					switch(row.getType()){
					case Home:
						row.setPriceInfo(infos.home); break;
					case Mobile:
						row.setPriceInfo(infos.mobile); break;
					case Other:
						row.setPriceInfo(infos.other); break;
					case Work:
						row.setPriceInfo(infos.work); break;
					default: break;
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds one price string per type slot. If a contact has two numbers of the same type, the
	 * later one in the collection overwrites the earlier one. Empty numbers are skipped before the
	 * lookup, so their slot stays null.
	 */
	private NumberStruct<String> getPriceInfos(IContactDetailController controller, Collection<SCPhoneData> numbers){
		String infoKeyWork = null;
		String infoKeyMobile = null;
		String infoKeyHome = null;
		String infoKeyOther = null;
		
		for(SCPhoneData pd : numbers){
			if(StringExtra2.isEmpty(pd.getNumber()))
				continue;
			
			// The number is normalized by the default PhoneNumberConverter before the price
			// lookup.
			String info = getPriceInfo(controller, _numberConverter.formatNumber(pd.getNumber()));
			
			final SCPhoneNumberType type = SCPhoneNumberType.create(pd.getNumberType());
			switch(type){
			case Work: infoKeyWork = info; break;
			case Mobile: infoKeyMobile = info; break;
			case Home: infoKeyHome = info; break;
			case Other: infoKeyOther = info; break;
			default: break;
			}
			
		}
		return new NumberStruct<String>(infoKeyWork, infoKeyMobile, infoKeyHome, infoKeyOther);
	}

	/**
	 * Reads the VAT flag and currency from the credits data held by the service mediator, then
	 * asks the mediator for the per-minute price of the number. A non-empty price X is returned as
	 * "(X)". An empty number, a missing context or an empty price gives null, and that row's price
	 * text is then set from null.
	 */
	private String getPriceInfo(IContactDetailController controller, String number){
		String result = null;
		
		if(!StringExtra2.isEmpty(number) && controller.getContext() != null){
			boolean vat = C2CallServiceMediator.getInstance().getEventHandler().getCreditsData().getData().isVat();
			SCCurrency currency = C2CallServiceMediator.getInstance().getEventHandler().getCreditsData().getData().getCurrency();
			String priceInfo = C2CallServiceMediator.getInstance().getPriceOfNumber(number, currency, vat, controller.getContext().getString(R.string.sc_priceinfo_unit_minute));
			if(!StringExtra2.isEmpty(priceInfo)){
				result = "(" + priceInfo + ")";
			}
		}
		
		return result;
	}

	
	@Override
	public void onDecorateFavorite(IContactDetailController controller) {
		if(controller.getData() == null)
			return;
		
		// External contacts never show the favorite icon.
		if(controller.getData().getUserType() == SCFriendManager.TYPE_EXTERNAL) {
			setVisibility(controller.getViewHolder().getItemIconFavorite(), false);
		}
		else {
			// A contact counts as favorite if either its manager or FavoriteManager reports it by
			// id.
			boolean favorite = controller.getData().getManager().isFavorite() || FavoriteManager.isFavorite(controller.getData().getId());
			int resid = favorite ? R.drawable.sc_rating_important : 
				R.drawable.sc_rating_not_important;
			
			setImageResource(controller.getViewHolder().getItemIconFavorite(), resid);
		}
		
	}
	
	@Override
	public void onDecorateModus(IContactDetailController controller) {
		Ln.d("fc_tmp", "DefaultContactDetailDecorator.onDecorateModus()");
		// Only rows in the extra-numbers table follow the controller's editing flag. Rows in the
		// profile table are never switched into edit mode here.
		TableLayout tbNumbers = controller.getViewHolder().getItemTableExtraNumbers();
		if(tbNumbers != null){
			Ln.d("fc_tmp", "DefaultContactDetailDecorator.onDecorateModus() - child count: %d", tbNumbers.getChildCount());
			for(int i = 0; i < tbNumbers.getChildCount(); ++i){
				View child = tbNumbers.getChildAt(i);
				if(child instanceof SCContactDetailNumberRow){
					final SCContactDetailNumberRow row = (SCContactDetailNumberRow) child;
					row.setEditing(controller.isEditing());
				}
			}
		}
		
	}

	@Override
	public void onDecorateNumberVisibilities(IContactDetailController controller, boolean numbers) {
		// The profile table is filled from the friend data as read-only. The extra table, filled
		// from the extra data and editable, is rebuilt only when numbers is true and the profile
		// table exists.
		TableLayout tbNumbers = controller.getViewHolder().getItemTableProfileNumbers();
		if(tbNumbers != null){
			onDecorateTableNumbers(controller, tbNumbers, controller.getData(), false);
			if(numbers){
				tbNumbers = controller.getViewHolder().getItemTableExtraNumbers();
				onDecorateTableNumbers(controller, tbNumbers, controller.getExtraData(), true);
			}
		}
		
	}
	
	@Override
	public void onDecorateTableNumbers(IContactDetailController controller, TableLayout table, IBaseFriendData data, boolean editable) {
		if(table == null)
			return;

		// Clears the old rows before the null checks, so missing data leaves an empty table rather
		// than stale rows.
		table.removeAllViews();

		if(data == null || data.getPhoneNumbers() == null)
			return;
		
		// Iterates over a copy of the phone numbers, so the data's own collection is not walked
		// while rows are being created.
		Collection<SCPhoneData> numbers = new ArrayList<SCPhoneData>();
		numbers.addAll(data.getPhoneNumbers());
		Ln.d("fc_tmp", "SCContactDetailDecorator.onDecorateTableNumbers() - data: %s, number count: %d",
				data, numbers.size());
		for(SCPhoneData pd : numbers){
			boolean isEmpty = pd == null ? true : StringExtra2.isEmpty(pd.getNumber());
			// Null entries are always skipped. Empty numbers are kept only in an editable table,
			// where they appear as blank rows the user can fill in.
			if((!editable && isEmpty) || pd == null){
				Ln.w("fc_tmp", "* * * Warning: SCContactDetailDecorator.onDecorateTableNumbers() - Empty number: %s",
						pd);
				continue;
			}
			
			final SCPhoneNumberType type = SCPhoneNumberType.create(pd.getNumberType());
			// Each row gets the data's manager together with its type and number.
			final SCContactDetailNumberRow row = new SCContactDetailNumberRow(controller, data.getManager(), type, pd.getNumber());
			table.addView(row);
			Ln.d("fc_tmp", "SCContactDetailDecorator.onDecorateTableNumbers() - add number: %s (%s)",
					pd.getNumber(), type);
		}
		
	}


	@Override
	public void onDecoratePicture(IContactDetailController controller) {
		if(controller.getData() == null || controller.getViewHolder().getItemPicture() == null)
			return;
		
		final ImageView picture = controller.getViewHolder().getItemPicture();
		final String contact = ContactExtra.getFriendImage(controller.getData(), true);
		
		Ln.d("fc_tmp", "ViewContactDetailmainSection.refreshPicture() - %s", contact );
		// A remote image is requested only when an image key exists and the contact is not local.
		// The controller's listener receives the bitmap. Otherwise the default picture is posted
		// to the handler, using the badge's own default when the view is a QuickContactBadge.
		if(contact != null && !controller.getData().getManager().isLocal())
			SCBitmapManager.instance().getRemoteBitmap(contact, controller.getRemotePictureListener(), controller.getData());
		else
			controller.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if(picture instanceof QuickContactBadge)
						((QuickContactBadge)picture).setImageToDefault();
					else
						picture.setImageResource(R.drawable.ic_sc_std_picture_user_src);
				}
			});
			
	}

	@Override
	public void onDecorateLabels(IContactDetailController controller) {
		if(controller.getData() == null)
			return;
		
        Ln.d("fc_tmp", "DefaultContactDetailMeditor() - onDecorateLabels()");
        String userName = controller.getData().getDisplayName();
        setText(controller.getViewHolder().getItemTextUserName(), userName);

        // A missing email is shown as an empty string.
        setText(controller.getViewHolder().getItemTextEmail(), StringExtra2.nullToEmpty(controller.getData().getEmail()));

        
        String emailDebug = controller.getData().getEmail();
        Ln.d("fc_tmp", "DefaultContactDetailMeditor() - onDecorateLabels() - email: %s / %s", emailDebug,
        		controller.getViewHolder().getItemTextEmail());

        onDecorateStatus(controller);
    
        hidePrices(controller, true);
    }

	protected void onDecorateStatus(IContactDetailController controller){
		SCFriendData data = controller.getData();
        //defauld status and status color:
        SCOnlineStatus status = data.getManager().getStatus();
        
        // The status text and the color are chosen separately. The text can be a custom status,
        // while the color always follows the online flag of the manager's status.
        String statusText = getStatusText(controller);
        setText(controller.getViewHolder().getItemTextOnlineStatus(), statusText);

        int visibility = data != null ? View.VISIBLE : View.GONE;
        final int statusTextColor = getStatusColor(controller, status);
        setTextColor(controller.getViewHolder().getItemTextOnlineStatus(), statusTextColor);

        setVisibility(controller.getViewHolder().getItemTextOnlineStatus(), visibility);
	}

    protected int getStatusColor(IContactDetailController controller, SCOnlineStatus status){
        // Bright blue marks an online status and bright gray marks any other status.
        return status.isOnline() ?
                controller.getContext().getResources().getColor(R.color.sc_bright_blue) :
                controller.getContext().getResources().getColor(R.color.sc_bright_gray);
    }

    protected String getStatusText(IContactDetailController controller){
        // A non-empty custom status takes precedence. Otherwise the status enum's toString is
        // used, or "-" when the manager has no status.
        String statusText = controller.getData().getCustomStatus();
        if(StringExtra2.isEmpty(statusText)){ //taken default status text from enum if not in custom status
            SCOnlineStatus status = controller.getData().getManager().getStatus();
            statusText = status != null ? status.toString() : "-";
        }

        return statusText;
    }

	private void hidePrices(IContactDetailController controller, boolean callToForwardMode){
		hideProfilePrices(controller, callToForwardMode);
	}
	
	private void hideProfilePrices(IContactDetailController controller, boolean callToForwardMode){
	}
   
	@Override
	public void onDecorateButtonStates(IContactDetailController controller) {
		if(controller.getData() == null)
			return;
		
		// Each button step reads the data without its own null check, so the null guard above
		// protects all of them.
		onDecorateCallAndMsgButtons(controller);
		onDecorateInviteButton(controller);
		onDecoratePhoneCallButtons(controller);
		onDecorateAddNumberButton(controller);
		onDecorateSaveButton(controller);
	}

	@Override
	public void onDecorateSaveButton(IContactDetailController controller){
		
		// Save is shown only for a non-local contact while the controller is editing.
		boolean gone = controller.getData().getManager().isLocal() || !controller.isEditing();
		
		setVisibility(controller.getViewHolder().getItemButtonSave(), 
				gone ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onDecorateAddNumberButton(IContactDetailController controller){
		if(controller.getData() == null || controller.getData().getManager().isLocal()){
			setVisibility(controller.getViewHolder().getItemSectionAddNumber(), View.GONE);
			return;
		}
		

		// With no extra data the add-number section is always shown, because no number slots are
		// taken yet.
		final SCFriendExtraData extraData = controller.getData().getManager().getExtraData();
		if(extraData == null){
			setVisibility(controller.getViewHolder().getItemSectionAddNumber(), View.VISIBLE);
		}
		else{ 
			// The cap is one fewer than the number of SCPhoneNumberType constants. With five
			// constants, for example, a mask of size four or more hides the section.
			int maxNumbers = SCPhoneNumberType.values().length - 1;
			boolean gone = extraData.getManager().getPhoneNumberMask().size() >= maxNumbers;
			
			gone |= controller.getData().getManager().isLocal();
			int visibility = gone ? View.GONE : View.VISIBLE;
			setVisibility(controller.getViewHolder().getItemSectionAddNumber(), visibility);
			// This also sets the save button. onDecorateButtonStates calls onDecorateSaveButton
			// afterwards, and that later call decides the save button's final visibility.
			setVisibility(controller.getViewHolder().getItemButtonSave(), visibility);

		}
	}
	
	@Override
	public void onDecoratePhoneCallButtons(IContactDetailController controller) {
		onDecorateProfileCallButtons(controller);
	}
	
	@Override
	public void onDecorateProfileCallButtons(IContactDetailController controller) {
		
	}

	@Override
	public void onDecorateInviteButton(IContactDetailController controller) {
		String eMail = controller.getData().getEmail();
		// A contact whose email FriendLookup already holds is treated as reachable and is not
		// offered an invite.
		boolean isOnline = FriendLookup.getInstance().containsEmail(eMail);

		boolean hasEmail = !StringExtra2.isEmpty(controller.getData().getEmail());
		boolean isLocal = controller.getData().getManager().isLocal();
		// The invite button appears only for a local contact with a non-empty email that
		// FriendLookup does not contain.
		boolean showEmail = !isOnline && hasEmail && isLocal;
		setVisibility(controller.getViewHolder().getItemButtonInvite(), showEmail);
	}


	@Override
	public void onDecorateCallAndMsgButtons(IContactDetailController controller) {
		final SCFriendData friend = controller.getData();
		final View videoCallButton = controller.getViewHolder().getItemButtonVideoCall();
		final View audioCallButton = controller.getViewHolder().getItemButtonCall();
		final View msgButton = controller.getViewHolder().getItemButtonMessage();
		final boolean isLocal = controller.getData().getManager().isLocal();
		
		// Local contacts keep their call and message buttons in the layout but hidden (INVISIBLE).
		if(isLocal) {
			setVisibility(videoCallButton, View.INVISIBLE);
			setVisibility(audioCallButton, View.INVISIBLE);
			setVisibility(msgButton, View.INVISIBLE);
		}
		else if(friend != null) {
			// The video button shows only when VideoManager reports video as available. Audio and
			// message buttons are always shown for a non-local friend.
			setVisibility(videoCallButton, VideoManager.isVideoAvailable());
			setVisibility(audioCallButton, true);
			setVisibility(msgButton, true);
			
			// All three buttons look enabled only for confirmed friends. Video also needs
			// isUserVideoCallEnabled, and audio needs isUserCallEnabled.
			ViewExtra.setViewEnabledAlpha(videoCallButton, friend.isConfirmed() && isUserVideoCallEnabled(controller));
			ViewExtra.setViewEnabledAlpha(audioCallButton, friend.isConfirmed() && isUserCallEnabled(controller));
			
			ViewExtra.setViewEnabledAlpha(msgButton, friend.isConfirmed());
			
			// The call icon is swapped only when the audio button is an ImageView, because only
			// then does setting an image resource apply.
			if(audioCallButton instanceof ImageView){
				int resId = getCallIcon(controller, friend.getManager().getStatus()); 
				setImageResource(audioCallButton, resId);
			}
		}
		else {
			setVisibility(videoCallButton, false);
			setVisibility(audioCallButton, false);
			setVisibility(msgButton, false);
		}
	}


    protected int getCallIcon(IContactDetailController controller, SCOnlineStatus status){
           // An available status shows the call icon. Any other status shows the alternative push
           // icon.
           return status.isAvailable() ? R.drawable.ic_sc_device_access_call_white :
                           R.drawable.ic_sc_std_btn_icon_push_src_white;
    }

	private boolean isUserCallEnabled(IContactDetailController controller){
		return true;
	}
	
	private boolean isUserVideoCallEnabled(IContactDetailController controller){
		SCOnlineStatus status = controller.getData().getManager().getStatus();
		
		// The flag starts true, and each check ANDs into it. Video is enabled only when the
		// contact is online, not in Forward status, video is available on this device and user
		// calls are enabled.
		boolean result = true;
		result &= status.isOnline();
		result &= status != SCOnlineStatus.Forward;
		result &= VideoManager.isVideoAvailable();
		result &= isUserCallEnabled(controller);
		
		return result;
	}

}
