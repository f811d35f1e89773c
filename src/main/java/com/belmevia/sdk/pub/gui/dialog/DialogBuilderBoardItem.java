/*
 * Builds the long-press menu for a message board item, choosing entries from the item's event
 * type, send status, a resource flag and the peer id. Calls get delete; non-calls add copy,
 * forward and share. Retry needs a pending or error status. Recall needs the resource flag, an
 * outgoing non-call event and a peer id that is not a phone number. Each entry forwards to the
 * board item controller, and retry also reads the current secure-messaging setting from a sticky
 * event.
 */
package com.belmevia.sdk.pub.gui.dialog;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCMessageStatusHandler;
import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager;
import com.belmevia.sdk.pub.eventbus.events.SCEnableSecureMessageEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;

public class DialogBuilderBoardItem {

	public static SCChoiceDialog build(final IBoardListItemBaseController<?> controller)
	{
		SCChoiceDialog.Builder dlg = new SCChoiceDialog.Builder(controller.getContext());    
		// isCall is false when the data, its manager or the event type is missing, so such items
		// still get copy, forward and share.
		boolean isCall = (controller != null && controller.getData() != null && 
				controller.getData().getManager().getEventType() != null && controller.getData().getManager().getEventType().isCall());
		
		if(!isCall)
		{
			dlg
				.addItem(R.string.sc_dlg_ctx_message_copy_title, 0, 0, new CopyRunnable(controller))		
				.addItem(R.string.sc_dlg_ctx_message_forward_title, 0, 0, new ForwardRunnable(controller))		
				 .addItem(R.string.sc_dlg_ctx_message_share_title, 0, 0, new ShareRunnable(controller));
		}								
		
		// Delete is added for every item, call or not.
		dlg.addItem(R.string.sc_dlg_ctx_message_delete_title, 0, 0, new DeleteRunnable(controller));					
		final int status = controller.getData().getStatus();
		// Retry is offered for a pending status or any status SCMessageStatusHandler treats as an error.
		if( status == SCBoardEventManager.STATUS_PENDING || SCMessageStatusHandler.isError(status))
		{
            dlg.addItem(R.string.sc_dlg_ctx_message_retry_title, 0, 0, new RetryRunnable(controller));
		}

		// Message recall can be switched on or off through a string resource
		final boolean isEnableMsgRecall = "true".equalsIgnoreCase(C2CallSdk.context().getString(R.string.sc_enable_message_recall));
		
		// An outgoing text gives true; an incoming message, any call or a missing event type gives
		// false, which hides recall.
		final boolean isOutgoingNonCall = controller.getData().getManager().getEventType() != null
				&& !controller.getData().getManager().getEventType().isIncoming() 
				&& !controller.getData().getManager().getEventType().isCall();
		
		// Recall is withheld when StringExtra2 recognises the peer id as a phone number.
		final boolean isPhoneNumber = StringExtra2.isPhoneNumber(controller.getData().getManager().getFriendId());
		
		if(isEnableMsgRecall && isOutgoingNonCall && !isPhoneNumber)
		{
			dlg.addItem(R.string.sc_dlg_ctx_message_recall_title, 0, 0, new RecallRunnable(controller));									
		}
									
		
		return dlg.build();
	}
	
	public static class CopyRunnable extends BaseItemRunnable<IBoardListItemBaseController<?>>
	{
		public CopyRunnable(IBoardListItemBaseController<?> controller) {
			super(controller);
		}

		public void run()
		{
			getController().onCopyMessage();
		}
	}
	
	public static class ShareRunnable extends BaseItemRunnable<IBoardListItemBaseController<?>>
	{
		public ShareRunnable(IBoardListItemBaseController<?> controller) {
			super(controller);
		}

		public void run()
		{
			getController().onShareMessage();
		}
	}
	
	public static class ForwardRunnable extends BaseItemRunnable<IBoardListItemBaseController<?>>
	{
		public ForwardRunnable(IBoardListItemBaseController<?> controller) {
			super(controller);
		}

		public void run()
		{
			getController().onForwardMessage();
		}
	}
	
	public static class DeleteRunnable extends BaseItemRunnable<IBoardListItemBaseController<?>>
	{
		public DeleteRunnable(IBoardListItemBaseController<?> controller) {
			super(controller);
		}

		public void run()
		{
			getController().onDeleteMessage();
		}
	}
	
	public static class RecallRunnable extends BaseItemRunnable<IBoardListItemBaseController<?>>
	{
		public RecallRunnable(IBoardListItemBaseController<?> controller) {
			super(controller);
		}

		public void run()
		{			
			getController().onRecallMessage();
		}
	}
	
	public static class RetryRunnable extends BaseItemRunnable<IBoardListItemBaseController<?>>
	{
		public RetryRunnable(IBoardListItemBaseController<?> controller) {
			super(controller);
		}

		public void run()
		{
			// The sticky event holds the last posted secure-message setting; when none has been
			// posted, the retry is sent unsecured.
			SCEnableSecureMessageEvent event = SCCoreFacade.instance().getStickyEvent(SCEnableSecureMessageEvent.class);
			Ln.d("fc_tmp", "RetryRunnable.run() - stickyEvent: %s", event);
			boolean secure = (event != null ? event.getValue() : false);
			
			// The resend is started first and the original item deleted afterwards, so the board
			// keeps the new copy and not both.
			getController().onRetrySendMessage(secure);
			getController().onDeleteMessage();
		}
	}
}
