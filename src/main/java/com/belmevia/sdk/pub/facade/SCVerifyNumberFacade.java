/*
 * Verifies a phone number: a random numeric code is sent by message to the number, and afterwards
 * a code the user enters is checked against it. saveVerificationData stores the number, the MD5
 * hex of the code, the code length and a wrong-attempt counter in preferences, and also caches
 * them in _data. validateCode hashes the entered code and compares it with the saved hash. A match
 * clears all saved state and can mark the number as verified in the profile; a mismatch increments
 * the counter. The synchronized methods serialize access to the cache and to the shared digest,
 * and a code must be saved, usually through sendVerificationCode, before validateCode can succeed.
 */
package com.belmevia.sdk.pub.facade;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.Md5Utils;
import com.belmevia.sdk.pub.common.SCProfile;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;

public class SCVerifyNumberFacade {
	
	private static SCVerifyNumberFacade __instance = new SCVerifyNumberFacade();
	private static DecimalFormat __codeFormat = new DecimalFormat("00000");
	/**
	 * The codes from generateCode come from a cryptographic random source.
	 */
	private static final SecureRandom __random = new SecureRandom();
	
	public static SCVerifyNumberFacade instance() {
		return __instance;
	}
	
	/**
	 * Cache of the saved data, filled by saveVerificationData or lazily by getVerificationData,
	 * and reset to null by clearSavedData.
	 */
	private VerificationData _data = null;
	/**
	 * A single digest instance shared by calls; it is reset before each use inside the
	 * synchronized saveVerificationData.
	 */
	private MessageDigest _md5;
	
