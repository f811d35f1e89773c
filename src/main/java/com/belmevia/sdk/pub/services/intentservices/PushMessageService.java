/*
 * Processes push messages from both push channels on an IntentService worker thread. Each intent
 * carries an SCPushMessage under FC_C2DM_MESSAGE, and only alert and system-info pushes are
 * accepted. Every accepted push is first dispatched as a PushEvent through the service mediator.
 * System info then goes to the push handler's onSystemMessage. Alerts are split by message type
 * into text, call-me and incoming-call callbacks, and for incoming calls SCOverlayService is
 * started before the handler is notified.
 */
package com.belmevia.sdk.pub.services.intentservices;

import android.app.IntentService;
import android.content.Intent;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.c2callclient.events.PushEvent;
import com.belmevia.sdk.pub.common.SCPushMessage;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.IPushHandler;
import com.belmevia.sdk.pub.services.common.SCOverlayService;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushMessageService extends IntentService {
    // ===========================================================
    // Constants
    // ===========================================================

    public static final int MESSAGE_TYPE_CHAT = 0;
    /**
     * These are the values of the parsed mt string. Chat (0) is also the fallback in
     * handleAlertPush when mt does not parse.
     */
    public static final int MESSAGE_TYPE_CALL_ME = 1;
    public static final int MESSAGE_TYPE_INCOMING_CALL = 2;

    /**
     * These are the values of the pt field. Only ALERT and SINFO pass isMessageValid, so BADGE
     * pushes are dropped.
     */
    public static final int PUSH_TYPE_ALERT = 0;
    public static final int PUSH_TYPE_SINFO = 1;
    public static final int PUSH_TYPE_BADGE = 2;

    public static final Pattern __creditPattern = Pattern.compile("FriendCaller Credit :\\s*(\\d+) Cent");
    /**
     * Skips two space-separated words and captures the rest minus its last three characters,
     * because each unescaped dot matches any character.
     */
    public static final Pattern __incomingCallPattern = Pattern.compile("[^ ]* [^ ]* (.*)...");

    // ===========================================================
    // Constructors
    // ===========================================================

    public PushMessageService() {
        super(PushMessageService.class.getName());
    }

    public PushMessageService(String name) {
        super(name);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    protected void onHandleIntent(Intent intent) {
        // Exceptions, including those thrown by the push handler, are caught and printed so the
        // worker keeps running.
        try {
            Ln.d("fc_gcm", "GCM -- onHandleIntent()");

            SCPushMessage push = intent.getParcelableExtra("FC_C2DM_MESSAGE");
            Ln.d("fc_gcm", "GCM -- %s", push.toString());
            if (!isMessageValid(push))
                Ln.e("fc_gcm", "GCM -- Message is not valid -> ignore!");
            else {
                // The PushEvent is dispatched for every valid push before the type-specific
                // handling. Failures in dispatch are caught, so the handling still proceeds.
                dispatchEvent(push);

                if(push.getPushType() == PUSH_TYPE_SINFO) {
                    IPushHandler pushHandler = C2CallSdk.instance().getPushHandler();
                    if(pushHandler != null)
                        pushHandler.onSystemMessage(this, push);
                }
                else if (push.getPushType() == PUSH_TYPE_ALERT)
                    handleAlertPush(push);
                else {
                    Ln.e("fc_gcm", "GCM -- Message is invalid (no credit and no alert) -> ignore!");
                }

                // The analytics event is counted for each valid push, even when no push handler is
                // set.
                Flurry.onEvent(FlurryEventType.PushReceived);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchEvent(SCPushMessage message) {
        try {
            C2CallServiceMediator.getInstance().dispatchEvent(new PushEvent(message, message.getSource()));
        }catch(Exception e) { e.printStackTrace();}
    }

    private void handleAlertPush(SCPushMessage push) {
        Ln.d("fc_gcm", "GCM -- handleAlertPush()");
        // An empty mt returns without any handling. A non-numeric mt such as abc is logged and
        // handled as chat (0). A number such as 5 reaches the default branch and is only logged.
        int mt = MESSAGE_TYPE_CHAT;
        try {
            if (StringExtra.isNullOrEmpty(push.getMessageType())) {
                Ln.e("fc_gcm", "GCM -- message type is null or empty: %s", push.getMessageType());
                return;
            }
            mt = Integer.parseInt(push.getMessageType());
        } catch (Exception e) {
            Ln.e("fc_gcm", "GCM -- malformed message type: %s", push.getMessageType());
        }

        // Without a registered push handler, alert pushes are only logged, and no overlay service
        // is started either.
        IPushHandler pushHandler = C2CallSdk.instance().getPushHandler();
        if(pushHandler == null) {
            Ln.w("fc_gcm", "* * * Warning: GCM -- no PushHandler set in C2CallSDK");
        }
        else {
            switch (mt) {
                case MESSAGE_TYPE_CHAT:
                    pushHandler.onTextMessage(this, push);
                    break;
                case MESSAGE_TYPE_CALL_ME:
                    pushHandler.onCallmeMessage(this, push);
                    break;
                case MESSAGE_TYPE_INCOMING_CALL:
                    String name = parseNameFromIncomingCallMessage(push);
                    Ln.d("fc_gcm", "PushMessageService.handleAlertPush() - starting lock-overlay service...");
                    final Intent intent = new Intent(C2CallSdk.context(), SCOverlayService.class);
                    C2CallSdk.context().startService(intent);
                    Ln.d("fc_gcm", "PushMessageService.handleAlertPush() - starting lock-overlay service... - done");

                    pushHandler.onIncomingCall(this, push, name);
                    break;
                default:
                    Ln.e("fc_gcm", "GCM -- Unknown message type: %s", push.getMessageType());
            }
        }
    }

    /**
     * For example, the message Incoming call from Alice... yields from Alice, and Incoming call
     * Alice... yields Alice. A message without two spaces, such as Hello, does not match and is
     * returned whole.
     */
    private String parseNameFromIncomingCallMessage(SCPushMessage push) {
        String name = null;
        Matcher matcher = __incomingCallPattern.matcher(push.getMessage());
        if (!matcher.find()) {
            Ln.e("fc_gcm", "GCM -- IncomingCall message is malformed -> ignore! %d", matcher.groupCount());
            name = push.getMessage();
        } else
            name = matcher.group(1);
        return name;
    }

    private boolean isMessageValid(SCPushMessage push) {
        // if the message is missing, ignore this
        if (push == null)
            return false;

        // if the pushType is neither alert nor system info, ignore this
        if (push.getPushType() == PUSH_TYPE_ALERT
                || push.getPushType() == PUSH_TYPE_SINFO)
            return true;

        return false;
    }

}
