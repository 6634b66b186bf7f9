/*
 * Logs in through LoginActivityTest's helper, opens the user screen from the options section and
 * checks the shown name and mail. It then confirms the logout dialog and checks that the in-memory
 * user, the stored password and the user's favourite and own recipe tables are all cleared.
 */
package com.pelvenix.cocina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.pelvenix.cocina.webservice.WSManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void showsTheUserAndLoggingOutClearsUserCredentialsAndTables() throws Exception {
		CanalCocinaActivity app = LoginActivityTest.startLoggedIn("demo@example.com", "demo", 2, 1);
		LoginActivityTest.section(app, R.id.menuitem5);
		app.findViewById(R.id.options_user_info_btn).performClick();
		UserActivity user = AppDriver.follow(app, UserActivity.class);
		assertEquals("Demo", ((TextView) user.findViewById(R.id.user_info_name)).getText().toString());
		assertEquals("demo@example.com", ((TextView) user.findViewById(R.id.user_info_mail)).getText().toString());

		// The action bar's right button asks to log out, naming the user in the question.
		user.getActionBar().getCustomView().findViewById(R.id.actionbarbuttonright).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(user.getString(R.string.logout_exit) + " Demo?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted, so the looper is idled before the results are
		// checked.
		ShadowLooper.idleMainLooper();

		assertTrue(user.isFinishing());
		assertNull(WSManager.getInstance().getUsuario());
		// The "x" default only comes back when the key is missing, so the empty string shows the
		// password was stored blank.
		assertEquals("", user.getSharedPreferences("com.pelvenix.cocina", Context.MODE_PRIVATE).getString("pass", "x"));
		// Favourites and own recipes are summed, so both tables must be empty for the sum to be 0.
		assertEquals(0, LoginActivityTest.dbm(user).get_mis_favoritas().size() + LoginActivityTest.dbm(user).get_mis_recetas().size());
	}
}
