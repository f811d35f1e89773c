/*
 * Drives the in-call bar by binding the view holder's speaker and mic switches and its DTMF, group
 * info and hangup buttons to handler methods. Listeners on the shared call, group call and credit
 * data keep the bar current by posting updates onto handlers. Each call data update is stored and
 * passed to a decorator that renders it, and a termination status finishes the screen after a
 * delay. onCreate also starts a background thread that reads a number from the launching intent's
 * data URI, starts the service, and logs in if needed. That login can show a dialog on the handler
 * thread and block until the dialog closes, after which the thread invites the number; onResume
 * and onStop toggle a shared active flag, and onDestroy dismisses dialogs and removes listeners.
 */
package com.belmevia.sdk.pub.gui.callbar.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.callpane.CallpaneData;
import com.belmevia.sdk.lib.events.CallEvent;
import com.belmevia.sdk.lib.dialog.DialogListener;
import com.belmevia.sdk.lib.dialog.DialogAction;
import com.belmevia.sdk.lib.dialog.LoginDialog;
import com.belmevia.sdk.lib.ringback.ActiveStateObservable;
import com.belmevia.sdk.lib.ringback.CallManager;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.provider.videocall.VideoCallManager;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberConverter;
import com.belmevia.sdk.lib.runtime.C2CallServiceManager;
import com.belmevia.sdk.lib.events2.TypeChecks;
import com.belmevia.sdk.lib.events2.CountrySelectionHelper;
import com.belmevia.sdk.lib.contact2.AudioUtils;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.data.IItemsChangedListener;
import com.belmevia.sdk.pub.data.IItemsProvider;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallManager;
import com.belmevia.sdk.pub.facade.SCMediaFacade;
import com.belmevia.sdk.pub.gui.callbar.decorator.ICallbarDecorator;
import com.belmevia.sdk.pub.gui.callbar.decorator.SCCallbarDecorator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.dialog.SCDtmfDialog;
import com.belmevia.sdk.pub.gui.dialog.SCGroupInfoDialog;
import com.belmevia.sdk.pub.video.NativeRtpManager;
import com.belmevia.sdk.pub.video.NativeRtpVideoHandler;

import java.util.Map;

