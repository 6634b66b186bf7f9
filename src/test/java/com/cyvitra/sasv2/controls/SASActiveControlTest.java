/*
 * Robolectric tests of the ad controls: how video and interstitial heights follow the configured
 * percentage, and how load failures are retried or rotate to the banner. The tests share the
 * SmartAdServer singleton and static SASV2Configurations fields, so tearDown destroys the wrapper,
 * waits for its timer thread and restores the values changed here.
 */
package com.cyvitra.sasv2.controls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cyvitra.sasv2.SASControlType;
import com.cyvitra.sasv2.SASV2Configurations;
import com.cyvitra.sasv2.SmartAdServer;
import com.cyvitra.sasv2.testActivity.SASMainActivity;
import com.pelvenix.cocina.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SASActiveControlTest {

	@After
	public void tearDown() throws Exception {
		// The timer is read before onDestroy, since afterwards getInstance hands back a new
		// wrapper.
		SASV2Timer timer = SmartAdServer.getInstance().getTimer();
		SmartAdServer.getInstance().onDestroy();
		if (timer != null) timer.join(5000);
		SASV2Configurations.MAX_LOADING_INTENTS = 3;
		SASV2Configurations.setDefaultHeigthInstertitial();
	}

	@Test
	public void theVideoTakesTheWholeHeightWhateverTheInterstitialsAreSetTo() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Measured while the default percentage holds, so this is the whole height.
		int whole = new SASV2Interstitial(a).getMeasuredHeight();
		SASV2Configurations.setHeigthPercentInstertitial(50);
		assertEquals(whole, new SASV2Video(a).getMeasuredHeight());
		// At 50 percent the interstitial gets half, e.g. 1000 px becomes 500, while the video
		// above kept the whole height.
		assertEquals(whole / 2, new SASV2Interstitial(a).getMeasuredHeight());
	}

	@Test
	public void otherLoadErrorsAreRetriedAndRotateAtMaxLoadingIntents() throws Exception {
		// The timer shows nothing by itself during this test.
		SASV2Configurations.WAITING_TIME = 60000;
		SASV2Configurations.USE_SAS_ID_EXAMPLE = false;
		Robolectric.buildActivity(SASMainActivity.class).setup();
		final SASActiveControl active = SmartAdServer.getInstance().getActiveControl();
		SASV2Interstitial ad = new SASV2Interstitial(SmartAdServer.getInstance().activity);
		active.setControl(ad);

		// The stand-in only ever answers "no ad", which rotates at once; other errors (a time-out) are retried.
		ad.handlerResponse.adLoadingFailed(new Exception("time-out"));
		AppDriver.until(() -> active.isShowing(), 20000);

		SASV2Configurations.MAX_LOADING_INTENTS = 1;
		// With only one attempt allowed, the next time-out gives up and the control rotates to the
		// banner.
		ad.handlerResponse.adLoadingFailed(new Exception("time-out"));
		assertEquals(SASControlType.BANNER, active.getType());
	}
}
