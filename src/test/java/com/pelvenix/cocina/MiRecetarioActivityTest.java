/*
 * Covers MiRecetarioActivity for a guest and for a logged-in user against the test server. A guest
 * sees the favourites kept without login and a prompt to log in, can delete one in edit mode, and
 * reaches LoginActivity from the info text. After login, the favourite kept as a guest appears for
 * the account, and deleting it removes it from the service and the Favoritos table. A user can
 * also open a favourite's detail and switch to own recipes to add one through
 * AddRecetaActivityTest.addRecipe. open waits for the list to load before any check.
 */
package com.pelvenix.cocina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.webservice.WSManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MiRecetarioActivityTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startServer();
	}

	private static MiRecetarioActivity open() throws Exception {
		final MiRecetarioActivity screen = Robolectric.buildActivity(MiRecetarioActivity.class).setup().get();
		AppDriver.until(new Callable<Boolean>() {
			public Boolean call() {
				String count = ((TextView) screen.findViewById(R.id.numerorecetas)).getText().toString();
				// For a guest this is true at once. For a user it waits for a filled count that
				// does not start with "0 ", so "2 recetas" passes and "0 recetas" keeps waiting;
				// open is therefore only used when the user has favourites.
				return WSManager.getInstance().getUsuario() == null || (count.length() > 0 && !count.startsWith("0 "));
			}
		}, 10000);
		return screen;
	}

	private static List<String> shown(MiRecetarioActivity screen) {
		return AppDriver.texts(screen.getWindow().getDecorView());
	}

	/** A row of the shown list, as the list draws it. */
	private static View row(MiRecetarioActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.recetas);
		// Asking the adapter draws the row directly, without a layout of the ListView.
		return list.getAdapter().getView(position, null, list);
	}

	/** A guest taps the info text and logs in on the login screen it opens. */
	private static void logInFrom(MiRecetarioActivity guest, String mail, String pass) throws Exception {
		guest.findViewById(R.id.mi_recetas_info_text).performClick();
		final LoginActivity login = AppDriver.follow(guest, LoginActivity.class);
		// The recetario finishes when it opens the login, so callers open a new one afterwards.
		assertTrue(guest.isFinishing());
		((EditText) login.findViewById(R.id.login_mail)).setText(mail);
		((EditText) login.findViewById(R.id.login_passwd)).setText(pass);
		login.findViewById(R.id.loginenviar).performClick();
		AppDriver.until(new Callable<Boolean>() {
			public Boolean call() {
				// A successful login finishes LoginActivity, which ends the wait.
				return login.isFinishing();
			}
		}, 20000);
	}

	@Test
	public void guestSeesTheFavouritesKeptWithoutLoginThenLogsInAndDeletesOne() throws Exception {
		// nanoTime keeps the account new on every run.
		String mail = "recetario" + System.nanoTime() + "@example.com";
		WSManager.getInstance().register(mail, "secret", "Recetario");
		ArrayList<Receta> kept = new ArrayList<Receta>();
		for (int id : new int[] {1, 4}) {
			Receta r = new Receta();
			r.setId(id);
			kept.add(WSManager.getInstance().getDetalleReceta(r));
		}
		// Ids 1 and 4 become the guest's favourites, listed as "Paella de marisco" and "Mousse de
		// chocolate".
		WSManager.getInstance().setFavoritosSinLogin(kept);

		MiRecetarioActivity guest = open();
		assertTrue(shown(guest).toString(), shown(guest).contains("Paella de marisco") && shown(guest).contains("2 recetas") && shown(guest).contains(guest.getString(R.string.need_logueo_or_register)));
		guest.findViewById(R.id.navbarRightButton).performClick();
		// Row 1 is the second favourite, id 4; deleting it leaves "1 receta".
		row(guest, 1).findViewById(R.id.receta_min_vid).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(guest).toString(), shown(guest).contains("1 receta") && !shown(guest).contains("Mousse de chocolate"));
		logInFrom(guest, mail, "secret");

		MiRecetarioActivity user = open();
		assertTrue(shown(user).toString(), shown(user).contains("Recetario") && shown(user).contains("Paella de marisco"));
		user.findViewById(R.id.navbarRightButton).performClick();
		View delete = row(user, 0).findViewById(R.id.receta_min_vid);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final MiRecetarioActivity screen = user;
		// The deletion goes through the service, so the test waits for the name to leave the
		// screen.
		AppDriver.until(new Callable<Boolean>() {
			public Boolean call() {
				return !shown(screen).contains("Paella de marisco");
			}
		}, 10000);
		assertTrue(shown(user).toString(), shown(user).contains("0 recetas"));
		assertFalse(WSManager.getInstance().getUsuario().getIdFavoritas().contains("1"));
		// An empty Favoritos table shows that the local copy was removed too.
		Cursor c = AlmanacSQLiteDatabaseAdapter.getInstance(user, "canalcocinadatabase191113.sqlite").getWritableDatabase().rawQuery("SELECT * FROM Favoritos", null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void userOpensAFavouriteSeesOwnRecipesAndAddsOne() throws Exception {
		String mail = LoginActivityTest.newUser("1,4");
		AppDriver.startApp(); // the splash syncs the search parameters that adding a recipe lists
		// The screen that open returns here serves only to reach the login.
		logInFrom(open(), mail, "clave");
		final MiRecetarioActivity user = open();
		assertTrue(shown(user).toString(), shown(user).contains("Paella de marisco") && shown(user).contains("Mousse de chocolate"));

		row(user, 0).findViewById(R.id.one_receta).performClick();
		DetalleReceta detalle = AppDriver.follow(user, DetalleReceta.class);
		// Opening from the recetario marks the detail with the "favorita" extra.
		assertTrue(detalle.getIntent().getBooleanExtra("favorita", false));

		// This button switches the list to the user's own recipes; the new user has none, hence "0
		// recetas".
		user.findViewById(R.id.mi_rec_rec_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(user).toString(), shown(user).contains("0 recetas"));
		assertFalse(shown(user).contains("Paella de marisco"));
		user.findViewById(R.id.add_mi_recetas_btn).performClick();
		Intent next = shadowOf(user).getNextStartedActivity();
		assertEquals(AddRecetaActivity.class.getName(), next.getComponent().getClassName());
		AddRecetaActivityTest.addRecipe(next, "Ensalada de la huerta");
		// Calling onResume by hand makes the screen reload its list after the add screen has
		// finished.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(user);
		AppDriver.until(() -> shown(user).contains("Ensalada de la huerta"), 20000);
		assertTrue(shown(user).toString(), shown(user).contains("1 receta"));
	}
}
