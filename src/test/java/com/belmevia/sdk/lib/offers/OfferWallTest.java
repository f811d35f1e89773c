/*
 * Runs the SDK's offer wall under Robolectric. Each test starts from an initialised SDK. The tests
 * check that both ad-network feeds parse to null, and that a reload of the enabled
 * MetaOfferProvider succeeds with no items. They also check that offers fed to the provider reach
 * a live offer wall screen's list behind its header row, but never reach a destroyed one. The
 * screen tests idle the main looper after feeding the offers and before reading the list.
 */
package com.belmevia.sdk.lib.offers;

// An offer wall load with the plain ad-network stand-ins comes back empty, without error.

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.offers.radiumone.RadiumOneOfferParser;
import com.belmevia.sdk.lib.offers.sponsorpay.SponsorPayOffer;
import com.belmevia.sdk.lib.offers.sponsorpay.SponsorPayOfferParser;
import com.belmevia.sdk.thirdparty.radiumone.RadiumOne;
import com.belmevia.sdk.thirdparty.sponsorpay.SponsorPay;

import com.belmevia.sdk.pub.activities.SCOfferwallFragmentActivity;
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.core.C2CallSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

	/** The app's start: the SDK needs its context. */
	@Before
	public void initSdk() {
		// The ringback tone player needs media info from Robolectric's MediaPlayer shadow.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every data source gets the same empty MediaInfo.
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		// This runs before each test, so every test sees the SDK set up with this application and
		// package name.
		C2CallSdk.instance().init(RuntimeEnvironment.getApplication(), new AffiliateCredentials("test-affiliate", "com.mobile.android.sdnd", "test-secret"));
	}

	@Test
	public void standInFeedsHoldNoOffers() {
		// The feeds fetched for user u1 from both networks parse to null rather than to an empty
		// collection.
		assertNull(new SponsorPayOfferParser().parseOffers(SponsorPay.instance().getXmlFeed(RuntimeEnvironment.getApplication(), "u1")));
		assertNull(new RadiumOneOfferParser().parseOffers(RadiumOne.instance().getXmlFeed(RuntimeEnvironment.getApplication(), "u1")));
	}

	@Test
	public void reloadGivesAnEmptyOfferWall() {
		MetaOfferProvider provider = MetaOfferProvider.getInstance();
		provider.setEnabled(true);
		// reload reports success even though no offers arrive.
		assertTrue(provider.reload());
		assertTrue(provider.getItems().isEmpty());
	}

	/** The offer wall screen, once destroyed, takes no more offer updates into its list. */
	@Test
	public void destroyedOfferWallTakesNoMoreOffers() {
		// Throttling is switched off before the screen is built, as in the other screen test.
		OfferThrottle.getInstance().setEnabled(false);
		ActivityController<SCOfferwallFragmentActivity> screen = Robolectric.buildActivity(SCOfferwallFragmentActivity.class,
				new Intent().putExtra("com.belmevia.sdk.layout", R.layout.sc_offerwall)).setup();
		// The list is captured before destruction so it can still be checked afterwards.
		ListView list = (ListView) screen.get().findViewById(R.id.sc_offerwall_list);
		screen.pause().stop().destroy();
		MetaOfferProvider.getInstance().feed(Collections.<String, Offer>singletonMap("sp1",
				new SponsorPayOffer("sp1", "Offer", "", "", "", "", EnumSet.of(OfferCategory.Free), 1, 1)));
		// Idling the main looper runs any update posted by the feed before the count is read. A
		// count of zero shows the destroyed screen took nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	/** The offer wall's header row counts in the list's positions: each row's item is the offer the row shows. */
	@Test
	public void offerWallRowGivesItsOffer() {
		OfferThrottle.getInstance().setEnabled(false);
		ListView list = (ListView) Robolectric.buildActivity(SCOfferwallFragmentActivity.class,
				new Intent().putExtra("com.belmevia.sdk.layout", R.layout.sc_offerwall)).setup().get().findViewById(R.id.sc_offerwall_list);
		Map<String, Offer> offers = new TreeMap<String, Offer>();
		offers.put("sp1", new SponsorPayOffer("sp1", "First", "", "", "", "", EnumSet.of(OfferCategory.Free), 1, 1));
		offers.put("sp2", new SponsorPayOffer("sp2", "Second", "", "", "", "", EnumSet.of(OfferCategory.Free), 1, 1));
		MetaOfferProvider.getInstance().feed(offers);
		shadowOf(Looper.getMainLooper()).idle();
		// Two offers plus the header row give a count of 3.
		assertEquals(3, list.getAdapter().getCount());
		// Row 0 is the header, so rows 1 and 2 hold the offers. Each row's label must match the
		// title of getItemAtPosition for the same position.
		for (int row = 1; row < 3; row++) {
			TextView name = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.sc_offeritem_label_name);
			assertEquals(((Offer) list.getItemAtPosition(row)).getTitle(), name.getText().toString());
		}
	}
}
