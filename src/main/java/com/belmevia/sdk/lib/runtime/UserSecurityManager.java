/*
 * Holds the signed-in user's key pair on top of C2SecurityManager, uses it to decrypt messages and
 * imports a key pair from a file. initialize(userId) must run first: it replaces the static
 * instance and loads any stored key for that user. Until then getInstance returns null and the
 * static decrypt helpers return the encrypted text unchanged. An imported key is accepted only
 * when its public part matches the public key in the current profile. The import goes through a
 * password dialog that stays open after errors.
 */
package com.belmevia.sdk.lib.runtime;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.InputType;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.C2Keystore;
import com.belmevia.lib.security.C2SecurityManager;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.lib.dialog.DialogAction;
import com.belmevia.sdk.lib.dialog.DialogListener;
import com.belmevia.sdk.lib.dialog.InputTextDialog;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.PrivateKey;

public class UserSecurityManager extends C2SecurityManager
{
	/**
	 * The instance is null until initialize() runs. Each call replaces it, so callers holding the
	 * old instance keep the previous user's key.
	 */
	private static UserSecurityManager instance = null;
	public static UserSecurityManager getInstance() { return instance; }
	
	private InputTextDialog importDialog = null;
	
	private UserSecurityManager(String userId)
	{
		super(userId);
		Ln.d("fc_tmp", "UserSecurityManager.UserSecurityManager() - alias: %s", userId);
		this.setUserid(userId);
		// keyPair may be null when no key is stored for this user.
		KeyPair keyPair = C2Keystore.instance().loadUserKey(C2CallSdk.context(), userId);
		Ln.d("fc_tmp", "UserSecurityManager.UserSecurityManager() - existing keypair: %s", keyPair);
		this.setUserKeyPair(keyPair);
		
	}
	
	
	static public void initialize(String userId)
	{
		instance = new UserSecurityManager(userId);
	}
	
	@Override
	public void setKeyPair(Context context, KeyPair keyPair) {
		super.setKeyPair(context, keyPair);
	}

	@Override
	public boolean removeKeyPair(Context context) {
		return super.removeKeyPair(context);
	}

	
	static public String decryptWithCurrentKey(Context context, String encryptedMessage, String message)
	{
		// Uses the instance's current private key. With no instance or no key, null is passed on
		// as the private key.
		KeyPair keyPair = instance != null ? instance.getKeyPair() : null;
		return decryptWithKey(context, keyPair != null ? keyPair.getPrivate() : null, encryptedMessage, message);
	}
	
	static public String decryptWithKey(Context context, PrivateKey privateKey, String encryptedMessage, String message)
	{
		if (instance != null) {
			return instance.getDecryptedMessage(context, privateKey, encryptedMessage, message);
		}
		else {
			return encryptedMessage;
		}
	}
	
    /**
     * Returns message, not encrypted, when the manager is not initialized, when decryption throws,
     * or when the output still counts as encrypted by isEncrypted.
     */
    public String getDecryptedMessage(Context context, PrivateKey privateKey, String encrypted, String message)
    {
    	String result = message;
    	if (instance == null) {
    		Ln.w("fc_tmp", "* * * Warning: UserSecurityManager.getDecryptedMessage() - UserSecurityManager is not initialized");
    	}
    	else {
    		try 
    		{
    			String decryptedMessage = decryptMessage(encrypted, privateKey);
    			Ln.d("fc_tmp", "UserSecurityManager.getDecryptedMessage() - isEncrypted: %b", isEncrypted(decryptedMessage));
    			if (!isEncrypted(decryptedMessage)) {
    				result = decryptedMessage;
    			}
    		}
    		catch(Exception ex) {
    			ex.printStackTrace();
    		}
    	}
    	return result;
    }
    
    
    /**
     * True only when the key's Base64 public encoding equals the profile's public key string. It
     * is false for a null key or a missing profile.
     */
    public boolean matchesProfileKey(KeyPair keyPair)
    {
    	boolean result = false;
    	if (keyPair != null)
    	{
    		SCProfile profile = SCProfileHandler.instance().getProfile();
    		String sKey = profile != null ? profile.getPublicKeyString() : null;
    		String pKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
    		result = !StringExtra2.isEmpty(pKey) && pKey.equals(sKey); 
    	}
    	return result;
    }

