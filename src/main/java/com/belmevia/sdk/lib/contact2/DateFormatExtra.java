/*
 * Builds a SimpleDateFormat from a string resource, and falls back to the default-pattern
 * constructor when the resource text is empty.
 */
package com.belmevia.sdk.lib.contact2;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class DateFormatExtra {
    public static SimpleDateFormat createDateFormat(Context context, int resId){
        final String format = context.getString(resId);
        return StringExtra2.isEmpty(format) ? new SimpleDateFormat() : new SimpleDateFormat(format);
    }
}
