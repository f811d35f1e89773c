/*
 * Logs a user in through the SDK facade, opens the change-password screen under Robolectric, and
 * checks that Save stays disabled while the old-password field is wrong and turns on once it
 * matches. Saving must finish the screen and leave the new password in the service mediator.
 * Blocking SDK calls go through runOffMain so the main looper keeps draining while they wait. The
 * test ends by switching the password back, so later tests can still log in with the first one.
 */
package com.belmevia.sdk.pub.gui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.activities.SCChangePassFragmentActivity;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.mobile.android.sdnd.host.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	/** Change password rejects a wrong old password and saves a good one (stand-in API server, user kiosk1). */
	@Test
	public void changePasswordRejectsWrongOldPasswordAndSavesAGoodOne() throws Exception {
		final String email = "kiosk1@sdnd.example";
		final String password = "kiosk1-pass";
		Servers.ensure();
		// One-element array so the anonymous Runnable can hand its result back; -1 stays if the
		// worker never sets it, and then the assertEquals(0, ...) below fails.
		final int[] login = {-1};
		runOffMain(new Runnable() {
			@Override
			public void run() {
				login[0] = SCCoreFacade.instance().login(email, password);
			}
		});
		assertEquals(0, login[0]);

		// The layout resource id travels as an intent extra; the activity is built with this
		// intent, so the screen inflates the change-password layout.
		Intent in = new Intent().putExtra("com.belmevia.sdk.layout", R.layout.sc_change_password);
		Activity a = Robolectric.buildActivity(SCChangePassFragmentActivity.class, in).setup().get();
		// The ids are resolved by name at run time through the activity's resources, so the
		// lookups depend only on the names in the layout.
		TextView oldPass = a.findViewById(a.getResources().getIdentifier("sc_changepass_oldpass", "id", a.getPackageName()));
		TextView newPass = a.findViewById(a.getResources().getIdentifier("sc_changepass_newpass", "id", a.getPackageName()));
		TextView retype = a.findViewById(a.getResources().getIdentifier("sc_changepass_retype", "id", a.getPackageName()));
		View save = a.findViewById(a.getResources().getIdentifier("sc_changepass_btn_save", "id", a.getPackageName()));

		// The new and retyped values match before the old password is typed, so a disabled Save
		// can only come from the wrong old password.
		newPass.setText("kiosk1-better");
		retype.setText("kiosk1-better");
		oldPass.setText("not-my-password");
		assertFalse(save.isEnabled());

		oldPass.setText(password);
		assertTrue(save.isEnabled());
		save.performClick();
		// The save finishes asynchronously, so this polls up to 100 rounds of 100 ms (about 10 s),
		// draining the main looper each round, and stops as soon as the activity is finishing.
		for (int i = 0; i < 100 && !a.isFinishing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		assertTrue(a.isFinishing());
		assertEquals("kiosk1-better", C2CallServiceMediator.getInstance().getPassword());

		// Back to the stand-in's password, for other tests.
		runOffMain(new Runnable() {
			@Override
			public void run() {
				C2CallServiceMediator.getInstance().changePassword(password);
			}
		});
	}

	/** Runs blocking SDK calls on a worker while the main looper keeps running. */
	private static void runOffMain(Runnable r) throws InterruptedException {
		// The caller's thread joins in 50 ms slices and idles the main looper between them, so
		// work the worker posts to the main thread still runs and the worker is not left waiting
		// on it; the loop ends when the worker dies, and an exception thrown inside it is not
		// rethrown here.
		Thread t = new Thread(r);
		t.start();
		while (t.isAlive()) {
			ShadowLooper.idleMainLooper();
			t.join(50);
		}
	}
}