public class SCCallbarController extends SCBasePictureController<ICallbarViewHolder>
        implements IDataChangedListener<CallpaneData>, ICallbarController {

    /**
     * This is the listener actually registered on the shared call data in onCreate and removed in
     * onDestroy; it both refreshes the bar and finishes on a termination status.
     */
    private final OnCallpaneDataChangedListener _dataChangedListener = new OnCallpaneDataChangedListener();
    private String                              _userid;
    /**
     * Filled by the login dialog's dismiss listener; interactiveLogin passes _email and _password
     * to loginWithCredentials.
     */
    private String                              _email;
    private String                              _password;
    private boolean                             _remeberPassword;
    /**
     * Result of the last login dialog. interactiveLogin keeps looping while it is Positive, and
     * null marks a dialog that failed to show.
     */
    private DialogAction                        _lastLoginDialogResult;
    private LoginDialog                         _loginDlg;
    /**
     * Shown in the callee text. After the constructor it is never empty, because an empty name
     * falls back to the unknown label.
     */
    private String                              _caller;
    private SCFriendData                        _friend;

    /**
     * Last group call reported for the current call target; it is null when no entry matched.
     */
    private SCGroupCall                         _groupCallData;
    private SCDtmfDialog                        _dtmfDialog;
    private Dialog                              _groupInfoDialog;

    private final OnGroupCallInfoChangedListener _groupCallListener = new OnGroupCallInfoChangedListener();

    /**
     * Created lazily by addCreditChangedListener; null means no credit listener was registered, so
     * onDestroy skips the removal.
     */
    private OnCreditChangedListener             _creditChangedListener;

    private CallpaneData                        _data;
    /**
     * Default decorator used by the constructor; setDecorator replaces it.
     */
    private ICallbarDecorator                   _decorator = new SCCallbarDecorator();

    // ++++++++++++++++++
    // Externel Call Intent
    // ++++++++++++++++++

    private final Object                        _loginDialogLock       = new Object();
    /**
     * Flag shared between the intent worker thread and the handler thread. It is true from the
     * moment a login dialog show is posted until the dialog dismisses or fails to show, and the
     * worker waits on _loginDialogLock while it is set.
     */
    private boolean                             _isLoginDialogShown    = false;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * controller. Dialogs, toasts and view updates from the worker thread are posted through it.
     */
    private final Handler                       _handler               = new Handler();

    /**
     * Records how the login dialog closed and wakes the worker blocked in
     * waitForLoginDialogDissmiss.
     */
    private class OnLoginDialogDissmissListener implements DialogListener {

        @Override
        public synchronized void onDismiss(DialogAction result, Object... params) {
            Ln.d("fc_tmp", "LoginDialog::onDismmiss()");

            _lastLoginDialogResult = result;
            // Credentials are copied only when TypeChecks confirms a String, String, Boolean
            // triple; other params leave the previous values in place.
            if (TypeChecks.isTripleOf(String.class, String.class, Boolean.class, params)) {
                _email = (String) params[0];
                _password = (String) params[1];
                _remeberPassword = (Boolean) params[2];
            }

            // Clearing the flag before notifyAll lets the worker's wait loop exit instead of
            // waiting again.
            _isLoginDialogShown = false;
            synchronized (_loginDialogLock) {
                _loginDialogLock.notifyAll();
            }
        }
    }

    /**
     * Keeps _groupCallData in step with the group call whose id is the current call target.
     */
    private class OnGroupCallInfoChangedListener implements IItemsChangedListener<String, SCGroupCall> {

        @Override
        public void onItemsChanged(IItemsProvider<String, SCGroupCall> provider, Map<String, SCGroupCall> data) {
            if(data != null) {
                final String currentGroupCall = ServiceAccessors.getCallData().getTo();
                // A target starting with '+' is a phone number rather than a group id, so it is
                // skipped. For example, "+4930123" is ignored, while a group id is looked up in
                // the map.
                if(currentGroupCall != null && currentGroupCall.charAt(0) != '+') {
                    final SCGroupCall groupCall = data.get(currentGroupCall);
                    if(groupCall == null) {
                        Ln.e("fc_tmp", "No group call found for id: %s", currentGroupCall);
                    }
                    // A missing entry is logged but still passed on, so the stored group call
                    // becomes null.
                    onGroupCallChanged(groupCall);
                }
            }

        }
    }

    /**
     * Returns false for numbers already starting with '+', so the caller invites at once.
     * Otherwise it posts the country selection to _handler and returns true, and the invite is
     * made from the dismiss listener. For example, "+4930123" gives false and an immediate invite;
     * "030123" gives true and a deferred invite.
     */
    private synchronized boolean handleSetDefaultCountry(final Context context, final String phoneNumber) {
        boolean result;
        if (phoneNumber.startsWith("+")) {
            result = false;
        }
        else {
            final DialogInterface.OnDismissListener listener;
            listener = new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    String resultNumber;
                    resultNumber = PhoneNumberConverter.getDefaultInstance().formatNumber(phoneNumber);
                    Ln.d("fc_tmp", "Calling number: %s", resultNumber);
                    C2CallServiceMediator.getInstance().invite(resultNumber, false, false);
                }
            };

            _handler.post(new Runnable() {

                @Override
                public void run() {
                    CountrySelectionHelper.getInstance().showCountrySelectionIfNeeded(context, listener);
                }
            });

            result = true;
        }
        return result;
    }

    /**
     * Writes the credit text on the handler thread; null credits and a missing view holder are
     * ignored.
     */
    private class OnCreditChangedListener implements IDataChangedListener<SCCredit> {

        @Override
        public void onDataChanged(final SCCredit data) {
            if (data != null) {
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        ICallbarViewHolder holder = getViewHolder();
                        if (holder != null) {
                            setText(holder.getItemTextCredits(), data.toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Delegates with a null caller, so the display name is resolved from the user id.
     */
    public SCCallbarController(View view, SCViewDescription viewHolderDescription, String userid) {
        this(view, viewHolderDescription, userid, null);
    }

    public SCCallbarController(View view, SCViewDescription viewHolderDescription, String userid, String caller) {
        super(view, viewHolderDescription);

        // A termination status left in the shared call data by an earlier call is reset to None
        // before this bar starts using that data.
        CallpaneData data = ServiceAccessors.getCallData().getData();
        if (data != null && data.getStatus() != null && data.getStatus().isTerminationStatus()) {
            Ln.w("fc_tmp", "* * * Warning: SCCallbarController.SCCallbarController() - Invalid status: %s -> reset",
                    data.getStatus());
            data.setStatus(SCCallStatus.None);
        }
        _userid = userid;
        // May be null for user ids without a friend record; the group info button checks for this.
        _friend = SCFriendManager.load(_userid);
        if (caller != null) {
            _caller = caller;
        }
        else {
            // With no explicit caller, the contact resolver supplies the name; an empty result
            // falls through to the unknown label below.
            _caller = C2CallSdk.contactResolver().getDisplayNameByUserid(_userid, true);
            Ln.d("fc_tmp", "SCCallbarController.<init> - caller from ContactResolver: %s (%s)", _caller, _userid);
        }

        if (StringExtra2.isEmpty(_caller)) {
            _caller = C2CallSdk.context().getString(R.string.sc_std_label_unknown);
        }

        Ln.d("fc_tmp", "SCCallbarController.<init> - userid: %s / friend: %s, caller: %s", _userid, _friend, _caller);
        if (_friend != null) {
            Ln.d("fc_tmp", "SCCallbarController.<init> - Friends name: %s, email: %s", _friend.getManager()
                    .getDisplayName(), _friend.getEmail());
        }
        if (_decorator != null) {
            Ln.d("fc_tmp", "SCCallbarController.SCCallbarController() - decorator: %s", _decorator);
            // Decorates once at construction; setData decorates again with each new data object.
            _decorator.decorate(this);
        }
    }

    /**
     * Does not re-run decoration, so call decorate() to apply the new decorator. A null argument
     * restores the default SCCallbarDecorator.
     */
    public void setDecorator(ICallbarDecorator decorator) {
        _decorator = decorator != null ? decorator : new SCCallbarDecorator();
    }

    /**
     * Return the resolved caller name as passed in the constructor or if not passed, resolved by the ContactResolver.
     */

    @Override
    public String getCallerName() {
        return _caller;
    }

    @Override
    public CallpaneData getData() {
        return _data;
    }

    @Override
    public void setData(CallpaneData data) {
        Ln.d("fc_tmp", "SCCallbarController.setData() - %s, decorator: %s", data, _decorator);
        // Stored before decorating so the decorator can read the new data through getData(); the
        // data listeners call this from the handler thread.
        _data = data;
        decorate();
    }

    public void decorate() {
        if (_decorator != null) {
            _decorator.decorate(this);
        }
    }

    @Override
    public String getUserId() {
        return _userid;
    }

    @Override
    public void setUserId(String userId) {
        _userid = userId;
        // Reloads the friend record for the new id; the caller name stays as resolved in the
        // constructor.
        _friend = SCFriendManager.load(_userid);
    }

    @Override
    public SCFriendData getFriend() {
        return _friend;
    }

    @Override
    public void onDestroy() {
        // Dismisses open dialogs first, then removes the listeners added in onCreate and
        // addCreditChangedListener; super.onDestroy runs last.
        if (_dtmfDialog != null) {
            _dtmfDialog.dismiss();
            _dtmfDialog = null;
        }

        if (_groupInfoDialog != null) {
            _groupInfoDialog.dismiss();
            _groupInfoDialog = null;
        }

        ServiceAccessors.getCallData().removeDataChangedListener(_dataChangedListener);
        ServiceAccessors.getGroupCallData().removeItemsChangedListener(_groupCallListener);
        if (_creditChangedListener != null) {
            ServiceAccessors.getCreditsData().removeDataChangedListener(_creditChangedListener);
        }

        // A terminal status is reset to None in the shared call data so the next bar does not
        // start from an ended call.
        if (getData() != null && getData().getStatus() != null && getData().getStatus().isTerminationStatus()) {
            ServiceAccessors.getCallData().setCallStatus(SCCallStatus.None);
        }

        super.onDestroy();
    }

    @Override
    public void onSwitchSpeakerChanged(CompoundButton button, boolean isChecked) {
        AudioUtils.setSpeakerphoneOn(getContext(), isChecked);

        // The toast text follows the new switch state.
        int resid = isChecked ? R.string.sc_msg_call_speaker_on : R.string.sc_msg_call_speaker_off;

        ToastExtra.showToast(getContext(), resid, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    @Override
    public void onSwitchMicChanged(CompoundButton button, boolean checked) {
        // A checked switch means muted: capture is silenced globally and file playback is muted as
        // well. The value returned by setMutePlayFile is only logged.
        Capture.setGlobalSilence(checked);
        int mute = SCMediaFacade.instance().setMutePlayFile(checked);
        Ln.d("fc_tmp", "SCCallbarController.onSwitchMicChanged() - mute file: %d", mute);
    }

    @Override
    public void onButtonDtmfClick(View v) {
        Ln.d("fc_tmp", "SCCallbarController.onButtonDtmfClick()");
        // Dismisses any open DTMF dialog first so at most one is shown.
        if (_dtmfDialog != null) {
            _dtmfDialog.dismiss();
        }
        _dtmfDialog = new SCDtmfDialog(getContext());
        _dtmfDialog.show();
    }

    @Override
    public void onButtonGroupInfoClick(View v) {
        // The old dialog is dismissed even when the friend is not a group; in that case no new
        // dialog replaces it.
        if (_groupInfoDialog != null) {
            _groupInfoDialog.dismiss();
        }
        if (getFriend() != null && getFriend().getManager().isGroup()) {
            _groupInfoDialog = onCreateGroupInfoDialog();
            if (_groupInfoDialog != null) {
                _groupInfoDialog.show();
            }
        }
        else {
            Ln.d("fc_tmp", "SCCallbarController.onButtonGroupInfoClick() - this is not a group: %s", getFriend());
        }
    }

    /**
     * Hook for subclasses; returning null shows nothing.
     */
    protected Dialog onCreateGroupInfoDialog() {
        return new SCGroupInfoDialog(getContext(), R.style.AppThemeDialog, getUserId());
    }

    @Override
    public void onButtonHangupClick(View v) {
        C2CallServiceMediator.getInstance().hangup();
        // Finishing is delayed by the same 2000 value used when a termination status arrives.
        finish(2000L);
    }

    @Override
    public void onGroupCallChanged(SCGroupCall groupCall) {
        // May receive null when the group call listener finds no matching entry.
        _groupCallData = groupCall;
    }

    @Override
    protected ICallbarViewHolder onCreateViewHolder(View view, SCViewDescription description) {
        return new SCCallbarViewHolder(view, description);
    }

    @Override
    protected void onBindViewHolder(ICallbarViewHolder holder) {
        super.onBindViewHolder(holder);
        onBindSwitchSpeaker(holder);
        onBindSwitchMic(holder);
        onBindButtonDTMF(holder);
        onBindButtonGroupInfo(holder);
        onBindButtonHangup(holder);
    }

    private void onBindSwitchSpeaker(ICallbarViewHolder holder) {
        bindCheckChangedListener(holder.getItemSwitchSpeaker(), new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSwitchSpeakerChanged(buttonView, isChecked);
            }
        });
    }

    private void onBindSwitchMic(ICallbarViewHolder holder) {
        bindCheckChangedListener(holder.getItemSwitchMic(), new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSwitchMicChanged(buttonView, isChecked);
            }
        });
    }

    private void onBindButtonDTMF(ICallbarViewHolder holder) {
        bindClickListener(holder.getItemButtonDTMF(), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onButtonDtmfClick(view);
            }
        });
    }

    private void onBindButtonGroupInfo(ICallbarViewHolder holder) {
        bindClickListener(holder.getItemButtonGroupInfo(), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onButtonGroupInfoClick(view);
            }
        });
    }

    private void onBindButtonHangup(ICallbarViewHolder holder) {
        bindClickListener(holder.getItemButtonHangup(), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onButtonHangupClick(view);
            }
        });
    }

    @Override
    public void onDataChanged(final CallpaneData data) {
        if (data != null) {
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    setData(data);
                }

            });
        }
    }

    @Override
    public void onCreate(Activity context, SCActivityResultDispatcher dispatcher) {

        Ln.d("fc_tmp", "SCCallbarController::onCreate() - caller: %s, context: %s", _caller, context);
        super.onCreate(context, dispatcher);

        // Registered before the user id check, so it is in place even when onCreate finishes
        // early; onDestroy removes it.
        ServiceAccessors.getGroupCallData().addItemsChangedListener(_groupCallListener);

        // Without a user id the screen finishes and no intent handling, credit listener or call
        // data listener is set up.
        if (_userid == null) {
            Ln.w("fc_tmp", "* * * Waring: SCCallbarController::onCreate() - userid is null! -> finish()");
            finish();
            return;
        }

        if (!StringExtra2.isEmpty(_caller)) {
            setText(getViewHolder().getItemTextCallee(), _caller);
        }

        // Missed call entries are cleared by the caller name, the same string shown in the callee
        // text.
        SCMissedCallManager.clear(_caller);
        // The login dialog must exist before the worker thread starts, because interactiveLogin
        // shows it from there.
        _loginDlg = new LoginDialog(context);

        // Returns at once; the intent's number is handled on a background thread.
        handleExternalCallIntent();
        addCreditChangedListener();
        // Makes the hardware volume keys adjust the voice call stream while this activity is in
        // front.
        context.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        ServiceAccessors.getCallData().addDataChangedListener(_dataChangedListener);
    }

    /**
     * True between onResume and onStop of a call bar, as set on the shared ActiveStateObservable.
     */
    public static boolean isVisible() {
        return ActiveStateObservable.getInstance().isActive();
    }

    private class OnCallpaneDataChangedListener implements IDataChangedListener<CallpaneData> {

        /**
         * Posts every non-null update to the handler for the views. A valid termination status
         * triggers finish.
         */
        @Override
        public synchronized void onDataChanged(final CallpaneData data) {
            Ln.d("fc_tmp", "SCCallbarController.onDataChanged() - data: %s", data);

            if (data != null) {
                _handler.post(new Runnable() {

                    @Override
                    public void run() {
                        setData(data);
                    }
                });
                // The data is posted in every case, but finishing waits until the status field is
                // marked valid and is terminal.
                if (data.isValid(CallpaneData.Field.Status)) {
                    if (data.getStatus().isTerminationStatus()) {
                        finish(2000L);
                    }
                }
            }
        }
    }

    /**
     * Opens the video call screen only when native RTP is available and a running video handler is
     * active with no hangup started; otherwise it only logs.
     */
    private void handleStartViedoActivity() {

        if (!NativeRtpManager.isNativeRtpAvailable()) {
            Ln.d("fc_tmp",
                    "* * * Warning: CallpaneActivity.handleStartVideoActivity: Native Video is not available for this call!");
        }
        else {
            NativeRtpVideoHandler vh = NativeRtpVideoHandler.getRunningInstance();
            Ln.d("fc_tmp", "CallpaneActivity.handleStartVideoActivity: %s", vh);

            if (vh != null && vh.isActive() && vh.isHangupInitiated() == false) {
                Ln.d("fc_tmp", "---------++++++++ Start video activity");
                C2CallSdk
                        .instance()
                        .getStartControl()
                        .openVideoCall(C2CallSdk.instance().getContext(), null, getVideoCallLayout(),
                                VideoCallManager.getInstance().getVideoSlave(), StartType.Activity);
            }
        }
    }

    /**
     * Layout passed to openVideoCall; subclasses may override it.
     */
    protected int getVideoCallLayout() {
        return R.layout.sc_videocall;
    }

    /**
     * Blocks the calling thread, so it must not run on the thread _handler posts to, or the dialog
     * would never be shown. Each round shows the dialog, waits for it to close, and tries the
     * entered credentials. A successful login returns true, while a non-Positive close or an
     * exception returns false.
     */
    private synchronized boolean interactiveLogin() {
        final OnLoginDialogDissmissListener listener = new OnLoginDialogDissmissListener();
        _loginDlg.addListener(listener);
        try {
            // Seeding the result with Positive starts the first round.
            _lastLoginDialogResult = DialogAction.Positive;
            while (_lastLoginDialogResult == DialogAction.Positive) {
                // Set before posting so the wait below blocks even if the dialog closes only
                // later.
                _isLoginDialogShown = true;
                _handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            _loginDlg.show();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // If showing fails, the result is set to null and the flag is cleared,
                            // so the waiting worker wakes and the loop ends with false.
                            synchronized (_loginDialogLock) {
                                _lastLoginDialogResult = null;
                                _isLoginDialogShown = false;
                                _loginDialogLock.notifyAll();
                            }
                        }
                    }
                });

                waitForLoginDialogDissmiss();
                // A negative close, a null from a failed show, or any other non-Positive result
                // ends the loop and returns false.
                if (_lastLoginDialogResult != DialogAction.Positive) {
                    break;
                }

                // A non-zero result means the login failed. A toast is posted and the loop shows
                // the dialog again for another try.
                if (C2CallServiceManager.getInstance().loginWithCredentials(getContext(), _email, _password) != 0) {
                    _handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getContext(), getContext().getString(R.string.sc_msg_login_invalid_data),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else {
                    // Credentials are saved only after a successful login.
                    _loginDlg.saveCredentials();
                    return true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            // The listener is removed on every exit path so repeated logins do not stack
            // listeners.
            _loginDlg.removeListener(listener);
        }
        return false;
    }

    /**
     * Waits in a loop, so a wakeup while the flag is still set waits again. An interrupt ends the
     * wait early and only prints the stack trace.
     */
    private void waitForLoginDialogDissmiss() {
        synchronized (_loginDialogLock) {

            try {
                while (_isLoginDialogShown) {
                    _loginDialogLock.wait();
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs ExternalCallIntentTask on its own thread: it may block on the login dialog, which is
     * shown through _handler.
     */
    private void handleExternalCallIntent() {
        final ExternalCallIntentTask task = new ExternalCallIntentTask(this);
        new Thread() {
            @Override
            public void run() {
                task.run();
            }
        }.start();
    }

    /**
     * Runs on the worker thread started by handleExternalCallIntent. Returns true once a call to
     * the intent's number has been started or deferred to the country dialog. Returns false when
     * there is no data or number, when connecting or logging in fails, or when an exception is
     * thrown.
     */
    final boolean handleExternalCallIntentWorker() {
        boolean result = false;
        try {
            String data = getContext().getIntent().getDataString();

            if (!StringExtra2.isEmpty(data)) {
                Uri uri = Uri.parse(data);
                // For example, "tel:+4930123" yields "+4930123".
                String number = uri.getSchemeSpecificPart();

                if (!StringExtra2.isEmpty(number)) {
                    if (connectAndLoginIfNecessary()) {
                        Ln.d("fc_tmp", "Calling number from intent: %s", number);

                        String resultNumber = null;

                        if (!StringExtra2.isEmpty(number)) {
                            // The stored default country code, or null if none is stored, is set
                            // on the shared converter before formatting.
                            String countryCode = PreferenceHelper
                                    .getStringPref(getContext(), getContext().getString(R.string.key_defaultCountryCode), null);
                            PhoneNumberConverter.getDefaultInstance().setCountryCode(countryCode);
                            resultNumber = PhoneNumberConverter.getDefaultInstance().formatNumber(number);

                            // True means the invite waits for the country selection; false means
                            // the number already has a '+' prefix and is invited now.
                            if(!handleSetDefaultCountry(getContext(), resultNumber)) {
                                Ln.d("fc_tmp", "Calling number: %s / %s", resultNumber, countryCode);
                                C2CallServiceMediator.getInstance().invite(resultNumber, false, false);
                            }

                            // Reports success as soon as the call is placed or deferred, without
                            // waiting for the deferred invite.
                            result = true;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private boolean connectAndLoginIfNecessary() {
        // Counts as connected only when the service is running and logged in; a stopped service is
        // treated as not connected without asking isLoggedIn.
        boolean connected = C2CallServiceMediator.getInstance().isServiceRunning(getContext()) ? C2CallServiceMediator.getInstance().isLoggedIn() : false;
        if (!connected) {
            return startServiceAndLogin();
        }
        return true;
    }

    /**
     * Initialises CallManager, starts the service, and tries auto login. Any failure dispatches an
     * error event and returns false.
     */
    private boolean startServiceAndLogin() {
        boolean connected = false;
        CallManager.getInstance().init(getContext());

        if (!C2CallServiceManager.getInstance().start()) {
            Ln.d("fc_tmp", "handleExternalCallIntent() - Starting service failed!");
            onExternalIntentError();
        }
        else {
            Ln.d("fc_tmp", "handleExternalCallIntent() - log in");
            // An autoLogin result of 0 succeeds directly. A non-zero result falls back to
            // interactiveLogin, and only when that also fails is the error reported.
            if (C2CallServiceManager.getInstance().autoLogin(getContext()) != 0 && !interactiveLogin()) {
                onExternalIntentError();
            }
            else {
                Ln.d("fc_tmp", "handleExternalCallIntent() - log in succeeded.");
                connected = true;
            }
        }
        return connected;
    }

    private void onExternalIntentError() {
        // Reports the failure as an Error call event from the app source through the service's
        // event handler.
        C2CallServiceMediator.getInstance().getEventHandler().onEvent(new CallEvent(SCCallStatus.Error, SCEventSource.APP));
    }

    // -----------------------------------
    // Callbackbar visibilty logic / BEGIN
    // -----------------------------------
    @Override
    public void onResume() {
        Ln.d("fc_tmp", "CallpaneActivity::onResume()");
        super.onResume();
        // Marks the call bar active, which isVisible reports until onStop clears it.
        ActiveStateObservable.getInstance().setActive(true);
        updateCredits();
        // Reopens the video call screen on resume if a native video call is still running.
        handleStartViedoActivity();
    }

    @Override
    public void onStop() {
        super.onStop();
        Ln.d("fc_tmp", "Callpane::onStop() - %s", C2CallServiceMediator.getInstance().getEventHandler().getCallData().getStatus());
        ActiveStateObservable.getInstance().setActive(false);
    }

    // ---------------------------------
    // Callbackbar visibilty logic / END
    // ---------------------------------

    private void addCreditChangedListener() {
        // Registers only once the user profile is loaded. The listener instance is reused, so
        // onDestroy removes the same object.
        if (C2CallServiceMediator.getInstance() != null && C2CallServiceMediator.getInstance().getEventHandler() != null
                && C2CallServiceMediator.getInstance().getEventHandler().getUserProfileData().getProfile() != null) {
            if (_creditChangedListener == null) {
                _creditChangedListener = new OnCreditChangedListener();
            }
            ServiceAccessors.getCreditsData().addDataChangedListener(_creditChangedListener);
        }
    }

    private void updateCredits() {
        if (C2CallServiceMediator.getInstance() != null && C2CallServiceMediator.getInstance().getEventHandler() != null
                && C2CallServiceMediator.getInstance().getEventHandler().getUserProfileData().getProfile() != null) {
            // Shows the current credit right away on resume, guarded by the same profile check as
            // the listener registration.
            SCCredit credit = ServiceAccessors.getCreditsData().getData();
            if (credit != null) {
                setText(getViewHolder().getItemTextCredits(), credit.toString());
            }
        }
    }

}
