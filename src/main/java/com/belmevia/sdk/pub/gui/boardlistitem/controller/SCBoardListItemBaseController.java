/*
 * Binds one board event to a list row: it resolves the friend record, tracks the message status
 * and carries out the row's actions. Setting new data resolves the friend and records the event id
 * under the user id. It subscribes a status observer unless the event is an incoming message, and
 * triggers read-report handling. Status notifications are matched to the row by master id, and the
 * status icon is then redrawn through the handler. Detaching the view unsubscribes the observer
 * and destroys the controller, and recall, delete and retry work on the item captured when the
 * action was called.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.readreport.ReadReportHandler;
import com.belmevia.sdk.lib.messages.CounterMap;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.core.service.data.registry.StringSetRegistry;
import com.belmevia.sdk.pub.activities.SCSelectFriendsFragmentActivity;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCMessageStatusHandler;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager;
import com.belmevia.sdk.pub.db.util.board.BoardDeleteHandler;
import com.belmevia.sdk.pub.eventbus.events.SCBoardItemLongClickedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCBoardUserPictureClickedEvent;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.IBoardListItemBaseDecorator;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.SCBoardListItemBaseDecorator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureListItemController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * V is the row's view holder type. setDecorator accepts only SCBoardListItemBaseDecorator
 * instances, whatever D names.
 */
