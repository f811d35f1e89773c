/*
 * Receives Amazon Device Messaging callbacks. Registration changes are passed to the C2Call
 * service mediator. Each incoming message is converted to an SCPushMessage tagged with the ADM
 * source and handed to PushMessageService for processing.
 */
package com.belmevia.sdk.pub.services.intentservices;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.contact2.IntentUtils;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCPushMessage;

public class AdmService extends ADMMessageHandlerBase {
    public AdmService() {
        super(AdmService.class.getName());
    }

    @Override
    protected void onRegistered(final String newRegistrationId) {
        Ln.d("fc_tmp", "AdmService.onRegistered() - new regid: %s", newRegistrationId);
        // Reports the new id through the mediator. Registration errors are only logged in
        // onRegistrationError, and nothing here retries them.
        C2CallServiceMediator.getInstance().registerAps(1, 0, newRegistrationId);
    }

    @Override
    protected void onUnregistered(final String oldRegistrationId) {
        Ln.d("fc_tmp", "AdmService.onUnregistered() - regid: %s", oldRegistrationId);
        C2CallServiceMediator.getInstance().unregisterAps(oldRegistrationId);
    }

    @Override
    protected void onRegistrationError(String s) {
        Ln.d("fc_tmp", "AdmService.onRegistrationError() - error: %s", s);
    }

    @Override
    protected void onMessage(Intent intent) {
        Ln.d("fc_tmp", "AdmService.onMessage() - Message: %s\n------- END OF MESSAGE -----\n", IntentUtils.bundleToString(intent.getExtras()));

        // The message travels under the FC_C2DM_MESSAGE key, the same key GcmIntentService uses
        // and PushMessageService reads, so both push channels share one handling path.
        SCPushMessage msg = SCPushMessage.createMessage(intent, SCEventSource.ADM);
        final Intent i = new Intent(this, PushMessageService.class);
        i.putExtra("FC_C2DM_MESSAGE", msg);

        Ln.d("fc_tmp", "Message Receiver calling its service...");
        this.startService(i);

       Ln.i("fc_tmp", "Message: " + intent.getExtras().toString());
       Ln.i("fc_tmp", "ADM: " + msg.toString());
    }
}
