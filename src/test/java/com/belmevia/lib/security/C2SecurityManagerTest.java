/*
 * Robolectric tests of C2SecurityManager. Each test first gets a key pair through newKeys, then
 * checks an encrypt-decrypt round trip: a long text message, a file that is not a whole number of
 * blocks, and a password-protected key export. The message test also reloads and then removes the
 * pair under the same user name. The user-manager test initialises the SDK before it starts.
 */
package com.belmevia.lib.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Random;

import com.belmevia.sdk.lib.runtime.UserSecurityManager;
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.core.C2CallSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * End-to-end encryption of messages and files, and the exported key file, with a key pair kept
 * in the key store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class C2SecurityManagerTest {

	/**
	 * Shared setup that fails the test unless generateKeyPair returns a pair and the manager then
	 * reports holding it.
	 */
	private KeyPair newKeys(Context context, C2SecurityManager sm) throws Exception {
		KeyPair kp = sm.generateKeyPair(context);
		assertNotNull(kp);
		assertTrue(sm.hasKeyPair());
		return kp;
	}

	@Test
	public void message() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		C2SecurityManager sm = new C2SecurityManager("user-a");
		KeyPair kp = newKeys(context, sm);
		StringBuilder text = new StringBuilder("Hello ");
		for (int i = 0; i < 60; i++) {
			text.append("world ").append(i).append(' ');
		}
		String enc = C2SecurityManager.encryptMessageBase64(text.toString(), kp.getPublic());
		assertTrue(C2SecurityManager.isEncrypted(enc));
		assertEquals(text.toString(), sm.decryptMessage(enc));

		// A second manager for the same user must find the stored pair, with the same fingerprint,
		// and decrypt the same text. After removal, a third manager must find nothing.
		C2SecurityManager again = new C2SecurityManager("user-a");
		assertTrue(again.loadKeyPair(context));
		assertEquals(sm.getFingerprint(), again.getFingerprint());
		assertEquals(text.toString(), again.decryptMessage(enc));
		assertTrue(again.removeKeyPair(context));
		assertFalse(new C2SecurityManager("user-a").loadKeyPair(context));
	}

	/** The user's manager decrypts with the private key it is handed, not with its own. */
	@Test
	public void userManagerDecryptsWithTheGivenKey() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// decryptWithKey runs through the SDK, so the SDK is initialised first. The manager is set
		// up for user-d but handed user-e's private key, so a correct result shows the given key
		// is the one used.
		C2CallSdk.instance().init(RuntimeEnvironment.getApplication(), new AffiliateCredentials("sdnd-kiosk", context.getPackageName(), "secret"));
		UserSecurityManager.initialize("user-d");
		KeyPair kp = newKeys(context, new C2SecurityManager("user-e"));
		String enc = C2SecurityManager.encryptMessageBase64("Hello", kp.getPublic());
		assertEquals("Hello", UserSecurityManager.decryptWithKey(context, kp.getPrivate(), enc, "encrypted"));
	}

	@Test
	public void fileWithShortLastBlock() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		C2SecurityManager sm = new C2SecurityManager("user-b");
		KeyPair kp = newKeys(context, sm);
		// 745 bytes give three full 245-byte blocks and a last block of 10, so the final partial
		// block must survive the round trip.
		byte[] data = new byte[245 * 3 + 10];
		new Random(1).nextBytes(data);
		File in = new File(context.getCacheDir(), "plain.bin");
		Files.write(in.toPath(), data);
		// encryptFile returns a string that isFileEncrypted recognises. decryptFile turns it into
		// the path of a restored copy, which is compared byte for byte.
		String enc = C2SecurityManager.encryptFile(context, in.getAbsolutePath(), kp.getPublic(), "user-b");
		assertTrue(C2SecurityManager.isFileEncrypted(enc));
		String dec = sm.decryptFile(context, enc);
		assertNotNull(dec);
		assertArrayEquals(data, Files.readAllBytes(new File(dec).toPath()));
	}

	@Test
	public void keyExportImport() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		C2SecurityManager sm = new C2SecurityManager("user-c");
		KeyPair kp = newKeys(context, sm);
		FileAndPassword fp = C2SecurityManager.exportKeyForUser(context, "user-c");
		assertNotNull(fp);
		// The export's generated password has eight characters. Importing with it must give back
		// both keys with identical encodings.
		assertEquals(8, fp.getPassword().length());
		KeyPair imported = C2SecurityManager.importKeyFile(fp.getFilePath(), fp.getPassword());
		assertNotNull(imported);
		assertArrayEquals(kp.getPublic().getEncoded(), imported.getPublic().getEncoded());
		assertArrayEquals(kp.getPrivate().getEncoded(), imported.getPrivate().getEncoded());
	}
}
