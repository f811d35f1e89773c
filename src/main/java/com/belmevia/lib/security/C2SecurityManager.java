/*
 * Provides RSA and AES encryption for one user's key pair, for text messages, for files and for
 * password-protected key exports. An instance holds that user's RSA pair, stored in and loaded
 * from C2Keystore under the alias given at construction, plus a map of group key pairs. The static
 * methods do the cryptography. Messages are split into RSA-encrypted chunks, each written with a
 * short length, then Base64-encoded behind the "c2sec:" prefix. Files and key exports share a
 * layout: the raw prefix, an int-length user id, then AES chunks written by encryptStream and read
 * back by decryptStream. Files also carry an RSA-wrapped AES key, while exports derive their key
 * from a password and the user id.
 */
package com.belmevia.lib.security;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unused")
public class C2SecurityManager {
	// ------------------------- Constants -------------------------
	private static String TAG = C2SecurityManager.class.getCanonicalName();
	/**
	 * One shared generator supplies both the bytes of every symmetric key and the random digits
	 * substituted into export passwords.
	 */
	private static final SecureRandom _random = new SecureRandom();
	private static final String SYMMETRIC_ALGORITHM = "AES/CBC/PKCS7Padding";
	/**
	 * Every RSA encrypt and decrypt in the class uses this transformation through the BC provider,
	 * so both ends must use PKCS#1 padding.
	 */
	private static final String ASYM_ALGORITHM = "RSA/NONE/PKCS1Padding";
	/**
	 * Marks encrypted content in two forms: as a text prefix in front of the Base64 of a message,
	 * and as six raw UTF-8 bytes at the head of encrypted files and key exports. isEncrypted and
	 * isFileEncrypted test only for its presence.
	 */
	private static final String C2SEC_PREFIX = "c2sec:";
	/**
	 * Given in bits, so generateSymmetricKey returns 256 / 8 = 32 bytes.
	 */
	private static final int SYMMETRIC_KEY_SIZE = 256;
	/**
	 * A 2048-bit modulus makes every RSA ciphertext exactly 2048 / 8 = 256 bytes, which is why
	 * MAX_BLOCK_LENGTH is 256.
	 */
	private static final int DEFAULT_ASYM_KEY_SIZE = 2048;
	/**
	 * Sizes the buffers for one RSA ciphertext, one AES chunk in decryptStream, and the user id
	 * and wrapped key in decryptFile and importKeyFile. Each of those fields must therefore fit in
	 * 256 bytes.
	 */
	private static final int MAX_BLOCK_LENGTH = 256;
	/**
	 * Written at the start of the plaintext of a key export and checked after decryption in
	 * importKeyFile, before any key bytes are parsed.
	 */
	private static final String C2CALL_KP_PREFIX = "C2Call-KeyPair";

	
	
	// ----------------------------- Variables ------------------------
	private final Map<String, KeyPair> _groupKeys = new  HashMap<String, KeyPair>();
	private final Map<String, KeyPair> _myGroupKeys = new  HashMap<String, KeyPair>();
	/**
	 * Null until generateKeyPair, loadKeyPair, setKeyPair or setUserKeyPair runs. The instance
	 * decrypt, decryptMessage and decryptFile methods dereference it, so one of those calls must
	 * come first.
	 */
	private KeyPair 	_keyPair;
	/**
	 * Read only by exportKeyForUser(Context), which throws IllegalStateException while this is
	 * null.
	 */
	private String 		_userid;
	
	/**
	 * The single keystore entry name that generateKeyPair, setKeyPair, loadKeyPair and
	 * removeKeyPair read and write.
	 */
	private final String _alias;

	// ------------------------------ Constructors -------------------
	public C2SecurityManager(String alias) {
		_alias = alias;
	}
	
	// ----------------------------- public Methods ------------------
	public boolean hasKeyPair(){
		return _keyPair != null;
	}

	public String getFingerprint(){
		return getFingerprint(-1); 
	}
	
	public String getFingerprint(int length){

		// Returns null when no pair is held, instead of calling RSAUtil.
		return _keyPair == null ? null : RSAUtil.getFingerprint(_keyPair, length); 
	}
	
	public KeyPair generateKeyPair(Context context) throws Exception{
		Log.d("crypto", "generateKeyPair() - alias: " + _alias); 
		// The new pair is stored under the alias and then read back from the keystore, so _keyPair
		// holds whatever the keystore returns, not the generated object itself.
		KeyPair kp = generateKeyPair(context, _alias); 
		C2Keystore.instance().storeUserKey(
				context,
				kp,
				_alias);
		
		
		
		_keyPair = C2Keystore.instance().loadUserKey(
				context,
				_alias
				);

		Log.d(TAG, "PUBLIC_KEY: " + _keyPair.getPublic());
		
		return _keyPair;
	}
	
	public boolean removeKeyPair(Context context){

		Log.d("crypto", "removeKeyPair() - alias: " + _alias); 

		boolean success = C2Keystore.instance().removeUserKey(
				context,
				_alias);
		
		// Memory is cleared only when the keystore removal succeeds, so after a failed removal the
		// instance still holds its pair.
		if(success){
			_keyPair = null; 
		}
		
		return success;
	}
	

	public boolean loadKeyPair(Context context){
		
		
		// The result is assigned even when it is null, so a failed load also discards any pair
		// held before.
		_keyPair = C2Keystore.instance().loadUserKey(
				context,
				_alias
				);

		return _keyPair != null;
	}
	
		
	/**
	 * Creates a fresh 2048-bit RSA pair through the BC provider. It stores nothing and touches no
	 * instance state.
	 */
	public static KeyPair generateKeyPair(Context context, String alias) throws Exception{
		{
			KeyPairGenerator kpg;

			kpg = KeyPairGenerator.getInstance("RSA", "BC");
			kpg.initialize(DEFAULT_ASYM_KEY_SIZE);
			
			return kpg.generateKeyPair();
		}
	}

