/*
 * Registers new accounts through the login and register screens and checks each result against the
 * replacement service, with no photo, with a camera bitmap and with a picked content image. Photo
 * cases answer the picker dialog by item index, check which intent was started, feed a result back
 * and wait for WSManager to hold a thumbnail before the form is sent. One test stands up its own
 * HttpServer to see how the register request travels. Each new account gets a nanoTime mail, so
 * repeated runs never collide with an existing address.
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
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvenix.cocina.webservice.WSManager;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	/** Registers from the login screen (with the picture given back by the dialog's item, 0 the camera or 1 an existing image, when picture is set), then logs in with the new account. */
	private String registerAndLogIn(int item, Intent picture) throws Exception {
		LoginActivity login = LoginActivityTest.openLogin();
		login.findViewById(R.id.login_user_register).performClick();
		final RegisterActivity register = AppDriver.follow(login, RegisterActivity.class);
		// With no picture the photo dialog is never opened, so the account keeps the default
		// image.
		if (picture != null) {
			register.findViewById(R.id.register_user_img).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			Intent asked = shadowOf(register).getNextStartedActivityForResult().intent;
			// Item 0 must start the camera capture action and item 1 the content picker, so the
			// index passed in and the intent asked for have to agree.
			assertEquals(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, asked.getAction());
			// The picture intent comes back as RESULT_OK, as if the camera or the picker had
			// answered.
			shadowOf(register).receiveResult(asked, Activity.RESULT_OK, picture);
			AppDriver.until(() -> WSManager.getInstance().getRec_thumbnail() != null, 20000);
		}
		String mail = "reg" + System.nanoTime() + "@example.com";
		send(register, mail, "secreto");
		// The progress bar leaving VISIBLE marks the end of the register request.
		AppDriver.until(() -> register.findViewById(R.id.progressbar).getVisibility() != android.view.View.VISIBLE, 20000);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(register.getString(R.string.user_register), shadowOf(done).getMessage().toString());
		// The OK button's handler is posted, so the main looper is idled before the screen is
		// checked for finishing.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(register.isFinishing());

		LoginActivityTest.logIn(login, mail, "secreto");
		AppDriver.until(() -> login.isFinishing(), 20000);
		assertEquals("Nuevo", WSManager.getInstance().getUsuario().getName());
		// The image path the service gave the logged user tells whether a photo was uploaded.
		return WSManager.getInstance().getUsuario().getImage();
	}

	@Test
	public void openedFromTheOlderOptionsWithNoTitleItShowsTheDefaultHeader() throws Exception {
		AppDriver.startServer();
		OpcionesActivity opciones = Robolectric.buildActivity(OpcionesActivity.class).setup().get();
		opciones.findViewById(R.id.options_user_info_btn).performClick();
		LoginActivity login = AppDriver.follow(opciones, LoginActivity.class);
		login.findViewById(R.id.login_user_register).performClick();
		RegisterActivity register = AppDriver.follow(login, RegisterActivity.class);
		// Reached from the options screen, register gets no title, so its action bar shows the
		// resultactivityheader text.
		assertEquals(register.getString(R.string.resultactivityheader), ((TextView) register.getActionBar().getCustomView().findViewById(R.id.actionbarheadertitle)).getText().toString());
	}

	/** Fills the form with the nick "Nuevo" and sends it. */
	private static void send(RegisterActivity register, String mail, String pass) {
		((EditText) register.findViewById(R.id.register_mail)).setText(mail);
		((EditText) register.findViewById(R.id.register_passwd)).setText(pass);
		((EditText) register.findViewById(R.id.register_nick)).setText("Nuevo");
		// The mail and password are given by the caller while the nick is always "Nuevo", which
		// registerAndLogIn later checks as the user's name.
		register.findViewById(R.id.register_confirm_btn).performClick();
	}

	@Test
	public void registerWithoutPhotoThenLogIn() throws Exception {
		assertTrue(registerAndLogIn(0, null).endsWith("/images/user.png"));
	}

	@Test
	public void registerWithTheCamerasPhotoUploadsIt() throws Exception {
		// The camera returns its picture as a 160 by 120 bitmap in the "data" extra.
		assertTrue(registerAndLogIn(0, new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888))).contains("/images/users/"));
	}

	@Test
	public void registerWithAnImageFromTheDocumentsPickerUploadsIt() throws Exception {
		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");
		// The content resolver shadow serves the stub server's user.png for the picked URI, so
		// reading the image needs no real media provider.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new FileInputStream("stubs/server/images/user.png"));
		assertTrue(registerAndLogIn(1, new Intent().setData(picked)).contains("/images/users/"));
	}

	@Test
	public void registerWithoutPhotoSendsThePasswordInTheBodyNotTheAddress() throws Exception {
		// A one-slot array lets the handler lambda record the request it saw.
		final String[] sent = new String[1];
		// Port 0 asks the system for a free port, which the service address then reads back.
		HttpServer spy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		spy.createContext("/", ex -> {
			// Only the method and the URI are recorded, so a password sent as a query string would
			// show up in the recorded text.
			sent[0] = ex.getRequestMethod() + " " + ex.getRequestURI();
			// A length of 0 sends the body chunked, ended by the close below.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("result=ok\n".getBytes());
			ex.close();
		});
		spy.start();
		System.setProperty("cocina.server", "http://127.0.0.1:" + spy.getAddress().getPort());
		WSManager.getInstance().register("nuevo@example.com", "secreto", "Nuevo");
		spy.stop(0);
		// The recorded URI has no query part, so the password must have gone in the request body.
		assertEquals("POST /api/android-register", sent[0]);
	}

	@Test
	public void aPasswordOfThreeCharactersIsRefused() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A three-character password is refused with the passincorrecto alert before anything is
		// sent.
		send(register, "corta@example.com", "abc");
		assertEquals(register.getString(R.string.passincorrecto), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
