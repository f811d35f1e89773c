/*
 * Composes and sends a single message to a single receiver. Its shared state is the current
 * receiver (_contact), an optional rich-media attachment (_sendObject), a secure flag and a
 * looked-up SMS price, and each change is pushed to an INewMessageDecorator that redraws the
 * views. A receiver picked through the popup or an event bus event goes to onContactChanged, which
 * resolves the contact in the background and then calls setData; setData retargets the attachment,
 * refreshes the price, redecorates and recomputes the secure state. Choosing an attachment builds
 * a thumbnail in the background, and the send button starts a background task that picks the SMS
 * path or the message path (rich, encrypted or plain). onCreate subscribes to the core event bus
 * and onDestroy cancels every task and unsubscribes, so the two calls must stay paired.
 */
package com.belmevia.sdk.pub.gui.newmessage.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.contact2.BitmapLoader;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.SmsExtra;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.converter.MoneyAmountConverter;
import com.belmevia.sdk.pub.activities.resulthandlers.SCNewMessageRichMediaResultHandler;
import com.belmevia.sdk.pub.activities.resulthandlers.SCRichMediaResultHandler;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCMoneyAmount;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCInsufficientCreditEvent;
import com.belmevia.sdk.pub.eventbus.events.SCPickNumberEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCNumberPickedEvent;
import com.belmevia.sdk.pub.gui.core.events.SCShareLocationEvent;
import com.belmevia.sdk.pub.gui.core.events.SCSharePlaceEvent;
import com.belmevia.sdk.pub.gui.custom.SCChatEditText;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.gui.newmessage.decorator.INewMessageDecorator;
import com.belmevia.sdk.pub.gui.newmessage.decorator.SCNewMessageDecorator;
import com.belmevia.sdk.pub.gui.picknumber.controller.PickNumberFactory;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

/**
 * Controller for composing a new message. It handles picking the receiver, rich media attachments,
 * secure messaging and sending the message either as a regular message or as SMS.
 * UI updates driven by the controller's state are delegated to an INewMessageDecorator.
 */
