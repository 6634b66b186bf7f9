/*
 * Drives SASMainActivity's ad rotation under Robolectric: the wrapper overlays its view on the
 * screen's content and shows a banner, then its timer hands over to an interstitial or video that
 * later closes and gives the banner back. The timer runs on its own thread in real time while
 * shown ads close in looper time, so the helpers both poll in real time and advance the main
 * looper. Each test leaves the SmartAdServer singleton destroyed and its timer stopped, because
 * the next test starts a new wrapper.
 */
package com.cyvitra.sasv2.testActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyvitra.sasv2.R;
import com.cyvitra.sasv2.SASControlType;
import com.cyvitra.sasv2.SASV2Configurations;
import com.cyvitra.sasv2.SmartAdServer;
import com.cyvitra.sasv2.controls.SASActiveControl;
import com.cyvitra.sasv2.controls.SASV2Banner;
import com.cyvitra.sasv2.controls.SASV2Timer;
import com.pelvenix.cocina.AppDriver;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SASMainActivityTest {

	private ActivityController<SASMainActivity> controller;

	@Before
	public void setUp() {
		// Short intervals, set as the test screens set the configuration, before the wrapper starts.
		SASV2Configurations.WAITING_TIME = 1000;
		SASV2Configurations.INTER_INTERVAL = 500;
		SASV2Configurations.BANNER_INTERVAL = 500;
		SASV2Configurations.USE_SAS_ID_EXAMPLE = false;
	}

	private SASMainActivity start() {
		controller = Robolectric.buildActivity(SASMainActivity.class).setup();
		return controller.get();
	}

	private static SASV2Banner banner() {
		// The overlay's first child is the banner; the cast fails if the wrapper put anything else
		// there.
		return (SASV2Banner) SmartAdServer.getInstance().smartView.getChildAt(0);
	}

	@After
	public void tearDown() throws Exception {
		// Read before onDestroy, which replaces the singleton, then joined so no timer thread
		// outlives the test.
		SASV2Timer timer = SmartAdServer.getInstance().getTimer();
		SmartAdServer.getInstance().onDestroy();
		if (timer != null) timer.join(5000);
		// A banner still hiding ends before the next test starts its wrapper.
		Thread.sleep(SASV2Configurations.WAITING_TIME);
	}

	private static SASActiveControl active() {
		return SmartAdServer.getInstance().getActiveControl();
	}

	private static boolean adShowing() {
		// True only for a showing interstitial or video, never for the banner.
		return active().getType() != SASControlType.BANNER && active().isShowing();
	}

	/**
	 * Waits for the condition while the timer rotates the ads; an interstitial or video that shows
	 * and is not awaited closes itself (in the looper's time).
	 */
	private static void untilRotated(Callable<Boolean> condition) throws Exception {
		AppDriver.until(() -> {
			if (condition.call()) return true;
			// Advancing the looper 16 s lets a showing ad close itself, so the timer can rotate on
			// to the state the condition is waiting for.
			if (adShowing()) idle(16000);
			return false;
		}, 60000);
	}

	/** Waits until the timer shows the interstitial or the video, and lets the ad view display it. */
	private static void untilAdShows(Callable<Boolean> which) throws Exception {
		untilRotated(() -> adShowing() && which.call());
		idle(0);
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void overlayShowsBannerThenTimerRotatesToAnAdAndBack() throws Exception {
		// With WAITING_TIME 1000 and this 1500, the check below needs at least 2*1000+1500 = 3500
		// ms from start to the ad.
		SASV2Configurations.INTER_INTERVAL = 1500;
		long started = System.currentTimeMillis();
		SASMainActivity a = start();
		// The wrapper's view sits directly in the activity's content frame.
		assertSame(a.findViewById(android.R.id.content), SmartAdServer.getInstance().smartView.getParent());
		assertTrue(SmartAdServer.getInstance().smartView.getChildAt(0) instanceof SASV2Banner);

		// The banner shows and loads, then hides and hands over to the interstitial or the video.
		AppDriver.until(() -> active().getType() != SASControlType.BANNER, 20000);
		assertTrue(banner().isSuccessfulLoaded());
		assertEquals(View.GONE, banner().getVisibility());
		untilAdShows(() -> true);
		// The banner waited WAITING_TIME to show and stayed as long; the ad came its interval later.
		assertTrue(SmartAdServer.getInstance().getLastShowingTime() - started >= 2 * SASV2Configurations.WAITING_TIME + SASV2Configurations.INTER_INTERVAL);

		// The interstitial or video closes itself; the banner comes back.
		idle(10000);
		// Together 16 s of looper time, the same span untilRotated allows.
		idle(6000);
		assertEquals(SASControlType.BANNER, active().getType());
	}

	@Test
	public void failedBannerLoadRotatesToTheNextAd() throws Exception {
		start();
		// Set after start, so only later banner loads use id 0.
		SASV2Configurations.ID_BANNER = 0;
		// The banner gets no ad from now on; the rotation goes on to the interstitial or the video.
		untilRotated(() -> active().getType() != SASControlType.BANNER && !banner().isSuccessfulLoaded());
	}

	@Test
	public void backClosesShowingAdElseLeavesTheScreen() throws Exception {
		SASMainActivity a = start();
		untilAdShows(() -> true);
		a.onBackPressed();
		// The first back press is taken by the showing ad and does not finish the screen.
		assertFalse(a.isFinishing());
		idle(0);
		// Running the looper carries out the close the back press asked for.
		assertFalse(active().isShowing());
		idle(6000);
		assertEquals(SASControlType.BANNER, active().getType());
		// With only the banner left, back leaves the screen.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void buttonsOpenSecondScreensThatLoadTheExampleIds() throws Exception {
		SASMainActivity a = start();
		// Each button tap opens a new SASSecondActivity, and the overlay moves onto the newest
		// screen's content.
		a.findViewById(R.id.btnActivity).performClick();
		SASSecondActivity second = AppDriver.follow(a, SASSecondActivity.class);
		assertSame(second.findViewById(android.R.id.content), SmartAdServer.getInstance().smartView.getParent());
		second.findViewById(R.id.btnActivity).performClick();
		SASSecondActivity third = AppDriver.follow(second, SASSecondActivity.class);
		assertNotSame(second, third);
		assertSame(third.findViewById(android.R.id.content), SmartAdServer.getInstance().smartView.getParent());
		// The screen's own ids are 0, which get no ad; the example ids load.
		AppDriver.until(() -> active().isSuccessLoaded(), 20000);
	}

	@Test
	public void pauseHoldsTheAdsAndResumeStartsThemAgain() throws Exception {
		start();
		SmartAdServer server = SmartAdServer.getInstance();
		controller.pause();
		// Pausing the screen stops the timer at once.
		assertFalse(server.getTimer().isActiveTimer());
		// What was under way when paused ends; after that nothing more is shown.
		Thread.sleep(SASV2Configurations.WAITING_TIME + 2000);
		idle(0);
		long last = server.getLastShowingTime();
		// Two more waiting times with no change in the last showing time show that nothing new
		// started.
		Thread.sleep(2 * SASV2Configurations.WAITING_TIME);
		idle(0);
		assertEquals(last, server.getLastShowingTime());

		controller.resume();
		// Resuming restarts the timer, which must show something again within 20 s.
		AppDriver.until(() -> server.getLastShowingTime() != last, 20000);
	}

	@Test
	public void destroyWhileTheBannerShowsStopsTheTimerCleanly() throws Exception {
		// A longer wait keeps the banner showing while the screen is destroyed.
		SASV2Configurations.WAITING_TIME = 3000;
		start();
		SmartAdServer server = SmartAdServer.getInstance();
		SASV2Timer timer = server.getTimer();
		AppDriver.until(() -> banner().isSuccessfulLoaded(), 20000);

		final Throwable[] error = new Throwable[1];
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Errors thrown on the timer or banner threads would not fail the test, so they are caught
		// here and checked after the sleep.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> error[0] = e);
		try {
			controller.pause().stop().destroy();
			timer.join(5000);
			assertFalse(timer.isAlive());
			// Destroying the screen replaced the wrapper singleton.
			assertNotSame(server, SmartAdServer.getInstance());
			// The banner's own hiding ends after the wrapper is gone.
			Thread.sleep(SASV2Configurations.WAITING_TIME + 500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertNull(error[0]);
	}

	@Test
	public void stopResetsAShowingVideo() throws Exception {
		// A 100 ms wait makes the rotation cycle quickly until a video shows.
		SASV2Configurations.WAITING_TIME = 100;
		start();
		untilAdShows(() -> active().getType() == SASControlType.VIDEO);
		controller.pause().stop();
		idle(0);
		assertFalse(active().isShowing());
	}
}
