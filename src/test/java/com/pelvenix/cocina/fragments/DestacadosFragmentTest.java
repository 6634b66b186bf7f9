/*
 * Tests the featured-recipes section, opened from drawer item menuitem2, against a server started
 * by AppDriver.startServer whose address setUp reads from the "cocina.server" system property.
 * Setting that property to AppDriver.closedPort() makes later requests fail, and restoring the
 * saved value makes them work again. Each test therefore switches it at the exact step whose
 * failure it wants. holdTasks returns a latch that keeps background work waiting until leave
 * counts it down, so a test can change sections while a request is still pending.
 */
package com.pelvenix.cocina.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenix.cocina.AppDriver;
import com.pelvenix.cocina.CanalCocinaActivity;
import com.pelvenix.cocina.DetalleReceta;
import com.pelvenix.cocina.R;
import com.pelvenix.cocina.webservice.WSManager;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DestacadosFragmentTest {

	private String server;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startServer();
		// Kept so that a test which points the app at the closed port can point it back.
		server = System.getProperty("cocina.server");
	}

	@Test
	public void featuredRecipesOpenTheirDetail() throws Exception {
		CanalCocinaActivity app = AppDriver.startApp();
		ListView list = openDestacados(app);
		// The list fills only after the fetch ends, so the test waits for its first row, with
		// 20000 as the limit.
		AppDriver.until(() -> list.getChildCount() > 0, 20000);
		// The count line is the adapter's size plus " recetas": 6 rows give "6 recetas".
		assertEquals(list.getAdapter().getCount() + " recetas", text(app, R.id.numerorecetas));
		// The name is read before the click so that the detail's title can be compared with it.
		String name = text(list.getChildAt(0), R.id.receta_name);

		list.getChildAt(0).findViewById(R.id.one_receta).performClick();
		DetalleReceta detail = AppDriver.follow(app, DetalleReceta.class);
		assertEquals(name, text(detail, R.id.receta_details_fitcha_title));
		ViewGroup ingredients = (ViewGroup) detail.findViewById(R.id.receta_details_ingredi_window);
		assertTrue(ingredients.getChildCount() > 0);
		// trim makes an ingredient line made only of spaces fail the check.
		assertTrue(text(ingredients.getChildAt(0), R.id.detalle_receta_ingredientes_text).trim().length() > 0);
		assertTrue(text(detail, R.id.receta_details_prepare_text).length() > 0);
	}

	@Test
	public void withTheServiceStoppedTheListAndTheDetailShowTheAppsErrors() throws Exception {
		CanalCocinaActivity app = AppDriver.startApp();
		// Switched after startApp but before the section opens, so the featured-list request is
		// the one that fails.
		System.setProperty("cocina.server", AppDriver.closedPort());
		openDestacados(app);
		AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.errordestacados), shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click's work before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CanalCocinaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		System.setProperty("cocina.server", server);
		ListView list = openDestacados(app);
		AppDriver.until(() -> list.getChildCount() > 0, 20000);
		// The port is closed only once the list has rows, so the list loads and only the detail
		// request fails.
		System.setProperty("cocina.server", AppDriver.closedPort());
		list.getChildAt(0).findViewById(R.id.one_receta).performClick();
		String error = app.getString(R.string.errordetallereceta);
		// Waiting on the message text, not just on any dialog, skips the earlier errordestacados
		// dialog, which stays the latest until the new one shows. String.valueOf turns a null
		// message into "null" instead of throwing.
		AppDriver.until(() -> error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DestacadosFragment);
	}

	@Test
	public void leavingBeforeTheFeaturedRecipesArriveKeepsThemForLater() throws Exception {
		CanalCocinaActivity app = AppDriver.startApp();
		// The latch is taken before the section opens, so the featured fetch is held before it can
		// finish.
		CountDownLatch hold = AppDriver.holdTasks();
		openDestacados(app);
		leave(app, hold);
		// The list fetched after leaving is still stored in WSManager.
		assertNotNull(WSManager.getInstance().getArrayDestacados());
	}

	@Test
	public void leavingBeforeARecipesDetailArrivesOpensNothing() throws Exception {
		CanalCocinaActivity app = AppDriver.startApp();
		ListView list = openDestacados(app);
		AppDriver.until(() -> list.getChildCount() > 0, 20000);
		// The latch is taken only after the list is shown, so only the detail fetch waits.
		CountDownLatch hold = AppDriver.holdTasks();
		list.getChildAt(0).findViewById(R.id.one_receta).performClick();
		leave(app, hold);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Goes to the buffet while the held tasks wait, then lets them end. */
	private static void leave(CanalCocinaActivity app, CountDownLatch hold) throws Exception {
		// menuitem3 goes to the buffet. The 300 ms idle lets that switch happen while the tasks
		// are still held, so they finish only after the section is gone.
		app.findViewById(R.id.menuitem3).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Releasing the latch and then draining lets every held task end, along with its
		// completion work, before the final check.
		hold.countDown();
		AppDriver.drainTasks();
		// The buffet must still be shown, so a late result has not brought its section back.
		assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CanalCocinaFragment);
	}

	/** Taps drawer item 2 and lets the section come up. */
	private static ListView openDestacados(CanalCocinaActivity app) {
		app.findViewById(R.id.menuitem2).performClick();
		// The idle lets the drawer click replace content_frame before resultados_list is looked
		// up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return (ListView) app.findViewById(R.id.resultados_list);
	}

	/**
	 * Reads a TextView's text from a View or an Activity. Any other holder throws
	 * ClassCastException, as does an id whose view is not a TextView.
	 */
	private static String text(Object in, int id) {
		View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

}
