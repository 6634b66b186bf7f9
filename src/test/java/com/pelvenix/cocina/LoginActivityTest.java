package com.pelvenix.cocina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.pelvenix.cocina.webservice.WSManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	/** Taps a drawer item and lets the host swap the fragment in (it waits 200 ms). */
	public static void section(CanalCocinaActivity app, int item) {
		app.findViewById(item).performClick();
		// Idling for 300 ms covers the host's 200 ms delay with some margin.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	/** Opciones (drawer item 5) -> personal data, as a guest: the login screen. */
	static LoginActivity openLogin() throws Exception {
		CanalCocinaActivity app = AppDriver.startApp();
		section(app, R.id.menuitem5);
		app.findViewById(R.id.options_user_info_btn).performClick();
		return AppDriver.follow(app, LoginActivity.class);
	}

	/** Registers a new user through the service (password "clave") with the given favourite ids and own recipes (by name), for tests that change the user's data. */
	public static String newUser(String favs, String... own) throws Exception {
		AppDriver.startServer();
		// nanoTime makes each mail distinct, so repeated runs never hit an existing account.
		String mail = "u" + System.nanoTime() + "@example.com";
		WSManager ws = WSManager.getInstance();
		ws.register(mail, "clave", "Cocinero");
		com.pelvenix.cocina.model.Usuario u = new com.pelvenix.cocina.model.Usuario();
		u.setMail(mail);
		u.setPass("clave");
		// Setting the user makes addToFavoritos and addReceta act for that account. Clearing it
		// afterwards leaves the app logged out, so the caller must log in.
		ws.setUsuario(u);
		// favs is a comma-separated id string, for example "1,4"; an empty string leaves the user
		// with no favourites.
		ws.addToFavoritos(favs);
		for (String name : own) {
			// Every own recipe gets the same fixed fields; only the name changes.
			ws.addReceta(name, "Bate y cuaja.", "1", "1", "1", "Huevos y Lácteos", "Principal", "2", new ArrayList<String>(java.util.Arrays.asList("4 huevos")));
		}
		ws.setUsuario(null);
		return mail;
	}

	/** Stores mail and password as a login does and starts the app, whose splash logs in and copies the user's lists (sizes given). */
	public static CanalCocinaActivity startLoggedIn(String mail, String pass, final int favs, final int own) throws Exception {
		final Context c = org.robolectric.RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the splash started next finds the stored mail and
		// password.
		c.getSharedPreferences("com.pelvenix.cocina", Context.MODE_PRIVATE).edit().putString("mail", mail).putString("pass", pass).commit();
		CanalCocinaActivity app = AppDriver.startApp();
		// Waiting on both row counts as well as the user ensures that the copy to the local
		// database has finished, not just the login.
		AppDriver.until(() -> WSManager.getInstance().getUsuario() != null && dbm(c).get_mis_favoritas().size() == favs && dbm(c).get_mis_recetas().size() == own, 20000);
		return app;
	}

	static void logIn(LoginActivity login, String mail, String pass) throws Exception {
		logIn(login, mail, pass, 20000);
	}

	static void logIn(LoginActivity login, String mail, String pass, long waitMs) throws Exception {
		((EditText) login.findViewById(R.id.login_mail)).setText(mail);
		((EditText) login.findViewById(R.id.login_passwd)).setText(pass);
		login.findViewById(R.id.loginenviar).performClick();
		// The progress bar leaving VISIBLE marks the end of the attempt, whatever its outcome.
		AppDriver.until(() -> login.findViewById(R.id.progressbar).getVisibility() != android.view.View.VISIBLE, waitMs);
	}

	public static ArrayList<Integer> ids(ArrayList<com.pelvenix.cocina.model.Receta> list) {
		ArrayList<Integer> out = new ArrayList<Integer>();
		for (com.pelvenix.cocina.model.Receta r : list) out.add(r.getId());
		return out;
	}

	public static DataBaseManager dbm(Context c) {
		// A new DataBaseManager on the app's database file is made on each call, so it reads the
		// current rows.
		return new DataBaseManager(c, AlmanacSQLiteDatabaseAdapter.getInstance(c, "canalcocinadatabase191113.sqlite").getWritableDatabase());
	}

	@Test
	public void logInCopiesTheUsersRecipesAndFavouritesAndCloses() throws Exception {
		final LoginActivity login = openLogin();
		logIn(login, "demo@example.com", "demo");
		AppDriver.until(() -> login.isFinishing(), 20000);

		assertEquals("Demo", WSManager.getInstance().getUsuario().getName());
		assertEquals("[1, 4]", ids(dbm(login).get_mis_favoritas()).toString());
		assertEquals("[9]", ids(dbm(login).get_mis_recetas()).toString());
		assertEquals("demo@example.com", login.getSharedPreferences("com.pelvenix.cocina", Context.MODE_PRIVATE).getString("mail", ""));
	}

	@Test
	public void aWrongPasswordOrABadMailGivesTheAppsMessage() throws Exception {
		LoginActivity login = openLogin();
		logIn(login, "demo@example.com", "wrong");
		assertEquals(login.getString(R.string.error_user_data_ko), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(WSManager.getInstance().getUsuario());

		logIn(login, "demo.example.com", "demo");
		// The mail format check shows its own literal message rather than a string resource.
		assertEquals("Formato de E-mail incorrecto", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aServiceThatNeverAnswersGivesTheConnectionErrorAfterTheTimeout() throws Exception {
		LoginActivity login = openLogin();
		// A loopback socket with a backlog of 1 is never accepted, so the connection gets no reply
		// and the client reaches its timeout. The 40000 ms wait leaves room for that.
		java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		System.setProperty("cocina.server", "http://127.0.0.1:" + silent.getLocalPort());
		logIn(login, "demo@example.com", "demo", 40000);
		silent.close();
		// The expected message is the error prefix followed by the connection error text.
		assertEquals(login.getString(R.string.error) + login.getString(R.string.error_conection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerOpensTheRegisterScreenWithTheTitle() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_user_register).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		// SECTIONTITLE passes the menu_item5 title on to the register screen.
		assertEquals(login.getString(R.string.menu_item5), next.getStringExtra(LoginActivity.SECTIONTITLE));
	}

	@Test
	public void theSplashLogsInAgainFromTheStoredMailAndPassword() throws Exception {
		// The demo user is expected to have 2 favourites and 1 own recipe.
		CanalCocinaActivity app = startLoggedIn("demo@example.com", "demo", 2, 1);
		assertEquals("demo@example.com", WSManager.getInstance().getUsuario().getMail());
		assertEquals("[9]", ids(dbm(app).get_mis_recetas()).toString());
	}
}
