/*
 * Runs a started service that listens for a package-scoped broadcast and, on receipt, opens the
 * activity named in it. The receiver is registered in onStartCommand and removed in onDestroy, so
 * broadcasts are handled only while the service runs. showOverlayActivity resolves the class name
 * extra, launches that class in a new task and copies over the optional data bundle.
 */
package com.belmevia.sdk.pub.services.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCIncomingCallData;

public class SCOverlayService extends Service {

    // ===========================================================
    // Events
    // ===========================================================

    private BroadcastReceiver overlayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Ln.d("fc_tmp", "SCOverlayService.onReceive()");

            // Extras are unparcelled lazily, so the class loader that knows the SDK classes is set
            // first; this lets parcelables such as SCIncomingCallData be read from them.
            if (intent.getExtras() != null) {
                Ln.d("fc_tmp", "SCOverlayService.onReceive() - fix ClassLoader");
                intent.setExtrasClassLoader(SCIncomingCallData.class.getClassLoader());
            }

            String action = intent.getAction();
            Ln.d("fc_tmp", "SCOverlayService.onReceive() - action: %s", action);

            if(SCOverlayService.this.getActionName().equals(action)) {
                showOverlayActivity(context, intent);
            }
        }
    };

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public void onCreate() {
        super.onCreate();
        Ln.d("fc_tmp", "SCOverlayService.onCreate()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start command registers the receiver. With START_NOT_STICKY a killed process does not
     * bring the service back, so no receiver exists until the next start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Ln.d("fc_tmp", "SCOverlayService.onStartCommand()");
        registerOverlayReceiver();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Ln.d("fc_tmp", "SCOverlayService.onDestroy()");
        unregisterOverlayReceiver();
        super.onDestroy();
    }

    private void registerOverlayReceiver() {
        Ln.d("fc_tmp", "SCOverlayService.registerOverlayReceiver()");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getActionName());
        // On Android 13 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.overlayReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 a dynamic receiver is exported: only senders holding the app's own
            // signature permission may deliver to it.
            this.registerReceiver(this.overlayReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
        }
    }

    /**
     * Prefixes the package name so each embedding app gets its own action; for com.example.app the
     * action is com.example.app_com.belmevia.sdk.action.SHOW_LOCK_OVERLAY.
     */
    public static String getActionName(Context context) {
        return context.getPackageName() + "_com.belmevia.sdk.action.SHOW_LOCK_OVERLAY";
    }

    public String getActionName() {
        return getActionName(this);
    }

    private void unregisterOverlayReceiver() {
        this.unregisterReceiver(this.overlayReceiver);
    }

    private void showOverlayActivity(Context context, Intent originalIntent) {
        String clsName = originalIntent.getStringExtra("com.belmevia.sdk.data_lockoverlay_activity");

        Ln.d("fc_tmp", "SCOverlayService.showOverlayActivity() - class: %s", clsName);

        // A missing or empty class name, or one that Class.forName cannot resolve, is logged and
        // nothing is launched.
        if(clsName == null || clsName.isEmpty()) {
            Ln.d("fc_tmp", "SCOverlayService.showOverlayActivity() - Extra data 'sc_extra_data_lockoverlay_activity' must not be null");
            return;
        }

        Class<?> cls = null;
        try {
            cls = Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Ln.d("fc_tmp", "SCOverlayService.showOverlayActivity() - Class not found: %s", clsName);
            return;
        }
        Intent intent = new Intent(context, cls);
        // NEW_TASK is required when an activity is started from a non-activity context such as
        // this service. CLEAR_TOP removes any activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle extras = originalIntent.getBundleExtra("com.belmevia.sdk.data_lockoverlay_data");
        if(extras != null) {
            // The copied bundle gets the same class loader so its parcelables can be unpacked.
            extras.setClassLoader(SCIncomingCallData.class.getClassLoader());
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

}
