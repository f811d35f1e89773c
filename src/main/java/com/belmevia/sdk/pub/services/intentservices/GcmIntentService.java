/*
 * Handles Google Cloud Messaging callbacks for the SDK sender. A new registration id is sent to
 * the server only after the device has been brought online and logged in. Unregistration is
 * forwarded only if the registrar reports a server registration. Incoming messages are checked
 * against the project id resource. Messages from other senders go to the push handler's
 * foreign-message hook, and matching ones are converted by generateMessage into an SCPushMessage
 * and passed to PushMessageService. Error callbacks only log and leave retry decisions to the base
 * class.
 */
package com.belmevia.sdk.pub.services.intentservices;

import android.content.Context;
import android.content.Intent;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.runtime.C2CallServiceManager;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.contact2.IntentUtils;
import com.belmevia.sdk.lib.contact2.NetworkUtils;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCMessageActionType;
import com.belmevia.sdk.pub.common.SCPushMessage;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.thirdparty.gcm.C2CallGCMBaseIntentService;
import com.belmevia.sdk.thirdparty.gcm.C2CallGCMRegistrar;
import com.belmevia.sdk.thirdparty.gcm.GCMServerUtilities;
import com.belmevia.sdk.thirdparty.gcm.GcmManager;

public class GcmIntentService extends C2CallGCMBaseIntentService {

