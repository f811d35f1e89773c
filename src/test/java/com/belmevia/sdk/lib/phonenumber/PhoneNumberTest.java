package com.belmevia.sdk.lib.phonenumber;

// The phone-number converter and locator on a few numbers.

import android.content.Context;
import android.telephony.TelephonyManager;

import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SCCountry;

import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.core.C2CallSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberTest {

	/** The app's start: the SDK needs its context. */
	@Before
	public void initSdk() {
		// The ringback tone player needs media info from Robolectric's MediaPlayer shadow.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		C2CallSdk.instance().init(RuntimeEnvironment.getApplication(), new AffiliateCredentials("test-affiliate", "com.mobile.android.sdnd", "test-secret"));
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void converterMakesE164Numbers() {
		PhoneNumberConverter de = new PhoneNumberConverter(NumberFormat2.E164, "+49");
		assertEquals("49", de.getCountryCode());
		assertEquals("+49301234567", de.formatNumber("030 / 123 45 67"));
		assertEquals("+441632960123", de.formatNumber("0044 1632 960123"));
		assertEquals("+12025550123", de.formatNumber("+1 (202) 555-0123"));
		assertEquals("+4930", PhoneNumberConverter.stripNonDigits("+49 (30)"));
	}

	/** Without a country code the converter takes the device's country (here its SIM's), not a fixed one. */
	@Test
	public void converterWithoutCountryTakesTheDevicesCountry() {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
		PhoneNumberConverter local = new PhoneNumberConverter(NumberFormat2.E164, null);
		assertEquals("49", local.getCountryCode());
		assertEquals("+49301234567", local.formatNumber("030 1234567"));
	}

	@Test
	public void locatorFindsTheCountry() {
		PhoneNumberLocator locator = PhoneNumberLocator.getInstance();
		Out<Integer> index = new Out<Integer>();
		SCCountry de = locator.extractCountry(context, "+49301234567", index);
		assertEquals(49, de.getCode());
		assertEquals(Integer.valueOf(3), index.value);
		// a look-up by ISO code reduces "USA/Canada" in its own list only, not in the registry
		assertEquals("Canada", SCCountry.createByIso2(context, "ca").getName());
		SCCountry us = locator.extractCountry(context, "+12025550123", index);
		assertEquals(1, us.getCode());
		assertEquals("USA/Canada", us.getName());
		assertEquals(Integer.valueOf(2), index.value);
		assertNull(locator.extractCountry(context, "030123", null));
	}
}
