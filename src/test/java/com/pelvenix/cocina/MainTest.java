/*
 * Starts the app through its splash and checks that it ends on CanalCocinaActivity showing
 * CanalCocinaFragment in content_frame. It also checks that the search parameters were synced into
 * the local database, using an 'Arroz' row in Ingredientes as the sign.
 */
package com.pelvenix.cocina;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.pelvenix.cocina.fragments.CanalCocinaFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void splashSyncsSearchParametersAndHandsOverToTheBuffet() throws Exception {
		CanalCocinaActivity shown = AppDriver.startApp();

		assertTrue(shown.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CanalCocinaFragment);
		Cursor c = AlmanacSQLiteDatabaseAdapter.getInstance(shown, "canalcocinadatabase191113.sqlite").getWritableDatabase()
				.rawQuery("SELECT nombre FROM Ingredientes WHERE nombre = 'Arroz'", null);
		// moveToFirst is true only when the query found at least one row.
		assertTrue(c.moveToFirst());
		c.close();
	}
}
