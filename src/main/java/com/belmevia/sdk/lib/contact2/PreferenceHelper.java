/*
 * Chooses audio codec lists from configuration and CPU features, and reads and writes settings in
 * a per-account SharedPreferences file. The codec arrays are filled once, in the static
 * initializer when the class loads, which needs C2CallSdk.context() to be ready by then.
 * getCodecs, by contrast, re-checks Opus support on every call. Every preference getter and setter
 * goes through getPreferences(context) with no fallback. They therefore act on the file named
 * after whatever e-mail C2CallServiceMediator returns at the time of the call.
 */
package com.belmevia.sdk.lib.contact2;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.codec.CodecType;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.C2callConfig;

public class PreferenceHelper {

	/**
	 * All three conditions must hold: the config flag, an ARMv7 CPU and more than one core. For
	 * example, a single-core ARMv7 device gets false.
	 */
	public static boolean isOpusSupported() {
	    return (C2callConfig.getBool(R.string.sc_opus_support) &&
	            NativeCpuFeatures.instance().safeIsARMv7() &&
	            NativeCpuFeatures.instance().safeGetCpuCount() > 1);
	}

    private static CodecType[] speexCodecs;
	private static CodecType[] defaultCodecs;
	private static CodecType[] fullCodecs;
    private static CodecType[] reducedCodecs;
	static {
        boolean g729Enabled = false;
        try  {
            // Only the exact resource text "true" enables G729b; any other text, or a failed
            // lookup, leaves it disabled.
            g729Enabled = "true".equals(C2CallSdk.context().getString(R.string.sc_g729_support));
        }
        catch(Exception e) {
            e.printStackTrace();
            g729Enabled = false;
        }


        // Fixed at class load: Opus plus TelephoneEvent when Opus is supported, otherwise GSM610
        // plus TelephoneEvent.
        defaultCodecs = isOpusSupported() ? new CodecType[]{CodecType.Opus, CodecType.TelephoneEvent} : new CodecType[]{CodecType.GSM610, CodecType.TelephoneEvent};
        // The two branches differ only by G729b in the full and reduced lists; the Speex list is
        // the same either way.
        if(g729Enabled) {
            speexCodecs = new CodecType[] {CodecType.Speex};
            fullCodecs = new CodecType[] {CodecType.Opus, CodecType.GSM610, CodecType.G729b, CodecType.ULaw, CodecType.ALaw, CodecType.TelephoneEvent};
            reducedCodecs = new CodecType[] {CodecType.GSM610, CodecType.G729b, CodecType.ULaw, CodecType.ALaw, CodecType.TelephoneEvent};
        }
        else {
            speexCodecs = new CodecType[] {CodecType.Speex};
            fullCodecs = new CodecType[] {CodecType.Opus, CodecType.GSM610, CodecType.ULaw, CodecType.ALaw, CodecType.TelephoneEvent};
            reducedCodecs = new CodecType[] {CodecType.GSM610, CodecType.ULaw, CodecType.ALaw, CodecType.TelephoneEvent};
        }
    }

    public static CodecType[] getSpeexCodecs() {
        return speexCodecs;
    }
    public static CodecType[] getDefaultCodecs() {
        return defaultCodecs;
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes the list for
     * every later caller. The full list begins with Opus, and the reduced list leaves Opus out.
     */
    public static CodecType[] getCodecs() {
        return isOpusSupported() ? fullCodecs : reducedCodecs;
    }

	public static SharedPreferences getPreferences(Context context) {
        return getPreferences(context, null);
    }

    public static SharedPreferences getPreferences(Context context, String fallbackEmail) {
        final String fileName = getPreferencesName(fallbackEmail);
        Ln.d("fc_tmp", "PreferenceExtra.getSharedPreferences() - name: %s", fileName);
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * The name is the prefix followed by the e-mail, so getPreferencesName("x") gives
     * "friendcaller_settings_x". With no fallback and a null mediator e-mail, the concatenation
     * yields a name ending in "null".
     */
    public static String getPreferencesName(String fallback) {
        final String email = fallback == null ?
                C2CallServiceMediator.getInstance().getEmail() : fallback;
        return "friendcaller_settings_" + email;
    }

	
	public static String getStringPref(Context context, int resId, String defValue) {        
        SharedPreferences settings = getPreferences(context);
        final String key = context.getString(resId);
        return settings.getString(key, defValue);
	}

	public static String getStringPref(Context context, String key, String defValue) {        
        SharedPreferences settings = getPreferences(context);
        return settings.getString(key, defValue);
	}

	public static boolean setStringPref(Context context, int resId, String value){
        final String key = context.getString(resId);
        return setStringPref(context, key, value);        	
	}

	/**
	 * A null key returns false without touching the file; commit writes synchronously and returns
	 * whether the write succeeded.
	 */
	public static boolean setStringPref(Context context, String key, String value){
        if(key == null)
            return false;

        SharedPreferences settings = getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
                	        
        return editor.commit();
	}

	public static boolean setIntPref(Context context, String key, int value){
        if(key == null)
            return false;

        SharedPreferences settings = getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
                	        
        return editor.commit();
	}
	
	public static boolean getBoolPref(Context context, String key, boolean defValue){
        SharedPreferences settings = getPreferences(context);
        return settings.getBoolean(key, defValue);
	}

	public static int getIntPref(Context context, String key, int defValue){
        SharedPreferences settings = getPreferences(context);
        return settings.getInt(key, defValue);
	}

    public static boolean resetPref(Context context, String key) {
        return removePref(context, key, true);
    }

    /**
     * With commit set to false, apply queues the removal and true is returned at once, whatever
     * the eventual outcome. With commit set to true, the result of the synchronous commit is
     * returned.
     */
    public static boolean removePref(Context context, String key, boolean commit) {
        SharedPreferences settings = getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        if (!commit) {
            editor.apply();
            return true;
        }
        return editor.commit();
	}
 
}