public abstract class SCBoardListItemBaseController<V extends IBoardListItemBaseViewHolder, D extends IBoardListItemBaseDecorator<?, ?>> extends SCBasePictureListItemController<SCBoardEventData, V>
		implements IBoardListItemBaseController<V>, SCBitmapManager.IBitmapListener {

	/**
	 * Fixed at construction and returned unchanged by getBoardListItemType.
	 */
	private final SCBoardListItemType _listItemType;
	/**
	 * URL of the remote picture last placed into the view holder, used to skip a repeated update
	 * for the same URL.
	 */
	private String _pictureUrl;

	public SCBoardListItemBaseController(	SCBoardListItemType 	listItemType,
			View 					view,
			SCViewDescription 		vdesc,
			SCBoardEventData 		data) {
		super(view, vdesc, data);
		
		// updateFriend runs before _listItemType is assigned, so an override of updateFriend would
		// see a null item type here.
		updateFriend();
		_listItemType = listItemType;
	}	

	/**
	 * Queries the friend DAO by user id only when no friend is set yet. An empty user id leaves
	 * the friend null, and a lookup exception is printed and swallowed so binding still goes on.
	 */
	protected void updateFriend() {
		if(getData().getFriend() == null) {
			try{
				String userid = getData().getUserid();
				SCFriendData fd = null;
				if(!StringExtra2.isEmpty(userid)) {
					fd	= SCFriendData.dao().queryForId(userid);
					getData().setFriend(fd);
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}		
	}

	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher dispatcher) {
		super.onCreate(activity, dispatcher);
	}

	@Override
	public synchronized void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Tag passed to the friend selector when forwarding. Subclasses can override it to forward
	 * something other than the display text.
	 */
	protected String getForwardText() {
		return getData().getManager().getDisplayText();
	}
	
	@Override
	public void onPostSetData(SCBoardEventData data) {
		updateFriend();
	}

	@Override
	public void setData(SCBoardEventData data, boolean forceUpdate) {
		// Setting the same instance again does nothing, so forceUpdate has no effect when the data
		// is unchanged.
		if(data != getData()) {			
			super.setData(data, forceUpdate);

			// Setting null still clears the row through the base class, but skips the registry,
			// observer and read-report steps.
			if(data != null) {
				onUpdateNewMessageCache(data);
				try { 
					Ln.d("fc_tmp", "SCBoardListItemBaseController.setData() - %s / %s", 
							data.getDescription(),
							data.getId());
					
					// If a row that showed an outgoing event is rebound to an incoming message,
					// the observer is removed here, so the row stops taking status updates.
					if(data.getManager().getEventType() == SCBoardEventType.MessageIn) {
						SCMessageStatusHandler.instance().deleteObserver(_statusObserver);
					} else {
						SCMessageStatusHandler.instance().addObserver(_statusObserver);
					}
					
					// Runs for every newly bound item. An exception here or in the observer step
					// is printed and does not undo the data change.
					onHandleReadReport();
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void setDecorator(IDecorator decorator,
			boolean forceUpdate) {
		// Any other decorator type fails fast with IllegalArgumentException before the base class
		// stores it.
		if(!(decorator instanceof SCBoardListItemBaseDecorator)) {
			throw new IllegalArgumentException("Decorator must be of type: " + SCBoardListItemBaseDecorator.class.getName());			
		}
		super.setDecorator(decorator, forceUpdate);
	}

	@Override
	public IBoardListItemBaseDecorator getDecorator() {
		return (IBoardListItemBaseDecorator)super.getDecorator();
	}	

	private void onUpdateNewMessageCache(SCBoardEventData data) {
		// Only the none, pending and OK statuses are recorded. The entry is keyed by user id and is
		// skipped when no friend was resolved.
		if(data.getStatus() == SCBoardEventManager.STATUS_NONE || data.getStatus() == SCBoardEventManager.STATUS_PENDING || data.getStatus() == SCBoardEventManager.STATUS_OK) {
			if(data.getFriend() == null) {
				Ln.d("fc_tmp", "SCBoardListItemBaseController.onUpdateNewMessageCache() - FriendData is null for event: %s", data.getId());
			} else {
				StringSetRegistry.getInstance().add(data.getUserid(), data.getId());
			}
		}
	}

	public SCBoardListItemType getBoardListItemType() {
		return _listItemType;
	}
	
	/**
	 * Unsubscribing first stops status updates from posting work for a destroyed row. Removing the
	 * listener keeps later attach changes of the same view from reaching this controller.
	 */
	@Override
	public void onViewDetachedFromWindow(View v) {
		SCMessageStatusHandler.instance().deleteObserver(_statusObserver);
		v.removeOnAttachStateChangeListener(this);
		onDestroy();
	}
	
	@Override
	public void onShareMessage() {
	}

	@Override
	public void onForwardMessage() {
		Ln.d("fc_tmp", "SCBoardListItemTextController.onForwardMessage()");
		// The first extra selects forward mode in the friend selector, and the second carries the
		// text from getForwardText.
		Intent intent = new Intent(getContext(), SCSelectFriendsFragmentActivity.class);
		intent.putExtra("com.belmevia.sdk.sel_key_friends", "sc_select_forward");
		intent.putExtra("com.belmevia.sdk.sel_tag", getForwardText());
		getContext().startActivity(intent);
	}

	@Override
	public void onRetrySendMessage(final boolean encrypt) {
		// Runs off the UI thread. The item is captured before the thread starts, so a row rebound
		// in the meantime still retries the chosen item.
		final SCBoardEventData retryData = getData();
		new Thread() {
			public void run() {
				retryData.getManager().retrySendMessage(encrypt);
			}
		}.start();
	}

	@Override
	public void onMainViewClick(View v) {
		Ln.d("fc_tmp", "SCBoardListItemBaseController.onMainViewClick()");
		// Rows with no resolved friend ignore the click. Otherwise a contact is created for the
		// friend's id, and a null result is only logged.
		if(getData().getFriend() != null) {
			String userid = getData().getFriend().getId();
			SCFriendData contact = ContactExtra.createContact(getContext(), userid);
			if(contact == null ) {
				Ln.d("fc_tmp", "SCBoardListItemBaseController.onMenuNewMsgSelected() - no contact selected");
			}
		}

	}
	
	@Override
	public void onPictureViewClick(View v) {
		Ln.d("fc_tmp", "SCBoardListItemBaseController.onUserPictureClick()");
		// The click event is posted first. Incoming events then open the friend's contact detail,
		// and all others open the user's own profile.
		EventBus.getDefault().post(new SCBoardUserPictureClickedEvent(getData()));
		
		if(getData().getManager().getEventType().isIncoming()) {
			C2CallSdk.startControl().openContactDetail(getContext(), null, R.layout.sc_contact_detail, getData().getFriend(), StartType.Activity);
		}else {
			C2CallSdk.startControl().openProfile(getContext(), null, 0, StartType.Activity);
		}
	}

	@Override
	public void onMainViewLongClick(View v) {
		Ln.d("fc_tmp", "SCBoardListItemBaseController.onMainViewLongClick()");
		// Posts the long-click event before the context dialog is shown, so listeners see it
		// whether or not a dialog appears.
		EventBus.getDefault().post(new SCBoardItemLongClickedEvent(getData()));
		onShowContextDialog();
	}

	protected void onShowContextDialog() {
		// The dialog factory may return null, and then no dialog is shown.
		SCChoiceDialog dlg = C2CallSdk.dialogFactory().createBoardItemDialog(this);
		if(dlg != null)
			dlg.show();
	}

	private void onShowGroupDetailDetail(View v) {
		C2CallSdk.startControl().openGroupDetail(getContext(), getView(), R.layout.sc_group_detail, getData().getFriend().getId(), StartType.Auto);
	}

	private void onShowContactDetail(View v) {
			ContactExtra.openContactDetail(getContext(), R.layout.sc_contact_detail, getData().getFriend(), getView());
	}

	//Remote user picture

	@Override
	public SCBitmapManager.IBitmapListener getRemoteUserPictureListener() {
		// The controller itself receives remote picture callbacks through onRemoteBitmapLoaded.
		return this;
	}	

	@Override
	protected void onBindViewHolder(V viewHolder) {
		Ln.d("fc_tmp", "SCBoardListItemBaseController.onBindViewHolder()");
		// Base binding comes first so the main view binding, and any subclass bindings after
		// super, build on it.
		super.onBindViewHolder(viewHolder);
		onBindMainView(viewHolder);
	}

	@Override
	public int getDefaultPictureResource() {
		return R.drawable.sc_std_picture_user_src;
	}

	@Override
	public void onRemoteBitmapLoaded(final Bitmap bitmap, final String url) {
		Ln.d("fc_test", "onRemoteBitmapLoaded -- 1");

		// equalsNullSafe treats a repeated URL as already shown; for example, a second callback
		// for URL A after A was set is skipped. The URL is recorded only inside the runnable,
		// after the bitmap is actually set, so a load that finds no view holder does not block a
		// later callback for that URL.
		if(StringExtra2.equalsNullSafe(_pictureUrl, url)) {
			Ln.d("fc_tmp", " SCBoardListItemBaseController--- no need to update picture - ", url);
		}else {
			// The view is changed only from the posted runnable, on the handler's thread.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (getViewHolder() != null
							&& getViewHolder().getItemPicture() != null) {
						Ln.d("fc_test", "onRemoteBitmapLoaded -- 2");
						getViewHolder().getItemPicture().setImageBitmap(bitmap);
						_pictureUrl = url;
					}
				}
			});			
		}
	}

	/**
	 * The decorator is checked both before posting and inside the runnable, because it may be gone
	 * by the time the post runs.
	 */
	protected void onDecorateStatusIcon() {
		if(getDecorator() != null) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if(getDecorator() != null) {
						getDecorator().onDecorateStatusIcon(SCBoardListItemBaseController.this);
					}	
				}
				
			});
		}
	}

	/**
	 * With no data the status is 0. A count stored in CounterMap under the event id overrides the
	 * stored status: an id with count 3 returns 3 even if the stored status differs.
	 */
	public int getMessageStatus() {
		int status = 0;
		
		if(getData() == null) {
			status = 0;
		} else {
			Integer counter = CounterMap.getInstance().getCount(getData().getId());
			if(counter != null) {
				status = counter;
			}else {
				status = getData().getStatus();
			}
		}
		
		return status;
	}
	
	public void onHandleReadReport() {
		Ln.d("fc_tmp", "SCBoardListItemBaseController.onHandleReadReport()");
		// Called from setData for every new item, with the current data and the flag set to true.
		ReadReportHandler.getInstance().handleReadReport(getData(), true);
	}
	
	/**
	 * Subclasses can return false so that deleting a recallable message removes it locally instead
	 * of recalling it.
	 */
	public boolean doRecallOnDelete() {
		return true;
	}
	
	protected boolean isRecallable() {
		// The feature flag is on only when the string resource reads "true", in any letter case.
		boolean result = "true".equalsIgnoreCase(C2CallSdk.context().getString( R.string.sc_enable_message_recall));
		boolean isOutgoingMessage = !getData().getManager().getEventType().isIncoming() && !getData().getManager().getEventType().isCall();
		boolean isFriendUser = !StringExtra2.isPhoneNumber( getData().getManager().getFriendId());
		Ln.d("fc_tmp", "SCBoardListItemBaseController.isRecallable() - recallEnabled: %b, isOutgoingMessage: %b, isFriendUser: %b",
				result, isOutgoingMessage, isFriendUser);
		// All three conditions must hold. For example, an outgoing text to a friend id that is a
		// phone number is not recallable, even with the flag on.
		result = result && isOutgoingMessage && isFriendUser;			
		
		return result;
	}


	@Override
	public void onRecallMessage() {
		
		// A message that is not recallable is only logged as a warning and left as it is.
		if(!isRecallable()) {
			Ln.w("fc_tmp", "* * * Warning:  SCBoardListItemBaseController.onRecallMessage() - recalling is only allowed for outgoing messages");
			return;
		}			
			
		// Captured before the task starts, so rebinding the row meanwhile does not change which
		// message is recalled.
		final SCBoardEventData recallData = getData();
		new SimpleAsyncTask<Boolean>(getContext(), 0) {
			@Override
			protected Boolean doInBackground(Void...params) {
				boolean success = false;
				try {
					String boardId = recallData.getId();
					int recallResult = C2CallServiceMediator.getInstance().recallMessage(boardId, recallData.getManager().getFriendId());
					Ln.d("fc_tmp", "SCBoardListItemBaseController.onRecallMessage() - result: %d", recallResult );
					// The local row is deleted only when the service returns 0. Any other result,
					// or an exception, leaves the row in place and yields false.
					if(recallResult == 0) {
						SCBoardEventData.dao().deleteById(boardId);
					}
					success = recallResult == 0;					
				}catch(Exception ex) {
					ex.printStackTrace();
				}

				return success;
			}
		}.execute();		
	}

	@Override
	public void onDeleteMessage() {

		// A recallable message is recalled instead of deleted, and a successful recall also
		// removes the local row. Otherwise calls and messages go to their own delete routine,
		// where 0 again means success.
		if(isRecallable() && doRecallOnDelete())
			onRecallMessage();
		else {
			final SCBoardEventData deleteData = getData();
			new SimpleAsyncTask<Boolean>(getContext(), 0) {
				@Override
				protected Boolean doInBackground(Void...params) {
					boolean success = false;
					try {
						
						// A one-element list lets the batch delete calls handle a single item.
						List<String> ids = Arrays.asList(deleteData.getId());
						if(deleteData.getManager().getEventType().isCall())
							success = BoardDeleteHandler.instance().deleteCalls(ids) == 0;
						else
							success = BoardDeleteHandler.instance().deleteMessages(ids) == 0;					
					}catch(Exception ex) {
						ex.printStackTrace();
					}
	
					return success;
				}
			}.execute();
		}
		
	}

	@Override
	public void onProfileBitmapLoaded() {
		// Delegates to onProfilePictureLoaded; call rows override this with an empty body.
		onProfilePictureLoaded();
	}
	
	/**
	 * Receives notifications from SCMessageStatusHandler for as long as it is registered by
	 * setData.
	 */
	private class StatusObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			// Null data, a wrong type, a missing row id and a null status id are each logged and
			// ignored.
			if(data == null) {
				Ln.e("fc_error", "SCBoardListItemBaseController.StatusObserver - data is null!");
				return;
			}
			if(!(data instanceof SCMessageStatusHandler.Status)) {
				Ln.e("fc_error", "SCBoardListItemBaseController.StatusObserver - data has wrong type: %s", data.getClass().getName());
				return;
			}
			
			final SCMessageStatusHandler.Status status = (SCMessageStatusHandler.Status)data;
			
			if(getData() == null || getData().getId() == null) {
				Ln.e("fc_error", "SCBoardListItemBaseController.StatusObserver - invalid data!");
				return;
			}
			
			if(status.id == null) {
				Ln.e("fc_error", "SCBoardListItemBaseController.StatusObserver - invalid status!");
				return;				
			}
			
			// Matching on master ids rather than raw ids means any status whose id yields the
			// row's master id updates this row.
			String statusMasterId = SCBoardEventManager.getMasterId(status.id);
			String rowMasterId = SCBoardEventManager.getMasterId(getData().getId());
				
			Ln.e("fc_error", "SCBoardListItemBaseController.StatusObserver - %s / %s / %s",
					getData().getDescription(),
					rowMasterId, 
					statusMasterId);

			if(statusMasterId.equals(rowMasterId)) {
				Ln.d("fc_tmp", "SCBoardListItemBaseController.StatusObserver - Updating status: %s/%d, timestamp: %d", 
						status.id, 
						status.status,
						getData().getTimestamp());
				// The model is updated on the notifying thread, while the icon redraw is posted to
				// the handler.
				getData().getManager().updateStatus(status.status, false);
				//GUI from UI-Thread!
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						if(getDecorator() != null) {
							getDecorator().onDecorateStatusIcon(SCBoardListItemBaseController.this);
						}					
					}
				});
			}
		}		
	}
	
	/**
	 * Created once per controller, so every add and delete call refers to the same observer
	 * instance.
	 */
	private final SCBoardListItemBaseController<V, D>.StatusObserver _statusObserver = new StatusObserver();

	@Override
	public void onCopyMessage() {
		// Places the display text on the clipboard as plain text labelled "Message", replacing the
		// current clip.
		ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData clip = ClipData.newPlainText("Message", getData().getManager().getDisplayText()); 
		clipboard.setPrimaryClip(clip);
		
	}


}
