package com.pelvenix.cocina;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start under Robolectric (not one of the tests): mvn test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity shown = AppDriver.startApp();
		System.out.println("Reached: " + shown.getClass().getSimpleName());
		System.out.println("Action bar: " + AppDriver.texts(shown.getActionBar().getCustomView()));
		for (String text : AppDriver.texts(shown.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
