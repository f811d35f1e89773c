/*
 * Drives one rich-message row of a board list: it shows a placeholder icon for the media type,
 * follows upload and download progress, and opens, imports, shares, copies or resends the attached
 * content when the user taps. New data comes in through setData, which may start an automatic
 * download. The controller subscribes to the core event bus in onCreate and unsubscribes in
 * onDestroy. In between, transfer events whose key matches the row's media key update the progress
 * bar, overlay and thumbnail on the main thread. The message type and a lazily resolved local path
 * are held in fields, and clearRichContent resets both along with the views. Errors turn the
 * action button into a retry button; its click resends an outgoing message or requests the content
 * again.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.core.management.ads.AdManager;
import com.belmevia.sdk.core.management.ads.AdSpaceId;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.contact2.EmailSender;
import com.belmevia.sdk.lib.contact2.FileUtil2;
import com.belmevia.sdk.lib.contact2.ShareExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.lib.ui.SetTextRunnable;
import com.belmevia.sdk.lib.ui.SetVisibilityRunnable;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCBaseTransferEvent;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.eventbus.events.SCUploadEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.IBoardListItemRichDecorator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;
import com.belmevia.sdk.pub.richmessage.SCFriendStruct;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.richmessage.SCVcardStruct;
import com.belmevia.sdk.pub.storage.BitmapCache;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.SCVCardUtil;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.util.StringPair;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

import java.io.File;

public class SCBoardListItemRichController
    extends			SCBoardListItemBaseController<IBoardListItemRichViewHolder, IBoardListItemRichDecorator>
    implements		IBoardListItemRichController {

	/**
	 * Local file path of the media, filled only on demand by onUpdateRichMessagePath and cached
	 * until clearRichContent sets it back to null.
	 */
	protected String			_richMessagePath = null;
	/**
	 * Set through setRichMessageType; while it is null the row counts as having no rich content,
	 * and main-view clicks are ignored.
	 */
	private SCRichMessageType 	_richMessageType = null;

	
	public SCBoardListItemRichController(SCBoardListItemType type, View itemView, SCViewDescription viewDesc,
			SCBoardEventData data) {
		super(type, itemView, viewDesc, data);

	}
	
	@Override
	public void onMainViewClick(View v) {
		// The id is read from getData() here, so a click before any data is set would fail at this
		// line.
		Ln.d("fc_tmp", "SCBoardListItemRichController.onRichMessageClicked: %s / %s - %s", _richMessageType, _richMessagePath, getData().getId());
		
		if(_richMessageType != null) {
			// An error status goes to the error handler instead of opening content; the action
			// button handles the same status separately.
			if(getMessageStatus() == SCBoardEventManager.STATUS_ERROR) {
				onErrorMessageClicked();
			}
			else {
				Ln.d("fc_tmp", "SCBoardListItemRichController.onUpdateRichMessagePath...");
				// Resolves the path before the switch, because the media viewers below build their
				// file URI from _richMessagePath.
				onUpdateRichMessagePath();
				Ln.d("fc_tmp", "SCBoardListItemRichController.onUpdateRichMessagePath... - done");
				// Only downloadable types need a local file; a non-downloadable type such as a
				// location is handled even when no path resolved.
				if(_richMessagePath == null && _richMessageType.isDownloadable()) {
					Ln.d("fc_error", "* * * Error: DefaultBoardListItemRichMediator.onRichMessageClicked() - richMessagePath could not be resovled!");
				}
				else {
					// For the viewer cases an interstitial mark is set before the viewer is
					// launched, so each ad space is tied to the kind of content the user opened.
					switch(_richMessageType) {
					case Audio:
						AdManager.instance().setInterstitialMark(AdSpaceId.AUIO_PLAYER_INTERSTITIAL);
						onRichMessageMediaClick("audio/*");
						break;
						
					case Image:
						AdManager.instance().setInterstitialMark(AdSpaceId.PHOTO_VIEWER_INTERSTITIAL);
						onRichMessageMediaClick("image/*");
						break;
						
					case Video:
						AdManager.instance().setInterstitialMark(AdSpaceId.VIDEO_PLAYER_INTERSTITIAL);
						onRichMessageMediaClick("video/*");
						break;
						
					case Location:
						AdManager.instance().setInterstitialMark(AdSpaceId.LOCATION_VIEWER_INTERSTITIAL);
						onRichMessageLocationClick();
						break;
						
					case VCard:
						onRichMessageVCardClick();
						break;
						
					case Friend:
						onRichMessageFriendClick();
						break;
						
					case File:
						openFile();
						break;
						
					default:
						Ln.e("fc_error", "* * * Error: DefaultBoardListItemRichMediator.onRichMessageClicked() - MessageType not implemented yet: %s", _richMessageType);
						// TODO Implement other types...
						openFile();
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Opens the media with whatever app handles its MIME type, which is derived from the path's
	 * extension. A null MIME type launches nothing, and any other exception is only printed.
	 */
	private void openFile() {
		try {
			String path = getData().getManager().getMediaUri();
			File f = new File(path);
			Uri uri = Uri.fromFile(f);
					
			Ln.e("fc_tmp", "DefaultBoardListItemRichMediator.openFile() - path: %s, uri: %s, file: %s, existing: %b", path, uri, f, f.exists());
	
			Intent intent = new Intent();
			
			String mime = FileUtil2.getMimeType(path);
			Ln.d("fc_tmp", "SCBoardListItemRichController.onRichMessageClicked() - mime type: %s", mime);
			if(mime != null) {
				intent.setDataAndType(uri, mime);
				intent.setAction(Intent.ACTION_VIEW);
				try {
					getContext().startActivity(intent);
				}
				catch(ActivityNotFoundException anfe) {
					Toast.makeText(getContext(), "No application for this type of file.", Toast.LENGTH_LONG).show();
				}
			}
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}			
	}

	@Override
    public void setData(SCBoardEventData data, boolean init) {
    	// Reassigning the same data object does nothing, so list rebinds of an unchanged row do
    	// not trigger repeated downloads.
    	if(data != getData()) {
	    	super.setData(data, init);
	    	// Media counts as present when the data carries media with a non-empty location; an
	    	// automatic download is skipped in that case.
	    	boolean mediaAvailable = data.getMediaData() != null && !StringExtra2.isEmpty(data.getMediaData().getLocation());
	    	SCRichMessageType t = getData().getManager().getRichMessageType();
			Ln.d("fc_tmp", "SCBoardListItemRichController.setData() - type: %s, media available: %s / %s / %b",  t, data.getId(), data.getMediaData(), mediaAvailable);
			
	    	if(t != null && t.isDownloadable()) {
	    		// A download starts only for a type that is downloadable, marked for automatic
	    		// download and not yet on the device; in that branch the first argument always
	    		// evaluates to false.
	    		if( t.isAutomaticDownload() && !mediaAvailable) {
	    			onDownloadRichMediaContent(t.isAutomaticDownload() ? false : true, false);
	    		}
	    	}
    	}
	}

	@Override
	public void onPreSetData(SCBoardEventData oldData, SCBoardEventData newData) {
		Ln.d("fc_tmp", "SCBoardListItemRichController.onPreSetData() - %s / %s", oldData, newData);
	}
	
	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher resultDispatcher) {
		Ln.d("fc_tmp", "SCBoardListItemRichController.onCreate()");
		super.onCreate(activity, resultDispatcher);
		// Registers this controller's onEvent methods with the bus; onDestroy must unsubscribe, or
		// transfer events would keep reaching a destroyed row.
		SCCoreFacade.instance().subscribe(this);
		
	}

	@Override
	public synchronized void onDestroy() {
		Ln.d("fc_tmp", "SCBoardListItemRichController.onDestroy()");
		// Unsubscribes before the base teardown, so no transfer event can arrive while the view
		// holder is being released.
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		super.onViewDetachedFromWindow(v);
	}
	
	/**
	 * Caller id passed to sendRichMessage on resend; it is null here, and subclasses return their
	 * own value.
	 */
	protected String getXCallerId() {
		return null;
	}

	@SCEventCallback(threadMode=SCThreadMode.MainThread)
	protected void onEvent(SCUploadEvent event) {
		onTransferEvent(event);
	}

	@SCEventCallback(threadMode=SCThreadMode.MainThread)
	protected void onEvent(SCDownloadEvent event) {
		onTransferEvent(event);
	}

	/**
	 * Visibility used for the progress bar when it is not active; subclasses can return GONE to
	 * collapse the space instead.
	 */
	protected int getHiddenProgressBarVisibility() {
		return View.INVISIBLE;
	}

	
	/**
	 * Applies one transfer event to the row. Events are ignored when there is no view holder, no
	 * media key, or a key that neither equals the row's key nor counts as its thumb key.
	 */
	protected void onTransferEvent(SCBaseTransferEvent event ) {
		if(getViewHolder() == null)
			return;
		
		boolean progressBarVisible = false;
		boolean imageOverlayVisible = true;
		int progress = 0;
		Bitmap thumb = null;

		String key = getData().getManager().getRichMediaKey();
		if(StringExtra2.isEmpty(key)) {
			Ln.w("fc_tmp",  "* * * Warning: SCBoardListItemRichController.onTransferEvent() - no media key found for data: %s", getData());
		}
		else {		
			boolean keyEqual = key.equals(event.getKey());
			// The thumb-key test runs only when the exact key differs, so an event is never
			// treated as both the main file and its thumbnail.
			boolean thumbKeyEqual = keyEqual ? false : SCRichMessageType.isThumbKey(key, event.getKey());
			
			if(keyEqual || thumbKeyEqual) {
				switch(event.getState()) {
				// A failed download reports server result -1 to onRichMessageError, so an outgoing
				// message then shows the clock toast; failed uploads only hide bar and overlay.
				case Error:
					if(event.getTransferType() == SCBaseTransferEvent.TransferType.Download)
						onRichMessageError(event.getPath(), event.getKey(), event.getState(), new Object[]{-1});
					progressBarVisible = false;
					imageOverlayVisible = false;
					break;
				
				// For example, a Pending event on the main key with progress 40 shows the bar at
				// 40 with the overlay visible; on a thumb key the bar shows 0, because thumbnail
				// progress is not the file's progress.
				case Pending:
					progressBarVisible = true;
					if(!thumbKeyEqual) {
						progress = event.getProgress();
					}
					
					break;
				// When a thumbnail finishes, its bitmap is loaded from the event path into the
				// preview; a finished main file changes only the bar and the overlay.
				case Finished:
					progressBarVisible = false;
					imageOverlayVisible = false;
					if(thumbKeyEqual) {
						try {
							thumb = BitmapCache.instance().getLocalBitmap(event.getPath());
							Ln.d("fc_tmp", "SCBoardListItemRichController.onTransferEvent() - thumb: %s, path: %s", thumb, event.getPath());
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}

					break;
				// Started leaves progress at 0 and the overlay visible, the same as the defaults
				// set above.
				case Started:
					progressBarVisible = true;
					break;
				default:
					progressBarVisible = false;
					imageOverlayVisible = false;
					break;
				}
				
				// All three view updates run for every matching event, so the last event to arrive
				// fixes the row's state.
				setVisibility(getViewHolder().getProgressBar(), progressBarVisible ? View.VISIBLE : getHiddenProgressBarVisibility());
				setVisibility(getViewHolder().getImageOverlay(), imageOverlayVisible);
				setProgress(getViewHolder().getProgressBar(), progress);
				if(thumb != null) {
					SCBaseController.setImageBitmap(getViewHolder().getImagePreview(), thumb);
				}
			}
		}
	}

	@Override
	public void onButtonActionClick(View v) {
		Ln.d("fc_tmp", "SCBoardListItemRichController.onButtonActionClick()");
		// Without data or a message type the click only logs; a type is required because the
		// content to reload depends on it.
		if(getData() == null || getRichMessageType() == null) {
			Ln.d("fc_tmp", "SCBoardListItemRichController.onButtonActionClick() - 1");
		}
		else {
			// An error status on an outgoing message resends it, using a bucket built from the
			// stored media type. Every other case requests the content again.
			if(getMessageStatus() == SCBoardEventManager.STATUS_ERROR) {
				if(getData().getManager().getEventType() == SCBoardEventType.MessageOut) {
					StringPair pair = getData().getManager().getMediaTypeAndKey();
					if(pair != null) {
						// The bucket comes from the first element of the stored media type-and-key
						// pair; a null pair means nothing is resent.
						AwsBucket bucket = AwsBucket.create(pair.first());
						String uri = getData().getManager().getMediaUri();
						String userid = getData().getFriend().getId();
						
						SCRichMessagingManager.instance().sendRichMessage(userid, getXCallerId(), uri, bucket, getData(), true);
					}
				}
				else {
					onDownloadRichMediaContent(false, true);
				}
			}
			else {
				onDownloadRichMediaContent(false, true);
			}
		}
    }

	@Override
	public IBoardListItemRichViewHolder onCreateViewHolder(View inflatedView, SCViewDescription viewDesc) {
		return new SCBoardListItemRichViewHolder(inflatedView, viewDesc);
	}

	@Override
	protected void onBindViewHolder(IBoardListItemRichViewHolder holder) {
		super.onBindViewHolder(holder);
		onBindButtonAction(holder);
	}

	/**
	 * The listener is attached only when the layout provides an action button, since some row
	 * layouts have none.
	 */
	private void onBindButtonAction(IBoardListItemRichViewHolder holder) {
        if(holder.getButtonAction() != null) {
			holder.getButtonAction().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onButtonActionClick(v);
				}
			});
        }
	}
	

    
    /**
     * One shared listener per controller, returned by getPreviewImageListener; it asks for no
     * default picture (resource 0) and ignores load callbacks.
     */
    private final SCBitmapManager.IBitmapListener _previewListener = new PreviewImageListener();
    private class PreviewImageListener implements SCBitmapManager.IBitmapListener {

		@Override
		public int getDefaultPictureResource() {
			return 0;
		}

		@Override
		public void onRemoteBitmapLoaded(Bitmap bmp, String url) {
			
		}

		@Override
		public void onProfileBitmapLoaded() {
			
		}
    	
    }

    @Override
	public SCBitmapManager.IBitmapListener getPreviewImageListener() {
		return _previewListener;
	}
    
	/**
	 * Resets the row to an empty state. Clearing the cached path makes the next click read the
	 * media URI again, and the button text goes back to the download label after
	 * onRichMessageError may have set it to retry.
	 */
	@Override
	public void clearRichContent() {
		Ln.d("fc_tmp", "SCBoardListItemRichController.clearRichContent() - thread: %s", Thread.currentThread().getName());
		_richMessageType = null;
		_richMessagePath = null;
		setProgress(getViewHolder().getProgressBar(), 0);
		setVisibility(getViewHolder().getProgressBar(), View.INVISIBLE);
		
		setProgress(getViewHolder().getProgressBarIdle(), 0);
		setVisibility(getViewHolder().getProgressBarIdle(), false);
		
		setVisibility(getViewHolder().getTextView(), false);
		setVisibility(getViewHolder().getImageOverlay(), false);
		setImageResource(getViewHolder().getImagePreview(), 0);
		if(getViewHolder().getButtonAction() != null) {
			setVisibility(getViewHolder().getButtonAction(), false);
			if(getViewHolder().getButtonAction() instanceof TextView) {
				((TextView)getViewHolder().getButtonAction()).setText(R.string.sc_rich_message_btn_download);
			}
		}
	}
    
	/**
	 * A null type clears the whole row. Otherwise only the type and the placeholder icon change;
	 * the cached path is left as it is.
	 */
	@Override
	public void setRichMessageType(SCRichMessageType messageType) {
		if(messageType == null) {
			clearRichContent();
		}
		else {
			_richMessageType = messageType;
			ImageView imagePreview = getViewHolder().getImagePreview();
			if(imagePreview != null) {
				switch(messageType) {
				case Image:
					imagePreview.setImageResource(R.drawable.ic_insert_photo_attachment_48dp);
					break;
				case Audio:
					imagePreview.setImageResource(R.drawable.ic_mic_attachment_48dp);
					break;
				case Video:
					imagePreview.setImageResource(R.drawable.ic_movie_attachment_48dp);
					break;
				case Location:
					imagePreview.setImageResource(R.drawable.ic_location_on_attachment_48dp);
					break;
				case VCard:
					imagePreview.setImageResource(R.drawable.ic_contact_phone_attachment_48dp);
					break;
				case Friend:
					imagePreview.setImageResource(R.drawable.ic_face_attachment_48dp);
					break;
				// File and any other type keep whatever image the preview already shows, and only
				// a warning is logged.
				default:
					Ln.w("fc_error", "* * * Warning: DefaultBoardListItemRichMediator.setRichMessageType() - unsupported type: %s", messageType);
					break;
				}
			}
		}
	}

	/**
	 * A share that reports failure shows an error toast, while exceptions are only printed and
	 * show nothing to the user.
	 */
	@Override
	public void onShareMessage() {
		try {
			boolean success = ShareExtra.shareRichMessage(getContext(), getData());
			Ln.d("fc_tmp", "SCBoardListItemRichController.onShareMessage() - success: %b", success);
			if(!success)
				Toast.makeText(getContext(), R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT).show();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public SCRichMessageType getRichMessageType() {
		return _richMessageType;
	}
	
	/**
	 * Launches a generic viewer for the local file. It relies on onMainViewClick having resolved
	 * _richMessagePath first.
	 */
	protected void onRichMessageMediaClick(String mimeType) {
		Intent intent;

		intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.fromFile(new File(_richMessagePath)), mimeType);
		getContext().startActivity(intent);
	}
	
	/**
	 * Parses a friend from the rich media key. A friend already in the local database opens the
	 * contact detail; anyone else is sent an invitation.
	 */
	protected void onRichMessageFriendClick() {
		Ln.d("fc_tmp", "MessagesHistoryListItemRich.onRichMessageFriendClick()");
		if(getData() != null) {
			try {
				SCFriendStruct f = SCFriendStruct.create(getData().getManager().getRichMediaKey(), null);
				Ln.d("fc_tmp", "MessagesHistoryListItemRich.onRichMessageFriendClick() - friend: %s", f);
				if(f != null) {
					boolean loaded = SCFriendManager.load(f.userid) != null;
					if(loaded) {
						C2CallSdk
						.startControl()
						.openContactDetail(getContext(), null, R.layout.sc_contact_detail, f.toFriend(), StartType.Activity);
					}
					else {
						onInviteFriend(f);
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the invitation on a background task; SimpleAsyncTask shows the success text, with the
	 * friend's display name filled in, or the failure text, based on the Boolean result.
	 */
	private void onInviteFriend(final SCFriendStruct f) {
		if(f != null) {
			String msgOk = String.format(getContext().getString(R.string.sc_msg_invite_success), f.getDisplayName());
			new SimpleAsyncTask<Boolean>(getContext(), 0, msgOk, getContext().getString(R.string.sc_msg_batch_invite_fail)) {

				@Override
				protected Boolean doInBackground(Void... params) {
					SCInvitation inv = new SCInvitation(f.name, null, f.email, EmailSender.getInviteEmailText(C2CallSdk.context()));
					return C2CallServiceMediator.getInstance().inviteFriend(inv, true);
				}

				
			}.execute();
		}
	}

	/**
	 * Hook for tapping an outgoing vCard; it receives the media location and does nothing here.
	 */
	protected void onOutgoingVCardClicked(String text) {
		
	}
	
	/**
	 * Outgoing vCards are passed to onOutgoingVCardClicked. Incoming ones ask before importing,
	 * naming the contact parsed from the display text, or the unknown label if no name is found.
	 */
	protected void onRichMessageVCardClick() {
		Ln.d("fc_tmp", "MessagesHistoryListItemRich.onRichMessageVCardClicked()");
		if(getData() ==  null)
			return;
		
		else if(!getData().getManager().getEventType().isIncoming()) {
			SCMediaData mediaData = getData().getManager().getMediaData(true);
			if(mediaData != null) {
				onOutgoingVCardClicked(mediaData.getLocation());
			}
			else {
				Ln.w("fc_tmp", "* * * Warning: SCBoardListItemRichController.onRichMessageVCardClick() - media data is null");
			}
		}
		else {
			final String sName = getContext().getString(R.string.sc_std_label_unknown);
			SCVcardStruct vcard = SCVcardStruct.create(getData().getManager().getDisplayText(), null);
			String name = vcard == null || StringExtra2.isEmpty(vcard.name) ? sName : vcard.name;
			String text = String.format(getContext().getString(R.string.sc_dlg_import_contact_text), name);
			new AlertDialog.Builder(getContext())
				.setMessage(text)
				.setPositiveButton(R.string.sc_std_btn_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String uri = getData().getManager().getMediaUri();
						if(StringExtra2.isEmpty(uri)) {
							Ln.e("fc_tmp", "* * * Warning: MessagesHistoryListItemRich.onRichMessageVCardClicked() - vcard uri is null! - %s", getData().getId());
						}
						else {
							File f = new File(uri);
							// A missing file is only logged; the import is still attempted with
							// that file.
							if(!f.exists()) {
								Ln.e("fc_tmp", "* * * Warning: MessagesHistoryListItemRich.onRichMessageVCardClicked() - vcard file not found: %s", getData().getId());
							}
							
							SCVCardUtil.importVCardFile(getContext(), f);
						}
					}
				})
				.setNegativeButton(R.string.sc_std_btn_no, null)
				.show();
		}
	}


	
    /**
     * Does nothing when there is no data or the media key yields no location.
     */
    public void onRichMessageLocationClick() {
    	if(getData() != null) {
    		SCStringLocation loc = SCRichMessagingManager.extractLocation(getData().getManager().getRichMediaKey());
    		if(loc != null) {
    			fireLocationIntent(loc);
    		}
    	}
    }    
    
    private void fireLocationIntent(SCStringLocation loc) {
    	// A geo URI whose query holds the coordinates, e.g. latitude 52.5 and longitude 13.4 give
    	// geo:0,0?q=52.5,13.4, so map apps drop a pin there.
    	String uri = "geo:0,0?q=" + loc.latitude + "," + loc.longitude;
    	Intent geoIntent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse( uri ) );
    	getContext().startActivity( geoIntent );
    }

    /**
     * Fills the path only once, for downloadable types; later calls return the cached value until
     * clearRichContent resets it.
     */
    protected String onUpdateRichMessagePath() {
    	if(_richMessageType.isDownloadable() && _richMessagePath == null) {
    		_richMessagePath = getData().getManager().getMediaUri();
    		Ln.d("fc_tmp", "SCBoardListItemRichController.updateRichMessagePath() - new message path: %s", _richMessagePath);
    	}
    	
    	return _richMessagePath;
    }
    
    @SuppressWarnings("unused")
	private void onErrorMessageClicked() {
    	try {
    		final ProgressDialog dlg = new ProgressDialog(getContext());
    		dlg.setMessage(getContext().getString(R.string.sc_std_label_please_wait));

			new AsyncTask<Void, Void, Long>() {
				
				@Override
				protected void onPreExecute() {
					dlg.show();
				}
				
				
				@Override
				protected Long doInBackground(Void... params) {
					return C2CallServiceMediator.getInstance().getServerTime();
				}
				
				@Override
				protected void onPostExecute(Long result) {
					// For example, a device clock 1,000,000 ms ahead of the server gives a skew
					// above 890 * 1000 = 890,000 ms, so the clock toast is shown; a skew of
					// 500,000 ms gives the generic error toast.
					long timeSkew = System.currentTimeMillis() - result;
					if(Math.abs(timeSkew) > 890*1000) {
						showTimeTooSkewedDialog(result);
					}
					else {
						ToastExtra.showToast(getContext(), R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT, Gravity.CENTER);
					}
					
					// The dialog is cancelled only after the result has been handled, so it stays
					// visible for the whole server round trip.
					dlg.cancel();
				}
			}.execute();
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private void onIncomingErrorTimeTooSkewed() {
    	
    }

    private void onOutgoingErrorTimeTooSkewed() {
    	showTimeTooSkewedDialog();
    }

    private void onIncomingErrorGeneral() {
    	
    }
    
    protected void showTimeTooSkewedDialog() {
    	showTimeTooSkewedDialog(-1);
    }
    
    /**
     * The server time argument is not used; the toast text is the same for any value, including -1
     * from the overload above.
     */
    private void showTimeTooSkewedDialog(long serverTime) {
    	Toast.makeText(getContext(), "Your clock seems to be out of sync.", Toast.LENGTH_SHORT).show();
    }

	protected void onDownloadRichMediaContent(boolean isAutomatic, boolean explicitDown) {
		// The action button is hidden and the status reset to none before loading, so the row
		// shows the new attempt at once. Results arrive later as transfer events.
		setVisibility(getViewHolder().getButtonAction(), false);
		getData().setStatus(SCBoardEventManager.STATUS_NONE);
		onDecorateStatusIcon();
		String key = getData().getManager().getRichMediaKey();
		SCRichMessagingManager.instance().loadRichMessage(key, getData());
	}
	
	
	/**
	 * Turns a transfer error into UI feedback. Only an Integer in the first extra slot is acted
	 * on, and view changes are posted to the handler so they run on its thread.
	 */
	protected void onRichMessageError(String path, String key, SCDownloadState newState, Object[] extra) {
		if(extra != null && extra.length > 0 && extra[0] instanceof Integer) {
			try {
				int serverResult = ((Integer)extra[0]).intValue();
				
				
				onDecorateStatusIcon();

				getHandler().post(new SetVisibilityRunnable(getViewHolder().getButtonAction(), View.VISIBLE));
				if(getViewHolder().getButtonAction() instanceof TextView) {
					getHandler().post(new SetTextRunnable((TextView)getViewHolder().getButtonAction(), 
											 getContext().getString(R.string.sc_rich_message_btn_retry)));
				}
				// -100 and -1 both lead to the clock toast for outgoing messages; for incoming
				// messages both branches call empty hooks, and any other code changes only the
				// button.
				switch(serverResult) {
				case -100:
					if(getData().getManager().getEventType() == SCBoardEventType.MessageOut) {
						onOutgoingErrorTimeTooSkewed();
					}
					else {
						onIncomingErrorTimeTooSkewed();
					}
					break;
				
				case -1:
					if(getData().getManager().getEventType() == SCBoardEventType.MessageOut) {
						onOutgoingErrorTimeTooSkewed();
					}
					else {
						onIncomingErrorGeneral();
					}
					break;

				default:
					break;
					
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	
	/**
	 * Posted to the handler so it can be called from any thread. A finished video shows the play
	 * overlay icon; every other case hides the overlay entirely.
	 */
	protected void onUpdateOverlay(SCDownloadState downloadState) {
    	final SCDownloadState state = downloadState;
    	getHandler().post(new Runnable() {

			@Override
			public void run() {
				IBoardListItemRichViewHolder viewHolder = getViewHolder();
				if(viewHolder == null) {
					Ln.w("fc_error", "* * * Warning: DefaultBoardListItemRichMediator.onUpdateOverlay() - ViewHolder is null!");
				}
				else if (_richMessageType == SCRichMessageType.Video && state == SCDownloadState.Finished) {
					if(viewHolder.getImageOverlay() != null) {
						viewHolder.getImageOverlay().setVisibility(View.VISIBLE);
						viewHolder.getImageOverlay().setImageResource(R.drawable.ic_sc_std_picture_video_src_white);
					}
				}
	    		else {
	    			// run() is called directly because this code is already inside the posted
	    			// runnable.
	    			new SetVisibilityRunnable(viewHolder.getImageOverlay(), View.GONE).run();
	    		}
			}
    		
    	});
    }

    
    /**
     * Returns true only when the data has a non-empty media URI; null data or an empty URI both
     * give false.
     */
    public boolean isMediaAvailable() {
    	boolean available = false;
    	Ln.d("fc_tmp", "SCBoardListItemRichController.isMediaAvailable()...");
    	if(getData() == null) {
    		Ln.d("fc_tmp", "SCBoardListItemRichController.isMediaAvailable()... - data is null!");
    	}
    	else if(!StringExtra2.isEmpty(getData().getManager().getMediaUri())) {
    		Ln.d("fc_tmp", "SCBoardListItemRichController.isMediaAvailable()... - media uri is already valid -> true!");
    		available = true;
    	}
    	else {
    		Ln.d("fc_tmp", "SCBoardListItemRichController.isMediaAvailable()... implement me!");
    	}
    	
    	return available;
    }
    
	@Override
	public void onCopyMessage() {
		// Copying needs a media location; without one nothing reaches the clipboard and the call
		// only logs.
		SCMediaData md = getData().getMediaData();
		if(md != null && !StringExtra2.isEmpty(md.getLocation())) {
			Uri uri = Uri.fromFile(new File(md.getLocation()));
			if(uri == null) {
				Ln.d("fc_tmp", "SCBoardListItemRichController.onCopyMessage() - wrong uri: %s", md.getLocation());
			}
			else {
				ClipboardManager cm = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				// The clip holds the message's display text as plain text under the label Message;
				// only this clip is set as the primary clip.
				ClipData clip = ClipData.newPlainText("Message", getData().getManager().getDisplayText());
				ClipData.newUri(getContext().getContentResolver(), "Media", uri);
				cm.setPrimaryClip(clip);
			}
		}
		else {
			Ln.d("fc_tmp", "SCBoardListItemRichController.onCopyMessage() - no media location found.");
		}
	}
}
