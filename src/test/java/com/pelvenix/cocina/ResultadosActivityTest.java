/*
 * Checks the recipe results list: what each row shows, the image that replaces the placeholder, a
 * tap that opens the detail, and paging in blocks of 30. Every test fills the database through
 * WSManager.updateDB and opens the buffet results with no wheel chosen, so every recipe is listed.
 * The row helper scrolls the ListView and idles the looper, because only rows on screen exist as
 * child views.
 */
package com.pelvenix.cocina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvenix.cocina.adapters.RecetasAdapter;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.model.Usuario;
import com.pelvenix.cocina.webservice.WSManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ResultadosActivityTest {

	private CanalCocinaActivity app;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		// Each test starts from the running app, since the buffet button that opens the results
		// lives on its screen.
		app = AppDriver.startApp();
	}

	@Test
	public void rowsShowNameImageRatingAndPersonAndATapOpensTheDetail() throws Exception {
		ListView list = allRecipes();

		View paella = row(list, "Paella de marisco");
		assertEquals(R.drawable.huevo_valoracion_4, shadowOf(((ImageView) paella.findViewById(R.id.receta_rating)).getDrawable()).getCreatedFromResId()); // rated 5 and 4
		assertEquals(View.GONE, paella.findViewById(R.id.receta_person).getVisibility()); // the channel's
		assertEquals(View.VISIBLE, row(list, "Ensalada de la huerta").findViewById(R.id.receta_person).getVisibility()); // a user's

		// The picture comes from the service in place of the placeholder.
		final ImageView image = (ImageView) row(list, "Macedonia de frutas").findViewById(R.id.photorotate);
		// The placeholder's pixel at (5, 5) is the reference, and the wait ends once the row's
		// bitmap differs there, meaning the service image has replaced it.
		final int placeholder = BitmapFactory.decodeResource(app.getResources(), R.drawable.default_canalcocina).getPixel(5, 5);
		AppDriver.until(() -> {
			Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
			return b.getPixel(5, 5) != placeholder;
		}, 10000);

		row(list, "Paella de marisco").findViewById(R.id.one_receta).performClick();
		// The detail screen is started from the results activity, which is the list's context.
		DetalleReceta detail = AppDriver.follow((ResultadosActivity) list.getContext(), DetalleReceta.class);
		assertTrue(AppDriver.texts(detail.findViewById(android.R.id.content)).contains("Paella de marisco"));
	}

	@Test
	public void moreLoadsTheNextPage() throws Exception {
		// A new user's recipes make more than one page of 30.
		String mail = "paginas" + System.nanoTime() + "@example.com";
		// A freshly registered user with only the mail set is enough for WSManager to add recipes
		// under that account.
		WSManager.getInstance().register(mail, "clave", "Paginas");
		Usuario user = new Usuario();
		user.setMail(mail);
		WSManager.getInstance().setUsuario(user);
		List<String> ids = new ArrayList<String>();
		// 31 recipes make sure the total passes one page of 30, whatever the stub database already
		// holds.
		for (int i = 0; i < 31; i++) {
			ids.add(WSManager.getInstance().addReceta("Pagina " + i, "", "1", "1", "1", "", "", "2", new ArrayList<String>()));
		}
		try {
			ListView list = allRecipes();
			int total = WSManager.getInstance().getNumRecetas();
			assertEquals(Arrays.asList(total + " recetas"), AppDriver.texts(((View) list.getParent()).findViewById(R.id.numerorecetas)));
			// 31 rows are the first 30 recipes plus the "Más recetas" row.
			assertEquals(31, list.getAdapter().getCount());

			row(list, "M\u00e1s recetas").findViewById(R.id.one_receta).performClick();
			AppDriver.until(() -> list.getAdapter().getCount() > 31, 10000);
			// After the next page the list holds up to 60 recipes, plus the more row if recipes
			// remain: with 45 in total it holds 45, with 70 it holds 61.
			assertEquals(Math.min(total, 60) + (total > 60 ? 1 : 0), list.getAdapter().getCount());
		} finally {
			// The added recipes are deleted and the user cleared even when an assertion fails, so
			// later tests see the usual set.
			for (String id : ids) {
				WSManager.getInstance().deleteReceta(id, "own");
			}
			WSManager.getInstance().setUsuario(null);
		}
	}

	@Test
	public void aRowDrawnLoggedOutTakesTheNewRecipeCellOnceLoggedIn() throws Exception {
		RecetasAdapter adapter = new RecetasAdapter(app, true); // Mi recetario's own recipes
		adapter.setArrayRecetas(new ArrayList<Receta>(Arrays.asList(new Receta())));
		// The row is first drawn with no user set, then reused for the same position after a user
		// is set.
		View row = adapter.getView(0, null, null);
		WSManager.getInstance().setUsuario(new Usuario());
		assertEquals(View.VISIBLE, adapter.getView(0, row, null).findViewById(R.id.newRecCell).getVisibility());
	}

	/** Fills the database through the app's update and taps the buffet's result button with no wheel chosen: every recipe. */
	private ListView allRecipes() throws Exception {
		WSManager.getInstance().updateDB(new DataBaseManager(app, AlmanacSQLiteDatabaseAdapter.getInstance(app, "canalcocinadatabase191113.sqlite").getWritableDatabase()), app);
		app.findViewById(R.id.buffet_result_btn).performClick();
		return (ListView) AppDriver.follow(app, ResultadosActivity.class).findViewById(R.id.resultados_list);
	}

	/** Scrolls the list to the row that shows the text. */
	private View row(ListView list, String text) {
		// Each position is selected and the looper idled so its row is laid out, then the child
		// index is the position minus the first visible one.
		for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
			list.setSelection(pos);
			ShadowLooper.idleMainLooper();
			View row = list.getChildAt(pos - list.getFirstVisiblePosition());
			if (AppDriver.texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError(text + " not shown");
	}
}
