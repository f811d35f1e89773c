/*
 * Fills a call bar's views from its controller. decorate first checks that the controller, its
 * view holder and its data exist, then sets the caller name, status, duration, picture, keypad
 * button and group button in that order. Each step reads from controller.getData() or the
 * controller's user id and writes one view through the base decorator's setText or setVisibility.
 * The picture step loads the friend on a new background thread and hands the image fetch to
 * SCBitmapManager with the controller's remote picture listener, so the picture can arrive after
 * decorate has returned.
 */
package com.belmevia.sdk.pub.gui.callbar.decorator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.ringback.ActiveCallHandler;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.time.Duration;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.gui.callbar.controller.ICallbarController;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

public class SCCallbarDecorator extends SCBaseDecorator<ICallbarController> implements ICallbarDecorator {

    @Override
    public void decorate(ICallbarController controller) {
        Ln.d("fc_tmp", "SCCallbarDecorator.decorate() - controller: %s", controller);
        // This guard is why the steps below call getViewHolder() and getData() without null
        // checks; getFriend() is still checked separately, in the group step.
        if (controller == null || controller.getViewHolder() == null || controller.getData() == null)
            return;

        onDecorateTextCaller(controller);
        onDecorateStatus(controller);
        onDecorateDuration(controller);
        onDecoratePicture(controller);
        onDecorateDTMF(controller);
        onDecorateGroupInfo(controller);
    }

    private void onDecorateGroupInfo(ICallbarController controller) {
        Ln.d("fc_tmp", "SCCallbarDecorator.onDecorateGroupInfo()");
        SCFriendData friend = controller.getFriend();
        // A missing friend hides the group button, and so does a friend whose manager does not
        // report a group.
        boolean result = friend != null && friend.getManager().isGroup();
        setVisibility(controller.getViewHolder().getItemButtonGroupInfo(), result);
    }

    private void onDecorateDTMF(ICallbarController controller) {
        Ln.d("fc_tmp", "SCCallbarDecorator.onDecorateDTMF() - userid: %s", controller.getUserId());

        // An empty user id always hides the keypad button; otherwise it is shown only when the id
        // passes isPhoneNumber, so a non-phone id hides it too.
        if (StringExtra2.isEmpty(controller.getUserId())) {
            setVisibility(controller.getViewHolder().getItemButtonDTMF(), false);
        } else {
            boolean result = StringExtra2.isPhoneNumber(controller.getUserId());
            setVisibility(controller.getViewHolder().getItemButtonDTMF(), result);
        }
    }

    private void onDecorateTextCaller(ICallbarController controller) {
        Ln.d("fc_tmp", "SCCallbarDecorator.onDecorateTextCaller() - callerName: %s", controller.getCallerName());

        setText(controller.getViewHolder().getItemTextCallee(), controller.getCallerName());
    }

    private void onDecorateStatus(ICallbarController controller) {
        // There is no else branch, so when the status field is not marked valid the view keeps
        // whatever text it had before; duration below follows the same rule.
        if (controller.getData().isValid(ActiveCallHandler.Field.Status)) {
            setText(controller.getViewHolder().getItemTextStatus(), controller.getData().getStatus().toString());
        }
    }

    private void onDecorateDuration(ICallbarController controller) {
        if (controller.getData().isValid(ActiveCallHandler.Field.Duration)) {
            String duration = new Duration(controller.getData().getDuration()).formatWithMillis(false);
            setText(controller.getViewHolder().getItemTextDuration(), duration);
        }

    }

    private void onDecoratePicture(ICallbarController controller) {
        // The picture is only requested when the interlocutor field is valid and the user id is
        // non-empty.
        if (controller.getData().isValid(ActiveCallHandler.Field.Interlocutor)) {
            final String callerId = controller.getUserId();
            if (!StringExtra2.isEmpty(callerId)) {
                // Every qualifying decorate call starts its own thread, so SCFriendManager.load
                // runs off the calling thread. Any exception is printed and swallowed, which
                // leaves the picture view untouched.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            SCFriendData friend = SCFriendManager.load(callerId);
                            if (friend != null) {
                                String pictureUrl = friend.getImageLarge();
                                Ln.d("fc_tmp", "SCCallbarDecorator.onDecoratoPicture() - picture url: %s", pictureUrl);
                                // The bitmap result goes to the controller's remote picture
                                // listener; the loaded friend is passed along with the request.
                                SCBitmapManager.instance().getRemoteBitmap(pictureUrl, controller.getRemotePictureListener(),
                                        friend);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    };
                }.start();
            }
        }

    }

}