    public GcmIntentService() {
        super(GcmManager.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {

        Ln.i("fc_gcm", "GcmIntentService.onRegistered() - Device registered: regId = %s", registrationId);

        // Login runs synchronously inside this callback. If it fails, the id is not sent to the
        // server, and this method does not try again.
        boolean login = startNetworkAndLogin();

        Ln.i("fc_gcm", "GcmIntentService.onRegistered() - login success: %s", login);

        if (login)
            GCMServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Ln.i("fc_gcm", "GcmIntentService.onUnregistered() - Device unregistered - regId = %s", registrationId);
        if (C2CallGCMRegistrar.isRegisteredOnServer(context)) {
            GCMServerUtilities.unregister(context, registrationId);
        } else {
            Ln.i("fc_gcm", "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, Intent message) {

        Ln.i("fc_gcm", "Received message - ----- Intent -----\n%s\n---------", IntentUtils.bundleToString(message.getExtras()));

        // The configured project id is compared with the message's from extra to tell SDK pushes
        // apart from pushes sent by other senders in the same app.
        String ourSenderId = context.getString(R.string.sc_google_api_project_id);

        // An empty project id means no message can match, so every message is dropped with a
        // warning.
        if(StringExtra2.isEmpty(ourSenderId)) {
            Ln.w("fc_gcm", "* * * Warning: GcmIntentService.onMessage() - No R.String.sc_google_api_project_id specified for project -> This message is not for us.");
        }
        else if(!ourSenderId.equals(message.getStringExtra("from"))) {
            Ln.w("fc_gcm", "* * * Warning: GcmIntentService.onMessage() - Sender ID mismatch (%s / %s) -> this message is not for us", message.getStringExtra("from"), ourSenderId);
            // The push handler is optional. When it is set, any exception it throws is caught so
            // it cannot abort this callback.
            if(C2CallSdk.instance().getPushHandler() != null)
                try {C2CallSdk.instance().getPushHandler().onForeignMessage(context, message);} catch (Exception e){ e.printStackTrace(); }
        }
        else {
            Ln.d("fc_gcm", "GcmIntentService.onMessage() - Matching Sender ID (%s / %s) -> this message is for us", message.getStringExtra("from"), ourSenderId);
            try {
                SCPushMessage msg = generateMessage(message);
                final Intent i = new Intent(context, PushMessageService.class);
                i.putExtra("FC_C2DM_MESSAGE", msg);

                Ln.d("GcmMessage", "Message Receiver calling its service...");
                context.startService(i);

                Ln.i("fc_gcm", "Message: " + message.getExtras().toString());
                Ln.i("fc_gcm", "GCM: " + msg.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Ln.i("fc_gcm", "Received deleted messages notification - %d", total);
    }

    @Override
    public void onError(Context context, String errorId) {
        Ln.i("fc_gcm", "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Ln.i("fc_gcm", "Received recoverable error: " + errorId);
        // The base class decides whether the error is retried; this override only adds logging.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Maps the compact extras msg, uid, mid, mt, pt, ac and org onto an SCPushMessage tagged with
     * the GCM source. The mt value stays a string here and is parsed later by PushMessageService.
     */
    private static SCPushMessage generateMessage(final Intent message) {
        String msg = message.getStringExtra("msg");
        String uid = message.getStringExtra("uid");
        String mid = message.getStringExtra("mid");
        String messageType = message.getStringExtra("mt");
        String sPushType = message.getStringExtra("pt");
        String sActionType = message.getStringExtra("ac");
        String org = message.getStringExtra("org");

        Ln.d("fc_gcm", "GcmIntentService.generateMessage()\n\tac:%s\n\tpt:%s\n\tmt:%s\n\tmid:%s\n\tuid:%s\n\tmsg:%s\n\torg:%s", sActionType, sPushType, messageType, mid, uid, msg, org);

        // pushType stays -1 when pt is absent or not a number. For example, pt 1 gives 1 and pt x
        // gives -1. Since -1 is neither alert nor system info, PushMessageService drops the
        // message.
        int pushType = -1;
        if (!StringExtra2.isEmpty(sPushType)) {
            try {
                pushType = Integer.parseInt(sPushType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Ln.d("fc_gcm", "USER_ID: %s", uid);

        SCPushMessage result = new SCPushMessage(SCEventSource.GCM);
        result.setMessage(msg);
        result.setUid(uid);
        result.SetMid(mid);
        result.setMessageType(messageType);
        result.setPushType(pushType);
        result.setActionType(SCMessageActionType.create(sActionType));
        result.setOrg(org);

        return result;
    }

    /**
     * Returns true without doing anything when the user is already online or a call is active,
     * since the network is then assumed to be up. Otherwise it needs Wi-Fi to connect and
     * auto-login to return 0. Any other outcome, or any exception, returns false.
     */
    private boolean startNetworkAndLogin() {
        boolean result = true;
        try {
            if (C2CallServiceMediator.getInstance().isOnline()) {
                Ln.d("fc_gcm", "GCM --startNetworkAndLogin - User is already online");
                // Do nothing (already online)
            } else if (ServiceAccessors.getIncomingCallData().isCallActive()) {
                Ln.d("fc_gcm",
                        "GCM -- startNetworkAndLogin() - another call is currently active -> assume online");
                // Assume Network is already connected
            } else {
                // A Wi-Fi lock and a 60000 ms (60 s) full wake lock keep the radio and the CPU up
                // while the connection and the login run.
                WakeLockManager.getInstance().acquireWifiLock();
                WakeLockManager.getInstance().acquireFullWakeLock(60000L);

                boolean bConnected = NetworkUtils.ensureWifiConnected(this);
                if (!bConnected)
                    result = false;
                else {

                    Ln.d("fc_gcm",
                            "GCM -- handleAlertIncomingCall() - starting FriendCaller Service");

                    // Start the C2Call network.
                    C2CallServiceManager.getInstance().start();

                    Ln.d("fc_gcm",
                            "GCM -- handleAlertIncomingCall() - auto login if possible...");
                    // try with auto-login
                    int reason = C2CallServiceManager.getInstance().autoLoginIfPossible(
                            this, true, true);
                    Ln.d("fc_gcm",
                            "GCM -- handleAlertIncomingCall() - auto login if possible... - done. (%d)",
                            reason);

                    // Reason 0 is treated as success. The full wake lock is then taken again for
                    // another 60 s, so the device stays awake while the login completes.
                    if (reason == 0) {
                        // Wait for login to finish.
                        WakeLockManager.getInstance().acquireFullWakeLock(
                                60000L);
                    }
                    else
                        result = false;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            WakeLockManager.getInstance().releasePartialWakeLock();
            result = false;
        }
        return result;
    }
}
