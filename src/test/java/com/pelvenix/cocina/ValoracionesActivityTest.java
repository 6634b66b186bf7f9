/*
 * Checks rating from the recipe's ratings list: a logged user's rating with its comment is sent,
 * shows once when the list comes back and is stored by the service with its author and stars,
 * while a guest is sent to log in. The list is opened from the intent DetalleReceta starts, and
 * ValorarActivity is followed from the list, so both screens run as in the app. Each test starts
 * the replacement service after AppDriver.reset.
 */
package com.pelvenix.cocina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.model.Receta_comments;
import com.pelvenix.cocina.model.Usuario;
import com.pelvenix.cocina.webservice.WSManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ValoracionesActivityTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.startServer();
	}

	private static List<String> shown(ValoracionesActivity v) {
		ListView list = (ListView) v.findViewById(R.id.valoraciones_list);
		// populateItems makes the ListView build its rows, so their texts can be read.
		shadowOf(list).populateItems();
		return AppDriver.texts(list);
	}

	/** The list of ratings as the recipe sheet opens it. */
	private static ActivityController<ValoracionesActivity> openList(int id) throws Exception {
		DetalleReceta d = DetalleRecetaTest.open(id);
		// Tapping the rating block on the recipe sheet starts the ratings list, whose intent is
		// reused to build it.
		d.findViewById(R.id.linearLayout4).performClick();
		return Robolectric.buildActivity(ValoracionesActivity.class, DetalleRecetaTest.nextStarted(d)).setup();
	}

	@Test
	public void aRatingWithCommentIsSentAndShowsOnceInTheRecipesList() throws Exception {
		// A new user, logged in as LoginActivity does it.
		String mail = "rater" + System.nanoTime() + "@example.com";
		WSManager.getInstance().register(mail, "secreto", "Catador");
		Usuario u = WSManager.getInstance().login(mail, "secreto");
		u.setMail(mail);
		u.setPass("secreto");
		WSManager.getInstance().setUsuario(u);

		// Recipe 1 already carries the stub comment checked next.
		ActivityController<ValoracionesActivity> list = openList(1);
		assertTrue(shown(list.get()).contains("Sale perfecta con caldo casero."));
		list.get().findViewById(R.id.add_comment).performClick();
		ValorarActivity valorar = AppDriver.follow(list.get(), ValorarActivity.class);
		// The list is paused and stopped while the rating screen is on top, as in the app.
		list.pause().stop();
		valorar.findViewById(R.id.valor_4_btn).performClick();
		// The nanoTime suffix makes the comment unique, so counting it cannot match an older
		// rating.
		String text = "Muy rica " + System.nanoTime();
		((EditText) valorar.findViewById(R.id.valor_edit_text)).setText(text);
		valorar.findViewById(R.id.sendButton).performClick();
		AppDriver.until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
				// A ProgressDialog is an AlertDialog too, so it is skipped to wait for the result
				// dialog itself.
				return dlg != null && dlg.isShowing() && !(dlg instanceof android.app.ProgressDialog);
			}
		}, 20000);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(valorar.getString(R.string.receta_valorada_ok_text), shadowOf(done).getMessage());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(valorar.isFinishing());

		// Restart and resume as when returning from the rating screen, then another pause and
		// resume; the comment must appear exactly once each time.
		list.restart().resume();
		assertEquals(1, Collections.frequency(shown(list.get()), text));
		list.pause().resume();
		assertEquals(1, Collections.frequency(shown(list.get()), text));

		Receta stored = new Receta();
		stored.setId(1);
		Receta_comments last = null;
		// The service's copy of recipe 1 is searched for the last comment with the same text.
		for (Receta_comments c : WSManager.getInstance().getDetalleReceta(stored).getComments()) {
			if (c.comm_coment.equals(text)) last = c;
		}
		assertEquals("Catador", last.comm_autor);
		// The rating is stored with the nick given at registration and the 4 from the tapped
		// button.
		assertEquals(4, last.comm_evaluation);
	}

	@Test
	public void aGuestWhoRatesIsSentToLogIn() throws Exception {
		ActivityController<ValoracionesActivity> list = openList(2);
		list.get().findViewById(R.id.add_comment).performClick();
		ValorarActivity valorar = AppDriver.follow(list.get(), ValorarActivity.class);
		valorar.findViewById(R.id.valor_3_btn).performClick();
		// With no user set, sending a 3 brings up the login prompt instead of sending.
		valorar.findViewById(R.id.sendButton).performClick();

		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(valorar.getString(R.string.text_valorar_info_logueo), shadowOf(dlg).getMessage());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent login = shadowOf(valorar).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries the "valorar" flag set to true.
		assertTrue(login.getBooleanExtra("valorar", false));
	}
}
