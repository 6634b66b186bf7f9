/*
 * Tests the options section's sound and remember-user switches. Each switch's shown state comes
 * from the drawable resource its background was made from, and its stored state from the
 * "com.pelvenix.cocina" shared preferences. leaveAndComeBack returns to the buffet through the
 * tick and reopens options. Assertions made after it therefore show that the state survived the
 * section being rebuilt, not just the click.
 */
package com.pelvenix.cocina.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.pelvenix.cocina.AppDriver;
import com.pelvenix.cocina.CanalCocinaActivity;
import com.pelvenix.cocina.LoginActivityTest;
import com.pelvenix.cocina.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpcionesFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	/** The switch image shown by an options button. */
	private static int shown(CanalCocinaActivity app, int id) {
		// getCreatedFromResId gives the resource id the background was loaded from, so it compares
		// directly with R.drawable.options_switch_on_button or options_switch_off_button.
		return shadowOf(app.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Opciones' tick back to the buffet, then Opciones again from the drawer. */
	private static void leaveAndComeBack(CanalCocinaActivity app) {
		// The main looper must run before the swap to CanalCocinaFragment is visible.
		app.getActionBar().getCustomView().findViewById(R.id.actionbarbuttonright).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CanalCocinaFragment);
		LoginActivityTest.section(app, R.id.menuitem5);
	}

	@Test
	public void theSoundSwitchKeepsItsStateAndTheTickReturnsToTheBuffet() throws Exception {
		CanalCocinaActivity app = AppDriver.startApp();
		LoginActivityTest.section(app, R.id.menuitem5);
		assertEquals(R.drawable.options_switch_off_button, shown(app, R.id.options_sound));
		app.findViewById(R.id.options_sound).performClick();
		leaveAndComeBack(app);
		assertEquals(R.drawable.options_switch_on_button, shown(app, R.id.options_sound));
		assertTrue(app.getSharedPreferences("com.pelvenix.cocina", Context.MODE_PRIVATE).getBoolean("sound", false));

		// With no one logged in, the remember switch only shows the need_logueo_or_register toast
		// and keeps its off image.
		app.findViewById(R.id.options_user_rem_btn).performClick();
		assertEquals(app.getString(R.string.need_logueo_or_register), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.options_switch_off_button, shown(app, R.id.options_user_rem_btn));
	}

	@Test
	public void theRememberSwitchKeepsItsStateForALoggedInUser() throws Exception {
		CanalCocinaActivity app = LoginActivityTest.startLoggedIn("demo@example.com", "demo", 2, 1);
		LoginActivityTest.section(app, R.id.menuitem5);
		assertEquals(R.drawable.options_switch_off_button, shown(app, R.id.options_user_rem_btn));
		app.findViewById(R.id.options_user_rem_btn).performClick();
		leaveAndComeBack(app);
		assertEquals(R.drawable.options_switch_on_button, shown(app, R.id.options_user_rem_btn));
		// The remember switch is stored under "user", beside "sound".
		assertTrue(app.getSharedPreferences("com.pelvenix.cocina", Context.MODE_PRIVATE).getBoolean("user", false));
	}
}
