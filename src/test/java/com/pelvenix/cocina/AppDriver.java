/*
 * Shared helpers for the Robolectric tests: they start one local RecipesServer and point the app
 * at it through a system property, clear WSManager's static state, and drive the main looper and
 * AsyncTask's serial queue so that background work and the results it posts both happen before a
 * check. until is the loop the other waits build on; follow and startApp bring up the next
 * activity that an activity started.
 */
package com.pelvenix.cocina;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import server.RecipesServer;

/** Drives the app under Robolectric for the tests and for StartApp: the replacement service, the splash, the screens' texts. */
public class AppDriver {

	/**
	 * Kept for the whole JVM, so every test after the first reuses the same server.
	 */
	private static RecipesServer server;

	/** Starts the replacement service in stubs/ once and points the app at it. */
	public static RecipesServer startServer() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port, read back for the property.
			server = RecipesServer.start(0);
			System.setProperty("cocina.server", "http://127.0.0.1:" + server.getPort());
		}
		return server;
	}

	/** Forgets the app's process-wide state (the WSManager singleton) between tests, as a new process would, and points the app back at the replacement service if a test moved it. */
	public static void reset() throws Exception {
		// Tests may point the property at another server or a closed port, so it is set back
		// first.
		if (server != null) System.setProperty("cocina.server", "http://127.0.0.1:" + server.getPort());
		// The fields are looked up by name, so renaming them in WSManager breaks this.
		java.lang.reflect.Field f = com.pelvenix.cocina.webservice.WSManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		f = com.pelvenix.cocina.webservice.WSManager.class.getDeclaredField("openAcitivities");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The address of a loopback port that nothing listens on: the service stopped. */
	public static String closedPort() throws Exception {
		java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		// The socket is closed at once, so the port is free and nothing listens on it.
		s.close();
		return "http://127.0.0.1:" + s.getLocalPort();
	}

	/** Runs the main looper (and the background tasks that post to it) until the condition holds. */
	public static void until(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		// The condition is checked before each looper run; the 20 ms sleep lets background threads
		// move on, and the deadline is in real time.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** Holds the app's background tasks (AsyncTask's serial queue) until the latch is counted down. */
	public static java.util.concurrent.CountDownLatch holdTasks() {
		java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
		// The serial executor runs one task at a time, so this blocking task holds every task
		// queued after it until countDown.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		return hold;
	}

	/** Waits until the background tasks queued so far have run, then lets the main looper take their results. */
	public static void drainTasks() throws Exception {
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		// Queued behind the earlier tasks, this marker runs only after they have finished.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		until(done::get, 30000);
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the next activity that the given one starts, and brings it up. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		final Activity a = from;
		final Intent[] next = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances one second of looper time, so starts posted with a delay come
				// due.
				ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		}, 30000);
		// Fails unless the started intent names the expected class.
		if (!next[0].getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + next[0].getComponent().getClassName());
		}
		T started = Robolectric.buildActivity(type, next[0]).setup().get();
		ShadowLooper.idleMainLooper();
		return started;
	}

	/** Starts the launcher Main and follows the splash to CanalCocinaActivity. */
	public static CanalCocinaActivity startApp() throws Exception {
		startServer();
		// An installed package is signed; Robolectric's own package info has no signatures, which Main reads.
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new android.content.pm.Signature[] { new android.content.pm.Signature("00") };
		// Robolectric's MediaPlayer only plays media it is told of (MediaPlayer.create gives null otherwise): the buffet's sound.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		return follow(main, CanalCocinaActivity.class);
	}

	/** The texts of the shown TextViews under a view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden or gone view is skipped with everything under it.
		if (v.getVisibility() != View.VISIBLE) return;
		// Depth-first, parent before children; empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
