/*
 * Drives DestacadosActivity, the loading screen for featured recipes, against the test server. On
 * success it hands the fetched list to ResultadosActivity under the destacados title and finishes
 * itself. A pause and resume while the fetch is held back must still start the results screen
 * exactly once, and the destroyed screen must no longer be among WSManager's open activities. An
 * unreachable server shows the errordestacados alert, whose positive button opens
 * CanalCocinaActivity.
 */
package com.pelvenix.cocina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.animation.AlphaAnimation;

import com.pelvenix.cocina.webservice.WSManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DestacadosActivityTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void showsTheLoadingScreenThenOpensTheFeaturedRecipesInResultados() throws Exception {
		AppDriver.startServer();
		DestacadosActivity loading = Robolectric.buildActivity(DestacadosActivity.class).setup().get();
		// The fade is checked before following, so the check sees the loading screen as it was
		// first shown.
		assertTrue(shadowOf(shadowOf(loading).getContentView()).getAnimations().get(0) instanceof AlphaAnimation);

		ResultadosActivity shown = AppDriver.follow(loading, ResultadosActivity.class);

		assertEquals(loading.getString(R.string.destacados), shown.getIntent().getStringExtra("titulo"));
		List<String> texts = AppDriver.texts(shown.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Lentejas estofadas") && texts.contains("Tortilla de patatas"));
		// Once the results screen has started, the loading screen is finishing.
		assertTrue(loading.isFinishing());
	}

	@Test
	public void leftAndResumedWhileLoadingItOpensTheResultsOnceAndLeavesTheOpenScreensAtItsEnd() throws Exception {
		AppDriver.startServer();
		// The hold latch is released only after the pause/resume cycle, so the resume happens
		// while the load is still pending.
		CountDownLatch hold = AppDriver.holdTasks();
		ActivityController<DestacadosActivity> loading = Robolectric.buildActivity(DestacadosActivity.class).setup();
		loading.pause().resume();
		hold.countDown();
		AppDriver.drainTasks();

		// The first getNextStartedActivity call takes the results intent off the queue, so the
		// null that follows proves that the resume did not start results a second time.
		assertEquals(ResultadosActivity.class.getName(), shadowOf(loading.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(loading.get()).getNextStartedActivity());
		loading.pause().stop().destroy();
		assertFalse(WSManager.getInstance().getOpenActivities().contains(loading.get()));
	}

	@Test
	public void serviceErrorIsShownAndLeadsToTheBuffet() throws Exception {
		AppDriver.startServer();
		String server = System.getProperty("cocina.server");
		// Nothing is expected to answer on loopback port 1, which forces the error path. The
		// finally block restores the previous server so later tests reach the test server even if
		// an assertion fails.
		System.setProperty("cocina.server", "http://127.0.0.1:1");
		try {
			DestacadosActivity loading = Robolectric.buildActivity(DestacadosActivity.class).setup().get();
			AppDriver.until(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			}, 10000);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(loading.getString(R.string.errordestacados), shadowOf(alert).getMessage());
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling runs the work posted by the button click before the started activity is
			// checked.
			ShadowLooper.idleMainLooper();
			assertEquals(CanalCocinaActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		} finally {
			System.setProperty("cocina.server", server);
		}
	}
}
