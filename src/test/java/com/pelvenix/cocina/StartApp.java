/*
 * Starts the app under Robolectric against the replacement service and prints what the first
 * screen holds: the activity reached, the action bar texts, the drawer texts with the drawer
 * forced visible, the content texts, and each of the three password wheels' current item and item
 * count. It asserts nothing and only reports.
 */
package com.pelvenix.cocina;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start under Robolectric, with the replacement service (not one of the tests): mvn test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity shown = AppDriver.startApp();
		System.out.println("Reached: " + shown.getClass().getSimpleName());
		System.out.println("Action bar: " + AppDriver.texts(shown.getActionBar().getCustomView()));
		View drawer = shown.findViewById(R.id.menuinclude);
		// The drawer is made visible before its texts are read.
		drawer.setVisibility(View.VISIBLE);
		System.out.println("Drawer: " + AppDriver.texts(drawer));
		System.out.println("Screen: " + AppDriver.texts(shown.findViewById(R.id.content_frame)));
		int[] wheels = { R.id.passw_1, R.id.passw_2, R.id.passw_3 };
		for (int id : wheels) {
			WheelView wheel = (WheelView) shown.findViewById(id);
			// Each wheel is reported by its resource entry name with its current index and its
			// adapter's item count.
			System.out.println("Wheel " + shown.getResources().getResourceEntryName(id) + ": item " + wheel.getCurrentItem()
					+ " of " + wheel.getViewAdapter().getItemsCount());
		}
	}
}
