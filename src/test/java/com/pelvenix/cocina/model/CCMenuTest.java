/*
 * Tests the popup menu shared by the Buscar, MiRecetario and Opciones screens. menu clicks a
 * screen's settingsButton and takes the content view of the latest PopupWindow, whose children are
 * the items in order, from Buffet at 0 to Opciones at 4. Choosing an item starts that item's
 * screen and finishes the current one, but the current screen's own item does nothing. Each step
 * continues on the activity that AppDriver.follow returns.
 */
package com.pelvenix.cocina.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvenix.cocina.AppDriver;
import com.pelvenix.cocina.BuscarActivity;
import com.pelvenix.cocina.CanalCocinaActivity;
import com.pelvenix.cocina.MiRecetarioActivity;
import com.pelvenix.cocina.OpcionesActivity;
import com.pelvenix.cocina.R;
import com.pelvenix.cocina.ResultadosActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCMenuTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	/** Opens the menu from the screen's menu button. */
	private static ViewGroup menu(Activity screen) {
		screen.findViewById(R.id.settingsButton).performClick();
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static boolean menuShown() {
		PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Looks only at the most recent popup; with none made yet, it returns false.
		return latest != null && latest.isShowing();
	}

	private static void choose(Activity screen, int item) {
		// A fresh menu is opened on the given screen each time, so the index refers to that
		// screen's items.
		menu(screen).getChildAt(item).performClick();
	}

	@Test
	public void eachItemOpensItsScreenInPlaceOfTheCurrentOne() throws Exception {
		// The Destacados item reads from this server, whose data include Lentejas estofadas.
		AppDriver.startServer();
		// setup takes the activity through create, start and resume, so settingsButton exists and
		// can be clicked.
		OpcionesActivity opciones = Robolectric.buildActivity(OpcionesActivity.class).setup().get();
		assertEquals("[Buffet, Destacados, Buscar, Mi recetario, Opciones]", AppDriver.texts(menu(opciones)).toString());

		choose(opciones, 2);
		BuscarActivity buscar = AppDriver.follow(opciones, BuscarActivity.class);
		// The old screen finishes, so the new one replaces it rather than stacking on top of it.
		assertTrue(opciones.isFinishing());
		choose(buscar, 3);
		MiRecetarioActivity recetario = AppDriver.follow(buscar, MiRecetarioActivity.class);
		choose(recetario, 4);
		OpcionesActivity again = AppDriver.follow(recetario, OpcionesActivity.class);

		// the screen already shown stays
		choose(again, 4);
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());

		// Destacados opens ResultadosActivity titled with R.string.destacados, not a screen of its
		// own.
		choose(again, 1);
		ResultadosActivity destacados = AppDriver.follow(again, ResultadosActivity.class);
		assertEquals(again.getString(R.string.destacados), destacados.getIntent().getStringExtra("titulo"));
		assertTrue(AppDriver.texts(destacados.getWindow().getDecorView()).contains("Lentejas estofadas"));

		choose(again, 0);
		assertEquals(CanalCocinaActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOlderScreensOpenTheMenuFromTheMenuKeyNotAsTheyStart() throws Exception {
		AppDriver.startServer();
		// All three types run in one test, so each one's popup must be dismissed before the next
		// type is checked.
		for (Class<? extends Activity> type : Arrays.asList(BuscarActivity.class, MiRecetarioActivity.class, OpcionesActivity.class)) {
			View window = Robolectric.buildActivity(type).setup().get().getWindow().getDecorView();
			// No popup shows right after setup.
			assertFalse(type.getName(), menuShown());
			// A full press, down and then up, of the menu key on the decor view.
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			assertTrue(type.getName(), menuShown());
			// Dismissed so that menuShown is false for the next type, since the latest popup would
			// otherwise still be this one.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		}
	}
}
