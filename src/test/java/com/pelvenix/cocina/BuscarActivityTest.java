/*
 * Tests the search screen BuscarActivity under Robolectric: choosing filters from its row lists,
 * resetting them, and searching, each search opening ResultadosActivity whose shown texts are
 * checked. setUp starts the app against the local service and fills its database first, so the
 * lists and results have recipes to show.
 */
package com.pelvenix.cocina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.pelvenix.cocina.adapters.AddRecetaAdapter;
import com.pelvenix.cocina.webservice.WSManager;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuscarActivityTest {

	private BuscarActivity buscar;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		CanalCocinaActivity app = AppDriver.startApp();
		// Runs the database update directly so the Recetas table holds the service's recipes
		// before the search screen opens.
		WSManager.getInstance().updateDB(new DataBaseManager(app, AlmanacSQLiteDatabaseAdapter.getInstance(app, "canalcocinadatabase191113.sqlite").getWritableDatabase()), app);
		buscar = Robolectric.buildActivity(BuscarActivity.class).setup().get();
	}

	/** Opens a filter row's list, taps the entry and closes the list with "OK". */
	private void pick(int row, String entry) throws Exception {
		buscar.findViewById(row).performClick();
		final ListView list = (ListView) buscar.findViewById(R.id.buscarlist);
		AppDriver.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		}, 10000);
		// The entry's position is found in the adapter's own strings, so a row is chosen by its
		// text.
		int position = ((AddRecetaAdapter) list.getAdapter()).getArrayStrings().indexOf(entry);
		list.performItemClick(null, position, 0);
		buscar.findViewById(R.id.navbarRightButton).performClick();
	}

	private List<String> search(String text) throws Exception {
		((EditText) buscar.findViewById(R.id.buscar_edit_text)).setText(text);
		buscar.findViewById(R.id.buscar_search_btn).performClick();
		ResultadosActivity shown = AppDriver.follow(buscar, ResultadosActivity.class);
		// Searching finishes the search screen as it opens the results.
		assertTrue(buscar.isFinishing());
		return AppDriver.texts(shown.getWindow().getDecorView());
	}

	@Test
	public void searchesByTextAndFilterListAfterTheResetClearedTheFormerChoice() throws Exception {
		pick(R.id.buscar_platos_fr, "Postre");
		// The chosen dish type marks its row with the checked image.
		assertEquals(R.drawable.buscar_checked, shadowOf(buscar.findViewById(R.id.buscar_image_fr2).getBackground()).getCreatedFromResId());
		buscar.findViewById(R.id.buscar_dif1_img).performClick();
		((EditText) buscar.findViewById(R.id.buscar_edit_text)).setText("mousse");

		buscar.findViewById(R.id.buscar_cancel_all_btn).performClick();
		assertEquals("", ((EditText) buscar.findViewById(R.id.buscar_edit_text)).getText().toString());
		// The reset puts back the arrow and the unselected first difficulty image.
		assertEquals(R.drawable.arrow, shadowOf(buscar.findViewById(R.id.buscar_image_fr2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.buscar_zakladka_cook1, shadowOf(buscar.findViewById(R.id.buscar_dif1_img).getBackground()).getCreatedFromResId());

		pick(R.id.buscar_ingrep_fr, "Arroz");
		List<String> shown = search("paella");

		// The message lists all shown texts if the assertion fails.
		assertTrue(shown.toString(), shown.contains("1 receta") && shown.contains("Paella de marisco"));
	}

	@Test
	public void usersSectionFindsOnlyUsersRecipesAndGreysOutCookAndProgramme() throws Exception {
		((RadioButton) buscar.findViewById(R.id.usuarios)).setChecked(true);
		// Choosing users disables the cook and programme rows.
		assertFalse(buscar.findViewById(R.id.buscar_cocinero_fr).isEnabled());
		assertFalse(buscar.findViewById(R.id.buscar_programa_fr).isEnabled());

		// An empty text in the users section gives only that section's recipes.
		List<String> shown = search("");

		assertTrue(shown.toString(), shown.contains("Ensalada de la huerta"));
		assertFalse(shown.toString(), shown.contains("Paella de marisco"));
	}
}