public class SCNewMessageController extends
        SCBaseController<INewMessageViewHolder> implements
        SCRichMediaResultHandler.OnFinishListener, IControllerRequestListener, INewMessageController {

    /**
     * Tag name for finding the PickNumber fragment.
     */
    public static final String TAG_PICKNUMBER = "tag_newmessage_picknumber";

    // ///////////////////////////////////////////////////////////////////////
    // Members
    // ///////////////////////////////////////////////////////////////////////

    private INewMessageDecorator _decorator = null;

    /**
     * Current receiver, or null before one is picked. When its id is a phone number the controller
     * is in SMS mode, which disables secure messaging and turns on price lookup.
     */
    private SCFriendData _contact;

    /**
     * Price lookup for the current SMS receiver. onUpdatePriceInfo cancels it and replaces it on
     * each call, and onDestroy cancels it.
     */
    private SimpleAsyncTask<Boolean> _priceInfoUpdateTask;

    /**
     * Per-message SMS price. It is written on the price task's background thread and is null until
     * a lookup succeeds; while it is null, sendSms returns SCSendMessageError.UNKNOWN instead of
     * sending.
     */
    private SCMoneyAmount _smsPrice = null;

    /**
     * Background thumbnail job for the latest attachment. A new selection cancels the previous
     * job, so an older, slower result cannot overwrite a newer preview.
     */
    private AsyncTask<Void, Void, Bitmap> _createThumbTask;

    /**
     * Non-null exactly while a send is in flight. onButtonSendClicked uses it to reject a second
     * tap, and the task's onFinished resets it to null.
     */
    private SimpleAsyncTask<Integer> _sendTask;

    /**
     * Attachment waiting to be sent, or null for a text-only message. The send task takes a
     * snapshot of it and clears it before sending.
     */
    private SCBaseRichMessageSendObject _sendObject;

    /**
     * Chooses the delay handed to SimpleAsyncTask for the send task: 0 when true, -1 when false.
     */
    private boolean _showIdleDialogWhileSending = false;

    /**
     * Chooses the delay for the contact lookup in onContactChanged in the same way: 0 when true,
     * -1 when false.
     */
    private boolean _showPriceInfoIdleDialog = false;

    /**
     * Raw secure choice. isSecureMessage masks it to false for SMS receivers, while
     * sendMultiMessage reads it directly.
     */
    private boolean _isSecure = false;

    /**
     * One fade-out animation shared by showAttachmentButton and showSendButton. Each call replaces
     * its listener, so only the latest swap's end action runs.
     */
    private AlphaAnimation _fadeOut = new AlphaAnimation(1.0f, 0.0f);

    /**
     * When false, the send and attach buttons occupy one slot and are swapped by fading as text or
     * an attachment appears and disappears; when true that swapping is skipped.
     */
    private boolean _allowTextForMediaMessages = true;

    /**
     * True while a button fade is running, so that swap requests arriving during the animation are
     * dropped rather than stacked.
     */
    private boolean _isAnimating = false;

    // ///////////////////////////////////////////////////////////////////////
    // Ctor
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Create a new SCNewMessageController.
     */
    public SCNewMessageController(View contentView, SCViewDescription vd) {
        // No listener, no initial receiver, and no idle dialog while sending.
        this(contentView, vd, null, null);
    }

    /**
     * Create a new SCNewMessageController.
     */
    public SCNewMessageController(View contentView, SCViewDescription vd, IControllerRequestListener listener, SCFriendData data) {
        // Same as the full constructor with the idle dialog while sending turned off.
        this(contentView, vd, listener, data, false);
    }

    /**
     * Create a new SCNewMessageController.
     */
    public SCNewMessageController(View contentView, SCViewDescription vd, IControllerRequestListener listener, SCFriendData data, boolean bShowIdleDialogWhilSending) {
        // The decorator is created last, after the fields are set. Because onCreateDecorator runs
        // inside the constructor, a subclass override runs before the subclass's own field
        // initialisers and must not rely on them.
        super(contentView, vd, listener);
        _showIdleDialogWhileSending = bShowIdleDialogWhilSending;
        _contact = data;
        _decorator = onCreateDecorator();
        Ln.d("fc_tmp", "SCNewMessageController.<init> - showIdleDialogWhileSending: %b", _showIdleDialogWhileSending);
    }

    /**
     * @return true if an idle dialog should be shown when the price info is updated.
     */
    public boolean getShowPriceInfoIdleDialog() {
        return _showPriceInfoIdleDialog;
    }

    /**
     * Set true if an idle dialog should be shown when the price info is updated.
     */
    public void setShowPriceInfoIdleDialog(boolean showPriceInfoIdleDialog) {
        this._showPriceInfoIdleDialog = showPriceInfoIdleDialog;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Protected Methods
    // ///////////////////////////////////////////////////////////////////////

    protected INewMessageDecorator onCreateDecorator(){
        // Factory hook. Subclasses override it to supply their own decorator; setDecorator can
        // also replace the decorator later.
        return new SCNewMessageDecorator();
    }

    // ///////////////////////////////////////////////////////////////////////
    // Override SCBaseController
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Activity activity, SCActivityResultDispatcher dispatcher){
        super.onCreate(activity, dispatcher);
        // Subscribing makes the @SCEventCallback onEvent methods below receive insufficient-credit
        // and pick-number events. onDestroy unsubscribes.
        SCCoreFacade.instance().subscribe(this);
    }

    @Override
    public void onPostCreate(){
        super.onPostCreate();
        // Secure state is initialised here rather than in onCreate. enableSecureMessage and the
        // lock-icon helpers do nothing while getViewHolder() is null.
        onInitSecureMessaging();
    }

    @Override
    public synchronized void onDestroy() {
        // Tasks are cancelled without interrupting their threads and then dropped. Nulling
        // _decorator makes any callback that still arrives skip its view updates, because each one
        // checks _decorator for null first.
        cancelTask(_priceInfoUpdateTask, false);
        cancelTask(_createThumbTask, false);
        cancelTask(_sendTask, false);
        _priceInfoUpdateTask = null;
        _createThumbTask = null;
        _sendTask = null;
        _decorator = null;

        SCCoreFacade.instance().unsubscribe(this);
        super.onDestroy();
    }


    @Override
    public void setAllowTextForMediaMessages(boolean allow) {
        this._allowTextForMediaMessages = allow;
    }

    @Override
    public boolean isAllowTextForMediaMessages() {
        return _allowTextForMediaMessages;
    }


    /**
     * @param decorator custom decorator.
     */
    public void setDecorator(INewMessageDecorator decorator) {
        Ln.d("fc_tmp", "SCNewMessageController.setDecorator() - decorator: %s", decorator);
        _decorator = decorator;
        // The decorator must be non-null, and it is applied at once so the views reflect the
        // current state without waiting for the next change.
        _decorator.decorate(this);
    }

    // ///////////////////////////////////////////////////////////////////////
    // Override SCBaseController
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public void onViewAttachedToWindow(View v) {
        super.onViewAttachedToWindow(v);
        if (_contact == null) {

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Ln.d("fc_tmp", "----- --- SCNewMessageController.onActivityResult() - request: %d, result: %d", requestCode, resultCode);
        // The receiver's id and, only in secure mode, its public key are handed to the result
        // handler along with the picked media. Both stay null when no receiver is set yet.
        String userid = null;
        String publicKey = null;
        if(_contact !=null){
            userid = _contact.getId();
            if(_isSecure){
                publicKey = _contact.getPublicKey();
            }
        }

        // This controller is passed as the finish listener, so a completed media pick arrives back
        // in onRichMediaSelectionFinished.
        SCNewMessageRichMediaResultHandler
                .instance().onActivityResult(getContext(), getFragment(),
                        requestCode, resultCode,
                        data, userid, publicKey, this);


        if(resultCode == Activity.RESULT_OK
                && data != null ){
            SCBaseControllerEvent event  = data.getParcelableExtra("fc_extra_data_controller_event");
            if(event != null){
                switch(event.getEventType()){
                    case ShareLocation:{
                        ((SCShareLocationEvent)event).getLocation();
                        ((SCShareLocationEvent)event).getAddress();
                        break;
                    }
                    case SharePlace:{
                        ((SCSharePlaceEvent)event).getLocation();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onRichMediaSelectionFinished(final SCBaseRichMessageSendObject attachment) {
        Ln.d("fc_tmp", "----- --- SCNewMessageController.onRichMediaSelectionFinished() - %s", attachment);

        // A null selection is ignored, which keeps any attachment already pending.
        if(attachment == null){
            return;
        }

        _sendObject = attachment;
        // Width and height read the same dimension, so the preview is square. A fractional pixel
        // size is truncated by the int cast, for example 64.7 becomes 64.
        final int w = (int)getContext().getResources().getDimension(R.dimen.view_newmessage_preview_size);
        final int h = (int)getContext().getResources().getDimension(R.dimen.view_newmessage_preview_size);

        // cancel(false) does not interrupt a running job, but a cancelled AsyncTask does not
        // deliver onPostExecute, so only the newest thumbnail reaches the decorator.
        cancelTask(_createThumbTask, false);

        _createThumbTask = new AsyncTask<Void, Void, Bitmap>(){
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = null;
                try {
                    // The context can be gone if the controller has been torn down in the
                    // meantime; the job then yields null.
                    if(getContext(false) == null){
                        Ln.w("fc_tmp", "* * * Warning: SCNewMessageController.doInBackground() - context is null.");
                    }
                    else{
                        // Any exception from createThumb is printed and swallowed, and the null
                        // result is still passed on to the decorator below.
                        bmp = attachment.createThumb(getContext(), w, h);
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if(result != null){
                    // The thumbnail is resized again to the square preview size, in case
                    // createThumb returned a bitmap of some other size.
                    result = BitmapLoader.resize(result, w, h);
                }

                // The decorator is null after onDestroy. A null bitmap still redecorates the
                // thumbnail slot, the share container and the send button.
                if (_decorator != null) {
                    _decorator.decorateRichMessageThumb(SCNewMessageController.this, result);
                    _decorator.decorateContainerShare(SCNewMessageController.this);
                    _decorator.decorateSendButton(SCNewMessageController.this);
                }
            }
        };
        _createThumbTask.execute();

    }

    @Override
    public boolean isSecureMessage() {
        // An SMS receiver is never secure, whatever _isSecure holds.
        return isSms() ? false : _isSecure;
    }

    @Override
    public void enableSecureMessage(boolean enable) {
        Ln.d("fc_tmp", "ChatInputController.enableSecureMessage() - enable: %b", enable);
        // Without a view holder nothing changes, not even _isSecure, so a call made before binding
        // has no effect.
        if (getViewHolder() != null) {
            // For an SMS receiver the lock is hidden and the flag forced off, even when enable is
            // true.
            if (isSms()) {
                Ln.w("fc_tmp", "* * * Warning: ChatInputController.enableSecureMessage() - Secure messaging is not supported for SMS");
                setChatEditTextLockIconVisible(false);
                setSecureMessage(false);
            } else {
                // Otherwise both the lock icon or checkbox and the flag follow the requested
                // value.
                setChatEditTextLockIcon(enable);
                setSecureMessage(enable);
            }
        }
    }


    private void setChatEditTextLockIcon(boolean locked) {
        if (getViewHolder() != null) {
            TextView edit = getViewHolder().getItemEditMessage();
            // Only an SCChatEditText draws an inline lock. With a plain TextView only the secure
            // checkbox reflects the state.
            if (this.hasCompoundLockChatInput()) {
                ((SCChatEditText) edit).setLockIcon(locked);
            }
            // This setChecked call is programmatic, so the checkbox listener in
            // onBindSecureMessage ignores it through its isPressed check.
            setChecked(getViewHolder().getItemCheckboxSecure(), locked);
        }
    }

    public boolean hasCompoundLockChatInput(){
        boolean b = false;
        if(getViewHolder()!=null){
            TextView edit = getViewHolder().getItemEditMessage();
            // instanceof is already false for null; the explicit null test changes nothing.
            b = edit != null && edit instanceof SCChatEditText;
        }
        return b;
    }

    private void setChatEditTextLockIconVisible(boolean visible) {
        if (getViewHolder() != null) {
            if (this.hasCompoundLockChatInput()) {
                ((SCChatEditText) getViewHolder().getItemEditMessage()).setLockIconVisible(visible);
            }
            // The checkbox is shown or hidden together with the inline lock.
            setVisibility(getViewHolder().getItemCheckboxSecure(), visible);
        }
    }

    public void setSecureMessage(boolean secureMessage) {
        // Sets the flag only and leaves the UI alone; enableSecureMessage updates both.
        this._isSecure = secureMessage;
    }

    public void onInitSecureMessaging() {

        // Device-wide switch for secure messaging, checked before anything about the receiver.
        boolean globalEnabled = SCSecurityFacade.instance().isSecureMessagingEnabled(C2CallSdk.context());
        Ln.d("fc_tmp", "ChatInputController.onInitSecureMessaging() - globalEnabled: %b, contact: %s", globalEnabled, getData());

        boolean enableAllowed = false;

        if(globalEnabled && getData() != null && !isSms()) {

            // The lock is first drawn as on, then enableSecureMessage settles the final state.
            // Example: a receiver with an empty public key ends with the lock off and _isSecure
            // false; a receiver with a key ends with both on.
            setChatEditTextLockIcon(true); // Set lock icon default to ON
            enableAllowed = StringExtra2.isEmpty(getData().getPublicKey()) ? false : true;
            enableSecureMessage(enableAllowed);
        } else {
            // With no receiver, an SMS receiver or secure messaging off globally, the lock and the
            // flag are both off.
            setChatEditTextLockIcon(false);
            enableSecureMessage(false);
        }
    }


    // ///////////////////////////////////////////////////////////////////////
    // Implements INewMessageController
    // ///////////////////////////////////////////////////////////////////////


    @Override
    public SCMoneyAmount getPriceInfo() {
        // Null until a price lookup for an SMS receiver has succeeded.
        return _smsPrice;
    }

    @Override
    public void setSendObject(SCBaseRichMessageSendObject object){
        // The send button and share container depend on whether an attachment is present, so both
        // are redecorated.
        _sendObject = object;
        if (_decorator != null) {
            _decorator.decorateSendButton(SCNewMessageController.this);
            _decorator.decorateContainerShare(SCNewMessageController.this);
        }
    }

    @Override
    public SCBaseRichMessageSendObject getSendObject(){
        return _sendObject;
    }

    @Override
    public void setData(final SCFriendData contact){
        // Order matters: the attachment is retargeted to the new id, the price is refreshed (SMS
        // only), the decorator redraws everything, and secure state is recomputed last because it
        // depends on the new receiver's key and number type.
        this._contact = contact;
        if(_contact != null){
            onUpdateSendObject(_contact.getId());
        }
        onUpdatePriceInfo();
        if(_decorator != null){
            _decorator.decorate(this);
        }
        onInitSecureMessaging();
    }

    protected void onUpdateSendObject(String userid){
        // Lets an attachment chosen before the receiver be addressed to whoever is picked later.
        if(_sendObject != null){
            _sendObject.userid = userid;
        }
    }

    @Override
    public void onEmptyDataSet(){
        // With no receiver, the picker opens anchored at the name view.
        onButtonChangeContactClicked(getViewHolder().getItemTextName());
    }

    @Override
    public SCFriendData getData() {
        return _contact;
    }

    @Override
    public void onTextMessageChanged(Editable s) {
        // None of the reactions to typing run when no decorator is present.
        if(_decorator != null){
            _decorator.decorateSendButton(this);
            _decorator.decorateSmsCharCount(this);

            // Example with text-for-media disabled: empty text and no attachment shows the attach
            // button; any text or a pending attachment shows the send button.
            if(!_allowTextForMediaMessages) {
                if ((StringExtra2.isEmpty(s.toString()) && getSendObject() == null)) {
                    showAttachmentButton();
                } else {
                    showSendButton();
                }
            }

            // Typing notifications go only to non-phone receivers, one call per text change.
            if(_contact != null){
                String id = _contact.getId();
                if(!StringExtra2.isPhoneNumber(id)){
                    SCCoreFacade.instance().sendTypingEvent(id, true);
                }
            }
        }

    }

    @Override
    public boolean onEditMessageTouch(View v, MotionEvent event){
        // Keep the parent from intercepting touch events while the message field is touched
        if (v.getId() == R.id.sc_newmessage_text) {
            // ACTION_MASK strips the pointer-index bits so a multi-touch up is also recognised. On
            // ACTION_UP the parent may intercept touches again.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the field's own touch handling still
        // runs.
        return false;
    }


	/**
	 * Hook for subclasses; null means no caller id is passed to any send call.
	 */
	protected String getXCallerId(){
        return null;
    }

    @Override
    public void onButtonSendClicked(View v) {
        Ln.d("fc_tmp", "SCNewMessageController.onButtonSendClicked() -showIdleDialogWhileSending: %b", _showIdleDialogWhileSending);

        // Only one send runs at a time; a second tap while one is in flight is logged and ignored.
        if (_sendTask != null) {
            Ln.w("fc_tmp", "* * * Warning: SCNewMessageController.onButtonSendClicked() - sendTask already running.");
            return;
        }

        // Sending proceeds only when handleMustBeOnline() returns false.
        if(!handleMustBeOnline()){
            // The send task's delay is 0 when the idle dialog is wanted and -1 otherwise;
            // SimpleAsyncTask interprets the value.
            int delay = _showIdleDialogWhileSending == true ? 0 : -1;
            cancelTask(_sendTask, false);
            Ln.d("fc_tmp", "SCNewMessageController.onButtonSendClicked() - delay: %d", delay);
            _sendTask = new SimpleAsyncTask<Integer>(getContext(), delay,
                    null, getContext().getString(R.string.sc_msg_unknown_error)) {
                // Per-task copies of what is being sent, so later edits to the field or the
                // attachment do not affect this send.
                private SCBaseRichMessageSendObject _attachment;
                private String _message;
                @Override
                protected void onInternalPreExecute() {
                    Ln.d("fc_tmp", "SCNewMessageController.onInternalPreExecute() - onInternalPreExecute....");
                    // The text and attachment are captured before the background step, and the
                    // attachment is then cleared from the controller so a new pick during sending
                    // is kept separate. onFailure puts the captured attachment back.
                    _attachment = _sendObject;
                    _message = getText(getViewHolder().getItemEditMessage());

                    clearAttachment();
                    Ln.d("fc_tmp", "SCNewMessageController.onInternalPreExecute() - onInternalPreExecute.... - done");
                }

                @Override
                protected Integer doInBackground(Void... params) {
                    // The view holder is checked on the background thread, since the controller
                    // may have been torn down after the task started.
                    INewMessageViewHolder h = getViewHolder();
                    if (h == null) {
                        Ln.w("fc_tmp", "* * * Warning: SCNewMessageController.onButtonSendClicked() - ViewHolder is null");
                        return SCSendMessageError.UNKNOWN;
                    }

                    // SMS versus message is decided when the task runs, from the receiver current
                    // at that moment.
                    if(isSms())
                        return sendSms(_message, _attachment);
                    else
                        return sendMessage(_message, _attachment);
                }

                @Override
                protected void onSuccess(final Integer result) {
                    // Results arriving after the controller has lost its context are dropped, with
                    // no toasts or UI changes.
                    if(SCNewMessageController.this.getContext(false) == null){
                        return;
                    }

                    switch (result) {
                        // On success the subclass hook runs first; by default it finishes the
                        // screen. The field is then emptied and the attachment cleared.
                        case SCSendMessageError.NONE: {
                            onMessageSuccessfullySent(_message, _attachment);
                            if(getViewHolder() != null) {
                                setText(getViewHolder().getItemEditMessage(), null);
                            }
                            clearAttachment();
                        }
                        break;

                        // Low credit gets its own toast, then the same recovery as other failures.
                        case SCSendMessageError.INSUFFICIENT_CREDIT: {
                            Toast.makeText(SCNewMessageController.this.getContext(), R.string.sc_check_credit_too_low, Toast.LENGTH_SHORT).show();
                            onFailure();
                        }
                        break;

                        default: {
                            Toast.makeText(SCNewMessageController.this.getContext(), R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT).show();
                            onFailure();
                        }
                        break;
                    }
                }

                @Override
                protected void onFailure() {
                    // Recovery re-runs the selection path, which makes the attachment pending
                    // again and rebuilds its thumbnail. A text-only message needs no restore; its
                    // text is only cleared on success.
                    if (_attachment != null) {
                        onRichMediaSelectionFinished(_attachment);
                    }
                }

                @Override
                protected void onFinished() {
                    // Clearing the reference here re-enables the send button's guard for the next
                    // message.
                    _sendTask = null;
                }

            };
            _sendTask.execute();
        }
    }


    @Override
    public void clearAttachment(){
        // The attachment is cleared at once, but the thumbnail reset is posted to the handler so
        // it runs there whichever thread calls. The decorator is checked again inside because it
        // may be gone when the post runs.
        _sendObject = null;
        if(_decorator != null){
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(_decorator != null){
                        _decorator.decorateRichMessageThumb(SCNewMessageController.this, null);
                    }
                }
            });
        }
    }


    @Override
    public void onButtonAttachClicked(View v) {
        // Any pending attachment is discarded before the chooser opens, so at most one attachment
        // is ever pending.
        if(_sendObject != null){
            clearAttachment();
        }
        SCChoiceDialog dlg = onCreateRichMessageDialog();
        if (dlg != null)
            dlg.show();
    }


    protected void onMessageSuccessfullySent(String message, SCBaseRichMessageSendObject attachment){
        // Default reaction to a sent message closes the screen; subclasses can override it to stay
        // open.
        finish();
    }

    /**
     * @param flag Set true to show an idle dialog while sending a message.
     */
    public void setShowIdleDialogWhileSending(boolean flag){
        _showIdleDialogWhileSending = flag;
    }

    public boolean isShowIdleDialogWhileSending() {
        return _showIdleDialogWhileSending;
    }

    protected SCChoiceDialog onCreateRichMessageDialog() {
        // The share options are offered only when the receiver is a phone number.
        boolean showShare = _contact != null && StringExtra2.isPhoneNumber(_contact.getId());
        return C2CallSdk.dialogFactory().createRichMessageDialog(this, showShare);
    }

    @Override
    public boolean isSms() {
        // No receiver counts as not SMS.
        return _contact == null ? false : StringExtra2.isPhoneNumber(_contact.getId());
    }

    @Override
    public void onCheckedChangedSecure(CompoundButton buttonView) {
        Ln.d("fc_tmp", "SCNewMessageController.onCheckedChangedSecure() - checked: %s", buttonView.isChecked());
        enableSecureMessage(buttonView.isChecked());
    }

    @Override
    public void onButtonChangeContactClicked(View v) {
        Ln.d("fc_tmp", "SCNewMessageController.onButtonChangeContactClicked() - this: %s", this);
        // The popup is anchored to the tapped view and sized 800 by 400 as given. This controller
        // is passed as the listener, and a NumberPicked event reaching onControllerEvent changes
        // the receiver.
        new PickNumberFactory(null, this).createPopup(getContext(), R.layout.sc_picknumber, v, 800, 400);
    }

    // ///////////////////////////////////////////////////////////////////////
    // Implements SCBaseController
    // ///////////////////////////////////////////////////////////////////////

    @Override
    protected INewMessageViewHolder onCreateViewHolder(View view, SCViewDescription vd) {
        Ln.d("fc_tmp", "SCNewMessageController.onCreateViewHolder() - %s", getViewDescription());
        return new SCNewMessageViewHolder(view, vd);
    }

    @Override
    protected void onBindViewHolder(INewMessageViewHolder holder) {
        // Each item is bound through its own protected hook, so subclasses can change one binding
        // without redoing the rest.
        onBindEditMessage(holder);
        onBindButtonSend(holder);
        onBindButtonAttach(holder);
        onBindTextName(holder);
        onBindTextNumber(holder);
        onBindTextTo(holder);
        onBindContainerTo(holder);
        onBindSecureMessage(holder);
    }

    protected void onBindSecureMessage(INewMessageViewHolder holder){
        // With secure messaging disabled globally the checkbox is hidden and no listener is
        // attached.
        if(!SCSecurityFacade.instance().isSecureMessagingEnabled(getContext())) {
            setVisibility(holder.getItemCheckboxSecure(), false);
        } else {
            setChecked(holder.getItemCheckboxSecure(), _isSecure);
            bindCheckChangedListener(holder.getItemCheckboxSecure(), new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPressed separates a user tap from programmatic setChecked calls, which
                    // would otherwise re-enter this listener.
                    if (buttonView.isPressed()) {
                        // Secure mode can be turned on only for a receiver with a non-empty public
                        // key; otherwise the failure hook runs.
                        if (getData() != null && !StringExtra2.isEmpty(getData().getPublicKey())) {
                            onCheckedChangedSecure(buttonView);
                        } else {
                            onEnableSecureMessageFailed();
                        }
                    }
                }
            });
        }
    }

    protected void onEnableSecureMessageFailed(){
        Toast.makeText(getContext(), R.string.sc_secmessage_no_pubkey, Toast.LENGTH_SHORT).show();
        // Reverts the checkbox programmatically; the listener ignores this change because the
        // button is not pressed.
        setChecked(getViewHolder().getItemCheckboxSecure(), false);
    }

    protected void onBindContainerTo(INewMessageViewHolder holder) {
        Ln.d("fc_tmp", "SCNewMessageController.onBindContainerTo() - view: %s", holder.getItemContainerTo());
        // The "to" container, label, name and number views all open the same number picker.
        bindClickListener(holder.getItemContainerTo(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonChangeContactClicked(v);
            }
        });
    }

    protected void onBindTextTo(INewMessageViewHolder holder) {
        bindClickListener(holder.getItemTextTo(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonChangeContactClicked(v);
            }
        });
    }

    protected void onBindTextName(INewMessageViewHolder holder) {
        bindClickListener(holder.getItemTextName(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonChangeContactClicked(v);
            }
        });
    }

    protected void onBindTextNumber(INewMessageViewHolder holder) {
        bindClickListener(holder.getItemTextNumber(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonChangeContactClicked(v);
            }
        });
    }

    protected void onBindEditMessage(INewMessageViewHolder holder) {
        // Touches are routed through onEditMessageTouch so a scrolling parent does not take them
        // from the message field.
        bindTouchListener(holder.getItemEditMessage(), new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onEditMessageTouch(v, event);
            }
        });

        // Only afterTextChanged is used, once per edit, after the Editable holds the new text.
        bindTextWacther(holder.getItemEditMessage(), new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                onTextMessageChanged(s);
            }
        });

        if(hasCompoundLockChatInput()){
            SCChatEditText edit = ((SCChatEditText)holder.getItemEditMessage());
            // The inline lock toggles secure mode; enableSecureMessage still refuses it for SMS
            // receivers.
            edit.setOnLockClickedListener(new SCChatEditText.OnLockClickedListener() {
                @Override
                public void onLockClicked() {
                    if (isSecureMessage()) {
                        enableSecureMessage(false);
                    } else {
                        enableSecureMessage(true);
                    }
                }
            });
            edit.setOnAttachmentClickedListener(new SCChatEditText.OnAttachmentClickedListener() {
                @Override
                public void onAttachmentClicked() {
                    // Passing null is allowed because onButtonAttachClicked does not use the view.
                    onButtonAttachClicked(null);
                }
            });
        }
    }

    protected void onBindButtonSend(INewMessageViewHolder holder) {
        // A send tap goes through onButtonSendClicked, which carries the in-flight guard.
        bindClickListener(getViewHolder().getItemButtonSend(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonSendClicked(v);
            }
        });
    }

    protected void onBindButtonAttach(INewMessageViewHolder holder) {
        bindClickListener(holder.getItemButtonAttach(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonAttachClicked(v);
            }
        });
    }


    // ///////////////////////////////////////////////////////////////////////
    // Private methods
    // ///////////////////////////////////////////////////////////////////////

    protected void onUpdatePriceInfo() {
        Ln.d("fc_tmp", "SCNewMessageController.onUpdatePriceInfo() - isSms: %b", isSms());
        // Prices are looked up only for SMS receivers, and only while a context is available.
        if (getContext(false) == null || !isSms()) {
            return;
        }

        // A running lookup is cancelled with interruption before a new one starts.
        if (_priceInfoUpdateTask != null && !_priceInfoUpdateTask.isCancelled()) {
            _priceInfoUpdateTask.cancel(true);
        }

        if (_contact != null && !StringExtra2.isEmpty(_contact.getId())) {
            // Runs with a delay of -1 and no message.
            _priceInfoUpdateTask = new SimpleAsyncTask<Boolean>(getContext(), -1L, null) {
                @Override
                protected Boolean doInBackground(Void... params) {
                    Ln.d("fc_tmp", "SCNewMessageController.onUpdatePriceInfo() - doInBackground...");
                    try {
                        // Steps: VAT status from the profile, currency from the credit data, a
                        // price query for the receiver in that currency, then parsing the XML into
                        // an amount. A missing profile or missing credit ends the lookup with
                        // false.
                        SCProfile prf = ServiceAccessors.getUserProfileData().getProfile();
                        if (prf == null)
                            return false;
                        boolean isVat = prf.isVat();
                        SCCredit cr = ServiceAccessors.getCreditsData()
                                .getData();
                        if (cr == null) {
                            return false;
                        }
                        SCCurrency cur = cr.getCurrency();
                        String xml = C2CallServiceMediator.getInstance().getPriceOfNumberXml(_contact.getId(), cur, isVat, true);

                        _smsPrice = MoneyAmountConverter.parseBillingXml(xml, cur);
                        return _smsPrice != null;
                    } catch (Exception ex) {
                        // Any failure during the query or the parsing clears the price, so sendSms
                        // then refuses to send.
                        _smsPrice = null;
                    } finally {
                        Ln.d("fc_tmp", "SCNewMessageController.onUpdatePriceInfo() - doInBackground... - done.");
                    }
                    return false;
                }

                @Override
                protected void onSuccess(Boolean result) {
                    // The decorator redraws the price display from getPriceInfo().
                    if (_decorator != null) {
                        _decorator.decoratePriceInfo(SCNewMessageController.this);
                    }
                }
            };
            _priceInfoUpdateTask.execute();
        } else {
            Ln.d("fc_tmp", "SCNewMessageController.onUpdatePriceInfo() - Receiver is empty.");
        }
    }

    /**
     * Send a message.
     * @return 0 = success, 2 = invalid input, 100 = error.
     */
    private int sendMessage(String message, SCBaseRichMessageSendObject richMessage) {
        // The default result is INVALID_INPUT, returned when isInputValid rejects the text and
        // attachment pair.
        int retVal = SCSendMessageError.INVALID_INPUT;
        Ln.d("fc_tmp", "SCNewMessageController.sendMessage() - isSecure: %s", _isSecure);
        if (!isInputValid(message, richMessage)){
            Ln.w("fc_tmp", "SCNewMessageController.sendMessage() - input is not valid. message: %s, sendObject: %s, userid: %s", message, richMessage, _contact);
            return SCSendMessageError.INVALID_INPUT;
        }
        else {
            Ln.d("fc_tmp", "Sending message to %s: %s - xcallerid: %s",
                    _contact.getId(), message, getXCallerId());

            boolean success = false;
            // Precedence: an attachment goes out with the text as one object; otherwise secure
            // mode sends encrypted text; otherwise plain text is sent.
            if(richMessage != null){
                sendMultiMessage(message, richMessage);
                // sendMultiMessage returns nothing, so the attachment path always counts as
                // success here.
                success = true;
            }
            else if (isSecureMessage()) {

					String publicKey = _contact.getPublicKey();

                success = onSendSecureMessage(getContext(), _contact.getId(), getXCallerId(), message, publicKey);
            } else {
                success = onSendMessage(_contact.getId(), getXCallerId(), message);
            }

            // A false from either text send becomes UNKNOWN, which shows the generic error toast.
            retVal = success ? SCSendMessageError.NONE : SCSendMessageError.UNKNOWN;
        }
        return retVal;
    }

    protected boolean onSendSecureMessage(Context context, String userid, String xcid, String message, String publicKey){
        Ln.d("fc_tmp", "SCNewMessageController.onSendSecureMessage()");

        boolean success = false;
        // Without a key nothing is sent. The toast is posted to the handler because this runs on
        // the send task's background thread, and the false result then leads to the generic error
        // toast as well.
        if(StringExtra2.isEmpty(publicKey)){
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastExtra.showToast(getContext(), R.string.sc_msg_no_public_key, Toast.LENGTH_LONG, Gravity.BOTTOM);
                }
            });
        }
        else{
            // Sends the text encrypted with the receiver's public key; the result is the facade's
            // success flag.
            success = SCCoreFacade.instance().sendEncrpytedMessage(context, userid, xcid, message, publicKey);
        }
        return success;
    }

    protected boolean onSendMessage(String userid, String xcid, String message){
        Ln.d("fc_tmp", "SCNewMessageController.onSendMessage()");
        return SCCoreFacade.instance().sendMessage(_contact.getId(), getXCallerId(), message);
    }

    protected boolean isInputValid(String message, SCBaseRichMessageSendObject richMessage){
        boolean ret = true;

        // Example: an empty message with no attachment is invalid; an empty message with an
        // attachment is valid. Either way a receiver with a non-empty id is also required.
        ret = !StringExtra2.isEmpty(message) || richMessage != null;
        ret = ret && (_contact != null && !StringExtra2.isEmpty(_contact.getId()));

        return ret;
    }

    private int sendSms(String message, SCBaseRichMessageSendObject richMessage) {
        int res = SCSendMessageError.INVALID_INPUT;
        if (!isInputValid(message, richMessage)){
            Ln.w("fc_tmp", "SCNewMessageController.sendSms() - input is not valid. message: %s, sendObject: %s, userid: %s", message, richMessage, _contact);
            return res;
        }
        else {
            // SMS sending needs a loaded price. Its amount is passed along and the returned code
            // is used as the task result; with no price the result is UNKNOWN.
            res = (_contact != null && _smsPrice != null) ?
                    SmsExtra.sendCreditMessage(getContext(), getHandler(), _contact.getId(), getXCallerId(), message, richMessage, _smsPrice.getAmount()) : SCSendMessageError.UNKNOWN;
        }
        return res;
    }

    protected void sendMultiMessage(String message, SCBaseRichMessageSendObject richMedia) {
        Ln.d("fc_tmp", "SCNewMessageController.sendMultiMessage() - type: %s, text: %s", richMedia.type, message);
        Ln.d("fc_test", "SCNewMessageController.sendMultiMessage() - type: %s, text: %s", richMedia.type, message);

        // pubKey stays null unless secure mode is on and a receiver exists; the object is sent
        // with that key or with null.
        String pubKey = null;
        if(richMedia != null){
            if(_isSecure) {
                if(_contact != null) {
                    pubKey = _contact.getPublicKey();
                }
            }
            SCCoreFacade.instance().sendObject(_contact.getId(), getXCallerId(), message, richMedia, pubKey, false);
        }
    }

    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    protected void onEvent(SCInsufficientCreditEvent evt){
        Ln.d("fc_tmp", "SCNewMessageController.onEvent() - evt: %s", evt);
        onInsufficientCredit();
    }

    protected void onInsufficientCredit(){
        // Shown as a long toast centred on screen, unlike the short toast from the send task.
        ToastExtra.showToast(getContext(), R.string.sc_check_credit_too_low, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    public void setRichMessageThumb(final Bitmap bitmap){
        // The drawable is built in a posted runnable so this can be called from any thread; it is
        // set as the field's right-hand compound drawable, sized to the preview dimension.
        final TextView messageView = getViewHolder().getItemEditMessage();
        if(messageView != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
                    drawable.setBounds(0, 0, (int)getContext().getResources().getDimension(R.dimen.view_newmessage_preview_size),
                            (int)getContext().getResources().getDimension(R.dimen.view_newmessage_preview_size));
                    messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
            });
        }
    }


    protected void onContactChanged(final String id){
        Ln.d("fc_tmp", "SCNewMessageController.onContactChanged()");

        // The lookup delay is 0 when the idle dialog is wanted and -1 otherwise.
        long delay = _showPriceInfoIdleDialog ? 0 : -1;
        new SimpleAsyncTask<SCFriendData>(getContext(), delay, null, null){
            @Override
            protected SCFriendData doInBackground(Void... params) {
                SCFriendData contact = null;
                try{
                    Context context = SCNewMessageController.this.getContext();
                    if(context == null){
                        Ln.d("fc_tmp", "SCNewMessageController.onContactChanged() - context is null!");
                    }
                    else {
                        // The id may come from the picker or from an event; the lookup runs off
                        // the main thread and any exception leaves the result null.
                        contact = ContactExtra.createFriendByType(context, id, 0);
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
                return contact;
            }

            @Override
            protected void onSuccess(SCFriendData result) {
                Ln.d("fc_tmp", "SCNewMessageController.onContactChanged(), %s", result);
                // The resolved contact goes through setData, which redoes the attachment target,
                // price, decoration and secure state.
                SCNewMessageController.this.setData(result);
            }
        }.execute();

    }

    public void showAttachmentButton(){
        // Only the send button fades out. When the animation ends the send button is hidden and
        // the attach button shown; nothing happens if the attach button is already visible.
        if(!_allowTextForMediaMessages) {
            if (_isAnimating) return;

            if (!isShown(getViewHolder().getItemButtonAttach())) {
                _fadeOut.setDuration(250);
                _fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        _isAnimating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(getViewHolder().getItemButtonSend(), false);
                        setVisibility(getViewHolder().getItemButtonAttach(), true);
                        _isAnimating = false;
                    }
                });
                getViewHolder().getItemButtonSend().startAnimation(_fadeOut);
            }
        }
    }

    public void showSendButton(){
        if(!_allowTextForMediaMessages) {
            if (_isAnimating) return;

            // Mirror of showAttachmentButton: the attach button fades out, then the send button
            // replaces it.
            _fadeOut.setDuration(250);
            if (!isShown(getViewHolder().getItemButtonSend())) {
                _fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        _isAnimating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(getViewHolder().getItemButtonAttach(), false);
                        setVisibility(getViewHolder().getItemButtonSend(), true);
                        _isAnimating = false;
                    }
                });
                getViewHolder().getItemButtonAttach().startAnimation(_fadeOut);
            }
        }
    }

    @Override
    public void onControllerEvent(SCBaseControllerEvent event) {
        Ln.d("fc_tmp", "SCNewMessageController.onMediatorEvent() - %s", event);
        // Only NumberPicked events are handled; other controller event types are ignored.
        switch(event.getEventType()){
            case NumberPicked:{
                final SCNumberPickedEvent pe = (SCNumberPickedEvent)event;
                Ln.d("fc_tmp", "SCNewMessageController.onMediatorEvent() - %s", pe.getId());
                onContactChanged(pe.getId());
                break;

            }
        }
    }

    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    protected void onEvent(SCPickNumberEvent evt){
        Ln.d("fc_tmp", "SCNewMessageController.onEvent() - evt: %s", evt);
        // Event-bus route for a picked number, handled exactly like the NumberPicked controller
        // event.
        onContactChanged(evt.getNumber());
    }


}
