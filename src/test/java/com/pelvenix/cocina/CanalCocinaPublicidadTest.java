/*
 * Checks that starting the app loads the interstitial ad only when the publicidad resource is
 * true. It does so by counting the loadAd lines for one site in the SASAdView log. Logging is
 * switched on before each test, and the static logEnabled flag is cleared afterwards so later
 * tests start with it off.
 */
package com.pelvenix.cocina;

import static org.junit.Assert.assertEquals;

import com.smartadserver.android.library.util.SASUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CanalCocinaPublicidadTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		SASUtil.enableLogging();
	}

	@After
	public void tearDown() {
		SASUtil.logEnabled = false;
	}

	private static long interstitialLoads() {
		// Only messages that begin with this exact prefix are counted, so loads for any other site
		// are ignored.
		return ShadowLog.getLogsForTag("SASAdView").stream().filter(l -> l.msg.startsWith("loadAd site 67266,")).count();
	}

	@Test
	public void noInterstitialWhilePublicidadIsFalse() throws Exception {
		AppDriver.startApp();
		assertEquals(0, interstitialLoads());
	}

	/** src/test/res/values-mcc999 sets publicidad to true. */
	@Test
	@Config(qualifiers = "mcc999")
	public void interstitialLoadsWhenPublicidadIsTrue() throws Exception {
		AppDriver.startApp();
		assertEquals(1, interstitialLoads());
	}
}