	/**
	 * Produces an ordinary RSA pair. The caller must pass it to addGroupKey for getGroupKey to
	 * find it.
	 */
	public KeyPair generateGroupKeyPair(Context context, String groupId ) throws Exception{
		
		return generateKeyPair(context, groupId);
		
	}
	
	/**
	 * Persists the pair under the alias before setting the field.
	 */
	public void setKeyPair(Context context, KeyPair kp){
		C2Keystore.instance().storeUserKey(
				context,
				kp,
				_alias);
		_keyPair = kp;		
	}
		
	
	/**
	 * Both strings are Base64 without line wrapping: the private key in PKCS#8 form and the public
	 * key in X.509 form. The result is whatever setKeyPair left in _keyPair.
	 */
	public KeyPair setKeyPair(Context context, String pvtKey, String pubKey) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException{
		PrivateKey pvt = C2SecurityManager.generatePrivateKey(pvtKey);
		PublicKey pub = C2SecurityManager.generatePublicKey(pubKey);
		
		KeyPair kp = new KeyPair(pub, pvt);
		setKeyPair(
				context,
				kp);
		return _keyPair; 
	}
	
	public KeyPair getGroupKey(String groupid){
		return _groupKeys.get(groupid);
	}
	
	public void setUserid(String userid){
		_userid = userid; 
	}
	
	public String getUserid(){
		return _userid; 
	}

	/**
	 * Clears only the in-memory pair. The keystore entry survives, unlike with removeKeyPair.
	 */
	public void deleteKeyPair(){
		_keyPair = null; 
	}

	/**
	 * Sets the pair in memory without writing it to the keystore, unlike setKeyPair.
	 */
	public void setUserKeyPair(final KeyPair keyPair){
		_keyPair = keyPair; 
	}
	
	public void deleteKeyPairForGroup(String gid){
		_groupKeys.remove(gid); 
	}
	
	public void addGroupKey(String gid, KeyPair kp){
		_groupKeys.put(gid, kp);
	} 
		
