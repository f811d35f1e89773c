/*
 * Applies the new-message screen's state to its views: the header name and number, the share
 * container, the SMS header, send button enabling, the SMS character counter, the price label and
 * the attachment thumbnail. decorate runs its pass only when both the controller and its view
 * holder exist, while each other public entry point hands off to a single hook. Every hook reads
 * state from the controller (data, send object, SMS flag, price) and writes to views taken from
 * the controller's view holder. Some hooks set views directly, while the share container and price
 * label changes are posted through the controller's handler.
 */
package com.belmevia.sdk.pub.gui.newmessage.decorator;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.SmsExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.ViewExtra;
import com.belmevia.sdk.lib.ui.SetVisibilityRunnable;
import com.belmevia.sdk.pub.common.SCMoneyAmount;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.custom.SCChatEditText;
import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageController;
import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageViewHolder;
import com.belmevia.sdk.pub.gui.newmessage.controller.SCNewMessageController;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;

public class SCNewMessageDecorator extends SCBaseDecorator<INewMessageController> implements INewMessageDecorator {

    @Override
    public void decorate(final INewMessageController controller) {
        // Both checks come first because every hook below dereferences the view holder without
        // checking it again.
        if (controller != null && controller.getViewHolder() != null) {
            onDecorateName(controller);
            onDecorateTo(controller);
            onDecorateContainerShare(controller);
            onDecorateSmsHeader(controller);
        }
    }

    @Override
    public void decorateSendButton(INewMessageController controller) {
        onDecorateSendButton(controller);
    }

    @Override
    public void decorateContainerShare(INewMessageController controller) {
        onDecorateContainerShare(controller);
    }

    @Override
    public void decorateSmsCharCount(INewMessageController controller) {
        onDecorateSmsCharCount(controller);
    }

    @Override
    public void decoratePriceInfo(INewMessageController controller) {
        onDecoratePriceInfo(controller);
    }

    @Override
    public void decorateRichMessageThumb(INewMessageController controller, Bitmap thumb) {
        onDecorateRichMessageThumb(controller, thumb);

    }

    /**
     * When text may not accompany media, the thumbnail becomes the edit field's attachment icon
     * and the button switches between attach and send. Otherwise the thumbnail is drawn on the
     * attach button, or the default attachment drawable when thumb is null.
     */
    protected void onDecorateRichMessageThumb(INewMessageController controller, Bitmap thumb) {
        if (!controller.isAllowTextForMediaMessages()) {
            // The drawable is built with the context's resources so its density comes from those
            // resources rather than the default.
            final BitmapDrawable bm = new BitmapDrawable(controller.getContext().getResources(), thumb);

            final TextView textMessage = controller.getViewHolder().getItemEditMessage();
            // Only an SCChatEditText gets the icon, but a plain TextView still goes through the
            // button switch below.
            if(textMessage instanceof SCChatEditText) {
                ((SCChatEditText)textMessage).setAttachmentIcon(bm);
            }

            // This needs controller to be an SCNewMessageController; any other implementation throws
            // ClassCastException here. The attachment button returns only when there is neither
            // text nor a send object.
            if(StringExtra2.isEmpty(textMessage.getText().toString()) &&
                    controller.getSendObject() == null) {
                ((SCNewMessageController) controller).showAttachmentButton();
            }
            else {
                ((SCNewMessageController) controller).showSendButton();
            }
        } else {
            final View itemAttach = controller.getViewHolder().getItemButtonAttach();
            if (itemAttach != null) {
                if (thumb != null) {
                    setImageBitmap(itemAttach, thumb);
                } else {
                    setImageResource(itemAttach, R.drawable.sc_content_new_attachment);
                }
            }
        }

    }

    /**
     * Send is enabled when the trimmed text is non-empty or a send object exists. For example,
     * text "   " trims to "" and leaves the button disabled unless something is attached.
     */
    protected void onDecorateSendButton(INewMessageController controller) {
        final INewMessageViewHolder holder = controller.getViewHolder();

        View itemSend = holder.getItemButtonSend();
        if (itemSend != null) {
            final String message = getText(holder.getItemEditMessage()).trim();
            boolean isEnabled = !StringExtra2.isEmpty(message) || controller.getSendObject() != null;

            ViewExtra.setViewEnabledAlpha(itemSend, isEnabled);
        }
    }

    /**
     * The counter reads length/limit, two spaces, then the part count and the SMS unit string. For
     * a 20-character message where SmsExtra gives limit 160 and 1 part, it shows "20/160  1"
     * followed by the unit. Non-SMS messages leave the counter text untouched.
     */
    protected void onDecorateSmsCharCount(INewMessageController controller) {
        final INewMessageViewHolder holder = controller.getViewHolder();

        if (controller.isSms()) {
            String message = getText(holder.getItemEditMessage()).trim();

            // The limit is computed from the trimmed message itself, so it can change as the
            // content changes.
            int limit = SmsExtra.getSmsCharLimit(message);

            int smsCount = SmsExtra.countSmsParts(message);

            // This value only sets the buffer's initial capacity; the appended text below alone
            // decides the result.
            final StringBuilder sb = new StringBuilder(message.length()
                    + "/".length()
                    + limit
                    + "  ".length()
                    + smsCount
                    + controller.getContext().getResources().getString(R.string.sc_priceinfo_unit_sms).length());

            sb.append(message.length());
            sb.append("/");
            sb.append(limit);
            sb.append("  ");
            sb.append(smsCount);
            sb.append(controller.getContext().getResources().getString(R.string.sc_priceinfo_unit_sms));

            setText(holder.getItemTextCharCount(), sb.toString());
        }
    }

