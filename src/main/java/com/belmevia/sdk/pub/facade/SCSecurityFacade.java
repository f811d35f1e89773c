/*
 * A singleton facade that passes key-pair, encryption and decryption requests to
 * UserSecurityManager and C2SecurityManager, and keeps the profile's published public key in step
 * with the key pair held on the device. Decryption with a PrivateKey returns text that is not
 * recognised as encrypted unchanged, and otherwise uses the explicit key or the current user's
 * key; tryDecrypt turns any failure into a caller-supplied default. generateKeypair,
 * setAndUpdateKeypair and deleteAndUpdateKeypair read the profile from SCProfileHandler, set its
 * public key and push it through SCCoreFacade.updateProfile. When the profile is missing, or an
 * update fails in the first two, they clear the local key pair so the device and profile do not
 * disagree.
 */
package com.belmevia.sdk.pub.facade;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.C2SecurityManager;
import com.belmevia.lib.security.FileAndPassword;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.runtime.UserSecurityManager;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SecurityUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class SCSecurityFacade {
	
	/**
	 * Created eagerly; the constructor is private, so instance() is the only way to reach it.
	 */
	private static final SCSecurityFacade __instance = new SCSecurityFacade();

	public static SCSecurityFacade instance() {
		return __instance;
	}
	
	
	private SCSecurityFacade() {
		
	}
	
	public boolean isSecureMessagingEnabled(Context context) {
		// True only when the resource text equals "true" ignoring case; any other text disables
		// secure messaging.
		return Boolean.TRUE.toString().equalsIgnoreCase(context.getString(R.string.sc_enable_secure_messaging));
	}
	
	/**
	 * May return null when the manager holds no key pair; getPrivateKey relies on that case.
	 */
	public KeyPair getKeyPair() {
		return UserSecurityManager.getInstance().getKeyPair();
	}
	
	public PrivateKey getPrivateKey() {
		final KeyPair kp = getKeyPair();
		// Yields null instead of throwing when no key pair is held.
		return  kp != null ? kp.getPrivate() : null;
	}
	
	public boolean isPrivateKeyValid(Context context) {
		// getInstance() can return null before the manager is set up; in that case the key is
		// reported as not valid.
		if(UserSecurityManager.getInstance() == null) {
			Ln.w("fc_tmp", "* * * Warning: SCSecurityFacade.isPrivateKeyValid() - UserSecurityManager is not initialized");
			return false;
		}
		else {
			return UserSecurityManager.getInstance().hasCorrectKey(context);
		}
	}
	
	
	public String encrypt(Context context, String message, PublicKey key) 
			throws NoSuchPaddingException, ShortBufferException, NoSuchAlgorithmException, 
			IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException, IOException {
		return UserSecurityManager.encryptMessageBase64(message, key);
	}
	
	/**
	 * The public key arrives as a string and is parsed inside the manager, which is why
	 * InvalidKeySpecException can be thrown here.
	 */
	public String encrypt(Context context, String message, String publicKey) 
			throws NoSuchPaddingException, ShortBufferException, NoSuchAlgorithmException, 
			IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException, IOException, InvalidKeySpecException {
		return UserSecurityManager.encryptMessageBase64(message, publicKey);
	}
	

	
	public String decrypt(Context context, String message, String key) {
		return UserSecurityManager.decryptWithCurrentKey(context, message, key);
	}

	/**
	 * Passes the sc_encrypted_message string resource as the third argument.
	 */
	public String decrypt(Context context, String message) {
		return decrypt(context, message, context.getString(R.string.sc_encrypted_message));
	}
	
	public String encryptFile(Context context, String filename, PublicKey key, String destName) throws Exception {
		return UserSecurityManager.encryptFile(context, filename, key, destName);
	}
	
	public String encryptFile(Context context, String filename, String publicKey, String destName) throws Exception {
		// Parses the string into a PublicKey with C2SecurityManager first, then reuses the
		// PublicKey overload; parse errors propagate as Exception.
		return encryptFile(context, filename, C2SecurityManager.generatePublicKey(publicKey), destName);
	}


	public String tryDecrypt(Context context, String text, String defaultValue) {
		// A null key makes decrypt fall back to the current user's private key.
		return tryDecrypt(context, null, text, defaultValue);
	}
	
	public String getFingerprint(int px) {
		return UserSecurityManager.getInstance().getFingerprint(px);
	}

	/**
	 * Any exception, including the InvalidKeyException for a missing key, yields defaultValue.
	 * Unencrypted text comes back unchanged, because decrypt passes it through.
	 */
	public String tryDecrypt(Context context, PrivateKey privateKey, String text, String defaultValue) {
		try {
			return decrypt(context, privateKey, text);
		}
		catch(Exception e) {
			e.printStackTrace();
			return defaultValue; 
		}
		
	}


	/**
	 * Text that isCrypted does not recognise is returned as is, and no key is needed for it. For
	 * encrypted text, an explicit key takes precedence over the user's key, and a null result
	 * throws InvalidKeyException.
	 */
	public String decrypt(Context context, PrivateKey privateKey, String text) throws NoSuchPaddingException, IOException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException {
		if(isEncrypted(text)) {
			Ln.d("fc_tmp", "SCSecurityFacade.decrypt() - explicit key: %b", privateKey != null);
			PrivateKey usePK = privateKey;
			if(privateKey == null) {
				// Checks the manager first, because getPrivateKey dereferences getInstance()
				// without a guard.
				usePK = (UserSecurityManager.getInstance() != null ?
						getPrivateKey() : null);
			}
			
			Ln.d("fc_tmp", "SCSecurityFacade.decrypt() - key to use: %b", usePK != null);

		
			if(usePK == null) {
				Ln.w("fc_tmp", "* * * Warning: SCSecurityFacade.decrypt() - no key found for user!");
				throw new InvalidKeyException("key must not be null");
			}
			
			String decry = text;
			try {
				decry = C2SecurityManager.decryptMessage(text, usePK);
				Ln.d("fc_tmp", "SCSecurityFacade.decrypt() - decryption success!");
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			} catch (ShortBufferException e) {
				throw new IOException(e);
			} catch (NoSuchProviderException e) {
				throw new IOException(e);
			}
			
			Ln.d("fc_tmp", "SCSecurityFacade.decrypt() - decrypted with group key:\n\tenc: %s", text);
			return decry;
		}
		return text;

		
			
	}


	public boolean isEncrypted(String message) {
		return UserSecurityManager.isEncrypted(message);
	}


	/**
	 * Removes only the stored key pair; the profile's public key is left untouched, unlike in
	 * deleteAndUpdateKeypair.
	 */
	public boolean deleteKeyPair(Context context) {
		return UserSecurityManager.getInstance().removeKeyPair(context);
	}

	public void setKeyPair(Context context, KeyPair kp) {
		 UserSecurityManager.getInstance().setKeyPair(context, kp);
	}

	/**
	 * Returns true only when SecurityUtil deleted the key pair and the profile update with a
	 * cleared public key succeeded. If the profile is missing, the local key pair is set to null
	 * and the result stays false.
	 */
	public boolean deleteAndUpdateKeypair(Context context) {
		Ln.d("fc_tmp", "SCSecurityFacade.deleteAndUpdateKeypair()...");
		
		boolean result = false;
		if(SecurityUtil.deleteKeyPair(context)) {
			final SCProfile profile = SCProfileHandler.instance().getProfile();
			if(profile == null) {
				Ln.w("fc_tmp", "* * * Warning: SCSecurityFacade.deleteAndUpdateKeypair() - Profile is null");
				UserSecurityManager.getInstance().setKeyPair(context, null);
			}
			else {
				profile.setPublicKey(null, null);
				result = SCCoreFacade.instance().updateProfile(profile);
			}
		}
		return result;
	}

	/**
	 * Returns null when the user id is empty, when generation fails, when the profile sync fails,
	 * or on any exception. SecurityUtil reports through the profileOldKey out-parameter whether
	 * the profile must be updated; only then is the new public key published with the device name.
	 */
	public KeyPair generateKeypair(Context context, final boolean deleteExisting) {
		KeyPair kp = null;
		try {
			Ln.d("fc_tmp", "SCSecurityFacader.generateKeypair()...");
			
			final String userid = SCProfileHandler.instance().getProfileUserId();
			if(StringExtra2.isEmpty(userid)) {
				Ln.w("fc_tmp", "* * * Warning: SCSecurityFacader.generateKeypair() - userid is empty");
				return null;
			}
			
			Ln.d("fc_tmp", "SCSecurityFacader.generateKeypair()... - userid: %s", userid);
			
			Out<Boolean> profileOldKey = new Out<Boolean>();
			kp = SecurityUtil.generateKeyPair(context, deleteExisting, profileOldKey);
			if (kp == null) {
				Ln.w("fc_tmp", "* * * Warning: SCSecurityFacader.generateKeypair() - KeyPair is null");
				return null;
			}
			else if(profileOldKey.value.booleanValue()) {
				final SCProfile profile = SCProfileHandler.instance().getProfile();
				if(profile == null) {
					Ln.w("fc_tmp", "* * * Warning: SCSecurityFacader.generateKeypair() - Profile is null");
					UserSecurityManager.getInstance().setKeyPair(context, null);
					return null;
				}
			
				profile.setPublicKey(kp.getPublic(), DeviceInfo.getDeviceName());
				Ln.d("fc_tmp", "SCSecurityFacader.generateKeypair() - updating profile... - key: %s", profile.getPublicKeyString());
				
				final boolean profileUpdated = SCCoreFacade.instance().updateProfile(profile);
				Ln.d("fc_tmp", "SCSecurityFacader.generateKeypair() - updating profile... - done, success: %b", profileUpdated);
				// Rolls back both the profile's public key and the local key pair, so that a key
				// the server did not accept is not kept.
				if(profileUpdated == false) {
					profile.setPublicKey(null, null);
					UserSecurityManager.getInstance().setKeyPair(context, null);
					return null;
				}	
			}
			else {
				Ln.d("fc_tmp", "SCSecurityFacader.generateKeypair()... - done");
			}
				
		}
		catch(Exception e) {
			e.printStackTrace();
			kp = null;

		}
		return kp;
				
			
	}	

	/**
	 * The profile is pushed first, and the local key is stored only after the update succeeds. A
	 * null kp publishes a null key: for example, kp=null with a successful update calls
	 * setKeyPair(context, null) and returns true.
	 */
	public boolean setAndUpdateKeypair(Context context, KeyPair kp) {
		Ln.d("fc_tmp", "SCSecurityFacade.setAndUpdateKeypair()...");
		
		final SCProfile profile = SCProfileHandler.instance().getProfile();
		if(profile == null) {
			Ln.w("fc_tmp", "* * * Warning: SCSecurityFacade.setAndUpdateKeypair() - Profile is null");
			UserSecurityManager.getInstance().setKeyPair(context, null);
			return false;
		}
	
		profile.setPublicKey(kp != null ? kp.getPublic() : null, DeviceInfo.getDeviceName());
		final boolean profileUpdated = SCCoreFacade.instance().updateProfile(profile);
		Ln.d("fc_tmp", "SCSecurityFacade.setAndUpdateKeypair()... - updated profile: %b", profileUpdated);

		if(profileUpdated == true) {
			UserSecurityManager.getInstance().setKeyPair(context, kp);
			Ln.d("fc_tmp", "SCSecurityFacade.setAndUpdateKeypair()... - set key:\npub: %s", kp != null ? kp.getPublic() : null);
			Ln.d("fc_tmp", "SCSecurityFacade.setAndUpdateKeypair()... - done.");
			return true;
		}
		else {
			// On a failed update both sides are cleared, not restored to the previous key.
			profile.setPublicKey(null, null);
			UserSecurityManager.getInstance().setKeyPair(context, null);
			return false;
		}	
	}

	public String toBase64(Key key) {
		// NO_WRAP yields one line of Base64 with no line breaks.
		return  Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
	}

	public int importKeyFile(Activity a, Uri uri, String filename) {
		return UserSecurityManager.getInstance().handleEmailImport(a, uri, filename);
	}

	public boolean openImportKeyFileDialog(Activity a, Uri uri) {
		return UserSecurityManager.getInstance().showEmailImportDialog(a, uri);
	}
	
	public FileAndPassword exportKeyForUser(Context context) throws IOException {
		return UserSecurityManager.getInstance().exportKeyForUser(context);
	}
	
	public PrivateKey generatePrivateKey(String key) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
		return UserSecurityManager.generatePrivateKey(key);
	}

	/**
	 * Compares the given pair against the key stored in the profile, through the manager.
	 */
	public boolean isCorrectKey(KeyPair kp) {
		return UserSecurityManager.getInstance().matchesProfileKey(kp);
	}

}
