/*
 * Tests the parking locator in both of its modes. Setup saves a target of 30.0 / 120.0 in the
 * preferences. Each test opens the locator through the home dialog, whose button picks radar or
 * map, and feeds GPS fixes. It then checks the info text, the radar's drawn position, the map's
 * zoom level and markers, the record button's refusals, and GPS release on close.
 */
package com.DalriBex;

import static com.DalriBex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
	private MainActivity home;

	@Before
	public void setUp() throws Exception {
		useTempPaths();
		home = home();
		// Both saved values are read by the locator as the parked car's position.
		P.savePreferenceValue("TargetLat", "30.0");
		P.savePreferenceValue("TargetLng", "120.0");
	}

	/** Opens the locator from home: the dialog's positive button is radar, neutral is map. */
	private LocationActivity open(int mode) {
		home.findViewById(R.id.btLocation).performClick();
		press(dialog(), mode);
		return next(home, LocationActivity.class);
	}

	private static String info(LocationActivity screen) {
		return ((TextView) screen.findViewById(R.id.tvLocationInfo)).getText().toString();
	}

	@Test
	public void radarShowsTheParkedCar() throws Exception {
		LocationActivity radar = open(AlertDialog.BUTTON_POSITIVE);
		// In radar mode the map view is hidden.
		assertEquals(View.GONE, radar.findViewById(R.id.bmapView).getVisibility());
		assertTrue(info(radar).startsWith("目标：经度=120，纬度=30\n当前位置：经度=？"));

		fix(radar, 30.001, 120.0, 0);
		// The distance is given in metres with all four decimals.
		assertEquals("目标：经度=120，纬度=30\n当前位置：经度=120，纬度=30.001\n距离：111.3195米", info(radar));
		LinearLayout panel = (LinearLayout) radar.findViewById(R.id.llLocation);
		View gameView = panel.getChildAt(panel.getChildCount() - 1);
		gameView.layout(0, 0, 480, 800);
		gameView.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		// The car lies 111 m south: 220 px * 111 / 2000 below the centre (240, 400).
		assertEquals(240, getField(radar, "tx"));
		assertEquals(412, getField(radar, "ty"));
		// Each fix draws the radar anew in the one view.
		fix(radar, 30.002, 120.0, 0);
		assertEquals(1, panel.getChildCount());
		// Still one child, but a new view object: the old radar view was replaced, not added to.
		assertNotSame(gameView, panel.getChildAt(0));

		radar.findViewById(R.id.btRecord).performClick();
		// Accepting the dialog saves the last fix, 30.002, as the new target, which the reopened
		// radar shows below.
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		radar.findViewById(R.id.btClose).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(radar.isFinishing());

		assertTrue(info(open(AlertDialog.BUTTON_POSITIVE)).startsWith("目标：经度=120，纬度=30.002\n"));
	}

	@Test
	public void noParkedCarYetMeasuresNothing() throws Exception {
		// Clearing this preferences file removes the saved target, so a fix has nothing to measure
		// against.
		MainActivity.maObj.getSharedPreferences("perferenceopt", 0).edit().clear().commit();
		LocationActivity radar = open(AlertDialog.BUTTON_POSITIVE);
		fix(radar, 30.001, 120.0, 0);
		assertTrue(info(radar).endsWith("\n当前位置：经度=？，纬度=？\n距离：？米"));
		// Without a target, the distance field stays at 0.0.
		assertEquals(0.0, getField(radar, "distance"));
	}

	@Test
	public void closedPageStopsGps() {
		home.findViewById(R.id.btLocation).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		ActivityController<LocationActivity> page = Robolectric.buildActivity(LocationActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		LocationManager gps = gps(page.get());
		assertEquals(1, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		page.pause().stop().destroy();
		assertEquals(0, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void recordRefusesWithoutAFix() throws Exception {
		LocationActivity radar = open(AlertDialog.BUTTON_POSITIVE);
		radar.findViewById(R.id.btRecord).performClick();
		assertEquals("GPS已开启,但还没有锁定位置。请耐心等待GPS搜索信号！然后再记录停车位置", message(dialog()));

		shadowOf(gps(radar)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		radar.findViewById(R.id.btRecord).performClick();
		assertEquals("GPS已经关闭，请先打开GPS！", message(dialog()));

		// With no location manager, the third refusal message appears.
		setField(radar, "locationManager", null);
		radar.findViewById(R.id.btRecord).performClick();
		assertEquals("启动GPS异常，请退出停车定位页面后重新进入！", message(dialog()));
		// None of the three refusals changed the saved target.
		assertEquals("30.0", P.readPreferenceValue("TargetLat", ""));
	}

	@Test
	public void mapZoomsByDistanceAndMarksBothPlaces() throws Exception {
		LocationActivity map = open(AlertDialog.BUTTON_NEUTRAL);
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// The map centres on the target; E6 values are degrees × 1,000,000.
		assertEquals(30000000, mapView.getController().getMapCenter().getLatitudeE6());
		assertEquals(120000000, mapView.getController().getMapCenter().getLongitudeE6());

		// Each pair gives the distance north of the target in degrees and the zoom level expected
		// for it. Nearer fixes zoom in further: 0.0004° (about 44 m) gives 18, while 30° gives 3.
		double[] north = { 0.0004, 0.0013, 0.003, 0.0065, 0.015, 0.027, 0.5, 30 };
		int[] level = { 18, 17, 16, 15, 14, 13, 8, 3 };
		for (int i = 0; i < north.length; i++) {
			fix(map, 30.0 + north[i], 120.0, 0);
			assertEquals("" + north[i], level[i], mapView.getController().getZoomLevel());
		}
		assertEquals(1, mapView.getOverlays().size());
		LocationActivity.MyOverlayItem marks = (LocationActivity.MyOverlayItem) mapView.getOverlays().get(0);
		assertEquals(2, marks.size());
		assertEquals(30000000, marks.createItem(0).getPoint().getLatitudeE6());
		// There is one overlay with two marks, the target and then the current place. The last fix
		// was 30 + 30 = 60°.
		assertEquals(60000000, marks.createItem(1).getPoint().getLatitudeE6());
	}

	@Test
	public void mapWithoutNetworkSaysSo() {
		noNetwork(home);
		open(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("网络未连接，无法加载地图。请打开数据业务或者WIFI！", message(dialog()));
	}
}
