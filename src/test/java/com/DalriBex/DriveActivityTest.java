/*
 * Tests the drive recorder screen. Each test opens it from home, accepts the safety dialog to
 * start recording, and feeds GPS fixes through the fix helper. Between fixes the drive's private
 * preTime and firstDate fields are rewritten, so that time gaps can be simulated without waiting.
 * Results are read from the screen's text views, from the row count of the detail grid, and from
 * the trip CSV and summary files on disk.
 */
package com.DalriBex;

import static com.DalriBex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DriveActivityTest {
	/**
	 * Time of day only, the same form as preTime. Parsing with it gives a time on the epoch day,
	 * not today, which matches how firstDate is set below.
	 */
	private static final SimpleDateFormat CLOCK = new SimpleDateFormat("HH:mm:ss");
	private MainActivity home;

	@Before
	public void setUp() throws Exception {
		useTempPaths();
		home = home();
	}

	/** Opens the drive screen from home and answers the safety dialog, which starts recording. */
	private DriveActivity drive() throws Exception {
		home.findViewById(R.id.btDrive).performClick();
		DriveActivity drive = next(home, DriveActivity.class);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// The first fix comes well after the screen opened, so it has no acceleration.
		lastFixAgo(drive, 10000);
		return drive;
	}

	private static String text(DriveActivity drive, int id) {
		return ((TextView) drive.findViewById(id)).getText().toString();
	}

	private static int gridRows(DriveActivity drive) {
		GridView grid = (GridView) drive.findViewById(R.id.gvInstDetailInstall);
		// Each accepted fix adds one grid row, so the row count tells how many fixes were kept.
		return ((DataGridModelAdapter) grid.getAdapter()).getRows();
	}

	/** The time of the last accepted fix, moved back as if it had come that long ago. */
	private static void lastFixAgo(DriveActivity drive, long ms) throws Exception {
		// Sets preTime to the clock time ms milliseconds ago. The next fix then sees that much
		// time since the previous one.
		setField(drive, "preTime", CLOCK.format(new Date(System.currentTimeMillis() - ms)));
	}

	private static String[] csv() {
		// Expects exactly one trip file with a fourteen-digit name, and returns the text
		// P.getFileString gives for it, split on ';'.
		File[] trips = new File(P.PATH.DataPath).listFiles();
		assertEquals(1, trips.length);
		assertTrue(trips[0].getName().matches("\\d{14}\\.csv"));
		return P.getFileString(trips[0].getPath()).split(";");
	}

	@Test
	public void recordsADrive() throws Exception {
		DriveActivity drive = drive();
		// 75 is the default speed limit, as the settings test also shows.
		assertEquals("75.0", text(drive, R.id.tvExceedSpeed));

		fix(drive, 30.0, 120.0, 36);
		lastFixAgo(drive, 2000);
		fix(drive, 30.001, 120.0, 54);
		assertEquals("54", text(drive, R.id.tvSpeed));
		assertEquals("54", text(drive, R.id.tvMaxSpeed));
		// The two fixes are 0.001 degrees of latitude apart, which is 111.3195 m and is shown as
		// 0.11.
		assertEquals("0.11", text(drive, R.id.tvDistance));
		assertEquals(2, gridRows(drive));

		String[] rows = csv();
		assertEquals(2, rows.length);
		assertTrue(rows[0].endsWith(",36.0,"));
		String[] second = rows[1].split(",");
		assertEquals("54.0", second[1]);
		// 18 km/h more in 2 s, or 3 s where a second turned over meanwhile.
		assertTrue(second[2], second[2].equals("9.0") || second[2].equals("6.0"));
		// The top acceleration on screen is the CSV value formatted with at most two decimals,
		// e.g. 9.0 becomes "9".
		assertEquals(text(drive, R.id.tvMaxAcc), new DecimalFormat("####.##").format(Double.parseDouble(second[2])));

		// Paused, fixes are ignored; continued, they count again.
		drive.findViewById(R.id.btStop).performClick();
		fix(drive, 30.002, 120.0, 72);
		// While paused, the fix adds no grid row.
		assertEquals(2, gridRows(drive));
		drive.findViewById(R.id.btStop).performClick();
		fix(drive, 30.002, 120.0, 72);
		// After resuming, the same fix is kept. It moves 111 m from 30.001, which the summary's
		// 0.22 (222.6 m) below depends on.
		assertEquals(3, gridRows(drive));

		// GPS switched off shows the warning, on hides it.
		View warn = drive.findViewById(R.id.llWarn);
		shadowOf(gps(drive)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertEquals(View.VISIBLE, warn.getVisibility());
		shadowOf(gps(drive)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		idle();
		assertEquals(View.GONE, warn.getVisibility());

		drive.findViewById(R.id.btClose).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(drive.isFinishing());
		String[] summary = P.getFileString(P.PATH.SummaryPath + "summary.txt").split(",");
		assertEquals(csv().length, 3);
		assertTrue(new File(P.PATH.DataPath + summary[0]).exists());
		// Summary fields: the file name of the trip, then a top speed of 72, then a distance of
		// 0.22.
		assertEquals("72", summary[1]);
		assertEquals("0.22", summary[2]);
	}

	@Test
	public void tripFileIsNamedByStartSeconds() throws Exception {
		// Cut to whole seconds because the file name has second resolution. For example, 12345678
		// ms becomes 12345000, so a name made in that same second is not earlier than before.
		long before = System.currentTimeMillis() / 1000 * 1000;
		DriveActivity drive = drive();
		fix(drive, 30.0, 120.0, 36);
		String name = new File(P.PATH.DataPath).list()[0].replace(".csv", "");
		long started = new SimpleDateFormat("yyyyMMddHHmmss").parse(name).getTime();
		assertTrue(started >= before && started <= System.currentTimeMillis());
	}

	@Test
	public void settingsAreSavedAndUsedByTheDrive() throws Exception {
		home.findViewById(R.id.btSetting).performClick();
		AboutActivity about = next(home, AboutActivity.class);
		EditText second = (EditText) about.findViewById(R.id.txtSecond);
		EditText limit = (EditText) about.findViewById(R.id.txtSpeedLimit);
		assertEquals("2", second.getText().toString());
		assertEquals("75", limit.getText().toString());
		assertTrue(((CheckBox) about.findViewById(R.id.ckSpeedLimitEnable)).isChecked());

		second.setText("5");
		about.findViewById(R.id.btSave).performClick();
		assertEquals("采样间隔保存成功！", ShadowToast.getTextOfLatestToast());
		limit.setText("60");
		about.findViewById(R.id.btSave1).performClick();
		assertEquals("速度上限保存成功！", ShadowToast.getTextOfLatestToast());

		DriveActivity drive = drive();
		// The saved interval of 5 s reaches the GPS request as 5000 ms.
		assertEquals(5000, shadowOf(gps(drive)).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		assertEquals("60.0", text(drive, R.id.tvExceedSpeed));

		// The drive screen's menu opens the settings too.
		shadowOf(drive).clickMenuItem(0);
		about = next(drive, AboutActivity.class);
		about.findViewById(R.id.ckSpeedLimitEnable).performClick();
		// A single tap on the checkbox saves it as "false" at once, with no save button.
		assertEquals("false", P.readPreferenceValue("SpeedLimitEnable", "true"));
		// With the limit off, a new drive shows 0.0 instead of the limit.
		assertEquals("0.0", text(drive(), R.id.tvExceedSpeed));
	}

	@Test
	public void badIntervalFallsBackToDefault() throws Exception {
		P.savePreferenceValue("cycleSecond", "abc");
		DriveActivity drive = drive();
		// A value that is not a number gives a toast and falls back to 2 s, which is 2000 ms in
		// the request.
		assertTrue(ShadowToast.showedToast("采样间隔录入数据有误！默认2秒"));
		assertEquals(2000, shadowOf(gps(drive)).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
	}

	@Test
	public void fixFiltersDropBadReadings() throws Exception {
		DriveActivity drive = drive();
		fix(drive, 30.0, 120.0, 36);
		// From over 30 km/h to under 1 within 5 s: a bad reading.
		lastFixAgo(drive, 3000);
		fix(drive, 30.0, 120.0, 0);
		// The dropped reading leaves only the first fix in the grid.
		assertEquals(1, gridRows(drive));
		// A standstill after a gap of over 60 s.
		lastFixAgo(drive, 70000);
		fix(drive, 30.0, 120.0, 0.5);
		assertEquals(1, gridRows(drive));
		// The dropped standstill is not written to the CSV either.
		assertEquals(1, csv().length);
		// A stop after slower driving is kept.
		lastFixAgo(drive, 10000);
		fix(drive, 30.0, 120.0, 18);
		lastFixAgo(drive, 6000);
		fix(drive, 30.0, 120.0, 0);
		// Here the first rule does not apply: 18 is not over 30, and 6 s is more than 5 s, so both
		// later fixes are kept.
		assertEquals(3, gridRows(drive));
	}

	@Test
	public void missedCyclesMarkNoAcceleration() throws Exception {
		DriveActivity drive = drive();
		fix(drive, 30.0, 120.0, 36);
		lastFixAgo(drive, 2000);
		fix(drive, 30.0, 120.0, 54);
		// The default interval is 2 s, so three cycles are 6 s; the 10 s gap below is longer than
		// that.
		String maxAcc = text(drive, R.id.tvMaxAcc);
		// More than three cycles since the last fix: no acceleration, and an empty CSV field.
		lastFixAgo(drive, 10000);
		fix(drive, 30.0, 120.0, 90);
		String[] rows = csv();
		// The row keeps its speed but leaves the acceleration field empty, and the top
		// acceleration stays as it was.
		assertTrue(rows[2].endsWith(",90.0,"));
		assertEquals(maxAcc, text(drive, R.id.tvMaxAcc));
		GridView grid = (GridView) drive.findViewById(R.id.gvInstDetailInstall);
		assertEquals("", ((DataGridModelAdapter) grid.getAdapter()).getCellData(3, "accelerations"));
	}

	@Test
	public void driveAcrossMidnight() throws Exception {
		DriveActivity drive = drive();
		fix(drive, 30.0, 120.0, 36);
		TimeZone zone = TimeZone.getDefault();
		try {
			// A zone whose clock now reads 00:00:01: the last fix came at 23:59:59, the first
			// moving one at 23:59:49.
			long day = 24 * 3600 * 1000, offset = (day + 1000 - System.currentTimeMillis() % day) % day;
			// An offset over half a day is turned into the matching negative one. In the example
			// above that is -3599000, which still reads 00:00:01 but is a usual zone offset.
			TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "midnight"));
			setField(drive, "preTime", "23:59:59");
			setField(drive, "firstDate", new SimpleDateFormat("HH:mm:ss").parse("23:59:49"));
			fix(drive, 30.0, 120.0, 54);
		} finally {
			// Restores the default zone so that no later test runs in the made-up zone.
			TimeZone.setDefault(zone);
		}
		// 18 km/h more in 2 s, or 3 s where a second turned over meanwhile.
		String acc = csv()[1].split(",")[2];
		assertTrue(acc, acc.equals("9.0") || acc.equals("6.0"));
		String total = text(drive, R.id.tvTotalTime);
		// From 23:59:49 to 00:00:01 is 12 s, or 13 if a second ticks during the test, so the total
		// time must not come out negative across midnight.
		assertTrue(total, total.equals("0:0:12") || total.equals("0:0:13"));
	}

	@Test
	public void closedScreenStopsGps() throws Exception {
		home.findViewById(R.id.btDrive).performClick();
		// A controller is used so the screen's lifecycle can be driven to destroy below.
		ActivityController<DriveActivity> screen = Robolectric.buildActivity(DriveActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, shadowOf(gps(screen.get())).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		// Pause, stop and destroy must leave no GPS request behind.
		screen.pause().stop().destroy();
		assertEquals(0, shadowOf(gps(screen.get())).getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void distanceAndAverageSpeed() throws Exception {
		DriveActivity drive = drive();
		fix(drive, 30.0, 120.0, 36);
		// Puts the start 100 s back. Passing it through CLOCK keeps only the time of day, like the
		// screen's own firstDate.
		setField(drive, "firstDate", CLOCK.parse(CLOCK.format(new Date(System.currentTimeMillis() - 100000))));
		fix(drive, 30.001, 120.0, 36);
		fix(drive, 30.002, 120.0, 36);
		// Three fixes in steps of 0.001 degrees give 2 × 111.3195 = 222.6 m, shown as 0.22.
		assertEquals("0.22", text(drive, R.id.tvDistance));
		String[] total = text(drive, R.id.tvTotalTime).split(":");
		long seconds = Long.parseLong(total[1]) * 60 + Long.parseLong(total[2]);
		// Only minutes and seconds are read, as the run lasts about 100 s. The extra 2 s allow for
		// time passing during the test.
		assertTrue(seconds >= 100 && seconds <= 102);
		// Average speed is metres × 3.6 / seconds. At 100 s: 222.639 × 3.6 / 100 = 8.015, which is
		// shown as 8.02.
		assertEquals(new DecimalFormat("####.##").format(2 * 111.3195 * 3.6 / seconds), text(drive, R.id.tvAvgSpeed));
	}

	@Test
	public void alarmOnlyOverAnEnabledLimit() throws Exception {
		new File("/sdcard").mkdirs();
		// Gives every media source a length of 1000 ms, so the player can prepare and play in the
		// test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Cleared first, so a non-null player later shows that this drive made it.
		CSMediaPlay.mMediaPlayer = null;
		DriveActivity drive = drive();
		fix(drive, 30.0, 120.0, 72);
		// 72 is under the default limit of 75, so no player is made.
		assertNull(CSMediaPlay.mMediaPlayer);
		fix(drive, 30.0, 120.0, 90);
		assertNotNull(CSMediaPlay.mMediaPlayer);
		idleUntil(() -> CSMediaPlay.mMediaPlayer.isPlaying());

		drive.findViewById(R.id.btClose).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		CSMediaPlay.mMediaPlayer = null;
		// With the limit turned off, even 90 must not make a player.
		P.savePreferenceValue("SpeedLimitEnable", "false");
		drive = drive();
		fix(drive, 30.0, 120.0, 90);
		assertNull(CSMediaPlay.mMediaPlayer);
	}

	@Test
	public void pHelpers() {
		assertEquals(111.3195, P.gps2m(30.0, 120.0, 30.001, 120.0), 1e-4);
		assertEquals(40.889, P.gps2d(30, 120, 30.01, 120.01), 1e-3);
		assertEquals(-40.897, P.gps2d(30, 120, 29.99, 119.99), 1e-3);
		assertEquals(0.0, P.gps2d(30, 120, 30.01, 120), 1e-9);
		assertTrue(Double.isNaN(P.gps2d(30, 120, 30, 120)));
		assertEquals("1:2:5", P.getTimeBySecond(3725));
	}
}
