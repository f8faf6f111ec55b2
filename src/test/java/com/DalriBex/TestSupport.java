/*
 * Shared helpers for the Robolectric tests. They move P's folders to a temporary directory, walk
 * from the home screen to the trip list and then to a trip, and run the main looper so that posted
 * work completes. Each screen is built from the intent the previous screen started, so next() must
 * follow the click that starts it. idleUntil polls for results that other threads deliver, and fix
 * feeds GPS locations through the shadow LocationManager.
 */
package com.DalriBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers the tests share: the app's folders, its screens, dialogs, GPS fixes and the network. */
class TestSupport {
	/**
	 * Each fix moves this forward by 600 s of elapsed time, so fixes arrive in increasing order
	 * and never share a timestamp; being static, it keeps counting across tests in the same JVM.
	 */
	private static long fixClock = 0;

	/** Points the app's data folders at a fresh temporary folder. */
	static File useTempPaths() throws Exception {
		File root = Files.createTempDirectory("driver").toFile();
		P.PATH.RootPath = root + "/";
		P.PATH.DataPath = root + "/Data/";
		P.PATH.SummaryPath = root + "/Summary/";
		P.PATH.PicPath = root + "/Picture";
		// initFolder runs after the paths change, so the folders are created under the temporary
		// root.
		P.initFolder();
		return root;
	}

	static MainActivity home() {
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the screen that from asked for last, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building from that intent hands the new screen any extras the old one put in it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the trip list from home once it has loaded. */
	static ListView openList(MainActivity home) throws InterruptedException {
		home.findViewById(R.id.btDataList).performClick();
		DataListActivity screen = next(home, DataListActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.lvDataList);
		// Polling until the adapter is set waits for the list to finish loading.
		idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	/** Taps a trip in the list and waits for its view to load. */
	static ShowDataActivity showTrip(ListView list, int position) throws InterruptedException {
		// The click passes no row view and uses the position as the id.
		list.performItemClick(null, position, position);
		ShowDataActivity trip = next((DataListActivity) list.getContext(), ShowDataActivity.class);
		// Also returns when a dialog is showing, so a trip that opens a dialog instead of charts
		// does not time out; && binds before ||.
		idleUntil(() -> trip.vSpeed != null || dialog() != null && dialog().isShowing());
		return trip;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work handed to other threads. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 10 s; fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			// The 10 ms pause lets other threads progress between checks.
			Thread.sleep(10);
		}
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		// String.valueOf turns a dialog without a message into "null".
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling after the click lets the button's handler and whatever it posts run before the
		// caller checks results.
		idle();
	}

	static void noNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo())
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
	}

	static LocationManager gps(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Delivers a GPS fix; speed in km/h. */
	static void fix(Context context, double lat, double lng, double kmh) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Location speed is in m/s, so 72 km/h becomes 20 m/s.
		location.setSpeed((float) (kmh / 3.6));
		location.setTime(System.currentTimeMillis());
		fixClock += 600_000_000_000L;
		location.setElapsedRealtimeNanos(fixClock);
		shadowOf(gps(context)).simulateLocation(location);
		// Idling delivers the fix to the registered listeners before returning.
		idle();
	}

	static void setField(Object target, String name, Object value) throws Exception {
		// getDeclaredField searches only the object's own runtime class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	static Object getField(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
