/*
 * Robolectric tests of the recipe form AddRecetaActivity against the local recipe service: filling
 * its six steps, the message shown for each empty step, choosing a picture, keeping entries across
 * pause and resume, and how the result reaches Mi recetario. addRecipe is the shared walk through
 * the form, used from the own-recipes list, whose activity gets the form's result fed back so that
 * it refreshes.
 */
package com.pelvenix.cocina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvenix.cocina.adapters.RecetasAdapter;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.webservice.WSManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class AddRecetaActivityTest {

	@Before
	public void setUp() throws Exception {
		// Clears the WSManager singleton so a login or recipe from an earlier test does not carry
		// over.
		AppDriver.reset();
	}

	/** Taps "next" (the tick on step 6) and returns the message it showed, or null. */
	private static String next(AddRecetaActivity add) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		add.getActionBar().getCustomView().findViewById(R.id.actionbarbuttonright).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog object means the tap showed a message; the same one as before means none,
		// and the form moved on.
		return shown == before ? null : shadowOf(shown).getMessage().toString();
	}

	/** Taps the row of steps 4 and 5 that shows the name. */
	private static void choose(AddRecetaActivity add, final String name) throws Exception {
		final ListView rows = ((ExpandableStickyListHeadersListView) add.findViewById(R.id.add_rec_list)).getWrappedList();
		// The list's entries come from a background load, so it is polled until filled.
		AppDriver.until(() -> rows.getAdapter().getCount() > 0, 20000);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Every row equal to the name is tapped; a name not in the list taps nothing.
			if (name.equals(rows.getAdapter().getItem(i))) rows.performItemClick(null, i, i);
		}
	}

	/** Goes through the six steps (each step's empty-field message first), uploads, and closes on OK; gives back the result. */
	static Intent addRecipe(Intent started, String name) throws Exception {
		final AddRecetaActivity add = Robolectric.buildActivity(AddRecetaActivity.class, started).setup().get();
		assertEquals(add.getString(R.string.receta_name), next(add));
		// One diner is chosen before any tap.
		assertTrue(add.findViewById(R.id.onecomensal).isSelected());
		add.findViewById(R.id.add_rec_get_pict).performClick();
		// The picture dialog's first item starts the camera; its result returns a 160x120 bitmap
		// in the data extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
		((EditText) add.findViewById(R.id.add_rec_nombre_text)).setText(name);
		// Entering step 2 already shows the ingredient tips, and the next tap with the list still
		// empty shows them again.
		assertEquals(add.getString(R.string.ingrediente_tips), next(add));
		assertEquals(add.getString(R.string.ingrediente_tips), next(add));
		((EditText) add.findViewById(R.id.add_ingredientes)).setText("4 huevos\n2 patatas");
		// With ingredients filled, the tap moves to step 3 without a message.
		assertEquals(null, next(add));
		assertEquals(add.getString(R.string.preparaciondesc), next(add));
		((EditText) add.findViewById(R.id.add_rec_prepare_text)).setText("Fríe las patatas y cuaja con el huevo.");
		assertEquals(null, next(add));
		assertEquals(add.getString(R.string.ingrediente_princi_desc), next(add));
		choose(add, "Huevos y Lácteos");
		assertEquals(null, next(add));
		assertEquals(add.getString(R.string.tipo_plato_desc), next(add));
		choose(add, "Principal");
		assertEquals(null, next(add));
		add.findViewById(R.id.add_rec_cost2_btn).performClick();
		add.findViewById(R.id.add_rec_dif3_btn).performClick();
		add.findViewById(R.id.add_rec_tim1_btn).performClick();
		// The last tap uploads, so it is not sent through next(); the sent message only comes once
		// the upload has answered, and is polled for.
		add.getActionBar().getCustomView().findViewById(R.id.actionbarbuttonright).performClick();
		AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && add.getString(R.string.recetaenviada).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 20000);
		// OK on that message finishes the form with RESULT_OK and the intent returned to the
		// caller.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		return shadowOf(add).getResultIntent();
	}

	/** Mi recetario (drawer item 4), once its lists are loaded (a progress dialog covers it till then), and its own-recipes tab. */
	private static void openOwnRecipes(final CanalCocinaActivity app) throws Exception {
		LoginActivityTest.section(app, R.id.menuitem4);
		AppDriver.until(() -> ((ListView) app.findViewById(R.id.recetas)).getAdapter() != null, 20000);
		app.findViewById(R.id.lineartab3).performClick();
	}

	/** The names in Mi recetario's list. */
	private static String ownRecipes(CanalCocinaActivity app) {
		String shown = DetalleRecetaFavoritosTest.recetario(app);
		// recetario gives the count, then each name after a bar; e.g. "2 recetas|A|B" becomes
		// "|A|B", and text with no bar gives "".
		return shown.contains("|") ? shown.substring(shown.indexOf('|')) : "";
	}

	@Test
	public void theAddButtonsSixStepsUploadTheRecipeWhichThenShowsInOwnRecipes() throws Exception {
		String mail = LoginActivityTest.newUser("");
		final CanalCocinaActivity app = LoginActivityTest.startLoggedIn(mail, "clave", 0, 0);
		openOwnRecipes(app);
		View add = app.getActionBar().getCustomView().findViewById(R.id.actionbarbuttonleft);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		// The form's result is handed back to the app as the answer to its start, which is what
		// refreshes the list.
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, addRecipe(started.intent, "Tortilla de patatas"));
		AppDriver.until(() -> DetalleRecetaFavoritosTest.recetario(app).equals("1 receta|Tortilla de patatas"), 20000);

		Receta r = new Receta();
		// The first own recipe id in the user record is fetched back in full from the service.
		r.setId(Integer.valueOf(WSManager.getInstance().getUsuario().getIdMisRecetas().get(0)));
		r = WSManager.getInstance().getDetalleReceta(r);
		// The ingredient text split into one entry per line, the default single diner, the two
		// list choices and the three buttons tapped must all come back.
		assertEquals("[4 huevos, 2 patatas] 1 Huevos y Lácteos Principal medio bajo Poco", r.getIngredients() + " " + r.getPersons() + " "
				+ r.getPrincipal_ingriedient() + " " + r.getDish_type() + " " + r.getPrice() + " " + r.getDifficulty() + " " + r.getTime());
		// The uploaded picture is stored under the service's recipe images.
		assertTrue(r.getImage().contains("/images/recipes/"));
	}

	@Test
	public void theNewRecipeCellsResultRefreshesOwnRecipes() throws Exception {
		// This user starts with one recipe of their own.
		String mail = LoginActivityTest.newUser("", "Tortilla de patatas");
		final CanalCocinaActivity app = LoginActivityTest.startLoggedIn(mail, "clave", 0, 1);
		openOwnRecipes(app);
		ListView list = (ListView) app.findViewById(R.id.recetas);
		// Builds the list's row views so the first row can be reached by getChildAt.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.newRecCell).performClick();
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, addRecipe(started.intent, "Huevos rotos"));
		// The two names may come back in either order.
		AppDriver.until(() -> ownRecipes(app).equals("|Huevos rotos|Tortilla de patatas") || ownRecipes(app).equals("|Tortilla de patatas|Huevos rotos"), 20000);
	}

	@Test
	public void ingredientsWithABlankLineAreShownAgainAfterLeavingTheForm() throws Exception {
		ActivityController<AddRecetaActivity> form = Robolectric.buildActivity(AddRecetaActivity.class).setup();
		AddRecetaActivity add = form.get();
		((EditText) add.findViewById(R.id.add_rec_nombre_text)).setText("Tortilla");
		next(add);
		((EditText) add.findViewById(R.id.add_ingredientes)).setText("4 huevos\n\n2 patatas");
		// The tap leaves step 2, so the entered text must be kept for the form to show it again.
		next(add);
		form.pause().resume();
		// The blank line survives, and each line, the last included, comes back ending in a
		// newline.
		assertEquals("4 huevos\n\n2 patatas\n", ((EditText) add.findViewById(R.id.add_ingredientes)).getText().toString());
	}

	@Test
	public void aPictureFromADocumentsProviderBecomesTheRecipesPicture() throws Exception {
		AddRecetaActivity add = Robolectric.buildActivity(AddRecetaActivity.class).setup().get();
		new RecetasAdapter(add, false); // the lists that lead here set up the image loader
		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A12");
		// Reading the content URI gives the bytes of the paella image file.
		shadowOf(add.getContentResolver()).registerInputStream(picked, new FileInputStream("stubs/server/images/paella.png"));
		add.findViewById(R.id.add_rec_get_pict).performClick();
		// The picture dialog's second item asks for a document; its result carries only the URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The thumbnail is made in the background from the URI's stream.
		AppDriver.until(() -> WSManager.getInstance().getRec_thumbnail() != null, 20000);
	}

	@Test
	public void thePersonsChosenBeforeTakingThePictureStayChosen() throws Exception {
		ActivityController<AddRecetaActivity> form = Robolectric.buildActivity(AddRecetaActivity.class).setup();
		AddRecetaActivity add = form.get();
		add.findViewById(R.id.threecomensales).performClick();
		add.findViewById(R.id.add_rec_get_pict).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The form is paused before the result arrives, as when another screen covered it.
		form.pause();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
		form.resume();
		// Three diners must stay chosen and the default one must not come back.
		assertTrue(add.findViewById(R.id.threecomensales).isSelected() && !add.findViewById(R.id.onecomensal).isSelected());
	}
}
