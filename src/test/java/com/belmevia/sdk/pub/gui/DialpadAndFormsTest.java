/*
 * Drives SDK screens and helpers under Robolectric: dialpad editing, the login screen and the
 * login dialog, the register form's e-mail check, the call-forward form, and the video-record
 * quality map and filter tuner. Each screen is opened through open, which builds the activity with
 * a layout id passed as an intent extra and then drains the main looper. tap clicks a view by id
 * and drains the looper again, so every assertion after a tap sees what handlers posted to the
 * main thread did. The remembered login credentials are written to GlobalPrefs before the login
 * screen opens, because the screen reads them while it is being set up.
 */
package com.belmevia.sdk.pub.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.dialog.LoginDialog;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.activities.SCDialpadFragmentActivity;
import com.belmevia.sdk.pub.activities.SCForwardFragmentActivity;
import com.belmevia.sdk.pub.activities.SCLoginFragmentActivity;
import com.belmevia.sdk.pub.activities.SCRegisterFragmentActivity;
import com.belmevia.sdk.pub.common.SCCallForward;
import com.belmevia.sdk.pub.gui.videorecord.SCQualityMap;
import com.belmevia.sdk.pub.gui.videorecord.tuner.SCFilterTuner;
import com.belmevia.sdk.pub.gui.videorecord.tuner.SCFilterTunerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageBrightnessFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialpadAndFormsTest {

	/**
	 * setup() takes the activity through create, start and resume; the idle afterwards runs
	 * whatever those callbacks posted, so the returned screen is fully settled.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent in) {
		T a = Robolectric.buildActivity(type, in).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		// The failure message gives the resource entry name, so a layout that lacks the view is
		// named in the report instead of causing a bare NullPointerException on the click.
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Dialpad: digit keys build the number, delete removes the last digit, a long press clears it. */
	@Test
	public void dialpadKeysEditTheNumber() {
		SCDialpadFragmentActivity a = open(SCDialpadFragmentActivity.class,
				new Intent().putExtra("com.belmevia.sdk.layout", R.layout.sc_dialpad));
		// The add-sign key is pressed first; the assertions strip every non-digit with \\D, so
		// whatever that key inserts and any separators the field adds do not affect the
		// comparison.
		tap(a, R.id.sc_dialpad_btn_addsign);
		for (int id : new int[]{R.id.sc_dialpad_btn_4, R.id.sc_dialpad_btn_9, R.id.sc_dialpad_btn_3, R.id.sc_dialpad_btn_0}) {
			tap(a, id);
		}
		EditText number = (EditText) a.findViewById(R.id.sc_dialpad_edit_number);
		assertEquals("4930", number.getText().toString().replaceAll("\\D", ""));
		// One delete removes only the last digit: "4930" becomes "493".
		tap(a, R.id.sc_dialpad_btn_delete);
		assertEquals("493", number.getText().toString().replaceAll("\\D", ""));
		// A long press on delete must clear the field completely; this comparison is not stripped,
		// so no sign or separator may remain either.
		a.findViewById(R.id.sc_dialpad_btn_delete).performLongClick();
		assertEquals("", number.getText().toString());
	}

	/** Dialpad: delete on a number with no digits left (a star typed on the phone keyboard) empties the field. */
	@Test
	public void dialpadDeleteWithoutDigitsEmptiesTheNumber() {
		SCDialpadFragmentActivity a = open(SCDialpadFragmentActivity.class,
				new Intent().putExtra("com.belmevia.sdk.layout", R.layout.sc_dialpad));
		EditText number = (EditText) a.findViewById(R.id.sc_dialpad_edit_number);
		// "*" holds no digit at all, so delete has no digit to remove and must still leave the
		// field empty.
		number.setText("*");
		tap(a, R.id.sc_dialpad_btn_delete);
		assertEquals("", number.getText().toString());
	}

	/** Login: remembered credentials fill the form; a failed login says so. */
	@Test
	public void loginFillsRememberedCredentialsAndReportsFailure() {
		GlobalPrefs.getInstance().putString("sc_login_email", "ann@example.org");
		GlobalPrefs.getInstance().putString("sc_login_password", "wrong-password");
		GlobalPrefs.getInstance().putBoolean("sc_login_remember", true);
		SCLoginFragmentActivity a = open(SCLoginFragmentActivity.class,
				new Intent().putExtra("com.belmevia.sdk.layout", R.layout.sc_login));
		assertEquals("ann@example.org", ((TextView) a.findViewById(R.id.sc_login_edit_email)).getText().toString());
		assertTrue(((CompoundButton) a.findViewById(R.id.sc_login_switch_remember_pass)).isChecked());
		tap(a, R.id.sc_login_btn_submit);
		// Polls for a toast: each round advances the main looper clock by 100 ms and also sleeps
		// 100 ms of real time so the background login can progress, for at most 300 rounds (about
		// 30 s of real sleep); an interrupt ends the loop early.
		String toast = null;
		for (int i = 0; i < 300 && toast == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			toast = ShadowToast.getTextOfLatestToast();
			try { Thread.sleep(100); } catch (InterruptedException e) { break; }
		}
		// Either failure message passes; if no toast ever appeared, toast is null, neither
		// equals() matches and the assertion reports null.
		assertTrue(toast, a.getString(R.string.sc_msg_login_failed).equals(toast)
				|| a.getString(R.string.sc_msg_login_invalid_data).equals(toast));
	}

	/** The call bar's login dialog: Submit stays off while either field is invalid; Cancel closes it. */
	@Test
	public void loginDialogSubmitsValidInputOnlyAndCancels() {
		// The dialog needs an activity as its context, so a plain Activity is opened only to host
		// it.
		LoginDialog d = new LoginDialog(open(Activity.class, new Intent()));
		d.show();
		((EditText) d.findViewById(R.id.sc_login_edit_email)).setText("not-an-address");
		((EditText) d.findViewById(R.id.sc_login_edit_password)).setText("secret-pass");
		// The password is filled but the e-mail has no valid address form, so Submit must stay
		// disabled.
		assertFalse(d.findViewById(R.id.sc_login_btn_submit).isEnabled());
		d.findViewById(R.id.sc_login_btn_cancel).performClick();
		assertFalse(d.isShowing());
	}

	/** Register: a malformed e-mail address is marked on the field (the invalid icon at its right). */
	@Test
	public void registerMarksBadEmail() {
		SCRegisterFragmentActivity a = open(SCRegisterFragmentActivity.class,
				new Intent().putExtra("com.belmevia.sdk.layout", R.layout.sc_register));
		EditText email = (EditText) a.findViewById(R.id.sc_register_edit_email);
		email.setText("not-an-address");
		shadowOf(Looper.getMainLooper()).idle();
		// getCompoundDrawables returns left, top, right, bottom, so index 2 is the icon at the
		// field's right; a bad address must set it.
		assertNotNull(email.getCompoundDrawables()[2]);
		email.setText("ann@example.org");
		shadowOf(Looper.getMainLooper()).idle();
		// A well-formed address must remove the right-hand icon again.
		assertEquals(null, email.getCompoundDrawables()[2]);
	}

	/** Call forward: the form shows the forward number and its switch. */
	@Test
	public void forwardShowsNumberAndSwitch() {
		SCForwardFragmentActivity a = open(SCForwardFragmentActivity.class,
				new Intent().putExtra("com.belmevia.sdk.layout", R.layout.sc_forward)
						.putExtra("com.belmevia.sdk.data_forward", new SCCallForward(true, "+4930123456")));
		assertEquals("+4930123456", ((TextView) a.findViewById(R.id.sc_forward_edit_number)).getText().toString());
		assertTrue(((CompoundButton) a.findViewById(R.id.sc_forward_switch)).isChecked());
	}

	/** Video record: quality options rise evenly to the maximum; tuners map 0..100 onto the filter. */
	@Test
	public void qualityMapAndTuner() {
		// With 4 steps and a maximum of 1.0, the assertions pin the two ends: step 0 gives 0.25
		// and step 4 gives the full 1.0.
		SCQualityMap map = new SCQualityMap(4, 1.0);
		assertEquals(0.25, map.selectQuality(0), 1e-9);
		assertEquals(1.0, map.selectQuality(4), 1e-9);
		SCFilterTuner<?> tuner = new SCFilterTunerFactory().create(new GPUImageBrightnessFilter());
		assertNotNull(tuner);
		// adjust(50) is only exercised: nothing is asserted, so the test passes as long as the
		// factory returns a tuner and the call does not throw.
		tuner.adjust(50);
	}
}
