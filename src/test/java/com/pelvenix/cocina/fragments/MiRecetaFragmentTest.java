/*
 * Tests the Mi recetario section, opened from drawer item menuitem4, for a logged-in user.
 * LoginActivityTest supplies the user, the logged-in start and section opening.
 * DetalleRecetaFavoritosTest.recetario reads the shown list as its count line and recipe names
 * joined by "|". The favourites list loads in the background, so each test waits for it with
 * AppDriver.until before tapping. Rows are reached through list, which has the ListView's shadow
 * create its rows from the adapter so that getChildAt(0) finds one.
 */
package com.pelvenix.cocina.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.pelvenix.cocina.AppDriver;
import com.pelvenix.cocina.CanalCocinaActivity;
import com.pelvenix.cocina.DetalleReceta;
import com.pelvenix.cocina.DetalleRecetaFavoritosTest;
import com.pelvenix.cocina.LoginActivityTest;
import com.pelvenix.cocina.R;
import com.pelvenix.cocina.webservice.WSManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MiRecetaFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	private static ListView list(CanalCocinaActivity app) {
		ListView list = (ListView) app.findViewById(R.id.recetas);
		// populateItems runs on every call, so the rows follow the adapter after each change.
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void listsFavouritesAndOwnRecipesOpensOneAndDeletesAnOwnRecipeThroughTheService() throws Exception {
		final String mail = LoginActivityTest.newUser("4", "Tortilla de patatas");
		final CanalCocinaActivity app = LoginActivityTest.startLoggedIn(mail, "clave", 1, 1);
		LoginActivityTest.section(app, R.id.menuitem4);
		// Favourites are shown first and hold one recipe.
		AppDriver.until(() -> DetalleRecetaFavoritosTest.recetario(app).equals("1 receta|Mousse de chocolate"), 20000);

		// lineartab3 switches the list to the user's own recipes, the one given to newUser.
		app.findViewById(R.id.lineartab3).performClick();
		assertEquals("1 receta|Tortilla de patatas", DetalleRecetaFavoritosTest.recetario(app));
		list(app).getChildAt(0).findViewById(R.id.one_receta).performClick();
		DetalleReceta detail = AppDriver.follow(app, DetalleReceta.class);
		// Only containment is checked, on all the detail screen's texts joined by toString.
		assertTrue(AppDriver.texts(detail.findViewById(android.R.id.content)).toString().contains("Tortilla de patatas"));

		// The centre action-bar button comes before the row's receta_min_vid click, which then
		// asks for confirmation.
		app.getActionBar().getCustomView().findViewById(R.id.actionbarbuttoncenter).performClick();
		list(app).getChildAt(0).findViewById(R.id.receta_min_vid).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.delete_text_receta), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Both the shown list and the local database's own recipes must be empty, so the wait
		// covers the service reply and the local update.
		AppDriver.until(() -> DetalleRecetaFavoritosTest.recetario(app).equals("0 recetas") && LoginActivityTest.dbm(app).get_mis_recetas().isEmpty(), 20000);
		// A fresh login reads the user from the service, showing that the id was removed there,
		// and the user cached in WSManager agrees.
		assertEquals("[]", WSManager.getInstance().login(mail, "clave").getIdMisRecetas().toString());
		assertEquals("[]", WSManager.getInstance().getUsuario().getIdMisRecetas().toString());
	}

	@Test
	public void aDeletedFavouritesSheetShowsTheEmptyHeart() throws Exception {
		final CanalCocinaActivity app = LoginActivityTest.startLoggedIn(LoginActivityTest.newUser("4"), "clave", 1, 0);
		LoginActivityTest.section(app, R.id.menuitem4);
		AppDriver.until(() -> DetalleRecetaFavoritosTest.recetario(app).equals("1 receta|Mousse de chocolate"), 20000);
		app.getActionBar().getCustomView().findViewById(R.id.actionbarbuttoncenter).performClick();
		// Here the delete runs on the favourites tab, so the favourite row is the one removed.
		list(app).getChildAt(0).findViewById(R.id.receta_min_vid).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.until(() -> DetalleRecetaFavoritosTest.recetario(app).equals("0 recetas"), 20000);
		DetalleRecetaFavoritosTest.addToFavourites(4);
	}
}
