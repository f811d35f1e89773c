/*
 * Builds Intents and starts activities from a Context. The overloads all narrow down to
 * startActivityWithFlags for explicit class targets. openUrl builds an implicit view Intent from a
 * URL string.
 */
package com.belmevia.sdk.lib.contact2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class ActivityLauncher {

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    public static void startActivity(Context context, Class<?> cls, Object criteria) {
        startActivityWithFlags(context, cls, false, criteria);
    }

    /**
     * setFlags runs before the varargs loop, so with newTask set the caller's extra flags are
     * OR-ed on top of FLAG_ACTIVITY_NEW_TASK instead of being replaced by it.
     */
    public static void startActivityWithFlags(Context context, Class<?> cls, boolean newTask, Object criteria, int... flags) {
        Intent intent = new Intent(context, cls);
        if (newTask) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (criteria != null)
            IntentUtils.putUuidExtras(intent, criteria);

        for (int flag : flags)
            intent.addFlags(flag);

        context.startActivity(intent);
    }

    public static void openUrl(Context context, URL url) {
        openUrl(context, url.toString());
    }

    public static void openUrl(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is needed here because the Context may be an application or
        // service context rather than an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

}
