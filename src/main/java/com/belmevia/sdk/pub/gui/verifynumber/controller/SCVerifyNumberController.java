/*
 * Runs the screen that verifies the user's own phone number. The user picks call or SMS delivery,
 * and onSendPinMessage sends a generated code to the entered number on a background task, then
 * stores the verification data through SCVerifyNumberFacade. Each edit of the PIN field runs
 * validateCode, which compares the MD5 of the typed text with the stored md5Code. A match marks
 * the profile number as verified and emits SCFinishEvent; the fifth wrong full-length entry clears
 * the pending verification. onCreate must run before validation can happen, because it creates the
 * validator, and setNumber must run before a send, because getNumber reads the input handler that
 * setNumber creates.
 */
package com.belmevia.sdk.pub.gui.verifynumber.controller;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.contact2.Md5Utils;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.validation.EqualsValidator;
import com.belmevia.sdk.lib.validation.ValidationResult;
import com.belmevia.sdk.lib.validation.Validator;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCMessageResponseEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCVerifyNumberFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.common.SCPhoneNumberInputHandler;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

/**
 * Controller used to validate own number by SMS/Call validation process.
 */
public class SCVerifyNumberController extends SCBaseController<IVerifyNumberViewHolder>
        implements IVerifyNumberController {
    // region Members
	//-------------------------------------------------------------------------
    private SCPhoneNumberInputHandler _phoneNumberInputHandler;
    /**
     * Number shown in the PIN prompt; only setNumberOfSMS assigns it, and only with non-null
     * values.
     */
    private String _ownNumber;
    /**
     * Created in onCreate; until then validateCode does nothing.
     */
    private Validator _pinCodeValidator;

    private String _lastVerifyCallId;
    /**
     * Replaced on every send attempt before sendMessage runs, so it holds the newest call id even
     * when that send fails; it is written on the background thread.
     */
    private VerifyRequest _lastVerifyRequest;
    /**
     * E.164 number written in doInBackground and read back in onSuccess to fill the PIN prompt.
     */
    private String _numberOfSMS;
    private boolean _wasForcePinCall;

	//-------------------------------------------------------------------------
    // endregion


    // region Constructors
	//-------------------------------------------------------------------------
    public SCVerifyNumberController(View rootView, SCViewDescription desc) {
        super(rootView, desc);
    }

	//-------------------------------------------------------------------------
    // endregion


    // region Lifecycle
	//-------------------------------------------------------------------------

    //-- onCreate
    //-------------------------------------------------------------------------
    @Override
    public void onCreate(Activity activity, SCActivityResultDispatcher resultDispatcher) {
        super.onCreate(activity, resultDispatcher);
        // The wrong-PIN hint goes into the EqualsValidator that validateCode uses to compare the
        // saved and entered hashes.
        final String wrongPinHint = activity.getString(R.string.sc_hint_wrong_pin);
        _pinCodeValidator = new EqualsValidator(wrongPinHint);
        // Subscribing routes SCMessageResponseEvent to onEvent on the main thread; onDestroy
        // undoes it.
        SCCoreFacade.instance().subscribe(this);
    }

    //-- onDestroy
    //-------------------------------------------------------------------------
    @Override
    public synchronized void onDestroy() {
        // Unsubscribes before base teardown so that events stop reaching a controller that is
        // being destroyed.
        SCCoreFacade.instance().unsubscribe(this);
        super.onDestroy();
    }

    //-- onEvent
    //-------------------------------------------------------------------------
    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    protected void onEvent(SCMessageResponseEvent evt) {
        Ln.d("fc_tmp", "SCVerifyNumberController.onEvent() - evt: %s", evt);
        // Only status 402 is acted on, by calling the onPaymentRequired hook; every other status
        // is logged and ignored.
        switch (evt.getStatusCode()) {
            // 402 = payment required
            case 402:
                onPaymentRequired();
                break;
            default:
                break;
        }
    }

	//-------------------------------------------------------------------------
    // endregion


    // region Abstract API
	//-------------------------------------------------------------------------

    //-- onEditPinCodeTextChanged
    //-------------------------------------------------------------------------
    @Override
    public void onEditPinCodeTextChanged(CharSequence str, int start, int before, int count) {
        // Validates on every change, so a matching code verifies the number as soon as it is
        // typed, with no submit step.
        validateCode();
    }

    //-- onEditPinCodeFocusChanged
    //-------------------------------------------------------------------------
    @Override
    public void onEditPinCodeFocusChanged(View v, boolean focused) {

    }

    //-- onEditNumberFocusChanged
    //-------------------------------------------------------------------------
    @Override
    public void onEditNumberFocusChanged(View v, boolean focused) {

    }

    //-- getXCallerId
    //-------------------------------------------------------------------------
    protected String getXCallerId() {
        // Passed as the second argument of sendMessage; subclasses may override it to supply a
        // value instead of null.
        return null;
    }

    //-- onButtonPinCallClick
    //-------------------------------------------------------------------------
    @Override
    public void onButtonPinCallClick(View v) {
        // Skips the choice dialog and always requests delivery by call.
        onSendPinMessage(true);
    }

    //-- onButtonSubmitClick
    //-------------------------------------------------------------------------
    @Override
    public void onButtonSubmitClick(View v) {
        final Context context = getContext();
        // Offers two choices: the call item sends with forcePinCall true, and the SMS item sends
        // with false.
        new SCChoiceDialog.Builder(context)
                .addItem(R.string.sc_verifynumber_dlg_pin_call, 0, 0, new Runnable() {
                    @Override
                    public void run() {
                        onSendPinMessage (true);
                    }
                }).addItem(R.string.sc_verifynumber_dlg_pin_sms, 0, 0, new Runnable() {
            @Override
            public void run() {
                onSendPinMessage(false);
            }
        }).build(context.getString(R.string.sc_verifynumber_dlg_title))
                .show();

    }

    //-- getLastVerifyRequest
    //-------------------------------------------------------------------------
    public VerifyRequest getLastVerifyRequest() {
        // Null until the first send attempt has reached its background step.
        return _lastVerifyRequest;
    }

    //-- onSendPinMessage
    //-------------------------------------------------------------------------
    protected void onSendPinMessage(final boolean forcePinCall) {
        Ln.d("fc_tmp",
                "SCVerifyNumberController.onSendPinMessage() - forcePinCall: %b",
                forcePinCall);
        // Both strings are resolved on the calling thread before the task starts; errorMsg is
        // handed to SimpleAsyncTask.
        final String successMsg = getContext().getString(R.string.sc_msg_verifynumber_sent_success);
        final String errorMsg   = getContext().getString(R.string.sc_msg_verifynumber_sent_fail);
        new SimpleAsyncTask<Boolean>(getContext(), 0, null, errorMsg) {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean result = false;
                try {
                    String pattern = SCVerifyNumberController.this.getContext().getString(R.string.sc_verifynumber_pin_message);
                    String code = SCVerifyNumberFacade.instance().generateCode(5);
                    // A literal replace of every "%s" in the pattern, not String.format; for
                    // example, "Code: %s" with code "40711" becomes "Code: 40711".
                    final String text = pattern.replace("%s", code);
                    // Throws if setNumber never created the input handler; the catch below turns
                    // that into a false result.
                    _numberOfSMS = getNumber();
                    // Each request gets a fresh call id, and the same id is passed to sendMessage.
                    final String callid = C2CallServiceMediator.getInstance().createNewCallId();
                    _lastVerifyRequest = new VerifyRequest(
                            callid
                            , forcePinCall);
                    // forcePinCall is passed straight through, so the call-or-SMS choice made by
                    // the caller reaches the service unchanged.
                    result = C2CallServiceMediator
                            .getInstance()
                            .sendMessage(_numberOfSMS
                                    , getXCallerId()
                                    , text
                                    , true
                                    , forcePinCall
                                    , callid
                                    , false);

                    if(result) {
                        // Saves the number and code only after the send reports success; a null
                        // return from the save turns the result to false.
                        result &= SCVerifyNumberFacade.instance().saveVerificationData(SCVerifyNumberController.this.getContext(), _numberOfSMS, code) != null;
                    }
                } catch(Exception e) {
                    // Any exception, whether from resources, the handler or the service, yields
                    // false.
                    result = false;
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onSuccess(Boolean result) {
                // Shows the number in the prompt, reveals and clears the PIN field if it was
                // hidden, and moves focus there for typing.
                setNumberOfSMS(_numberOfSMS);
                onShowPinCodeInput(true);
                requestFocus(getViewHolder().getItemEditPinCode());
            }
        }.execute();

    }

    //-- onButtonCancelClick
    //-------------------------------------------------------------------------
    @Override
    public void onButtonCancelClick(View v) {
        // Hides the PIN input and drops the saved verification data, so later typing finds nothing
        // to match.
        resetCodeInput();
    }

	//-------------------------------------------------------------------------
    // endregion

    // region Public API
    //-------------------------------------------------------------------------

    //-- setNumber
    //-------------------------------------------------------------------------
    @Override
    public void setNumber(String s) {
        if (getViewHolder().getItemEditNumber() != null) {
            // Null becomes an empty string, so the field never receives null.
            s = StringExtra2.nullToEmpty(s);
            getViewHolder().getItemEditNumber().setText(s);
            // Every call builds a new handler bound to the number field, info text, area button
            // and handler, replacing any earlier one.
            _phoneNumberInputHandler = new SCPhoneNumberInputHandler(
                this,
                getViewHolder().getItemEditNumber(),
                getViewHolder().getItemTextNumberInfo(),
                getViewHolder().getItemButtonBrowseAreas(),
                getHandler(),
                false);
            _phoneNumberInputHandler.update(true);
        }
    }

    //-- setNumberOfSMS
    //-------------------------------------------------------------------------
    @Override
    public void setNumberOfSMS(String s) {
        // A null number leaves both the previous _ownNumber and the prompt text unchanged.
        if (s != null) {
            _ownNumber = s;
        } else {
            return;
        }
        String msg = getContext().getString(R.string.sc_verifynumber_info_code_text);
        // Inserts the number at each "%s" of the prompt template.
        msg = msg.replace("%s", _ownNumber);
        if (getViewHolder().getItemTextEnterPinCode() != null) {
            getViewHolder().getItemTextEnterPinCode().setText(msg);
        }
    }

    //-- onShowPinCodeInput
    //-------------------------------------------------------------------------
    @Override
    public void onShowPinCodeInput(boolean show) {
        // The field is cleared only when going from hidden to shown; showing an already visible
        // field keeps the digits typed so far.
        if (!isVisibile(getViewHolder().getItemEditPinCode())
                && show) {
            setText(getViewHolder().getItemEditPinCode(), "");
        }
        // The info view, PIN container and cancel button are toggled together, so cancel is
        // offered only while PIN entry is shown.
        setVisibility(getViewHolder().getItemViewPinCodeInfo(), show);
        setVisibility(getViewHolder().getItemContainerPinCode(), show);
        setVisibility(getViewHolder().getItemButtonCancel(), show);

    }

	//-------------------------------------------------------------------------
    // endregion


    // region Protected API
	//-------------------------------------------------------------------------
    @Override
    protected IVerifyNumberViewHolder onCreateViewHolder(View rootView,
            SCViewDescription desc) {
        return new SCVerifyNumberViewHolder(rootView, desc);
    }

    //-- onBindviewHolder()
    //-------------------------------------------------------------------------
    @Override
    protected void onBindViewHolder(IVerifyNumberViewHolder viewHolder) {
        Ln.d("fc_tmp", "SCVerifyNumberController.onBindviewHolder()");
        // Binds each view's listeners, which forward to the overridable on... handlers.
        onBindEditPinCode(viewHolder);
        onBindEditNumber(viewHolder);
        onBindButtonSubmit(viewHolder);
        onBindButtonPinCall(viewHolder);
        onBindButtonCancel(viewHolder);
    }

	//-------------------------------------------------------------------------
    // endregion


    // region Private API
	//-------------------------------------------------------------------------
    private void onBindEditPinCode(IVerifyNumberViewHolder viewHolder) {
        // Only onTextChanged is forwarded; the other two TextWatcher callbacks are intentionally
        // empty.
        bindTextWacther(viewHolder.getItemEditPinCode(), new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onEditPinCodeTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bindFocusChangeListener(viewHolder.getItemEditPinCode(), new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onEditPinCodeFocusChanged(v, hasFocus);
            }
        });
    }

    private void onBindEditNumber(IVerifyNumberViewHolder viewHolder) {
        Ln.d("fc_tmp", "SCVerifyNumberController.onBindviewHolder() - %s", viewHolder.getItemEditNumber());
        bindFocusChangeListener(viewHolder.getItemEditNumber(), new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onEditNumberFocusChanged(v, hasFocus);
            }
        });
    }

    private void onBindButtonPinCall(IVerifyNumberViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonPinCall(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPinCallClick(v);
            }
        });
    }

    private void onBindButtonSubmit(IVerifyNumberViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonSubmit(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonSubmitClick(v);
            }
        });
    }

    private void onBindButtonCancel(IVerifyNumberViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonCancel(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonCancelClick(v);
            }
        });
    }

    private String getNumber() {
        // Returns the number in E.164 form as formatted by the input handler; throws if setNumber
        // has not run.
        return getPhoneNumberInputHandler().getE164Number();
    }

    public SCPhoneNumberInputHandler getPhoneNumberInputHandler() {
        return _phoneNumberInputHandler;
    }

    private String getMd5Code() {
        // Empty when there is no PIN field, which validateCode treats as INVALID through its
        // emptiness check.
        return getViewHolder().getItemEditPinCode() == null ? "" : Md5Utils
                .md5(getViewHolder().getItemEditPinCode().getText().toString());
    }

    //-- resetCodeInput
    //-------------------------------------------------------------------------
    protected void resetCodeInput() {
        onShowPinCodeInput(false);
        // Clears the stored number and hash through the facade, alongside hiding the input.
        SCVerifyNumberFacade.instance().clearSavedData(getContext());
    }

    //-- onNumberVerified
    //-------------------------------------------------------------------------
    protected void onNumberVerified(String number) {
        Ln.d("fc_tmp", "SCVerifyNumberController.onNumberVerified() - number");
        // The pending input is reset before the profile changes.
        resetCodeInput();
        final SCProfile profile = ServiceAccessors.getUserProfileData().getProfile();
        // Updates the local profile and notifies listeners right away, before the server update.
        profile.setOwnNumber(number);
        profile.setOwnNumberVerified(true);
        ServiceAccessors.getUserProfileData().notifyExternalChange();
        final Toast toast = Toast.makeText(
                getContext()
                , getContext().getString(R.string.sc_msg_erifynumber_verified)
                , Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // SCFinishEvent is sent to the request listener only from onSuccess, after updateProfile
        // has run in the background.
        new SimpleAsyncTask<Boolean>(getContext(), 0,  null, getContext().getString(R.string.sc_msg_unknown_error)) {

            @Override
            protected Boolean doInBackground(Void... params) {
                Ln.d("fc_tmp", "SCVerifyNumberController.doInBackground() - updateing profile: %s", profile);
                return C2CallServiceMediator.getInstance().updateProfile(profile);
            }

            @Override
            protected void onSuccess(Boolean result) {
                getRequestListener().onControllerEvent(new SCFinishEvent());
            }
        }.execute();
    }

	//-------------------------------------------------------------------------
    // endregion


    // region Validation
	//-------------------------------------------------------------------------
    private void validateCode() {
        final EditText itemEdit = getViewHolder().getItemEditPinCode();
        // No check runs before onCreate or when the layout has no PIN field.
        if (_pinCodeValidator != null && itemEdit != null) {
            final SCVerifyNumberFacade.VerificationData verificationData = SCVerifyNumberFacade.instance().getVerificationData(getContext());
            // Without saved verification data, for example before any send or after a reset,
            // typing is ignored.
            if(verificationData != null) {
                String md5Code = getMd5Code();
                String savedMd5Code = verificationData.md5Code;
                String number = verificationData.number;

                Ln.d("fc_tmp", "Verify number code entered");
                if(StringExtra2.isAnyEmpty(savedMd5Code, new String[]{md5Code})) {}

                // If either hash is empty, the result is INVALID without calling the validator;
                // otherwise EqualsValidator compares the two hashes.
                final ValidationResult result =
                        (StringExtra2.isAnyEmpty(savedMd5Code, new String[]{md5Code})) ? ValidationResult.INVALID : _pinCodeValidator
                        .validate(savedMd5Code, md5Code);
                if (result.isValid()) {
                    onNumberVerified(number);
                }
                else {
                    // Only entries whose length equals codeLength count as wrong: with codeLength
                    // 5, typing "1234" counts nothing, and a wrong "12349" increments the count.
                    if(itemEdit.getText().length() == verificationData.codeLength) {
                        final int wrongCodeCount = SCVerifyNumberFacade.instance().incWrongCodeCount(getContext());
                        Ln.d("fc_tmp", "* * * Warning - Entered wrong code: %d", wrongCodeCount);
                        // incWrongCodeCount returns the updated count; on reaching 5, the pending
                        // verification is cleared and the user is told the attempts are used up.
                        if(wrongCodeCount >= 5) {
                            resetCodeInput();
                            Toast toast = Toast.makeText(getContext()
                                    , R.string.sc_msg_verifynumber_sent_fail_by_attempts
                                    , Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
            }
        }
    }

	//-------------------------------------------------------------------------
    // endregion


    //-- onPaymentRequired
    //-------------------------------------------------------------------------
    protected void onPaymentRequired() {
    }


    // region Helper classes
    //-------------------------------------------------------------------------
    public static class VerifyRequest {
        /**
         * Public mutable fields record the call id and delivery choice of one send attempt.
         */
        public String callid;
        public boolean frocePinCall;


        private VerifyRequest() { }

        public VerifyRequest(String callid, boolean frocePinCall) {
            this.callid = callid;
            this.frocePinCall = frocePinCall;
        }

        @Override
        public String toString() {
            // Formats as, for example, VerifyRequest{callid='c1', frocePinCall=true} for logging.
            final StringBuilder sb = new StringBuilder("VerifyRequest{");
            sb.append("callid='").append(callid).append('\'');
            sb.append(", frocePinCall=").append(frocePinCall);
            sb.append('}');
            return sb.toString();
        }
    }

    //-------------------------------------------------------------------------
    // endregion


}