	protected SCVerifyNumberFacade() {
		try {
			_md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Both preferences must be non-null; unlike getVerificationData, empty strings count here as
	 * available.
	 */
	public boolean isVerificationDataAvailable(Context context) {
		final String number = PreferenceHelper.getStringPref(context, R.string.key_verifynumber_saved_number, null);
		final String code = PreferenceHelper.getStringPref(context, R.string.key_verifynumber_saved_code, null);
		
		if(number != null && code != null)
			return true;
		return false;
	}
	
	/**
	 * max is 10^len, the code is drawn from [0, max) and left-padded with zeros: for len=4,
	 * nextInt(10000) giving 42 becomes "0042". For len of 10 or more the int cast caps max at
	 * Integer.MAX_VALUE.
	 */
	public String generateCode(int len) {
		
		final int max = (int)Math.pow(10, len);
		final int code = __random.nextInt(max);
		String result = String.valueOf(code);
		while (result.length() < len)
			result = "0" + result;
		return result;
		
		
	}
	
	public int getWrongCodeCount(Context context) {
		return PreferenceHelper.getIntPref(context, context.getString(R.string.key_verifynumber_wrong_code_count), 0);
	}
	
	/**
	 * Returns 0 when no code has been saved.
	 */
	public int getCodeLength(Context context) {
		return PreferenceHelper.getIntPref(context, context.getString(R.string.key_verifynumber_saved_code_length), 0);
	}
	
	/**
	 * Returns the new count after storing it.
	 */
	public int incWrongCodeCount(Context context) {
		final int count = getWrongCodeCount(context) + 1;
		setWrongCodeCount(context, count);
		return count;
	}
	
	public void setWrongCodeCount(Context context, int value) {
		PreferenceHelper.setIntPref(context, context.getString(R.string.key_verifynumber_wrong_code_count), value);
	}

	public void resetWrongCodeCount(Context context) {
		setWrongCodeCount(context, 0);
	}
	
	/**
	 * Resets all four preferences and drops the cache, so getVerificationData returns null until
	 * data is saved again.
	 */
	public synchronized void clearSavedData(Context context) {
		PreferenceHelper.resetPref(context, context.getString(R.string.key_verifynumber_saved_number));
		PreferenceHelper.resetPref(context, context.getString(R.string.key_verifynumber_saved_code));
		PreferenceHelper.resetPref(context, context.getString(R.string.key_verifynumber_saved_code_length));
		PreferenceHelper.resetPref(context, context.getString(R.string.key_verifynumber_wrong_code_count));
		_data = null;
	}
	
	/**
	 * An empty number or code returns null and stores nothing. Only the MD5 hex of the code is
	 * kept, and saving resets the wrong-attempt count; the hash is returned.
	 */
	public synchronized String saveVerificationData(final Context context, final String number, final String code) {
		Ln.d("fc_tmp", "SCVerifyNumberFacade.saveVerificationData() - number: %s", number);

		
		if(StringExtra2.isEmpty(number) || StringExtra2.isEmpty(code))
			return null;
		_md5.reset();
		_md5.update(code.getBytes());
		final String md5Code = StringExtra2.bytesToHex(_md5.digest());
		
		resetWrongCodeCount(context);
		
		PreferenceHelper.setStringPref(context, R.string.key_verifynumber_saved_number, number);
		PreferenceHelper.setStringPref(context, R.string.key_verifynumber_saved_code, md5Code);
		PreferenceHelper.setIntPref(context, context.getString(R.string.key_verifynumber_saved_code_length), code.length());
		
		// Reuses an existing object, so callers that hold a reference from getVerificationData see
		// the new values.
		if(_data == null)
			_data = new VerificationData();
		_data.number = number;
		_data.md5Code = md5Code;
		_data.codeLength = code.length();
		Ln.d("fc_tmp", "SCVerifyNumberFacade.saveVerificationData() - saved: %s", _data);
		return md5Code;
	
	}
	
	/**
	 * Serves the cache first; on a miss the data is rebuilt from preferences, and the length
	 * defaults to 0. Returns null when the number or hash is missing or empty.
	 */
	public synchronized VerificationData getVerificationData(final Context context) {
		if( _data != null)
			return _data;
		
		final String number = PreferenceHelper.getStringPref(context, R.string.key_verifynumber_saved_number, null);
		final String code = PreferenceHelper.getStringPref(context, R.string.key_verifynumber_saved_code, null);
		final int len = PreferenceHelper.getIntPref(context, context.getString(R.string.key_verifynumber_saved_code_length), 0);
		
		if(StringExtra2.isEmpty(number) || StringExtra2.isEmpty(code))
			return null;
	
		
		_data = new VerificationData();
		_data.number = number;
		_data.md5Code = code;
		_data.codeLength = len;

		
		return _data;
	}
	
	
	/**
	 * The message is built from a string resource with the code inserted. The code is saved only
	 * after the send reports success, so the result is true only if both steps succeed; an
	 * exception yields false.
	 */
	public synchronized boolean sendVerificationCode(final Context context, final String number, final String code, final boolean send_message) {
		Ln.d("fc_tmp", "SCVerifyNumberFacade.validateCode() - sendVerificationCode: %s, autoUpdate: %b", number, code);

		try {

			final String msg = context.getString(R.string.sc_verifynumber_pin_message, code);
			
			boolean result = C2CallServiceMediator.getInstance().sendMessage(number, null, msg, 
					true, send_message, null, false);
			
			Ln.d("fc_tmp", "SCVerifyNumberFacade.validateCode() - sucess: %b", result);

			if(result)
				result &= (saveVerificationData(context, number, code) != null);
			
			return result;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the service's int status unchanged.
	 */
	public synchronized int numberVerificationForRegister(final String number, final String code, final boolean send_message) {

		return  C2CallServiceMediator.getInstance().numberVerify(number, code, send_message);
		
	}

	/**
	 * The entered code is hashed with Md5Utils.md5 and compared by exact string equality with the
	 * saved hex. A match clears all saved state, so a code works only once, and with autoUpdate
	 * the result becomes the outcome of the profile update. A mismatch increments the
	 * wrong-attempt count.
	 */
	public synchronized boolean validateCode(final Context context, final String code, final boolean autoUpdate) {
		Ln.d("fc_tmp", "SCVerifyNumberFacade.validateCode() - autoUpdate: %b", autoUpdate);

		final VerificationData data = getVerificationData(context);
		if(data == null || StringExtra2.isEmpty(code))
			return false;
		
		final String new_code = Md5Utils.md5(code);
		
		final String old_code = data.md5Code;
		// The number comes from the saved data, not from the caller.
		final String number = data.number;
		Ln.d("fc_tmp", "SCVerifyNumberFacade.updateProfileNumber() - validate code...");
		if(StringExtra2.isAnyEmpty(old_code, new_code))
			return false;
		
		boolean result = old_code.equals(new_code);
		Ln.d("fc_tmp", "SCVerifyNumberFacade.updateProfileNumber() - validate code ---> success: %b", result);
		if(result) {
			clearSavedData(context);
			if(autoUpdate)
				result = updateProfileNumber(context, number);
		}
		else
			incWrongCodeCount(context);
		return result;
	}

	
	/**
	 * Sets the number and its verified flag on the in-memory profile and notifies listeners before
	 * pushing it. The return value is the push result, and the local profile keeps the change even
	 * if the push fails.
	 */
	public synchronized boolean updateProfileNumber(final Context context, final String number) {
		Ln.d("fc_tmp", "SCVerifyNumberFacade.updateProfileNumber() - number: %s", number);

		SCProfile profile = ServiceAccessors.getUserProfileData().getProfile();
		profile.setOwnNumber(number);
		profile.setOwnNumberVerified(true);
		ServiceAccessors.getUserProfileData().notifyExternalChange();

		return C2CallServiceMediator.getInstance().updateProfile(profile);
	}
	
	/**
	 * Plain holder with public mutable fields; md5Code holds the hex digest, never the code
	 * itself.
	 */
	public static class VerificationData {
	
		public String number;
		public int codeLength;
		public String md5Code;
		
		public VerificationData() {
			
		}

		@Override
		public String toString() {
			return "VerificationData [number=" + number + ", codeLength=" + codeLength + ", md5Code=" + md5Code
					+ "]";
		}

	
	}
}
