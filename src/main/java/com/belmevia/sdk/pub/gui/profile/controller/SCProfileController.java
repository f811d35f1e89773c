/*
 * Drives a profile screen: it binds the screen's buttons to click handlers, renders profile data
 * through a replaceable decorator, tracks uploads and downloads of the profile's own pictures, and
 * saves edited fields in the background. Profile data arrives through a sticky bus event or
 * setData and is held in one field that the transfer, save and button handlers all read. onCreate
 * subscribes the controller to events, and onDestroy cancels any running save before
 * unsubscribing. A save builds a snapshot from the edit fields first, sends it off the calling
 * thread, and asks the service for the profile again on success.
 */
package com.belmevia.sdk.pub.gui.profile.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.ActivityLauncher;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberConverter;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.activities.SCDIDActivity;
import com.belmevia.sdk.pub.activities.resulthandlers.SCUserImageResultHandler;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCBaseTransferEvent;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCUploadEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.gui.profile.decorator.IProfileDecorator;
import com.belmevia.sdk.pub.gui.profile.decorator.SCProfileDecorator;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

public class SCProfileController extends SCBasePictureController<IProfileViewHolder> implements 
	IDataChangedListener<SCProfile>,IProfileController{
	
	/**
	 * Current profile; null until an update event or setData supplies one, and the transfer and
	 * forward/call-me-link handlers skip their work while it is null.
	 */
	private SCProfile _data;
	/**
	 * Defaults to the stock decorator; setting null turns rendering off, since both decorate calls
	 * check for null.
	 */
	private IProfileDecorator _decorator = new SCProfileDecorator();
	
	public SCProfileController(View view,
			SCViewDescription viewDescription) {
		super(view, viewDescription);
	}
	
	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher arHandler) {
		Ln.d("fc_tmp", "SCProfileController.onCreate()");
		super.onCreate(activity, arHandler);
		// Registers the annotated event callbacks; because the profile update callback is sticky,
		// the latest profile can be delivered right after subscribing.
		SCCoreFacade.instance().subscribe(this);
		Ln.d("fc_tmp", "SCProfileController.onCreate() - done.");
	}

	@Override
	public synchronized void onDestroy() {
		// Cancels and forgets any running save before leaving the event bus and tearing down the
		// base controller.
		cancelTask(_saveTask);
		_saveTask = null;
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}
	
	@SCEventCallback(isSticky = true, threadMode = SCThreadMode.MainThread)
	protected void onEvent(SCProfileUpdateEvent evt){
		Ln.d("fc_tmp", "SCProfileController.onEvent() - evt: %s", evt);
		onDataChanged(evt.getValue());
	}
	
	@Override
	@Deprecated
	public void onDataChanged(SCProfile data) {
		Ln.d("fc_tmp", "SCProfileController.onDataChanged() - data: %s", data);
		updateProfile(data);
	}
	
	private void updateProfile(SCProfile data) {
		// Stores the data at once but defers decoration to the handler, so the views are redrawn
		// on the handler's thread; setData, by contrast, decorates synchronously.
		_data = data;
		
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if(_decorator != null)
					_decorator.decorate(SCProfileController.this);
			}
		});			
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Image results are attributed to the signed-in profile user id, not to the id held in
		// _data.
		String profileId = SCProfileHandler.instance().getProfileUserId();
		SCUserImageResultHandler.instance().onActivityResult(getContext(), getFragment(), requestCode, resultCode, data, profileId);
	}
	
	/**
	 * Posting lets callers on other threads toggle the dialog; calling through super uses the base
	 * implementation even if a subclass overrides showProgressDialog.
	 */
	public void showProgressDialogFromBackground(final boolean show){
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				SCProfileController.super.showProgressDialog(show);
				
			}
		});
		
	}
	
	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	protected void onEvent(SCUploadEvent evt){
		onTransferEvent(evt);
	}
	
	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	protected void onEvent(SCDownloadEvent evt){
		onTransferEvent(evt);
	}
	
	protected void onTransferEvent(SCBaseTransferEvent evt){
		Ln.d("fc_tmp", "SCProfileController.onTransferEvent() - evt: %s", evt);
		if(_data == null){
			Ln.w("fc_tmp", "* * * Warning: SCProfileController.onTransferEvent() - Profile data is null");
		} else {
			// A transfer belongs to this profile when its key starts with the user-image prefix
			// plus the profile id, or the prefix plus "thumb-" plus the id; with id abc, a key of
			// prefix+"abc…" counts as the image and prefix+"thumb-abc…" as the thumbnail.
			String prefix = SCRichMessageType.UserImage.getPrefix();
			String key = evt.getKey();
			String profileId = getData().getId();
			boolean isProfileImage = key.startsWith(prefix + profileId);
			boolean isProfileThumb = key.startsWith(prefix + "thumb-" + profileId);
			Ln.d("fc_tmp", "SCProfileController.onTransferEvent() - isProfileImage: %b, isProfileThumb: %b", isProfileImage, isProfileThumb);
			if(isProfileImage || isProfileThumb){
				switch(evt.getState()){
				case Started:
					showProgressDialog(true);
					break;
				case Pending:
					Ln.d("fc_tmp", "SCProfileController.onTransferEvent() - progress: %d", evt.getProgress());
					break;
				// A stopped thumbnail transfer leaves the dialog up; only the full image closes
				// it.
				case Stopped:
					if(isProfileImage)
						showProgressDialog(false);
					break;
				case Finished:
					// The finished key becomes the large image, and only after an upload is the
					// profile saved, without finishing the screen; a finished thumbnail just sets
					// the small image in memory.
					if(isProfileImage){
						showProgressDialog(false);
						getData().setLargeImage(evt.getKey());
						if(evt.getTransferType() == SCBaseTransferEvent.TransferType.Upload){
							save(false);
						}
							
					} else if(isProfileThumb){
						getData().setSmallImage(evt.getKey());
					}
					break;
				// Any failure, image or thumbnail, hides the dialog and shows a generic message.
				case Error:
					showProgressDialog(false);
					ToastExtra.showToast(getContext(), R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT, Gravity.CENTER);
					break;
				default:
					break;
				}
			}
		}
	}
	
	public void setDecorator(IProfileDecorator decorator){
		_decorator = decorator;
	}
	
	/**
	 * Decorates on the calling thread right away, so call it from a thread that may touch the
	 * views.
	 */
	public void setData(SCProfile data){
		_data = data;
		if(_decorator != null)
			_decorator.decorate(this);
	}
	
	@Override
	public SCProfile getData(){
		return _data;
	}
	
	
	/*
	 * Event Handler
	 */
	
	@Override
	public void onButtonSaveClick(View view) {
		// A save from the button finishes the screen on success, unlike the automatic save after
		// an image upload.
		save(true);
	}
	
	/*
	 * Save profile 
	 */

	private SimpleAsyncTask<Boolean> _saveTask;
	/**
	 * Only one save runs at a time: a call made while _saveTask is set is logged and dropped, not
	 * queued, and onFinished clears the field again.
	 */
	@Override
	public void save(final boolean finishOnSuccess) {
		Ln.d("fc_tmp", "SCProfileController.onSaveProfile()");
		if(_saveTask != null){
			Ln.w("fc_tmp", "* * * Warning: SCProfileController.save() - saveTask already running");			
			return;
		}
		final String msgSuccess = getContext().getString(R.string.sc_msg_profile_saved);
		// The snapshot is built here on the calling thread because it reads the edit views; the
		// background step only sends it.
		final SCProfile profile = onCreateProfile();
		_saveTask = new SimpleAsyncTask<Boolean>(getContext(), 0L, msgSuccess, null){

			@Override
			protected Boolean doInBackground(Void... params) {
				return C2CallServiceMediator.getInstance().saveProfile(profile);
			}
			
			@Override
			protected void onSuccess(Boolean result) {
				// After a successful save the profile is requested again from the service, then
				// the hook runs and, if asked for, a finish event closes the screen.
				C2CallServiceMediator.getInstance().retrieveProfile();
				onSaveSuccessful();
				if(finishOnSuccess)
					fireEvent(new SCFinishEvent());
			}

			@Override
			protected void onFinished() {
				_saveTask = null;				
			}			
		};
		_saveTask.execute();
		
	}
	
	/**
	 * Empty hook called after each successful save; subclasses override it to react.
	 */
	@Override
	public void onSaveSuccessful(){};
	
	/*
	 * Own image management
	 */
	
	@Override
	public void onPictureViewClick(final View v){
        String uid = SCProfileHandler.instance().getProfileUserId();
        // The photo file is named after the profile user id, falling back to a fixed temporary
        // name when no id is available.
        String img = StringExtra2.isEmpty(uid) ? ".c2call_tmp_picture.png" : uid + ".png";
        SCChoiceDialog dlg = onCreatePictureDialog(img);
		if(dlg != null)
			dlg.show();
		
	}
	
    /**
     * Overridable factory; returning null makes the picture click do nothing.
     */
    protected SCChoiceDialog onCreatePictureDialog(final String image){
        return C2CallSdk.dialogFactory().createPhotoDialog(this, image);
    }

	/*
	 * Event listener
	 */
	

	@Override
	public void onButtonCallForwardClick(View view) {
		// Without profile data there is no forward setting to pass, so the click is ignored; the
		// call-me-link button behaves the same way.
		if(_data != null){
			Ln.d("fc_tmp", "SCProfileController.onButtonCallForwardClick() - %s", _data.getCallForward());
			C2CallSdk.startControl().openForward(getContext(), 
					view, 					
					R.layout.sc_forward, 
					_data.getCallForward(), 
					StartType.FragmentActivity);
		}
		
	}

	@Override
	public void onButtonCallMeLinkClick(View view) {
		if(_data != null){
			C2CallSdk.startControl().openCallMeLink(getContext(), 
					view, 							
					R.layout.sc_callmelink, 
					_data.getCallMeLink(), 
					StartType.FragmentActivity);
		}
	}

	@Override
	public void onButtonChangePasswordClick(View view) {
		C2CallSdk.startControl().openChangePassword(getContext(), view , R.layout.sc_change_password, StartType.FragmentActivity);
	}

	@Override
	public void onButtonManageDIDClick(View view) {
        ActivityLauncher.startActivity(getContext(), SCDIDActivity.class);		
	}

	@Override
	public void onButtonOwnNumberClick(View view) {
		C2CallSdk.instance().getStartControl().openVerifyNumber(getContext(), view, R.layout.sc_verifynumber, StartType.FragmentActivity);
	}

	@Override
	public void onButtonCreditClick(View view) {
		
	}
	
	@Override
    public void onButtonConfirmEmailClick(final View view) {
        if(_data != null && _data.isConfirmed()){
        
        }
    }


	/**
	 * Remote bitmaps are applied on the handler's thread, and only when the bitmap, view holder
	 * and picture view all exist, since loading can finish after the views are gone.
	 */
	protected SCBitmapManager.IBitmapListener onCreatePictureListener() {		
		return new SCBitmapManager.IBitmapListener() {
			
			@Override
			public void onRemoteBitmapLoaded(final Bitmap bmp, String key) {
				getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						if(bmp != null && getViewHolder() != null && getViewHolder().getItemPicture() != null)
							getViewHolder().getItemPicture().setImageBitmap(bmp);
					}
				});
				
			}
			
			@Override
			public int getDefaultPictureResource() {
				return 0;
			}

			@Override
			public void onProfileBitmapLoaded() {
				
			}
		};
	}

	@Override
	protected IProfileViewHolder onCreateViewHolder(View view,
			SCViewDescription viewDescription) {
		return new SCProfileViewHolder(view, viewDescription);
	}

	@Override
	protected void onBindViewHolder(IProfileViewHolder holder) {
		// The base binding runs first, then each button gets a listener that forwards to its
		// overridable onButton…Click method, so subclasses change behaviour by overriding those
		// methods.
		super.onBindViewHolder(holder);
		onBindButtonSave(holder);
		onBindButtonCallForward(holder);
		onBindButtonChangePassword(holder);
		onBindButtonCallmeLink(holder);
		onBindButtonManageDID(holder);
		onBindButtonOwnNumber(holder);
		onBindButtonCredit(holder);
        onBindButtonConfirmEmail(holder);
	}

	private void onBindButtonSave(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonSave(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonSaveClick(v);
			}
		});		
	}

	private void onBindButtonCallForward(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonCallForward(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonCallForwardClick(v);
				
			}
		});	
	}
	
	private void onBindButtonChangePassword(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonChangePassword(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonChangePasswordClick(v);
			}
		});	
	}

	private void onBindButtonCallmeLink(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonCallmeLink(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonCallMeLinkClick(v);
				
			}
		});	
	}
	
	private void onBindButtonManageDID(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonManageDID(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonManageDIDClick(v);
				
			}
		});	
	}

	private void onBindButtonOwnNumber(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonOwnNumber(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonOwnNumberClick(v);
				
			}
		});	
	}

	private void onBindButtonCredit(IProfileViewHolder holder) {
		bindClickListener(holder.getItemButtonCredit(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonCreditClick(v);
				
			}
		});	
	}	
	
	private void onBindButtonConfirmEmail(IProfileViewHolder holder){
	    bindClickListener(holder.getItemButtonConfirmEmail(), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onButtonConfirmEmailClick(v);
                
            }
        }); 	    
	}

	/**
	 * Starts from a copy of the current data, so fields not on the form carry over; it reads the
	 * view holder, so the views must already be bound.
	 */
	protected SCProfile onCreateProfile() {
		SCProfile profile = new SCProfile(_data);
		String firstName = getText(getViewHolder().getItemEditFirstName());
		String lastName = getText(getViewHolder().getItemEditLastName());
		
		String phoneHome = getText(getViewHolder().getItemEditPhoneHome());
		String phoneWork = getText(getViewHolder().getItemEditPhoneWork());
		String phoneMobile = getText(getViewHolder().getItemEditPhoneMobile());
		String phoneOther = getText(getViewHolder().getItemEditPhoneOther());

		// Phone fields are only overwritten when non-empty, so clearing one in the form keeps the
		// number from the copied profile; first and last names are always written, even when
		// empty.
		if(!StringExtra2.isEmpty(phoneHome))
			profile.setPhoneHome(getE164Number(phoneHome));

		if(!StringExtra2.isEmpty(phoneWork))
			profile.setPhoneWork(getE164Number(phoneWork));		
		
		if(!StringExtra2.isEmpty(phoneMobile))
			profile.setPhoneMobile(getE164Number(phoneMobile));
		
		if(!StringExtra2.isEmpty(phoneOther))
			profile.setPhoneOther(getE164Number(phoneOther));
		
		profile.setFirstName(firstName);
		profile.setLastName(lastName);
		
		return profile;
	}
	
	/**
	 * Returns null for empty input, otherwise the default converter's formatted number with both
	 * flags passed as true.
	 */
	private String getE164Number(String number){
		return StringExtra2.isEmpty(number) ? null : 
			PhoneNumberConverter.getDefaultInstance()
			.formatNumberWithOptions(number, true, true);
	}
	

	
}
