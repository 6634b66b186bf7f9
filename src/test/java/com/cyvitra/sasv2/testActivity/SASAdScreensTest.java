/*
 * Starts each ad test screen under Robolectric and checks, through the log lines the wrapper
 * writes, that it loads or fails as expected; the banner screen also adds its banner view to its
 * content.
 */
package com.cyvitra.sasv2.testActivity;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.cyvitra.sasv2.R;
import com.pelvenix.cocina.AppDriver;
import com.smartadserver.android.library.SASBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SASAdScreensTest {

	/** Waits for the screen's report in the wrapper's log. */
	private static void untilReported(String tag, String msg) throws Exception {
		// Polls the captured log for that tag until a line matches the message exactly, spaces
		// included, failing after 10 s.
		AppDriver.until(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg)), 10000);
	}

	@Test
	public void bannerScreenPutsItsBannerInTheContentAndReportsNoAd() throws Exception {
		SASBannerActivity a = Robolectric.buildActivity(SASBannerActivity.class).setup().get();
		ViewGroup content = a.findViewById(R.id.content_app);
		// The banner must be the content's last child, so it is added after the screen's own
		// views.
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof SASBannerView);
		untilReported("SASV2", "adLoadingFailed  Parametros invalidos");
	}

	@Test
	public void interstitialScreenReportsItsAdLoadedAndShown() throws Exception {
		Robolectric.buildActivity(SASInterstitialActivity.class).setup();
		untilReported("SASV2", "adLoadingComplete time :10000");
		untilReported("SASActiveControl", "Cambio el estado : VIEW_DEFAULT ");
	}

	@Test
	public void videoScreenReportsNoAd() throws Exception {
		Robolectric.buildActivity(SASVideoActivity.class).setup();
		untilReported("SASV2", "adLoadingFailed  Parametros invalidos");
	}
}