    /**
     * Compares the profile's public key with the loaded key's public key and logs both. The result
     * is false if the profile key is missing.
     */
    public boolean hasCorrectKey(Context context)
    {
    	SCProfile profile = SCProfileHandler.instance().getProfile();
    	KeyPair keyPair = this.getKeyPair();
    	String usrKey = profile != null ? profile.getPublicKeyString() : null;
    	String locKey = keyPair != null ? Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP) : null;
		Ln.d("fc_tmp", "UserSecurityManager.hasCorrectKey() - usrKey: %s", usrKey);
		Ln.d("fc_tmp", "UserSecurityManager.hasCorrectKey() - locKey: %s", locKey);
    	
    	return usrKey != null && usrKey.equals(locKey);
    }
    
	/**
	 * Returns the private key as Base64 without line wrapping, or null when no key pair is loaded.
	 */
	public String getPrivateKeyString()
	{
		String result = null;
		KeyPair keyPair = this.getKeyPair();
		if (keyPair != null && keyPair.getPublic() != null) {
			result = Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP);
		}
		return result;
	}
	

	/**
	 * Any earlier dialog is dismissed first, so only one import dialog exists at a time. Because
	 * setCloseOnPositive(false) is set, the dialog stays open after a failed attempt so the
	 * password can be retried. This method always returns true.
	 */
	public boolean showEmailImportDialog(final Activity activity, final Uri uri)
	{
		if (this.importDialog != null) {
			this.importDialog.dismiss();
			this.importDialog = null;
		}
		
		this.importDialog = new InputTextDialog(activity, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.importDialog.setCloseOnPositive(false);
		this.importDialog.setTitle(R.string.email_import_dialog_title);
		this.importDialog.setListener(new DialogListener() {
			@Override
			public void onDismiss(DialogAction action, Object... params) 
			{
				if (action == DialogAction.Positive) {
					// params[0] is the entered password. Results map as follows: -1 shows an
					// inline error, 0 shows a toast and closes the dialog, -2 shows a toast, and
					// -3 or any other value shows the unknown-error toast.
					int result = handleEmailImport(activity, uri, (String)params[0]);
					switch (result) {
					case -1:
						importDialog.getInputField().setError(activity.getString(R.string.email_import_error_wrong_password));
						break;
					case 0:
						ToastExtra.showToast(activity, R.string.msg_import_keypair_success, Toast.LENGTH_SHORT, Gravity.CENTER);
						importDialog.dismiss();
						importDialog = null;
						break;
					case -2:
						ToastExtra.showToast(activity, R.string.msg_import_key_error_wrong_key, Toast.LENGTH_LONG, Gravity.CENTER);
						break;
					default:
						ToastExtra.showToast(activity, R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT, Gravity.CENTER);
						break;
					}
				}
				else {
					// Any non-positive action treats the dialog as gone and drops the reference.
					importDialog = null;
				}
			}
		});
		// Lets a long title wrap onto several lines.
		TextView tv = (TextView)importDialog.findViewById(android.R.id.title);
		if (tv != null) {
			tv.setSingleLine(false);
		}
		importDialog.show();
		return true;
	}

	/**
	 * Imports a key pair from the given file or content uri.
	 * Returns 0 on success, -1 on a wrong password, -2 if the key does not match the profile, -3 otherwise.
	 */
	public int handleEmailImport(Activity activity, Uri uri, String password)
	{
		// The result stays -3 when uri is null or an IOException occurs.
		int result = -3;
		if (uri != null) {
			InputStream in = null;
			try 
			{
				// Content uris are opened through the ContentResolver. Any other scheme is read as
				// a plain file path.
				if (uri.getScheme().startsWith("content")) {
					in = activity.getContentResolver().openInputStream(uri);
				}
				else 
				{
					File file = new File(uri.getPath());
					in = new FileInputStream(file);
				}

				KeyPair keyPair = importKeyFile(new DataInputStream(in), password);
				// The inherited importKeyFile returns null here, which is reported as a wrong
				// password (-1).
				if (keyPair == null) {
						Ln.w("fc_tmp", "* * * Warning: UserSecurityManager.handleEmailImport() - Import failed. Wrong Password?");
						result = -1;
				}
				else {
					Ln.d("fc_tmp", "UserSecurityManager.handleEmailImport() - pub: %s\n--\nprv: %s", keyPair.getPublic(), keyPair.getPrivate().getAlgorithm());
					// The key is stored only if it matches the profile. Otherwise the result is -2
					// and the current key stays.
					if (matchesProfileKey(keyPair)) {
						this.setKeyPair(activity, keyPair);
						result = 0;
					}
					else {
						result = -2;
					}
				}
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			finally
			{
				// The stream is closed on every path, and a close failure is only printed.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
}
