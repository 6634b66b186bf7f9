/*
 * Drives the buffet screen's three wheels (passw_1 is the ingredient wheel) under Robolectric with
 * synthetic touch and accelerometer events, then checks the search that the result button starts.
 * setUp registers an accelerometer with the shadow SensorManager before AppDriver.startApp, so it
 * already exists when the app starts. It then gives WSManager a DataBaseManager over the bundled
 * SQLite database before any test step runs. turn and tap feed MotionEvents to a WheelView and
 * idle the main looper so that scrolling and selection finish. results clicks the result button
 * and returns a ResultadosActivity whose intent extras and texts the tests check.
 */
package com.pelvenix.cocina.fragments;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pelvenix.cocina.AlmanacSQLiteDatabaseAdapter;
import com.pelvenix.cocina.AppDriver;
import com.pelvenix.cocina.CanalCocinaActivity;
import com.pelvenix.cocina.DataBaseManager;
import com.pelvenix.cocina.R;
import com.pelvenix.cocina.ResultadosActivity;
import com.pelvenix.cocina.webservice.WSManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CanalCocinaFragmentTest {

	private CanalCocinaActivity app;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		// The phone has an accelerometer.
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		app = AppDriver.startApp();
		// Runs after startApp because the DataBaseManager and the database adapter both take the
		// started activity as their context.
		WSManager.getInstance().updateDB(new DataBaseManager(app, AlmanacSQLiteDatabaseAdapter.getInstance(app, "canalcocinadatabase191113.sqlite").getWritableDatabase()), app);
	}

	@Test
	public void turnedWheelsSelectAndTheResultButtonListsTheMatchingRecipes() throws Exception {
		// The wheel starts on item 0 and turn drags relative to where it is, so passw_1 rests on
		// its item 5. Each wheel keeps its position for the rest of the test.
		turn(R.id.passw_1, 5); // Frutas
		turn(R.id.passw_2, 5); // Postre
		turn(R.id.passw_3, 3); // Todos
		// The first text is the count line and the rest are recipe names, so exactly one recipe
		// matched all three choices.
		assertEquals(Arrays.asList("1 receta", "Macedonia de frutas"), AppDriver.texts(results().findViewById(android.R.id.content)));

		// This drags passw_1 a further 8 items on from item 5, while the other two wheels keep
		// their choices. results clicks the button again, so a fresh search is checked.
		turn(R.id.passw_1, 8); // Otros: no recipe has it
		assertEquals(Arrays.asList("0 recetas"), AppDriver.texts(results().findViewById(android.R.id.content)));
	}

	@Test
	public void tappingTheCurrentItemSelectsAndDeselectsIt() throws Exception {
		// A tap with no movement selects the item under the centre, which is item 0 before any
		// turn.
		tap(R.id.passw_1); // Arroz, the current item
		assertTrue(arrozHighlighted());
		assertEquals("Arroz", results().getIntent().getStringExtra("ingrediente"));

		tap(R.id.passw_1);
		assertFalse(arrozHighlighted());
		// After deselection the extra is an empty string rather than a missing one, so
		// getStringExtra gives "" and not null.
		assertEquals("", results().getIntent().getStringExtra("ingrediente"));
	}

	@Test
	public void shakingSpinsTheWheelsToARandomChoice() throws Exception {
		shake();
		// The three seconds let the spin run out and the wheels settle. Asserting earlier would
		// read wheels that are still moving.
		ShadowLooper.idleMainLooper(3, SECONDS);

		// Each wheel landed on an item and selected it, so the search carries all three.
		ResultadosActivity shown = results();
		assertFalse(shown.getIntent().getStringExtra("ingrediente").isEmpty());
		assertFalse(shown.getIntent().getStringExtra("plato").isEmpty());
		// "tiempo" travels as a serializable ArrayList, so one selected time shows up as a list of
		// size 1.
		assertEquals(1, ((ArrayList<?>) shown.getIntent().getSerializableExtra("tiempo")).size());
	}

	@Test
	public void afterLeavingAndComingBackAShakeStillSoundsAndTheOldPlayerIsReleased() throws Exception {
		// commit writes the preference synchronously, so the sound flag is set before the pause
		// and resume below.
		app.getSharedPreferences("com.pelvenix.cocina", Context.MODE_PRIVATE).edit().putBoolean("sound", true).commit();
		// The player from before the pause, kept so the test can check that it gets released.
		MediaPlayer first = player();
		// Pausing and resuming the activity also pauses and resumes the fragment in content_frame.
		// The fragment must then drop the old player and hold a new one.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(app);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);
		ShadowLooper.idleMainLooper();
		// END is the shadow state after release(), so the first player was released and not just
		// stopped.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// A stopped player would need preparing again before it could start.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player()).getState());
		shake();
		// A short idle runs the main looper so playback can begin after the shake.
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		assertTrue(player().isPlaying());
	}

	/**
	 * Sends four readings whose x value flips between 15 and -15, with 9.8 (gravity) on z. i=0
	 * gives 15, i=1 gives -15, i=2 gives 15 and i=3 gives -15: three reversals in a row. The
	 * events go to the default accelerometer, which setUp registered.
	 */
	private void shake() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		for (int i = 0; i < 4; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] { i % 2 == 0 ? 15f : -15f, 0f, 9.8f }).build());
		}
	}

	/** The buffet's shake sound. */
	private MediaPlayer player() throws Exception {
		// Reflection reads mediaPlayerShaker from whatever fragment sits in content_frame. If the
		// field is renamed, getDeclaredField throws NoSuchFieldException; if a different fragment
		// type is there, f.get throws IllegalArgumentException.
		Field f = CanalCocinaFragment.class.getDeclaredField("mediaPlayerShaker");
		f.setAccessible(true);
		// Reading the field again after a resume gives the newly assigned player, which is why the
		// test calls player() again instead of reusing first.
		return (MediaPlayer) f.get(app.getSupportFragmentManager().findFragmentById(R.id.content_frame));
	}

	/**
	 * Clicks the result button and returns the ResultadosActivity that AppDriver.follow gives for
	 * app. Each call starts a new search, so set the wheels first.
	 */
	private ResultadosActivity results() throws Exception {
		app.findViewById(R.id.buffet_result_btn).performClick();
		return AppDriver.follow(app, ResultadosActivity.class);
	}

	private void tap(int id) {
		WheelView wheel = (WheelView) app.findViewById(id);
		long down = SystemClock.uptimeMillis();
		// ACTION_DOWN and ACTION_UP come 50 ms apart at the same centre point with no move
		// between, so the wheel sees a tap and not a drag. On a 200-pixel-high wheel, both events
		// land at y = 100.
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2, wheel.getHeight() / 2, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2, wheel.getHeight() / 2, 0));
		ShadowLooper.idleMainLooper(1, SECONDS);
	}

	/** Whether the ingredient wheel draws Arroz with its selected image. */
	private boolean arrozHighlighted() {
		WheelView wheel = (WheelView) app.findViewById(R.id.passw_1);
		// The check compares bitmaps by identity, so it only holds if item 0's view uses the very
		// bitmap WSManager keeps as the first selected ingredient image. getItem builds a fresh
		// view for index 0 on each call.
		return ((BitmapDrawable) ((ImageView) wheel.getViewAdapter().getItem(0, null, null)).getDrawable()).getBitmap() == WSManager.getInstance().getItemsIngredientesSelected().get(0);
	}

	/** Drags the wheel up by n items, slowly and with a stop before lifting the finger, so it does not fling. */
	private void turn(int id, int n) {
		WheelView wheel = (WheelView) app.findViewById(id);
		// One item is taken as a quarter of the wheel height, and the finger starts at the centre.
		// For a 400-pixel wheel, item is 100 and y is 200, so n = 5 ends the drag at y = 200 - 5 *
		// 100 = -300.
		int item = wheel.getHeight() / 4, x = wheel.getWidth() / 2, y = wheel.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= n; i++) {
			// Idling 100 ms before each one-item step keeps the drag speed low.
			ShadowLooper.idleMainLooper(100, MILLISECONDS);
			wheel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - i * item, 0));
		}
		ShadowLooper.idleMainLooper(300, MILLISECONDS);
		// Repeating the last position after the pause makes the final sample stationary before the
		// finger lifts.
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - n * item, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - n * item, 0));
		// Two seconds let the wheel finish scrolling and settle before the next call or assertion.
		ShadowLooper.idleMainLooper(2, SECONDS);
	}
}