    /**
     * The share container is hidden when there is no data or no valid Facebook session. It is
     * visible when nothing is attached. With a send object, it is visible only for type 3 whose
     * bucket is Image, and any other type leaves it GONE.
     */
    protected void onDecorateContainerShare(INewMessageController controller) {
        Ln.d("fc_tmp", "SCNewMessageDecorator.onDecorateContainerShare()");

        if (controller.getData() == null) {
            // This path sets visibility directly, whereas the paths below post it through the
            // handler.
            setVisibility(controller.getViewHolder().getItemContainerShare(), false);
            return;
        }

        final View itemContainerShare = controller.getViewHolder().getItemContainerShare();
        if(itemContainerShare != null) {
            if(!FacebookManager.instance().isSessionValid()) {
                controller.getHandler().post(new SetVisibilityRunnable(itemContainerShare, View.GONE));
                return;
            }

            if (controller.getSendObject() == null) {
                controller.getHandler().post(new SetVisibilityRunnable(itemContainerShare, View.VISIBLE));
            } else {
                int visibility = View.GONE;
                switch (controller.getSendObject().type) {
                    // media send object
                    case 3:
                        // The cast relies on type 3 objects being SCMediaSendObject; media in any
                        // bucket other than Image hides the container.
                        visibility = ((SCMediaSendObject) controller.getSendObject()).bucket == AwsBucket.Image? View.VISIBLE : View.GONE;
                        break;
                }
                controller.getHandler().post(new SetVisibilityRunnable(itemContainerShare, visibility));
            }

        }
    }

    /**
     * The label changes only when both the label and a price exist, so a null price keeps the
     * previous text. The text is the compact amount, "/", then the SMS unit string.
     */
    private void onDecoratePriceInfo(final INewMessageController controller) {
        final TextView labelPriceInfo = controller.getViewHolder().getItemTextPriceInfo();

        if (labelPriceInfo != null) {
            final SCMoneyAmount amount = controller.getPriceInfo();
            if (amount != null) {
                controller.getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        String priceInfo = amount.toCompactString() + "/" +
                                controller.getContext().getResources().getString(R.string.sc_priceinfo_unit_sms);
                        labelPriceInfo.setText(priceInfo);
                    }
                });
            }
        }

    }

    /**
     * With no data, the name is only cleared and its visibility is left as it was. A phone-number
     * user id is resolved to a contact name, and the number view shows the raw id only when that
     * name differs. For example, "+100" resolving to "Ana" shows "Ana" and "+100", while "+100"
     * resolving to itself hides the number. A non-phone id is shown as the name with the number
     * hidden.
     */
    private void onDecorateName(INewMessageController controller) {
        if (controller.getData() == null) {
            setText(controller.getViewHolder().getItemTextName(), "");
        } else {
            setVisibility(controller.getViewHolder().getItemTextName(), View.VISIBLE);
            TextView number = controller.getViewHolder().getItemTextNumber();
            final TextView name = controller.getViewHolder().getItemTextName();
            String userId = controller.getData().getManager().getDisplayName();
            Ln.d("fc_tmp", "SCNewMessageDecorator.onDecorateName() - %s / %s", userId, name);
            String displayName = null, textNumber = null;
            if (StringExtra2.isPhoneNumber(userId)) {
                displayName = C2CallSdk.contactResolver().getDisplayNameByUserid(userId, true);
                if (!userId.equals(displayName)) {
                    textNumber = userId;
                }
            } else {
                displayName = userId;
            }

            setText(name, StringExtra2.nullToEmpty(displayName));
            // The name made visible above is hidden again when the resolved display name is null
            // or empty.
            setVisibility(name, !StringExtra2.isEmpty(displayName));
            if (textNumber != null) {
                setVisibility(number, true);
                setText(number, StringExtra2.nullToEmpty(textNumber));
            } else {
                setVisibility(number, false);
            }

        }
    }

    private void onDecorateTo(INewMessageController controller) {
        if (controller.getData() == null || controller.getViewHolder().getItemTextTo() != null) {
        }

    }

    /**
     * The SMS header is shown exactly when the controller reports an SMS message and hidden
     * otherwise.
     */
    protected void onDecorateSmsHeader(INewMessageController controller) {
        INewMessageViewHolder holder =  controller.getViewHolder();

        setVisibility(holder.getItemContainerSmsHeader(), controller.isSms());
    }

}
