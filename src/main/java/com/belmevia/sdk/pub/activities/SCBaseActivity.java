/*
 * Base activity that forwards each lifecycle callback to the optional activity state observer,
 * runs an analytics session from onStart to onStop, and records the latest resumed instance in a
 * static weak reference. From onCreate to onDestroy each instance listens for a finish-all
 * broadcast, so closeAllActivities closes every live one. An object can be handed over through the
 * intent as a UUID, split into two longs, that keys a soft-reference registry. Back and search key
 * handling stays off until a subclass overrides the ignore hooks.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.cache.SoftReferenceRegistry;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.util.ViewServer;
import com.belmevia.sdk.thirdparty.flurry.Flurry;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.UUID;

public abstract class SCBaseActivity extends Activity {

    /**
     * Action sent by closeAllActivities; each instance finishes when its receiver sees it.
     */
    public static final String FINISH_ALL_ACTIVITIES_ACTION =
        "com.belmevia.app.android.friendcaller.FINISH_ALL_ACTIVITIES_ACTION";


    public static final IntentFilter INTENT_FILTER = createIntentFilter();
    /**
     * Weak so a finished activity can still be collected; it is set in onResume and can point at
     * an activity that has since paused.
     */
    private static WeakReference<SCBaseActivity> __topActivity = null;
    private static boolean _test = false;
    private boolean _enableViewServer;
    private UUID _extraDataKey;

    private Object _extraData;

    //---------------------------------------------------------
    //	BroadcastReceiver
    //---------------------------------------------------------
    public class BaseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Ln.d("fc_wifi", "BaseActivityReceiver: %s", intent.getAction());
                final String action = intent.getAction();
                // A null action throws here and is only printed by the catch below.
                if (action.equals(FINISH_ALL_ACTIVITIES_ACTION)) {
                    // Holds a partial wake lock only around the finish call and releases it right
                    // after.
                    WakeLockManager.getInstance().acquirePartialWakeLock(30000L);
                    SCBaseActivity.this.finish();
                    WakeLockManager.getInstance().releasePartialWakeLock();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final BaseActivityReceiver _baseActivityReceiver = new BaseActivityReceiver();

    private final IDataChangedListener<Boolean> _exitListener = new IDataChangedListener<Boolean>() {
        @Override
        public void onDataChanged(Boolean exit) {
            // Only a non-null true finishes the activity; null or false is ignored.
            if (exit != null && exit) {
                try {
                    Ln.d("fc_tmp", "onExit(): %s" + SCBaseActivity.this);
                    SCBaseActivity.this.finish();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FINISH_ALL_ACTIVITIES_ACTION);
        return intentFilter;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; unregistering a receiver that is not
     * registered throws IllegalArgumentException, which onDestroy catches.
     */
    protected void registerBaseActivityReceiver() {
        registerReceiver(_baseActivityReceiver, INTENT_FILTER);
    }

    protected void unRegisterBaseActivityReceiver() {
        unregisterReceiver(_baseActivityReceiver);
    }

    public static void closeAllActivities(Context ctx) {
        Intent intent = new Intent(FINISH_ALL_ACTIVITIES_ACTION);
        ctx.sendBroadcast(intent);
    }

    /**
     * Null before any resume or once the referenced activity has been collected.
     */
    public static SCBaseActivity getTopActivity() {
        return __topActivity == null ? null : __topActivity.get();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (C2CallSdk.activityStateObserver() != null) {
            C2CallSdk.activityStateObserver().onCreate(this, savedInstanceState);
        }
        // Any value other than true, in any letter case, leaves the view server off for the life
        // of the activity.
        _enableViewServer = getString(R.string.sc_enable_viewserver).equalsIgnoreCase("true");

        if (_enableViewServer) {
            ViewServer.get(this).addWindow(this);
        }

        // Runs before the receiver is registered and reads the intent the activity was started
        // with.
        initExtraData();

        registerBaseActivityReceiver();
    }

    @Override
    protected void onResume() {
        Ln.d("fc_tmp", "BaseActivity.onResume() - Service available: %b / %s", C2CallServiceMediator.getInstance().isConnected(), C2CallServiceMediator.getInstance().isServiceRunning(this));
        // Set before super.onResume and before the observer is told.
        __topActivity = new WeakReference<SCBaseActivity>(this);

        super.onResume();

        if (C2CallSdk.activityStateObserver() != null) {
            C2CallSdk.activityStateObserver().onResume(this);
        }
        if (_enableViewServer) {
            ViewServer.get(this).addWindow(this);
        }
    }


    @Override
    protected void onPause() {
        // The base showFilterBox does nothing; subclasses that show a filter box get it hidden
        // before pausing.
        showFilterBox(false);
        if (C2CallSdk.activityStateObserver() != null) {
            C2CallSdk.activityStateObserver().onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (C2CallSdk.activityStateObserver() != null) {
            C2CallSdk.activityStateObserver().onStart(this);
        }
        Flurry.onStartSession(this);
    }

    @Override
    protected void onStop() {

        if (C2CallSdk.activityStateObserver() != null) {
            C2CallSdk.activityStateObserver().onStop(this);
        }
        Flurry.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (_enableViewServer) {
            ViewServer.get(this).removeWindow(this);
        }
        if (C2CallSdk.activityStateObserver() != null) {
            C2CallSdk.activityStateObserver().onDestroy(this);
        }

        // The receiver is unregistered after super.onDestroy; the try keeps a failed unregister
        // from propagating.
        super.onDestroy();


        try {
            unRegisterBaseActivityReceiver();

            System.gc();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Walks the view tree depth first, detaching each background drawable's callback and then
     * emptying each group; removeAllViews throws for some groups such as AdapterView, and that is
     * swallowed so the walk goes on.
     */
    private void unbindDrawables(View view) {
        if (view == null)
            return;

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            }
            catch (Throwable t) {

            }
        }
    }

    private void initExtraData() {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // getLong returns 0 for a missing key, so both halves must be present and non-zero; a
            // UUID with either half zero counts as no extra data. Example: msb 5 and lsb 0 leaves
            // both fields null.
            long msb = extra.getLong("com.belmevia.app.android.friendcaller.dataMostSigBits");
            long lsb = extra.getLong("com.belmevia.app.android.friendcaller.dataLeastSigBits");
            if (msb != 0 && lsb != 0) {
                _extraDataKey = new UUID(msb, lsb);
                // The key is kept even when the registry has no entry or the object was reclaimed;
                // then _extraData stays null.
                SoftReference<Object> ref = SoftReferenceRegistry.get(_extraDataKey);

                _extraData = ref == null ? null : ref.get();
            }

        }
    }

    public Object getExtraData() {
        return _extraData == null
            ? null
            : _extraData;
    }

    public UUID getExtraDataKey() {
        return _extraDataKey;
    }

    /**
     * Returns true, so the base ignores the back key; a subclass returns false to get back
     * tracking and onBackButtonPressed.
     */
    protected boolean ignoreBackPressedHandling() {
        return true;
    }

    /**
     * Likewise true disables the search key; returning false makes onKeyDown call onSearchPressed.
     */
    protected boolean ignoreSearchPressedHandling() {
        return true;
    }

    //---------------------------------------------
    //	Back pressed handling
    //---------------------------------------------

    private boolean _isTrackingBackButton = false;

    /**
     * Called for any key other than a first BACK press, so a BACK release after another key does
     * not fire onBackButtonPressed.
     */
    protected void resetBackPressedTrack() {
        _isTrackingBackButton = false;
    }

    private void handleBackPressed() {
        onBackButtonPressed();
    }

    /**
     * Hook called once per completed BACK press when back handling is enabled; empty by default.
     */
    protected void onBackButtonPressed() {
    }

    //---------------------------------------------
    //	Search pressed handling
    //---------------------------------------------

    protected void onSearchPressed() {
        showFilterBox(true);
    }

    //---------------------------------------------
    //	Filter
    //---------------------------------------------
    public void showFilterBox(boolean show) {
        // do nothing
    }

    public void hideFilterKeyboard() {
        // do nothing
    }

    private boolean isFilterBoxVisible() {
        return false;
    }

    protected boolean getHideFilterOnBackPressed() {
        return true;
    }

    //---------------------------------------------
    //	Key event handling
    //---------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first BACK press with handling enabled is consumed here, returning true without
        // calling super; the release in onKeyUp completes it.
        boolean result = true;

        // Repeat count 0 keeps a held key from arming the tracking again.
        if (!ignoreBackPressedHandling() && keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
            if (isFilterBoxVisible() && getHideFilterOnBackPressed()) {
                showFilterBox(false);
            }
            else {
                _isTrackingBackButton = true;
            }
        }
        else {
            resetBackPressedTrack();

            if (!ignoreSearchPressedHandling() && keyCode == KeyEvent.KEYCODE_SEARCH) {
                onSearchPressed();
            }
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;

        // Needs the matching press from onKeyDown; a BACK release without one goes to super. The
        // flag is cleared before the hook runs, and this branch returns false.
        if (!ignoreBackPressedHandling() && keyCode == KeyEvent.KEYCODE_BACK
            && _isTrackingBackButton) {
            _isTrackingBackButton = false;
            handleBackPressed();
        }
        else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    public View getView() {
        return null;
    }

}
