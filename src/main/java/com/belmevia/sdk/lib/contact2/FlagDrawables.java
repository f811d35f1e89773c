package com.belmevia.sdk.lib.contact2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.util.SCCountry;

import java.lang.reflect.Field;

public class FlagDrawables {

    /**
     * Keeps the aspect ratio at the given height. A 30×20 intrinsic size scaled to height 40 gives
     * width 60.
     */
    public static void scaleBounds(Drawable drawable, int height) {
        if (drawable != null) {
            int w = Math.round(( (float)height / (float)drawable.getIntrinsicHeight() ) * drawable.getIntrinsicWidth());
            drawable.setBounds(0, 0, w, height);
        }
    }

    /**
     * Get the drawable resource ID of the country flag, or 0 if not found or country is null.
     * @param country	The SCCountry object of the flag.
     * @return	The drawable resource ID or 0 if not found.
     */
    public static int getFlagResourceId(SCCountry country) {
        // Resolves the "sc_flag"+code field of R.drawable by reflection. A missing field leaves 0.
        int flagId = 0;

        if (country != null) {
            String drawableName = "sc_flag" + country.getCode();

            try {
                Class  cl = R.drawable.class;
                Field field = cl.getField(drawableName);
                flagId = field.getInt(null);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return flagId;
    }


    /**
     * Set the country flag drawable on a TextView.
     * @param context	The caller's context.
     * @param tv		The TextView where the flag should be set at.
     * @param country	The country the flag is set from, or null, if flagFallbackId should be used.
     * @param flagFallbackId	The drawable resource ID of the fallback flag to be used.
     * @return	true if a flag has been set.
     */
    public static boolean setFlagOnTextView(Context context, TextView tv, SCCountry country, int flagFallbackId) {
        if (tv == null) {
            return false;
        }
        boolean res = false;
        Drawable flag = getFlagDrawable(context, country, flagFallbackId);

        // No flag clears every compound drawable on the view.
        if (flag == null) {
            tv.setCompoundDrawables(null, null, null, null);
        }
        else {
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first. Here
            // they match the intrinsic size.
            scaleBounds(flag, flag.getIntrinsicHeight());
            tv.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.std_inner_padding_small));
            tv.setCompoundDrawables(flag, null, null, null);
            res = true;
            tv.setGravity(Gravity.CENTER_VERTICAL);
        }

        return res;
    }

    /**
     * Sets the country flag, scaled to the given height, left of the view's text. Returns false
     * when no flag is found.
     */
    public static boolean addFlagLeftOfView(Context context, TextView tv, SCCountry country, int flagSizePx) {
        Drawable flag = getFlagDrawable(context, country, 0);
        if (flag == null) {
            return false;
        }
        scaleBounds(flag, flagSizePx);
        tv.setCompoundDrawables(flag, null, null, null);
        return true;
    }

    /**
     * Get a flag drawable from the country or the fallback flag ID.
     * @param context	The caller's context.
     * @param country	The country of the flag or or null if flag fallback Id should be used.
     * @param flagFallbackId	The drawable resource ID of the fallback flag to be returned, if coutry is null.
     * @return	The drawable object representing the flag or null, if no flag resource is found.
     */
    public static Drawable getFlagDrawable(Context context, SCCountry country, int flagFallbackId) {
        Ln.d("sc_tmp", "DrawableExtra.getFlagDrawable() - conutry: %s", country);
        int flagId = flagFallbackId;
        // A non-null country always wins. Its unknown flag gives null, not the fallback.
        if (country != null){
            flagId = getFlagResourceId(country);
        }
        return (flagId == 0) ? null : context.getResources().getDrawable(flagId);
    }


}
