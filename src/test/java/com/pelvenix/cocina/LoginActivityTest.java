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
import java.util.concurrent.Callable;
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

	/** Opciones (drawer item 5) -> personal data, as a guest: the login screen. */
	private LoginActivity openLogin() throws Exception {
		CanalCocinaActivity app = AppDriver.startApp();
		app.findViewById(R.id.menuitem5).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		app.findViewById(R.id.options_user_info_btn).performClick();
		return AppDriver.follow(app, LoginActivity.class);
	}

	private static void logIn(LoginActivity login, String mail, String pass) throws Exception {
		((EditText) login.findViewById(R.id.login_mail)).setText(mail);
		((EditText) login.findViewById(R.id.login_passwd)).setText(pass);
		login.findViewById(R.id.loginenviar).performClick();
		AppDriver.until(() -> login.findViewById(R.id.progressbar).getVisibility() != android.view.View.VISIBLE, 20000);
	}

	static ArrayList<Integer> ids(ArrayList<com.pelvenix.cocina.model.Receta> list) {
		ArrayList<Integer> out = new ArrayList<Integer>();
		for (com.pelvenix.cocina.model.Receta r : list) out.add(r.getId());
		return out;
	}

	private static DataBaseManager dbm(Context c) {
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
		assertEquals("Formato de E-mail incorrecto", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerOpensTheRegisterScreenWithTheTitle() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_user_register).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(login.getString(R.string.menu_item5), next.getStringExtra(LoginActivity.SECTIONTITLE));
	}

	@Test
	public void theSplashLogsInAgainFromTheStoredMailAndPassword() throws Exception {
		Context c = org.robolectric.RuntimeEnvironment.getApplication();
		c.getSharedPreferences("com.pelvenix.cocina", Context.MODE_PRIVATE).edit().putString("mail", "demo@example.com").putString("pass", "demo").commit();
		AppDriver.startApp();
		AppDriver.until(() -> WSManager.getInstance().getUsuario() != null && dbm(c).get_mis_favoritas().size() == 2 && dbm(c).get_mis_recetas().size() > 0, 20000);
		assertEquals("demo@example.com", WSManager.getInstance().getUsuario().getMail());
		assertTrue(ids(dbm(c).get_mis_recetas()).contains(9));
	}
}
