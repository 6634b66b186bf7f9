/*
 * Tests the update of the local recipe database from the local service: the count of new recipes
 * found at start, the alert offered at a hundred or more, the update run from Opciones, its
 * failure with the service stopped, and an update that outlives the Opciones section. Each test
 * starts from a cleared WSManager with the default server running; row reads the SQLite database
 * the app fills.
 */
package com.pelvenix.cocina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.cocina.fragments.OpcionesFragment;
import com.pelvenix.cocina.webservice.WSManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.RecipesServer;

@RunWith(RobolectricTestRunner.class)
public class CanalCocinaActivityTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startServer();
	}

	@Test
	public void newRecipesAreCountedInOpcionesAndItsUpdateFillsRecetas() throws Exception {
		CanalCocinaActivity app = AppDriver.startApp();
		// Lets the start-up count of new recipes finish.
		AppDriver.drainTasks();
		int n = WSManager.getInstance().getNumRecetasToUpdate();
		// Fewer than 100 new recipes give no alert at start, unlike the next test.
		assertTrue(n > 0 && n < 100);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		open(app, R.id.menuitem5);
		assertEquals("(" + n + " recetas)", text(app, R.id.options_update_text_count));
		View update = app.findViewById(R.id.updateDBbutton);
		assertTrue(update.isEnabled());
		update.performClick();
		AppDriver.drainTasks();

		String[] rows = row(app, "SELECT COUNT(*), MAX(version) FROM Recetas");
		// All n recipes are inserted, and the highest version inserted is stored as the
		// preference.
		assertEquals("" + n, rows[0]);
		assertEquals(rows[1], app.getSharedPreferences("com.pelvenix.cocina", 0).getString("cc_db_version_18092014", ""));
		assertEquals(app.getString(R.string.actualizacioncompleta), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With nothing left to fetch, the button is disabled.
		assertFalse(update.isEnabled());
		assertTrue(text(app, R.id.updates_text).startsWith(app.getString(R.string.ultimaactualizacion)));
	}

	@Test
	public void aHundredNewRecipesAreOfferedWithAnAlertThatOpensOpciones() throws Exception {
		File dir = Files.createTempDirectory("recipes").toFile();
		dir.deleteOnExit();
		new File(dir, "recipes.txt").deleteOnExit();
		List<String> data = new ArrayList<String>(Files.readAllLines(Paths.get("stubs/server/recipes.txt")));
		for (int i = 0; i < 100; i++) {
			// Adds 100 more recipes, ids 1000 to 1099 and versions 180000 to 180099, so the count
			// reaches at least 100.
			data.add("receta|" + (1000 + i) + "|" + (180000 + i) + "|0|Arroz " + i + "|1|4|3|1|1|2|4|1|0|0|receta.png||Arroz|Cuécelo.|");
		}
		Files.write(new File(dir, "recipes.txt").toPath(), data);
		// A second server reads this folder; it is stopped in finally, and the next setUp points
		// the app back.
		RecipesServer many = RecipesServer.start(0, dir);
		try {
			System.setProperty("cocina.server", "http://127.0.0.1:" + many.getPort());
			CanalCocinaActivity app = AppDriver.startApp();
			AppDriver.drainTasks();
			int n = WSManager.getInstance().getNumRecetasToUpdate();
			assertTrue(n >= 100);

			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Hay " + n + " recetas nuevas", shadowOf(alert).getTitle().toString());
			// The alert's negative button opens Opciones with the same count.
			alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OpcionesFragment);
			assertEquals("(" + n + " recetas)", text(app, R.id.options_update_text_count));
		} finally {
			many.stop();
		}
	}

	@Test
	public void withTheServiceStoppedTheUpdateShowsTheConnectionErrorAndNothingIsOffered() throws Exception {
		CanalCocinaActivity app = AppDriver.startApp();
		AppDriver.drainTasks();
		// Moved after start-up, so only the update meets the closed port.
		System.setProperty("cocina.server", AppDriver.closedPort());
		open(app, R.id.menuitem5);
		app.findViewById(R.id.updateDBbutton).performClick();
		AppDriver.drainTasks();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.error_conection), shadowOf(error).getMessage().toString());
		assertEquals("0", row(app, "SELECT COUNT(*) FROM Recetas")[0]);
		// The key is either missing or still holds this value, so no other version was stored.
		assertEquals("171673", app.getSharedPreferences("com.pelvenix.cocina", 0).getString("cc_db_version_18092014", "171673"));

		CanalCocinaActivity again = Robolectric.buildActivity(CanalCocinaActivity.class).setup().get();
		AppDriver.drainTasks();
		// Started again with no service, the screen counts no new recipes and shows no new dialog.
		assertEquals(0, WSManager.getInstance().getNumRecetasToUpdate());
		assertSame(error, ShadowAlertDialog.getLatestAlertDialog());
		open(again, R.id.menuitem5);
		// With nothing to update, the button is disabled.
		assertFalse(again.findViewById(R.id.updateDBbutton).isEnabled());
	}

	@Test
	public void leavingOpcionesWhileItsUpdateRunsStillFillsRecetas() throws Exception {
		CanalCocinaActivity app = AppDriver.startApp();
		AppDriver.drainTasks();
		int n = WSManager.getInstance().getNumRecetasToUpdate();
		open(app, R.id.menuitem5);
		app.findViewById(R.id.updateDBbutton).performClick();
		// The tick goes back to the buffet before the update ends.
		app.getActionBar().getCustomView().findViewById(R.id.actionbarbuttonright).performClick();
		// Runs the pending fragment change so Opciones is really gone before the tasks finish.
		app.getSupportFragmentManager().executePendingTransactions();
		AppDriver.drainTasks();
		assertEquals("" + n, row(app, "SELECT COUNT(*) FROM Recetas")[0]);
		assertEquals(0, WSManager.getInstance().getNumRecetasToUpdate());
	}

	/** Taps a drawer item and lets the section come up. */
	private static void open(CanalCocinaActivity app, int item) {
		app.findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Waits until the background tasks queued so far have run, and their results are shown. */
	private static String text(CanalCocinaActivity app, int id) {
		// Casts to TextView, so the id must name one in the shown layout.
		return ((TextView) app.findViewById(id)).getText().toString();
	}


	/** The first row of a query on the app's database. */
	private static String[] row(CanalCocinaActivity app, String sql) {
		Cursor c = AlmanacSQLiteDatabaseAdapter.getInstance(app, "canalcocinadatabase191113.sqlite").getWritableDatabase().rawQuery(sql, null);
		// COUNT and MAX queries always give one row; MAX over an empty table gives null.
		c.moveToFirst();
		String[] values = new String[c.getColumnCount()];
		for (int i = 0; i < values.length; i++) {
			// Values are read as text, so numbers come back as their decimal strings.
			values[i] = c.getString(i);
		}
		c.close();
		return values;
	}
}
