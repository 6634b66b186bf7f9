/*
 * Drives the options screen under Robolectric through its toggles, its login handoff and its
 * recipe database update, checking both the stored preferences and the drawables the views show.
 * Each test starts from AppDriver.reset and either starts the replacement service or points the
 * app at a closed port, then reads the same "com.pelvenix.cocina" preferences file the screen
 * writes. Waits on background work go through AppDriver.until with a 20000 ms limit, so a test
 * fails rather than hangs when a state never arrives.
 */
package com.pelvenix.cocina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvenix.cocina.webservice.WSManager;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpcionesActivityTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	/**
	 * Returns the drawable resource the view's background was created from, read through
	 * Robolectric's shadow, so a toggle's on or off state is checked by which drawable it shows.
	 */
	private static int background(OpcionesActivity screen, int id) {
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void switchesAndPersonalDataForAGuestThenForTheLoggedUser() throws Exception {
		AppDriver.startServer();
		// setup() takes the activity through create, start and resume, so its views are laid out
		// and clickable.
		ActivityController<OpcionesActivity> controller = Robolectric.buildActivity(OpcionesActivity.class).setup();
		OpcionesActivity opciones = controller.get();
		SharedPreferences sp = opciones.getSharedPreferences("com.pelvenix.cocina", 0);

		opciones.findViewById(R.id.options_sonidos).performClick();
		assertTrue(sp.getBoolean("sound", false));
		assertEquals(R.drawable.opt_panel_check_btn, background(opciones, R.id.options_sound));
		// A guest who taps the remember-user toggle gets a toast asking to log in or register, and
		// the "user" preference stays false.
		opciones.findViewById(R.id.options_user_remember).performClick();
		assertEquals(opciones.getString(R.string.need_logueo_or_register), ShadowToast.getTextOfLatestToast());
		assertFalse(sp.getBoolean("user", false));

		// For a guest the user info button starts LoginActivity, which AppDriver.follow then
		// builds from the started intent.
		opciones.findViewById(R.id.options_user_info_btn).performClick();
		final LoginActivity login = AppDriver.follow(opciones, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_mail)).setText("demo@example.com");
		((EditText) login.findViewById(R.id.login_passwd)).setText("demo");
		login.findViewById(R.id.loginenviar).performClick();
		AppDriver.until(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}, 20000);
		// The pause and resume put the options screen through its resume path again, as returning
		// from the login screen would, before the toggles are tried for the logged user.
		controller.pause().resume();

		opciones.findViewById(R.id.options_user_remember).performClick();
		assertTrue(sp.getBoolean("user", false));
		assertEquals(R.drawable.opt_panel_check_btn, background(opciones, R.id.options_user_rem_btn));
		opciones.findViewById(R.id.options_user_info_btn).performClick();
		// Once logged in, the same user info button starts UserActivity instead of LoginActivity.
		assertEquals(UserActivity.class.getName(), shadowOf(opciones).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUpdateWithTheServiceStoppedShowsItsErrorAndCanBeTriedAgain() throws Exception {
		// The service address points at AppDriver.closedPort, so the update's request cannot
		// connect.
		System.setProperty("cocina.server", AppDriver.closedPort());
		// A pending count of 3 gives the screen recipes to offer for update, although none can be
		// fetched.
		WSManager.getInstance().setNumRecetasToUpdate(3);
		final OpcionesActivity opciones = Robolectric.buildActivity(OpcionesActivity.class).setup().get();
		opciones.findViewById(R.id.updateDBbutton).performClick();
		// The loading bar going to GONE marks the end of the update attempt, whether it failed or
		// not.
		AppDriver.until(() -> opciones.findViewById(R.id.loadingBarUpdating).getVisibility() == View.GONE, 20000);
		assertEquals(opciones.getString(R.string.error_conection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(opciones.findViewById(R.id.updateDBbutton).isEnabled());
		// A failed update leaves the button enabled for another try and writes no database
		// version.
		assertFalse(opciones.getSharedPreferences("com.pelvenix.cocina", 0).contains("cc_db_version_18092014"));
	}

	@Test
	public void updatesTheRecipeDatabaseWhenTheServiceHasNewRecipes() throws Exception {
		AppDriver.startApp();
		// Waits until the started app has learned from the service that recipes are pending, since
		// the options screen shows that count when it is created.
		AppDriver.until(new Callable<Boolean>() {
			public Boolean call() {
				return WSManager.getInstance().getNumRecetasToUpdate() > 0;
			}
		}, 20000);
		int pending = WSManager.getInstance().getNumRecetasToUpdate();
		final OpcionesActivity opciones = Robolectric.buildActivity(OpcionesActivity.class).setup().get();
		// The pending count shows in the form "(N recetas)", so with 5 pending the screen must
		// hold the text "(5 recetas)".
		assertTrue(AppDriver.texts(opciones.getWindow().getDecorView()).contains("(" + pending + " recetas)"));

		opciones.findViewById(R.id.updateDBbutton).performClick();
		AppDriver.until(new Callable<Boolean>() {
			public Boolean call() {
				return opciones.findViewById(R.id.loadingBarUpdating).getVisibility() == View.GONE;
			}
		}, 20000);

		// Reads the app's own SQLite file, opened by the same name the app uses, to count the
		// recipes the update stored.
		Cursor c = AlmanacSQLiteDatabaseAdapter.getInstance(opciones, "canalcocinadatabase191113.sqlite").getWritableDatabase().rawQuery("SELECT * FROM Recetas", null);
		assertEquals(pending, c.getCount());
		c.close();
		// After a full update the count label is hidden, the button is disabled, the date label
		// begins with the last-update text, and the stored version is above 171673.
		assertEquals(View.INVISIBLE, opciones.findViewById(R.id.options_update_text_count).getVisibility());
		assertFalse(opciones.findViewById(R.id.updateDBbutton).isEnabled());
		assertTrue(((TextView) opciones.findViewById(R.id.updates_text)).getText().toString().startsWith(opciones.getString(R.string.ultimaactualizacion)));
		assertTrue(Integer.parseInt(opciones.getSharedPreferences("com.pelvenix.cocina", 0).getString("cc_db_version_18092014", "0")) > 171673);
	}
}
