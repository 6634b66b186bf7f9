/*
 * Tests the search screen: typed titles, the channel and users tabs, the six filter rows and their
 * pickers, and the difficulty and time images, reading results from the ResultadosActivity each
 * search starts. setUp fills the database through WSManager.updateDB and opens the search section,
 * idling the looper a second so the fragment is in place. A filter row starts AddParametroBusqueda
 * for a result; open builds that picker from the recorded request and pick taps a value and hands
 * the picker's result code and intent back to the app. open must run before pick, since pick
 * reuses the request field.
 */
package com.pelvenix.cocina.fragments;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvenix.cocina.AddParametroBusqueda;
import com.pelvenix.cocina.AlmanacSQLiteDatabaseAdapter;
import com.pelvenix.cocina.AppDriver;
import com.pelvenix.cocina.CanalCocinaActivity;
import com.pelvenix.cocina.DataBaseManager;
import com.pelvenix.cocina.R;
import com.pelvenix.cocina.ResultadosActivity;
import com.pelvenix.cocina.buscar_list;
import com.pelvenix.cocina.adapters.RecetasAdapter;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.webservice.WSManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class BuscarFragmentTest {

	private CanalCocinaActivity app;
	/**
	 * The last start for result from a filter row, kept so pick can return the picker's answer to
	 * that request.
	 */
	private ShadowActivity.IntentForResult request;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		app = AppDriver.startApp();
		WSManager.getInstance().updateDB(new DataBaseManager(app, AlmanacSQLiteDatabaseAdapter.getInstance(app, "canalcocinadatabase191113.sqlite").getWritableDatabase()), app);
		app.findViewById(R.id.menuitem1).performClick();
		// The search fragment's views are only checked after this idle.
		ShadowLooper.idleMainLooper(1, SECONDS);
	}

	@Test
	public void typedTextFindsTitlesAndTheTabsNarrowIt() throws Exception {
		EditText field = (EditText) app.getActionBar().getCustomView().findViewById(R.id.searchactionbar);
		field.setText("tortilla");
		// The keyboard's search action runs the search without the search button.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		List<String> shown = AppDriver.texts(AppDriver.follow(app, ResultadosActivity.class).findViewById(android.R.id.content));
		assertTrue(shown.contains("Tortilla de patatas"));
		assertFalse(shown.contains("Paella de marisco"));

		// The text stays "de" while the tab changes, so each search differs only by tab.
		field.setText("de");
		app.findViewById(R.id.lineartab2).performClick(); // the channel's recipes
		List<String> found = search();
		assertTrue(found.contains("Paella de marisco"));
		assertFalse(found.contains("Ensalada de la huerta"));
		app.findViewById(R.id.lineartab3).performClick(); // the users' recipes
		found = search();
		assertTrue(found.contains("Ensalada de la huerta"));
		assertFalse(found.contains("Paella de marisco"));
	}

	@Test
	public void eachFilterRowPicksFromItsOwnValuesAndAllApply() throws Exception {
		// The four arrays run in parallel: index i gives a filter row, its label, the value first
		// in its picker and Paella's value for that filter.
		int[] rows = { R.id.buscar_ingrep_fr, R.id.buscar_platos_fr, R.id.buscar_ambientes_fr, R.id.buscar_tipococina_fr, R.id.buscar_cocinero_fr, R.id.buscar_programa_fr };
		int[] labels = { R.id.buscar_ingredi_text, R.id.buscar_plato_text, R.id.buscar_ambiente_text, R.id.buscar_cocina_text, R.id.buscar_cocinero_text, R.id.buscar_programa_text };
		String[] first = { "Arroz", "Acompa\u00f1amiento", "Diario", "Mediterr\u00e1nea", "Juli\u00e1n Ar\u00e9valo", "Cocina de casa" };
		String[] paella = { "Arroz", "Plato \u00fanico", "Fiesta", "Tradicional", "Marta Llorente", "Cocina de casa" };
		for (int i = 0; i < rows.length; i++) {
			ExpandableStickyListHeadersListView list = open(rows[i]);
			// The picker's action bar title repeats the label of the row that opened it.
			assertEquals(((TextView) app.findViewById(labels[i])).getText(), ((TextView) ((Activity) list.getContext()).getActionBar().getCustomView().findViewById(R.id.actionbarheadertitle)).getText());
			assertEquals(first[i], list.getWrappedList().getItemAtPosition(0));
			// Picking Paella's value in every filter builds up six conditions that all apply
			// together.
			pick(list, paella[i]);
		}
		// With all six filters set only Paella remains, so each condition applies and none
		// replaces another.
		assertEquals(Arrays.asList("Paella de marisco"), search());
	}

	@Test
	public void aPickedFilterIsMarkedAndAppliedAndPickingItAgainClearsIt() throws Exception {
		ExpandableStickyListHeadersListView list = open(R.id.buscar_platos_fr);
		// The dishes of the database, sorted under letter headers
		assertEquals(Arrays.asList("Acompa\u00f1amiento", "A", "Bebidas", "B"), AppDriver.texts(list).subList(0, 4));
		// pick reports the tick state before the tap, so false means Postre was not yet chosen.
		assertFalse(pick(list, "Postre"));
		assertEquals(R.drawable.buscar_checked, mark(R.id.buscar_image_fr2));
		List<String> found = search();
		assertTrue(found.contains("Macedonia de frutas"));
		assertFalse(found.contains("Paella de marisco"));

		// Picking Postre again finds it ticked, clears it and returns the row image to
		// nexttablelayout.
		assertTrue(pick(open(R.id.buscar_platos_fr), "Postre"));
		assertEquals(R.drawable.nexttablelayout, mark(R.id.buscar_image_fr2));

		// Difficulty "bajo" and time "Mucho": of these only Lentejas (a Plato unico) has both.
		app.findViewById(R.id.buscar_dif3_img).performClick();
		app.findViewById(R.id.buscar_time3_img).performClick();
		found = search();
		assertTrue(found.contains("Lentejas estofadas"));
		assertFalse(found.contains("Paella de marisco")); // difficulty medio
		assertFalse(found.contains("Pollo al ajillo")); // time Medio

		// Tapping the same difficulty and time images again clears both conditions.
		app.findViewById(R.id.buscar_dif3_img).performClick();
		app.findViewById(R.id.buscar_time3_img).performClick();
		assertTrue(search().containsAll(Arrays.asList("Paella de marisco", "Pollo al ajillo")));
	}

	@Test
	public void backWithTheFormShownKeepsIt() {
		((BuscarFragment) app.getSupportFragmentManager().findFragmentById(R.id.content_frame)).back();
		assertEquals(View.VISIBLE, app.findViewById(R.id.tableLayout1).getVisibility());
	}

	@Test
	public void theBuffetListKeepsToItsCondition() {
		DataBaseManager dbm = new DataBaseManager(app, AlmanacSQLiteDatabaseAdapter.getInstance(app, "canalcocinadatabase191113.sqlite").getWritableDatabase());
		// get_bufet_list takes the table, columns, condition and order; with the condition "nombre
		// LIKE 'Postre'" it returns only the row with id "6".
		List<buscar_list> found = dbm.get_bufet_list("Platos", new String[] { "pk_plato", "nombre" }, "nombre LIKE 'Postre'", "nombre ASC");
		assertEquals(1, found.size());
		assertEquals("6", found.get(0).id);
	}

	/** Taps the search button; the names of the recipes found. */
	private List<String> search() throws Exception {
		app.getActionBar().getCustomView().findViewById(R.id.searchbutton).performClick();
		ListView list = (ListView) AppDriver.follow(app, ResultadosActivity.class).findViewById(R.id.resultados_list);
		List<String> names = new ArrayList<String>();
		// Names come from the adapter's list rather than from views, so rows off screen count as
		// well.
		for (Receta r : ((RecetasAdapter) list.getAdapter()).getArrayRecetas()) {
			names.add(r.getName());
		}
		return names;
	}

	/** Taps a filter row; the picker's list once it is filled. */
	private ExpandableStickyListHeadersListView open(int row) throws Exception {
		app.findViewById(row).performClick();
		// The filter row's start for result is taken off Robolectric's list and kept for pick.
		request = shadowOf(app).getNextStartedActivityForResult();
		shadowOf(app).getNextStartedActivity(); // the same start, off the list that AppDriver.follow reads
		AddParametroBusqueda picker = Robolectric.buildActivity(AddParametroBusqueda.class, request.intent).setup().get();
		final ExpandableStickyListHeadersListView list = (ExpandableStickyListHeadersListView) picker.findViewById(R.id.buscarlist);
		// The picker fills its list after creation, so the wait lasts until an adapter is set.
		AppDriver.until(() -> list.getAdapter() != null, 10000);
		return list;
	}

	/** Taps the value in the picker and hands its result back to the search; tells whether the value was ticked. */
	private boolean pick(ExpandableStickyListHeadersListView list, String value) {
		ListView rows = list.getWrappedList();
		int pos = 0;
		// Scans the wrapped list for the first position whose item equals the value.
		while (!value.equals(rows.getItemAtPosition(pos))) {
			pos++;
		}
		rows.setSelection(pos);
		ShadowLooper.idleMainLooper();
		View row = rows.getChildAt(pos - rows.getFirstVisiblePosition());
		// Whether the tick was visible is read before the tap changes it.
		boolean ticked = row.findViewById(R.id.buscar_list_check).getVisibility() == View.VISIBLE;
		rows.performItemClick(row, pos, pos);
		AddParametroBusqueda picker = (AddParametroBusqueda) list.getContext();
		assertTrue(picker.isFinishing());
		// The picker's result code and intent go back to the app as the answer to the recorded
		// request.
		shadowOf(app).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return ticked;
	}

	private int mark(int image) {
		// Returns the resource the row image's background came from, which shows whether its
		// filter is set.
		return shadowOf(((ImageView) app.findViewById(image)).getBackground()).getCreatedFromResId();
	}
}
