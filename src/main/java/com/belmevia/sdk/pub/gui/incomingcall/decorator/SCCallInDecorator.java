/*
 * Fills the incoming-call view from the controller's call data. The caller's display name is
 * resolved and set on the calling thread, while the caller's large picture URL is looked up on a
 * background thread and fetched through the bitmap manager, which reports to the controller's
 * remote-picture listener.
 */
package com.belmevia.sdk.pub.gui.incomingcall.decorator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.incomingcall.controller.IIncomingCallController;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

public class SCCallInDecorator extends SCBaseDecorator<IIncomingCallController> implements ICallInDecorator {


	@Override
	public void decorate(IIncomingCallController controller){
		// Silently does nothing if the controller, its view holder or its data is missing, because
		// both decorate steps dereference all three.
		if(controller == null || controller.getViewHolder() == null || controller.getData() == null)
			return;
		onDecorateTextCaller(controller);
		onDecoratePicture(controller);
	}
	
	
	public void onDecorateTextCaller(IIncomingCallController controller){
		final String userId = controller.getData().getInterlocutorId();
        // Without a caller id the name text is left as it was.
        if(StringExtra2.isEmpty(userId)){
            Ln.d("fc_tmp", "* * * Warning: SCCallInDecorator.onDecorateTextCaller() - userid is null");
            return;
        }
		final String name = C2CallSdk.contactResolver().getDisplayNameByUserid(userId, true);
        Ln.d("fc_tmp", "SCCallInDecorator.onDecorateTextCaller() - id: %s / name: %s", userId, name);
		setText(controller.getViewHolder().getItemTextCaller(), name);
	}
	
	
	public void onDecoratePicture(final IIncomingCallController controller){
		final String callerId = controller.getData().getInterlocutorId(); 
		if(!StringExtra2.isEmpty(callerId)){
			// The friend lookup and the bitmap request run on a new thread. If no friend is found,
			// or an exception is printed, no picture is requested.
			new Thread() {
				@Override
				public void run() {
					try {
						SCFriendData friend = SCFriendManager.load(callerId);
						if(friend != null){
							String pictureUrl = friend.getImageLarge();
							Ln.d("fc_tmp", "SCCallInDecorator.onDecoratoPicture() - picture url: %s", pictureUrl);
							SCBitmapManager.instance().getRemoteBitmap(pictureUrl, controller.getRemotePictureListener(), friend);
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
}