	public void removeGroupKey(String gid){
		_groupKeys.remove(gid);
	}
	public KeyPair getKeyPair(){
		return _keyPair; 
	}
	
	
	public static byte[] generateSymmetricKey(){
		// 256 / 8 gives a 32-byte array filled from the shared SecureRandom, sized for AES-256.
		byte[] b = new byte[SYMMETRIC_KEY_SIZE / 8];
		_random.nextBytes(b);
		return b; 
		
	}
	
	
	/**
	 * Parses DER PKCS#8 bytes through the BC RSA KeyFactory. Malformed bytes raise
	 * InvalidKeySpecException.
	 */
	public static PrivateKey generatePrivateKey(byte[] encoded) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
        PKCS8EncodedKeySpec prvKeySpec = new PKCS8EncodedKeySpec(encoded);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
        return keyFactory.generatePrivate(prvKeySpec);
    }

	/**
	 * Parses DER X.509 SubjectPublicKeyInfo bytes through the BC RSA KeyFactory.
	 */
	public static PublicKey generatePublicKey(byte[] encoded) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encoded);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
        return keyFactory.generatePublic(pubKeySpec);
    }
	
	
	
	/**
	 * Extracts the key pair from the encoded private key.
	 * 	
	 * @param encoded the PKCS#8 encoded RSA CRT private key
	 */
	public static KeyPair extractKeyPair(final byte[] encoded) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException{
		// Re-encodes the bytes as Base64 so that the String overload does the parsing.
		String encodedKey = Base64.encodeToString(encoded, Base64.NO_WRAP);
		return extractKeyPair(encodedKey);
	}

	/**
	 * Extracts the key pair from the Base64 encoded private key string.
	 * 	
	 * @param pvtKeyEnc the Base64 encoded PKCS#8 RSA CRT private key
	 */
	public static KeyPair extractKeyPair(final String pvtKeyEnc) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException{
		PrivateKey priv = generatePrivateKey(pvtKeyEnc);
		// The cast throws ClassCastException if the parsed key is not in CRT form, because only
		// CRT keys carry the public exponent needed below.
		RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) priv;
		return extractKeyPair(crtKey);
	}
	
	/**
	 * Extracts the key pair from an RSA CRT private key, 
	 * rebuilding the public key from its modulus and public exponent.
	 * 
	 * @param prvKey the RSA CRT private key
	 */
	public static KeyPair extractKeyPair(final RSAPrivateCrtKey prvKey) throws InvalidKeySpecException, NoSuchAlgorithmException{
        RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(
        		prvKey.getModulus(), 
        		prvKey.getPublicExponent());
        // Uses the platform's default RSA provider, not BC as elsewhere in the class.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
		return new KeyPair(pubKey, prvKey);
	}
	
	public static PrivateKey generatePrivateKey(final String pvtKeyEnc) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException{
		PrivateKey pvt = null; 
		
		// A null string yields null instead of an exception. UTF-8 is always available on Java, so
		// the encoding catch below does not fire in practice.
		if(pvtKeyEnc != null){
			try {
				pvt = generatePrivateKey(Base64.decode(pvtKeyEnc.getBytes("utf-8"), Base64.NO_WRAP));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		}
		return pvt;
	}
	
    /**
     * A fixed 24-byte header that the getX509PublicKey methods prepend to key data shorter than
     * 290 bytes. Data of 290 bytes or more is returned unchanged.
     */
    private static final byte[] X509_PREFIX = new byte[] {48, -126, 1, 34, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1, 5, 0, 3, -126, 1, 15, 0 };

	public static byte[] getX509PublicKey(final String pubKeyEnc){
    	byte[] data = pubKeyEnc != null 
    			? android.util.Base64.decode(pubKeyEnc, android.util.Base64.NO_WRAP)
    					: null;
    	// For example, 270 decoded bytes become 24 + 270 = 294 bytes, while a 294-byte input is
    	// left as is. Null input gives null.
    	if(data != null && (data.length < 290)){
    		data = ByteArrayUtil.concatByteArrays(X509_PREFIX, data);
    	}
		return data;				
    }

	/**
	 * Applies the same under-290-byte rule as above to raw bytes, without Base64 decoding.
	 */
	public static byte[] getX509PublicKey(final byte[] pubKeyEnc){
    	byte[] data = pubKeyEnc != null 
    			? pubKeyEnc
    					: null;
    	if(data != null && (data.length < 290)){
    		data = ByteArrayUtil.concatByteArrays(X509_PREFIX, data);
    	}
		return data;
    }

	public static String getX509PublicKeyString(final String pubKeyEnc){
    	byte[] data = pubKeyEnc != null 
    			? android.util.Base64.decode(pubKeyEnc, android.util.Base64.NO_WRAP)
    					: null;
    	if(data != null && (data.length < 290)){
    		data = ByteArrayUtil.concatByteArrays(X509_PREFIX, data);
    	}
		// Applies the same prefix rule, then re-encodes as Base64. Null input gives null.
		return data != null ? Base64.encodeToString(data, Base64.NO_WRAP) : null;
    }

	
	public static PublicKey generatePublicKey(final String pubKeyEnc) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException{
		PublicKey pub = null; 
		// Behaves like the private-key String overload: null gives null, and the bytes are parsed
		// as X.509.
		if(pubKeyEnc != null){
			try {
				pub = generatePublicKey(Base64.decode(pubKeyEnc.getBytes("utf-8"), Base64.NO_WRAP));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		}
		return pub;
	}
	
	
	public static byte[] encrypt(final byte[] input, final int inputOffset, final int inputLength, final PublicKey publicKey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException{
        Cipher cipher = Cipher.getInstance(
        		ASYM_ALGORITHM, 
        		"BC"
        		);
        // Performs a single RSA operation, so the input must fit one padded block: at most 245
        // bytes for a 2048-bit key.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        
        return cipher.doFinal(input, inputOffset, inputLength);
	}
	
	public static boolean hasPadding(){
		// Always true, so every MAX_LEN expression in the class resolves to 245.
		return true;
	}
	
	public static int encrypt(final byte[] input, final int inputOffset, final int inputLength, final byte[] output, final PublicKey publicKey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, ShortBufferException, NoSuchProviderException{
        Cipher cipher = Cipher.getInstance(
        		ASYM_ALGORITHM, 
        		"BC"
        		);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        
        // Writes into output and returns the byte count. Output must hold a full 256-byte
        // ciphertext for a 2048-bit key, or ShortBufferException is thrown.
        return cipher.doFinal(input, inputOffset, inputLength, output);
	}

	public static byte[] decrypt(final byte[] input, final int inputOffset, final int inputLength, final PrivateKey privateKey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException{
        Cipher cipher = Cipher.getInstance(
        		ASYM_ALGORITHM, 
        		"BC"
        		);
        
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        
        return cipher.doFinal(input, inputOffset, inputLength);
	}

	public byte[] decrypt(final byte[] input, final int inputOffset, final int inputLength) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException{
		// Uses the held private key, so a pair must be set first.
		return decrypt(input, inputOffset, inputLength, getKeyPair().getPrivate()); 
	}
	
	public static int decrypt(final byte[] input, final int inputOffset, final int inputLength, final byte[] output, final PrivateKey privateKey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, ShortBufferException, NoSuchProviderException{
        Cipher cipher = Cipher.getInstance(
        		ASYM_ALGORITHM, 
        		"BC"
        		);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // Returns the plaintext length. For the message blocks here that is at most 245 bytes,
        // which fits the 256-byte buffers callers pass in.
        return cipher.doFinal(input, inputOffset, inputLength, output);
	}

	public static byte[] encryptAES(final byte[] input, final int inputOffset, final int inputLength, final byte[] secret) throws Exception{
		SecretKeySpec skeySpec = new SecretKeySpec(secret, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		// The IV is a block-size array left at its default contents, and decryptAES builds the
		// same array, so the two sides agree without an IV stored in the output. With PKCS7
		// padding, a 245-byte chunk encrypts to 256 bytes and a 10-byte chunk to 16.
		byte[] iv = new byte[cipher.getBlockSize()];
		IvParameterSpec ivParams = new IvParameterSpec(iv);
		final int mode = Cipher.ENCRYPT_MODE; 
		cipher.init(mode, skeySpec, ivParams);
		return cipher.doFinal(input, inputOffset, inputLength);
	}

	public static byte[] decryptAES(final byte[] input, final int inputOffset, final int inputLength, final byte[] secret) throws Exception{
		SecretKeySpec skeySpec = new SecretKeySpec(secret, "AES");
		
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		
		// The same default-content IV is supplied through AlgorithmParameters instead of a bare
		// IvParameterSpec. The key must be one AES accepts.
		AlgorithmParameters param = AlgorithmParameters.getInstance("AES");
		byte[] iv = new byte[cipher.getBlockSize()];
		param.init(new IvParameterSpec(iv));
		final int mode = Cipher.DECRYPT_MODE; 
		cipher.init(mode, skeySpec, param);
		return cipher.doFinal(input, inputOffset, inputLength);
	}
	/**
	 * Encrypts a message for the given Base64 encoded public key and returns 
	 * the result Base64 encoded, prefixed with "c2sec:". 
	 * See {@link #encryptMessage(String, PublicKey)} for the block format.
	 * 
	 * @param msg the message to encrypt
	 * @param pub the Base64 encoded public key of the recipient
	 */
	public static String encryptMessageBase64(final String msg, final String pub) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException, ShortBufferException, NoSuchProviderException, InvalidKeySpecException{
		PublicKey pubKey = generatePublicKey(pub); 
		// The Base64 key string is parsed as X.509 before the same encryption as the PublicKey
		// overload.
		return C2SEC_PREFIX + Base64.encodeToString(encryptMessage(msg, pubKey), Base64.NO_WRAP);
	}

	
	/**
	 * Encrypts a message for the given public key and returns 
	 * the result Base64 encoded, prefixed with "c2sec:". 
	 * See {@link #encryptMessage(String, PublicKey)} for the block format.
	 * 
	 * @param msg the message to encrypt
	 * @param pubKey the public key of the recipient
	 */
	public static String encryptMessageBase64(final String msg, final PublicKey pubKey) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException, ShortBufferException, NoSuchProviderException{
		return C2SEC_PREFIX + Base64.encodeToString(encryptMessage(msg, pubKey), Base64.NO_WRAP);
	}
	
	

	/**
	 * Decrypts a message with the private key of this security manager.
	 * 
	 * @param msg the "c2sec:" prefixed, Base64 encoded message
	 */
	public String decryptMessage(final String msg) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, ShortBufferException, NoSuchProviderException{
		
		// Needs a held key pair, as getKeyPair().getPrivate() is called directly.
		return decryptMessage(msg, getKeyPair().getPrivate()); 
	}
	
	public static boolean isEncrypted(final String msg){
		// Checks only the prefix. The Base64 body is not validated until decryption.
		return msg != null && msg.startsWith(C2SEC_PREFIX); 
		
	}
	
	/**
	 * Decrypts a message which has been encrypted to the calling user. 
	 * The message is read block by block, each block preceded by its length as a short.
	 * 
	 * @param msg the "c2sec:" prefixed, Base64 encoded message
	 * @param prvKey the private key to decrypt with
	 * @return the decrypted message; the input unchanged if there is no private key 
	 * or the message is not encrypted; null if the message is invalid
	 */
	public static String decryptMessage(final String msg, final PrivateKey prvKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, ShortBufferException, NoSuchProviderException{
		String message = null; 

		if(prvKey == null){
			Log.d(TAG, "Not an encrypted message : " + "No Private key found");
			message = msg;
		}
		else if(!isEncrypted(msg)){
			Log.d(TAG, "Not an encrypted message : " + msg);
			message = msg;
		}
		else {
			// Strips the six prefix characters, then Base64-decodes the remainder as the block
			// stream.
			byte[] data = Base64.decode(msg.substring(C2SEC_PREFIX.length()).getBytes("utf-8"), Base64.NO_WRAP); 
			if(data != null){
				// Counts the bytes not yet consumed. Each block takes 2 for its short length plus
				// blocklen for its ciphertext.
				int totalCount = data.length;
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				StringBuilder sb = new StringBuilder();
		        
				byte[] block = new byte[MAX_BLOCK_LENGTH];
		        byte[] buffer = new byte[MAX_BLOCK_LENGTH];
	
		        while(totalCount > 0){
			        for(; totalCount > 0;){
				        // A signed short read. RSA block lengths of 256 fit easily.
				        short blocklen = dis.readShort();
				        totalCount -= 2; 
				        
				        
				        // A length larger than the bytes left means a corrupt stream. message is
				        // still null here, which matches the documented null result.
				        if(blocklen > totalCount){ // something is wrong ...
				        	Log.d(TAG, "Error invalid message");
				        	return message;
				        }
				        dis.read(block, 0, blocklen);
				        totalCount -= blocklen;
				        Log.d("crypto", "decryptMessage - block length: " + blocklen);
				        // Each block is decrypted on its own with the private key, and its UTF-8
				        // text is appended in order.
				        int len = decrypt(block, 0, blocklen, buffer, prvKey);
				        sb.append(new String(buffer, 0, len, "utf-8"));
			        }
		        }
		        message = sb.toString();
			}
		}
		return message;
	}	
	
	/**
	 * Encrypts a message with RSA in chunks of at most 245 bytes 
	 * (RSA PKCS#1 padding needs 11 bytes of a 256 byte block). 
	 * 
	 * Returns the message in this format
	 * [ ( blocksize (short) + block )* ]
	 * 
	 * @param msg the message to encrypt
	 * @param pubKey the public key of the recipient
	 */
	public static byte[] encryptMessage(final String msg, final PublicKey pubKey) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException, ShortBufferException, NoSuchProviderException{

		// For example, a 600-byte UTF-8 message is cut into chunks of 245, 245 and 110 bytes.
		// These become three 256-byte ciphertexts, each preceded by a 2-byte short, giving 3 × (2
		// + 256) = 774 bytes before Base64.
		final int MAX_LEN = hasPadding() ? 245 : 256; 
		byte[] data = msg.getBytes("utf-8");
        ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
        DataOutputStream dos = new DataOutputStream(baos);

        ByteArrayInputStream bais = new ByteArrayInputStream(data); 

        int totalCount = data.length;
	
        byte[] block = new byte[MAX_BLOCK_LENGTH];
        byte[] buffer = new byte[MAX_BLOCK_LENGTH];
        
        int blockcnt = 0; 
        
        for(int count = 0; totalCount > 0; blockcnt++){
	        count = Math.min(MAX_LEN, totalCount);
	        // Reads from an in-memory stream, which fills count bytes whenever that many remain.
	        bais.read(block, 0, count); 
	        totalCount -= count;
	        int l = encrypt(block, 0, count, buffer, pubKey);
	        Log.d("C2SecurityManager", "C2SecurityManager.encryptMessage() - outputLength: " + l);
	        if(l > 0){
		        
		        // The cast to short must match the readShort in decryptMessage.
		        dos.writeShort((short)l);
		        
		        dos.write(buffer, 0, l);
	        }
        }
        
        dos.flush();
        
        return baos.toByteArray();
	}
	

	/**
	 * Writes a 4-byte big-endian int length followed by the bytes. The user id, wrapped key, AES
	 * chunks and exported key fields all use this framing.
	 */
	private static DataOutputStream writeBytes(final DataOutputStream os, final byte[] bytes, int len) throws IOException{
		os.writeInt(len);
		os.write(bytes, 0, len);
		return os; 
	}

	private static DataOutputStream writeBytes(final DataOutputStream os, final byte[] bytes) throws IOException{
		return writeBytes(os, bytes, bytes.length);
	
	}

	/**
	 * Encodes as UTF-8 and frames with an int length, the same way readers decode the user id.
	 */
	private static DataOutputStream writeString(final DataOutputStream os, final String string) throws IOException{
		byte[] bytes = string.getBytes("utf-8");
		return writeBytes(os, bytes, bytes.length);
	}
	
	
	/**
	 * Encrypts a file. A symmetric key is generated for the file, which is then encrypted 
	 * using the provided public key. The file content is encrypted with AES in 245 byte chunks.
	 * 
	 * @param context The context used to create the output file 
	 * @param filepath The file to encrypt
	 * @param key The public key of the user the file will be send to 
	 * @param userid The userid of the user the file will be send to 
	 * @return The file path of the encrypted file on your file system
	 * @throws Exception
	 */
	public static String encryptFile(final Context context, 
			final String filepath,
			final PublicKey key,
			final String userid ) throws Exception{
		final int MAX_LEN =  hasPadding() ? 245 : 256; 

		File inputFile = new File(filepath);
		
		if(!inputFile.exists()){
			throw new IllegalArgumentException("Input file does not exist: " + filepath);
		}
		
		// The output keeps the input's extension. A path with no dot passes a null extension to
		// FileUtil.
		int index = filepath.lastIndexOf(".");
		String ext = index >= 0 ? filepath.substring(index) : null; 
		
		File outfile = FileUtil.getTempFile(context, ext, false); 
		
		
		DataOutputStream dos = null; 
		InputStream bis = null;

		try{
			dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outfile, false)));
			bis = new BufferedInputStream(new FileInputStream(inputFile));

	        byte[] block = new byte[MAX_LEN];

	        // A fresh 32-byte AES key is made per file and wrapped with the recipient's RSA key,
	        // giving a 256-byte block for a 2048-bit key.
	        byte[] secretKey = generateSymmetricKey();
	        
			byte[] encryptedSecretKey = C2SecurityManager.encrypt(
					secretKey, 
					0, 
					secretKey.length,
					key);

	        
	        Log.d(TAG, "Symmetric key (encrypt) generated, length: " + secretKey.length);
	        
	        // Header order: 6 prefix bytes, int length and UTF-8 user id, int length and wrapped
	        // key, then the AES chunks. decryptFile reads the fields back in exactly this order.
	        dos.write(C2SEC_PREFIX.getBytes("utf-8"));
	        writeString(dos, userid);
	        writeBytes(dos, encryptedSecretKey, encryptedSecretKey.length); 
	        encryptStream(
	        		bis,
	        		dos,
	        		secretKey);
		}	
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally{
			// Both streams are closed whether encryption succeeds or throws. Errors other than
			// IOException propagate without being logged here.
			if(dos != null)
				dos.close();
			if(bis != null)
				bis.close();
		}
		
		// The caller owns the temporary output file.
		return outfile.getAbsolutePath();
	}
	
	public static boolean isFileEncrypted(final String filepath) throws FileNotFoundException{
		boolean ret = false; 
		
		// A null path gives FileNotFoundException, while a missing file gives
		// IllegalArgumentException.
		if(filepath == null)
			throw new FileNotFoundException("File not Found: " + filepath); 
			
		File inputFile = new File(filepath);
		
		if(!inputFile.exists()){
			throw new IllegalArgumentException("Input file does not exist: " + filepath);
		}
		byte[] bytes = new byte[MAX_BLOCK_LENGTH]; 
		
		// Files shorter than six bytes return false without being opened.
		if(inputFile.length() >= C2SEC_PREFIX.length()){
			DataInputStream dis = new DataInputStream(
					new BufferedInputStream(new FileInputStream(inputFile)));
			try{
				int count;
				count = dis.read(bytes, 0, C2SEC_PREFIX.length());
				String prefix = new String(bytes, 0, C2SEC_PREFIX.length(), "utf-8");
		
				if(count > 0 && C2SEC_PREFIX.equals(prefix)){
					ret = true; 
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			finally{
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		return ret; 
	}
	
	public String decryptFile(final Context context,
			final String filepath) throws Exception{
		// Needs a held key pair, since _keyPair is dereferenced directly.
		return decryptFile(context, filepath, _keyPair.getPrivate());
	}
	
	/**
	 * Decrypts a file encrypted by {@link #encryptFile(Context, String, PublicKey, String)}.
	 * 
	 * @param context The context used to create the output file
	 * @param filepath The path to the input file on file system
	 * @param prvKey The private key of the user the file has been encrypted to
	 * @return The path to the output file on your file system, or null if the file is not a valid encrypted file
	 * @throws Exception
	 */
	public static String decryptFile(final Context context,
			final String filepath,
			final PrivateKey prvKey) throws Exception{
		String output_filepath = null;  
		

		if(prvKey == null)
			throw new IllegalArgumentException("Private key must not be null");
		
		File inputFile = new File(filepath);
		
		if(!inputFile.exists()){
			throw new IllegalArgumentException("Input file does not exist: " + filepath);
		}

		// Files shorter than the prefix return null without being read.
		if(inputFile.length() < C2SEC_PREFIX.length()){
			Log.d(TAG, "this is not an encrypted file");
			return output_filepath; 
		}
		
		
		final int MAX_LEN =  hasPadding() ? 245 : 256; 


		// The output always gets a .tmp extension, because the input's extension is not recorded
		// in the encrypted file.
		File outfile = FileUtil.getTempFile(context, ".tmp", false); 
		
		
		DataOutputStream dos = null; 
		DataInputStream bis = null;
		
		byte[] bytes = new byte[MAX_BLOCK_LENGTH]; 

		try{
			
			

			bis = new DataInputStream(
					new BufferedInputStream(new FileInputStream(inputFile)));
			
			int count;
			count = bis.read(bytes, 0, C2SEC_PREFIX.length());
			String prefix = new String(bytes, 0, C2SEC_PREFIX.length(), "utf-8"); 
			Log.d(TAG, String.format("C2SecurityManager.decryptFile() - fileprefix: %s, bytesRead: %d", prefix, count));
			if(count > 0 && C2SEC_PREFIX.equals(prefix)){
				
				int valueld = bis.readInt();
				if(valueld == 0){
					Log.d(TAG, "userid length not valid: " + valueld);
				}
				// The user id length comes from the file and must not exceed the 256-byte buffer.
				count = bis.read(bytes, 0, valueld);
				String userid = new String(bytes, 0, valueld, "utf-8");
				
				Log.d(TAG, "userid: " + userid);
				dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outfile, false)));
				
				// The second int is the wrapped key length. A non-positive value ends with a null
				// result.
				valueld = bis.readInt();
				if(valueld <= 0){
					Log.d(TAG, "Invalid symmetric key length: " + valueld);
					return output_filepath;
				}
				
				count = bis.read(bytes, 0, valueld);
				// The wrapped key must arrive in one read of exactly its length, or the method
				// returns null.
				if(count != valueld){
					Log.w(TAG, "Unexpected EOF while reading symmetric key!");
					return output_filepath;
				}
				
				// RSA-unwrapping recovers the 32-byte AES key generated in encryptFile.
				byte[] secret = C2SecurityManager.decrypt(
						bytes,
						0,
						valueld, 
						prvKey);
				
				Log.d(TAG, "Symmetric key (decrypt) length: " + secret.length);
		        // Everything after the header is read as int-length AES chunks until the stream
		        // reports no more bytes.
		        decryptStream(bis,
		        		dos, 
		        		secret);
	
			}
			else {
				Log.d(TAG, String.format("c2sec prfix mismatch %s <-> %s -- this is not an encrypted file", prefix, C2SEC_PREFIX));
				return output_filepath;
			}
		}	
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally{
			if(dos != null)
				dos.close();
			if(bis != null)
				bis.close();
		}
		
		// The caller owns the decrypted temporary file.
		return outfile.getAbsolutePath();
	}
	
	public static byte[] generateSlowSymmetricKey(final String password, final String userid) throws UnsupportedEncodingException{

		byte[] result;

		// The digest of the password is re-hashed 2405 times, each round over the previous digest,
		// a separator byte and the user id. The same password and user id always give the same
		// key, so importKeyFile can rebuild it from the user id stored in the file.
		int loops = 2405; 
		final String separator = ":"; 
		byte[] userBytes = userid.getBytes("utf-8"); 
		byte[] bytes = password.getBytes("utf-8");
		
		bytes = RSAUtil.toMd5(bytes); 
		
		
		// Sized from the first digest's length, and every round copies a digest of that length
		// into the front.
		byte[] total = new byte[userBytes.length + bytes.length + separator.length()];
		
		for(int i = 0; i < loops; i++){
			System.arraycopy(bytes, 0, total, 0, bytes.length);
			// Writes the separator byte between the digest and the user id.
			total[bytes.length] = (byte)0x3a;
			System.arraycopy(userBytes, 0, total, bytes.length + separator.length(), userBytes.length);

			bytes = RSAUtil.toMd5(total);
		}
		result = bytes; 
		
		return result; 
	}
	
	public FileAndPassword exportKeyForUser(final Context context) throws IOException{
		// setUserid must be called before this overload.
		if(_userid == null){
			throw new IllegalStateException("userid has not been set. "
					+ "Use C2SecurityManager.setUserid(String userid) before calling this method");
		}
		return exportKeyForUser(context, _userid);
	}
	
	public static FileAndPassword exportKeyForUser(final Context context,
			final String userid) throws IOException{
		
		if(Str.isEmpty(userid)){
			throw new IllegalArgumentException("userid must not be empty");
		}
		
		FileAndPassword ret = null; 
		
		// The user id itself is used as the keystore alias. Returns null with a warning when no
		// pair is stored under it.
		KeyPair kp = C2Keystore.instance().loadUserKey(
				context,
				userid);

		if(kp == null){
			Log.w(TAG, "* * * Warning: C2SecurityManager.exportKeyForUser() - no keypair found for userid: " + userid);
		}
		else {
			ret = exportKeyForUser(
					context,
					userid,
					kp);
		}		
		
		return ret;
		
	}
	
	public static FileAndPassword exportKeyForUser(final Context context,
			final String userid,
			final KeyPair kp) throws IOException{

		Log.d(TAG, String.format("C2SecurityManager.exportKeyForUser() - userid: %s, kp: %s", userid, kp));

		FileAndPassword ret = null; 
		
		if(Str.isEmpty(userid)){
			throw new IllegalArgumentException("userid must not be empty");
		}
		if(kp == null){
			throw new IllegalArgumentException("key pair must not be null");
		}
		
		byte[] publicKey = kp.getPublic().getEncoded();
		byte[] privateKey = kp.getPrivate().getEncoded();
		
		// Eight random alphanumeric characters are generated. String.replace changes every "l" to
		// one random digit and every "I" to another. For example, "aIbIcdef" becomes "a7b7cdef",
		// with both occurrences getting the same digit.
		String password = RandomString.randomAlphanumeric(8);
		password = password.replace("l", "" + _random.nextInt(10));
		password = password.replace("I", "" + _random.nextInt(10));

		Log.d(TAG, "C2SecurityManager.exportKeyForUser() - password generated");
		
        // The temporary file name embeds part of the key fingerprint and ends in ".c2s".
        File outfile = FileUtil.getTempFile(
        		context,
        		"c2call_keys_" + RSAUtil.getFingerprint(kp, null, 5),
        		".c2s",
        		true);
        
        DataOutputStream dos =  new DataOutputStream(new FileOutputStream(outfile));
		
        byte[] secret = generateSlowSymmetricKey(
        		password,
        		userid); 
        // Plaintext layout: the key-pair marker bytes, then an int length and the X.509 public
        // key, then an int length and the PKCS#8 private key. The extra 8 bytes of capacity cover
        // the two int lengths.
        byte[] prefixBytes = C2CALL_KP_PREFIX.getBytes("utf-8");
        ByteArrayOutputStream baos = new ByteArrayOutputStream(
        		prefixBytes.length + publicKey.length + privateKey.length + 8);
        DataOutputStream dos2 = new DataOutputStream(baos);
        dos2.write(prefixBytes);
        writeBytes(dos2, publicKey);
        writeBytes(dos2, privateKey);
        dos2.flush(); 
        // The outer header is the prefix plus an int length and the user id. Unlike encryptFile,
        // there is no wrapped key, because the reader derives the AES key from the password.
        dos.write(C2SEC_PREFIX.getBytes("utf-8"));
        writeBytes(dos, userid.getBytes("utf-8"));
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

	    try{
	        encryptStream(bais,
	        		dos,
	        		secret);
	        ret = new FileAndPassword(
	        		outfile.getAbsolutePath(),
	        		password); 
	    } catch(Exception e){
			e.printStackTrace();
			// Any encryption failure deletes the partial file and leaves the result null.
			if(outfile.exists()){
				outfile.delete();
			}
	    }
		finally{
			// The output stream is closed in every case once the try is reached.
			dos.close();
		}

		return ret; 
	}
	
	public static KeyPair importKeyFile(final String filepath,
			final String password){
		KeyPair ret = null; 
		
		Log.d(TAG, "C2SecurityManager.importKeyFile() - path: " + filepath);

		// An empty path throws, while a file shorter than the prefix just yields null.
		if(Str.isEmpty(filepath)){
			throw new IllegalArgumentException("path must not be empty");
		}
		
		File inputFile = new File(filepath);
		
		if(!inputFile.exists()){
			throw new IllegalArgumentException("Input file does not exist: " + filepath);
		}

		if(inputFile.length() < C2SEC_PREFIX.length()){
			Log.d(TAG, "this is not an encrypted file");
		}
		else {
			try {
				ret = importKeyFile(
						new DataInputStream(
								new BufferedInputStream(
										new FileInputStream(inputFile))),
										password); 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return ret; 
	}	

	
	/**
	 * Takes ownership of dis and closes it in the finally block. Any exception, including a wrong
	 * password that breaks AES padding, is logged and gives null.
	 */
	public static final KeyPair importKeyFile(final DataInputStream dis,
			final String password){
		
		KeyPair ret = null; 
		
		if(dis == null){
			Log.w(TAG, "* * * Warning: InputStream is null");
		}
		else {

			final int MAX_LEN =  hasPadding() ? 245 : 256; 
	
	
			DataOutputStream dos = null; 
	
			byte[] bytes = new byte[MAX_BLOCK_LENGTH]; 
	
			try{
				int count;
				count = dis.read(bytes, 0, C2SEC_PREFIX.length());
				String prefix = new String(bytes, 0, C2SEC_PREFIX.length(), "utf-8"); 
				Log.d(TAG, String.format("C2SecurityManager.importKeyFile() - fileprefix: %s, bytesRead: %d", prefix, count));
				if(count > 0 && C2SEC_PREFIX.equals(prefix)){
					
					int valueld = dis.readInt();
					if(valueld == 0){
						Log.d(TAG, "userid length not valid: " + valueld);
					}
					// The user id read back from the file feeds the key derivation, so only the
					// password has to be supplied.
					count = dis.read(bytes, 0, valueld);
					String userid = new String(bytes, 0, valueld, "utf-8");
					
					Log.d(TAG, String.format("C2SecurityManager.importKeyFile() - userid: %s", userid));
					
					dos = new DataOutputStream(new ByteArrayOutputStream());

			        byte[] secret = generateSlowSymmetricKey(
			        		password,
			        		userid); 

			        Log.d(TAG, "Symmetric key (decrypt) length: " + secret.length);

			        ByteArrayOutputStream baos = new ByteArrayOutputStream();

			        decryptStream(dis,
			        		new DataOutputStream(baos),
			        		secret);
			        
			        byte dat[] = baos.toByteArray();
			        
			        
			        DataInputStream bais = new DataInputStream(new ByteArrayInputStream(dat));
			        
			        int cnt = 0;
			        
			        byte[] prefixBytes = C2CALL_KP_PREFIX.getBytes("utf-8"); 
			        cnt = bais.read(bytes, 0, prefixBytes.length);
			        if(cnt < prefixBytes.length){
			        	Log.w(TAG, "* * * Warning: Unexpected end of file found: no C2CALL_KP_PREFIX");
			        	return ret; 
			        }
			        
			        // A decryption that produces wrong plaintext is rejected here, before the
			        // length fields below are trusted.
			        if(!C2CALL_KP_PREFIX.equals(new String(bytes, 0, cnt, "utf-8"))){
			        	Log.w(TAG, "* * * Warning: missing prefix C2CALL_KP_PREFIX");
			        	return ret; 
			        }
			        
			        // The two length-prefixed keys are read in the order exportKeyForUser wrote
			        // them: public first, then private.
			        int len = bais.readInt();
			        byte[] pub = new byte[len]; 
			        Log.d(TAG, "C2SecurityManager.importKeyFile() - pubkey length: " + len);

			        cnt = bais.read(pub);
			        if(cnt != len){
			        	Log.w(TAG, "* * * Warning: Unexpected end of file found while reading pubkey: " + cnt + "/" + len);
			        	return ret; 
			        }

			        len = bais.readInt();
			        byte[] prv = new byte[len]; 
			        Log.d(TAG, "C2SecurityManager.importKeyFile() - prvkey length: " + len);

			        cnt = bais.read(prv);
			        if(cnt != len){
			        	Log.w(TAG, "* * * Warning: Unexpected end of file found while reading prvkey: " + cnt + "/" + len);
			        	return ret; 
			        }
			        
			        // The public key bytes are parsed as X.509 and the private key bytes as
			        // PKCS#8, matching what getEncoded produced on export.
			        ret = new KeyPair(generatePublicKey(pub), generatePrivateKey(prv));
			        Log.d("TAG", "C2SecurityManager.importKeyFile() - KeyPair: \n" + ret);
					
				}
				else {
					Log.d(TAG, String.format("c2sec prfix mismatch %s <-> %s -- this is not an encrypted file", prefix, C2SEC_PREFIX));
				}
			}	
			catch (Exception e) {
				e.printStackTrace();
			} finally{
				try{
					if(dos != null)
						dos.close();
					if(dis != null)
						dis.close();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	
	
	/**
	 * Reverses encryptStream: reads an int length and that many ciphertext bytes, AES-decrypts
	 * them, and writes the plaintext to out. Chunks must be at most 256 bytes to fit block, which
	 * holds for encryptStream output, since 245 plaintext bytes pad to 256.
	 */
	private static void decryptStream(final DataInputStream dis,
			final DataOutputStream out,
			final byte[] secret) throws Exception{
		final int MAX_LEN =  MAX_BLOCK_LENGTH;

		int blockcnt = 0;
		
		byte[] block = new byte[MAX_LEN];


		int reminder = 0; 
		
		// each block is its length as an int followed by the AES encrypted data
		while(dis.available() > reminder){
			int blockLength = dis.readInt();
			
			Log.d(TAG, String.format("Decrypting Block: %d, blockLength: %d, available: %d", blockcnt, blockLength, dis.available()));
			int count = dis.read(block, 0, blockLength);
			// A length with no bytes behind it aborts with EOFException instead of decrypting an
			// empty chunk.
			if(count <= 0){
				Log.w(TAG, "Unexpected EOF while decoding blocks!");
				throw new EOFException("Unexpected EOF while decoding blocks"); 
			}
			int length = Math.min(blockLength, MAX_LEN);
			byte[] decrypted = C2SecurityManager.decryptAES(
					block,
					0, 
					blockLength,
					secret);
			// Only the first chunk is logged, as Base64, to keep logs short.
			if(blockcnt == 0){
				Log.d(TAG, String.format("1. block decrypt: ----\n%s\n------\n%d bytes\n---------", 
							Base64.encodeToString(block, 0, blockLength, Base64.NO_WRAP), 
							decrypted.length));
				
			}
			if(decrypted != null){
				out.write(decrypted);
			}
			blockcnt++;
		}
		out.flush();
	}
	
	/**
	 * Reads up to 245 bytes at a time and AES-encrypts each read independently with the same key
	 * and IV. For example, a 500-byte input read as 245, 245 and 10 bytes yields ciphertexts of
	 * 256, 256 and 16 bytes, each framed with a 4-byte length: 540 bytes in all.
	 */
	private static void encryptStream(final InputStream bis,
			final DataOutputStream out,
			final byte[] secret) throws IOException, Exception{
		final int MAX_LEN = 245; 

		int blockcnt = 0; 
		
		byte[] block = new byte[MAX_LEN];
        
        while(true){
	        int count = bis.read(block);
	        // A return of -1 at end of stream stops the loop. Short reads simply make smaller
	        // chunks, which still pad to at most 256 bytes.
	        if(count <= 0){
	        	break;
	        }
	        Log.d(TAG, String.format("Encrypting Block: %d, blockLength: %d, available: %d", blockcnt, count, bis.available()));	        	        	        

				
	        byte[] encrypted = C2SecurityManager.encryptAES(
	        		block,
	        		0, 
	        		count,
	        		secret);
			if(encrypted != null){
				writeBytes(out, encrypted);
			}		

	            
	            blockcnt++;
        }
        // Flushes so that buffered file output holds every chunk before the caller closes it.
        out.flush();
	}
}
