/*
 * Tests the history list and the trip detail screen. Each test first writes trip CSV rows and, if
 * wanted, a summary line through P. It then opens the list from the home screen, reads the row
 * text straight from the adapter, and opens, deletes or charts trips. Some tests build
 * ShowDataActivity directly from a hand-made intent, so they can feed it rows that cannot be
 * charted.
 */
package com.DalriBex;

import static com.DalriBex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdView;

import java.io.File;
import java.util.Date;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataListActivityTest {
	/**
	 * Fourteen digits then .csv: the Date assertions below show that the list reads a trip's start
	 * time from these digits, and a name without them, such as trip.csv, is left out.
	 */
	private static final String TRIP = "20261216100541.csv";
	private MainActivity home;

	@Before
	public void setUp() throws Exception {
		useTempPaths();
		home = home();
	}

	/** A trip as the drive screen writes it: its CSV rows, then its summary line. */
	private static void trip(String name, long modified, String rows, String summary) {
		P.logData(name, rows);
		// Passing null writes no summary line, which leaves that trip's row with only its start
		// time.
		if (summary != null)
			P.logSummary(summary);
		// The two trips differ in both name and modification time, and the later of each is TRIP,
		// so TRIP is always expected at position 0.
		new File(P.PATH.DataPath + name).setLastModified(modified);
	}

	private static String row(ListView list, int position) {
		// Builds a fresh row view from the adapter, so the text can be checked without laying the
		// list out.
		TextView name = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvDataName);
		return name.getText().toString();
	}

	private static int points(Object chart) throws Exception {
		// Series 0 gets one point per charted row. A row whose acceleration field is empty adds a
		// speed point but no acceleration point, so the three rows below give 3 and 2.
		return ((XYMultipleSeriesDataset) getField(chart, "dataset")).getSeriesAt(0).getItemCount();
	}

	@Test
	public void listsTripsAndShowsOne() throws Exception {
		trip("20261215080000.csv", 1000000000000L, "08:00:02,18.0,\n", null);
		trip(TRIP, 1100000000000L, "10:05:43,36.0,\n10:05:45,54.0,9.0\n10:05:47,72.0,9.0\n",
				TRIP + ",72,0.22,9,40,0:0:6\n");
		ListView list = openList(home);
		// The ad banner is expected as the first child of the list screen's ad container.
		assertTrue(((ViewGroup) ((DataListActivity) list.getContext()).findViewById(R.id.adcontainer))
				.getChildAt(0) instanceof DomobAdView);
		assertEquals(2, list.getAdapter().getCount());
		// The deprecated Date constructor counts years from 1900 and months from 0, so these
		// arguments give the time in the file name. Summary fields 2 and 5 (72 and 40) fill the
		// first added line; fields 3 and 4 (0.22 and 9) fill the second.
		assertEquals(new Date(126, 11, 16, 10, 5, 41).toLocaleString()
				+ "\n 最高时速：72， 平均时速：40\n 总里程：0.22，最大加速度：9", row(list, 0));
		assertEquals(new Date(126, 11, 15, 8, 0, 0).toLocaleString(), row(list, 1));

		ShowDataActivity trip = showTrip(list, 0);
		assertEquals(TRIP, trip.getIntent().getStringExtra("FileName"));
		assertEquals(3, trip.getTabHost().getTabWidget().getTabCount());
		assertEquals(3, points(trip.vSpeed));
		assertEquals(2, points(trip.vAcc));
		// The detail screen orders the same summary differently: distance, duration, top and
		// average speed, then top acceleration.
		assertEquals("\n 总里程：0.22\n 统计时长：0:0:6\n 最高时速：72， 平均时速：40\n 最大加速度：9",
				((TextView) trip.findViewById(R.id.tvSummary)).getText().toString());
		trip.findViewById(R.id.btShowDataClose).performClick();
		assertTrue(trip.isFinishing());
	}

	@Test
	public void deletesOneTripThenAll() throws Exception {
		trip("20261215080000.csv", 1000000000000L, "08:00:02,18.0,\n", "20261215080000.csv,18,0,0,0,0:0:0\n");
		trip(TRIP, 1100000000000L, "10:05:43,36.0,\n", TRIP + ",36,0,0,0,0:0:0\n");
		ListView list = openList(home);

		// Position 1 is the older trip. The positive button deletes only that trip, and the same
		// adapter shrinks to one row without reopening the list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(P.PATH.DataPath + "20261215080000.csv").exists());
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(row(list, 0).contains("最高时速：36"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// The neutral button empties the whole data folder and also removes the summary file.
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, new File(P.PATH.DataPath).list().length);
		assertFalse(new File(P.PATH.SummaryPath + "summary.txt").exists());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void shortSummaryLinesAndStrangeNamesAreLeftOut() throws Exception {
		// This summary line has three fields instead of six, so it is ignored: the row shows only
		// the time and the detail screen gets an empty Summary extra.
		trip(TRIP, 1100000000000L, "10:05:43,36.0,\n", TRIP + ",72,0.22\n");
		trip("trip.csv", 1000000000000L, "10:05:43,36.0,\n", null);
		ListView list = openList(home);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(new Date(126, 11, 16, 10, 5, 41).toLocaleString(), row(list, 0));
		ShowDataActivity trip = showTrip(list, 0);
		assertEquals("", trip.getIntent().getStringExtra("Summary"));
		assertEquals(1, points(trip.vSpeed));
	}

	@Test
	public void tripWithoutValidRowsSaysSoAndCloses() throws Exception {
		// Neither line is a chartable row: the first has no speed field, and the second's fields
		// are not a time and a speed.
		P.logData(TRIP, "10:05:43\nnot,a row\n");
		Intent intent = new Intent().putExtra("FileName", TRIP).putExtra("Summary", "");
		// Building the screen straight from an intent skips the list, so the FileName and Summary
		// extras are exactly what the test chooses.
		ShowDataActivity trip = Robolectric.buildActivity(ShowDataActivity.class, intent).setup().get();
		idleUntil(() -> dialog() != null && dialog().isShowing());
		assertEquals("无有效记录。", message(dialog()));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(trip.isFinishing());
	}

	@Test
	public void tripWhoseChartsFailStillShowsItsSummary() throws Exception {
		// A time without seconds can't be charted.
		P.logData(TRIP, "10:05,36.0,\n");
		Intent intent = new Intent().putExtra("FileName", TRIP).putExtra("Summary", "\n 总里程：0.22");
		ShowDataActivity trip = Robolectric.buildActivity(ShowDataActivity.class, intent).setup().get();
		// Waits until the dialog in P.mDialog is gone, then checks that no speed chart was made
		// and tab1 stayed empty while the summary text still arrived.
		idleUntil(() -> !P.mDialog.isShowing());
		assertNull(trip.vSpeed);
		assertEquals(0, ((ViewGroup) trip.findViewById(R.id.tab1)).getChildCount());
		assertEquals("\n 总里程：0.22", ((TextView) trip.findViewById(R.id.tvSummary)).getText().toString());
	}
}
