/*
 * Adds a recipe to favourites from DetalleReceta in two cases. Logged in, the id reaches the
 * service user's favourite ids and the local database, and Mi recetario then lists the recipe. As
 * a guest, the id goes to the favourites file read by FavoritosController, and the recipe can be
 * deleted again from Mi recetario's edit mode. addToFavourites and recetario are public static
 * helpers that other tests reuse.
 */
package com.pelvenix.cocina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenix.cocina.controllers.FavoritosController;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.webservice.WSManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DetalleRecetaFavoritosTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	/** Opens a recipe's detail with the "receta" extra the lists send (the service's detail), and taps the favourites button and "Aceptar". */
	public static ImageView addToFavourites(int id) throws Exception {
		Receta r = new Receta();
		r.setId(id);
		// The extra holds the service detail fetched for a Receta that carries only the id, so the
		// screen gets the full recipe.
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DetalleReceta.class).putExtra("receta", WSManager.getInstance().getDetalleReceta(r));
		DetalleReceta detail = Robolectric.buildActivity(DetalleReceta.class, i).setup().get();
		ImageView fav = (ImageView) detail.getActionBar().getCustomView().findViewById(R.id.actionbarbuttoncenter);
		// The button starts on nofavicon; callers check that it has switched to favicon after the
		// confirmation.
		assertEquals(R.drawable.nofavicon, shadowOf(fav.getDrawable()).getCreatedFromResId());
		fav.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.confirmarfavoritos), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the confirmation run before the button is handed back.
		ShadowLooper.idleMainLooper();
		return fav;
	}

	/** Mi recetario (drawer item 4): the shown count and the names of the listed recipes. */
	public static String recetario(CanalCocinaActivity app) {
		ListView list = (ListView) app.findViewById(R.id.recetas);
		// populateItems makes the ListView create its rows, so getChildAt finds them without a
		// layout pass.
		shadowOf(list).populateItems();
		String names = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			names += "|" + ((TextView) list.getChildAt(i).findViewById(R.id.receta_name)).getText();
		}
		// The result is the count text followed by each name prefixed with "|", for example "1
		// receta|Mousse de chocolate". An empty list gives just the count, such as "0 recetas".
		return ((TextView) app.findViewById(R.id.numerorecetas)).getText() + names;
	}

	@Test
	public void loggedInTheFavouriteGoesToTheServiceAndTheDatabase() throws Exception {
		// The new user has no favourites, which matches the 0 and 0 that startLoggedIn waits for.
		final String mail = LoginActivityTest.newUser("");
		final CanalCocinaActivity app = LoginActivityTest.startLoggedIn(mail, "clave", 0, 0);
		final ImageView fav = addToFavourites(4);
		// The favourite reaches the local database asynchronously, so the test waits for one row
		// instead of asserting at once.
		AppDriver.until(() -> LoginActivityTest.dbm(app).get_mis_favoritas().size() == 1, 20000);
		assertEquals(R.drawable.favicon, shadowOf(fav.getDrawable()).getCreatedFromResId());
		// A fresh login reads the user back from the service, which shows that the server stored
		// id 4 as the string "4".
		assertTrue(WSManager.getInstance().login(mail, "clave").getIdFavoritas().contains("4"));

		LoginActivityTest.section(app, R.id.menuitem4);
		// The section fills its list after the swap, so the test waits for the expected text.
		AppDriver.until(() -> recetario(app).equals("1 receta|Mousse de chocolate"), 20000);
		// the mousse has no video
		assertEquals(View.GONE, ((ListView) app.findViewById(R.id.recetas)).getChildAt(0).findViewById(R.id.receta_details_fitcha_video).getVisibility());
	}

	@Test
	public void asAGuestTheFavouriteGoesToTheFileAndCanBeDeleted() throws Exception {
		final CanalCocinaActivity app = AppDriver.startApp();
		ImageView fav = addToFavourites(1);
		assertEquals(R.drawable.favicon, shadowOf(fav.getDrawable()).getCreatedFromResId());
		assertEquals("[1]", LoginActivityTest.ids(new FavoritosController().getFavoritosFromFile()).toString());

		LoginActivityTest.section(app, R.id.menuitem4);
		assertEquals("1 receta|Paella de marisco", recetario(app));
		// The right action-bar button switches to edit mode, in which each row's receta_min_vid
		// view is the visible delete control.
		app.getActionBar().getCustomView().findViewById(R.id.actionbarbuttonright).performClick();
		ListView list = (ListView) app.findViewById(R.id.recetas);
		shadowOf(list).populateItems();
		View delete = list.getChildAt(0).findViewById(R.id.receta_min_vid);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("0 recetas", recetario(app));
		// Deleting clears both the shown list and the favourites file.
		assertEquals(0, new FavoritosController().getFavoritosFromFile().size());
	}
}
