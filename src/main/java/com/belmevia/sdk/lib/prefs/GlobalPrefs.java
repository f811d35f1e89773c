/*
 * Wraps one private preferences file as a singleton that getInstance returns only after init has
 * run. Reads go straight to the file; each put or remove goes into one shared editor and is
 * committed at once unless batch mode is on, when changes wait for an explicit commit. Static
 * helpers store and read registration credentials in a separate file per number.
 */
package com.belmevia.sdk.lib.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberConverter;
import com.belmevia.sdk.pub.common.SCCredentials;

public class GlobalPrefs {
	private static GlobalPrefs instance = null;

	private SharedPreferences prefs = null;
	
	/**
	 * One editor is shared by all put calls, so pending changes accumulate in it until commit
	 * runs.
	 */
	private Editor editor = null;

	/**
	 * While true, put and remove calls only stage changes.
	 */
	private boolean batchMode = false;

	private GlobalPrefs(SharedPreferences prefs){
		if(prefs == null)
			throw new IllegalArgumentException();
		this.prefs = prefs;
		this.editor = this.prefs.edit();
	}
	
	public static void init(Context ctx){
		// Later calls keep the first instance and ignore their context.
		if(instance == null){
			final SharedPreferences prefs = ctx.getSharedPreferences("C2Call", Context.MODE_PRIVATE);
			instance = new GlobalPrefs(prefs);
		}
	}
	
	public static GlobalPrefs getInstance() {
		return instance;
	}
	
	/**
	 * Returns null unless the formatted number starts with "+", which is dropped: "+4930123" maps
	 * to file "sc_number_reg_4930123".
	 */
	private static String getNumberRegPrefsName(String number) {
		String prefsName = null;
		String phoneNumber = PhoneNumberConverter.getDefaultInstance().formatNumber(number);
		if (!StringExtra.isNullOrEmpty(phoneNumber) && phoneNumber.startsWith("+")) {
			prefsName = "sc_number_reg_" + phoneNumber.substring(1);
		}
		return prefsName;
	}

	/**
	 * Writes nothing and returns false when no file name can be derived; otherwise commits
	 * synchronously and returns true whatever the commit result.
	 */
	public static boolean setNumberRegCredentials(Context ctx, String number, String username, String password) {
		boolean rc = false;
		Ln.d("fc_tmp", "GlobalPrefs.setNumberRegCredentials() - number: %s, email: %s", number, username);
		String prefsName = getNumberRegPrefsName(number);
		if (prefsName != null) {
			SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putString("sc_email_of_number_reg", username);
			editor.putString("sc_password_of_number_reg", password);
			editor.commit();
			rc = true;
		}
		return rc;
	}
	
	public static SCCredentials getNumberRegCredentials(Context ctx, String number) {
		// Never null; an unusable number returns the object as constructed, and absent entries
		// read as null.
		SCCredentials credentials = new SCCredentials();
		String prefsName = getNumberRegPrefsName(number);
		if (prefsName != null) {
			SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			credentials.username = prefs.getString("sc_email_of_number_reg", null);
			credentials.password = prefs.getString("sc_password_of_number_reg", null);
		}
		return credentials;
	}
	
	public boolean isBatchMode() {
		return batchMode;
	}
	
	public boolean getBoolean(String key, boolean defValue){
		return prefs.getBoolean(key, defValue);
	}
	
	public int getInt(String key, int defValue){
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue){
		return prefs.getLong(key, defValue);
	}
	
	public String getString(String key, String defValue){
		return prefs.getString(key, defValue);
	}
	
	public Editor putBoolean(String key, boolean value){
		// The returned editor is the shared one, so writes made through it are saved only by a
		// later commit.
		Editor res = editor.putBoolean(key, value);
		commitIfNotBatch();
		return res;
	}
	
	public Editor putFloat(String key, float value){
		Editor res = editor.putFloat(key, value);
		commitIfNotBatch();
		return res;
	}

	public Editor putInt(String key, int value){
		Editor res = editor.putInt(key, value);
		commitIfNotBatch();
		return res;
	}
	
	public Editor putLong(String key, long value){
		Editor res = editor.putLong(key, value);
		commitIfNotBatch();
		return res;
	}
	
	public Editor putString(String key, String value){
		Editor res = editor.putString(key, value);
		commitIfNotBatch();
		return res;
	}

	public Editor remove(String key){
		Editor res = editor.remove(key);
		commitIfNotBatch();		
		return res;
	}
	
	/**
	 * Saves everything staged by any put or remove since the last commit.
	 */
	public boolean commit() {
		return editor.commit();
	}
	
	/**
	 * In batch mode returns false without touching the editor.
	 */
	private boolean commitIfNotBatch() {
		boolean res = false;
		if(!isBatchMode())
			res = commit();
		return res;
	}
}
