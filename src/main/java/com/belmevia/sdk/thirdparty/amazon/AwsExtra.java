/*
 * Turns the AWSToken info of an API response into AWS credentials. getAwsCredentials derives a key
 * from the session id and has decryptToken decrypt the Base64 token with AES/CBC, dropping the
 * first block. parseCredentials then maps the remaining JSON to Credentials with Gson.
 * getAwsCredentials catches everything, so a failure there yields null instead of an exception.
 * areCredentialsEqual compares two credential objects by access key, secret key and session token.
 */
package com.belmevia.sdk.thirdparty.amazon;

import com.telnevex.lib.c2call.crypt.MD5Crypt;
import com.amazonaws.auth.AWSSessionCredentials;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.client.APIResponse;
import com.belmevia.sdk.thirdparty.amazon.json.Credentials;
import com.google.gson.Gson;

import java.security.AlgorithmParameters;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AwsExtra {
	public static final String ENCRYPTION_ALGORITHM   = "AES/CBC/PKCS5Padding";
	public static String decryptToken(String token, String keyHash){
		String res = null;
		try {
			// A random IV works here because in CBC the IV only XORs into the first plaintext
			// block. It garbles just the 16 bytes dropped below, and the rest decrypts correctly.
			final byte[] iv = getIv();
			final byte[] tokenBytes = android.util.Base64.decode(token.getBytes(), 0);
			final Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
			AlgorithmParameters ap = AlgorithmParameters.getInstance("AES");
			ap.init(new IvParameterSpec(iv));
			cipher.init(Cipher.DECRYPT_MODE, getKey(keyHash), ap);
			final byte[] decrypted = cipher.doFinal(tokenBytes);

			// the first 16-byte block is skipped, the rest is the JSON payload
			final int skip = 16;
			// A decrypted result shorter than 16 bytes makes this length negative and throws,
			// which the catch turns into null.
			final byte[] jsonBytes = new byte[decrypted.length - skip];
			System.arraycopy(decrypted, skip, jsonBytes, 0, jsonBytes.length);
			// Decoded with the platform's default charset.
			res = new String(jsonBytes);
				
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return res;
	}
	
	private static SecretKeySpec getKey(String key) throws Exception{
		// The hash is parsed as hex into raw key bytes. Their count must be a valid AES key
		// length, or cipher.init throws.
		final byte[] kTmp = StringExtra2.hexToBytes(key);
		return new SecretKeySpec(kTmp, "AES");
	}
	
	private static byte[] getIv() throws Exception{
		final byte[] iv = new byte[16];
		final SecureRandom RandomIV = new SecureRandom();
		RandomIV.nextBytes(iv);
		return iv;
	}
	
	public static Credentials parseCredentials(String json){
		final Gson gson = new Gson();
		return gson.fromJson(json, Credentials.class);
	}

	public static boolean areCredentialsEqual(Object cred0, Object cred1) {
		boolean res = true;
		
		// Two nulls count as equal. Otherwise both must be AWSSessionCredentials, which a null
		// fails, and all three fields must match under null-safe comparison.
		if(cred0 != null || cred1 != null){
			if(!(cred0 instanceof AWSSessionCredentials) || !(cred1 instanceof AWSSessionCredentials)){
				res = false;
			}
			else if(cred0  == null ^ cred1 == null){
				res = false;
			}
			else{
				AWSSessionCredentials awsCred0 = (AWSSessionCredentials) cred0;
				AWSSessionCredentials awsCred1 = (AWSSessionCredentials) cred1;				
				res = StringExtra2.equalsNullSafe(awsCred0.getAWSAccessKeyId(), awsCred1.getAWSAccessKeyId())
				&& StringExtra2.equalsNullSafe(awsCred0.getAWSSecretKey(), awsCred1.getAWSSecretKey())
				&& StringExtra2.equalsNullSafe(awsCred0.getSessionToken(), awsCred1.getSessionToken());				
			}
		}
		return res;
	}

	public static Credentials getAwsCredentials(APIResponse response) {
        Credentials res = null;
        try {
            // All three values are required: the session id is the input for the key, and the
            // token comes from the infos.
            if (response != null && response.getSessionId() != null && response.getInfos() != null) {
                final String awsToken = response.getInfo("AWSToken");
                Ln.d("fc_tmp", "AWS token present: %b", awsToken != null);
                if (awsToken != null) {
                    // The token is decrypted with a key computed from this response's own session
                    // id, so a token only decrypts against the session it came with.
                    final String awsKey = MD5Crypt.cryptAWSKey(response.getSessionId());
                    final String json = AwsExtra.decryptToken(awsToken, awsKey);
                    res = AwsExtra.parseCredentials(json);
                    Ln.d("fc_tmp", "AWS Credentials parsed: %b", res != null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }
}
