/*
 * Tests the home screen. They resolve the launcher activity from the manifest and read its visible
 * button labels in view-tree order. They check which screen or dialog each button starts, what the
 * product button does with no network, and the double back press that leaves a screen.
 */
package com.DalriBex;

import static com.DalriBex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.domob.android.ads.DomobAdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The start: the manifest's launcher activity comes up with the home screen's buttons. */
	@Test
	public void launcherShowsHomeScreen() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		// Exactly one activity must answer the launcher intent. Its class is then loaded by name,
		// so the test does not fix which class that is.
		assertEquals(1, found.size());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class
				.forName(found.get(0).activityInfo.name);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

		StringBuilder shown = new StringBuilder();
		// Walks the whole content tree depth first, so the labels come out in layout order.
		buttons(home.findViewById(android.R.id.content), shown);
		System.out.println(home.getTitle() + " 主界面:" + shown);
		assertEquals(" [驾驶记录] [停车定位] [历史记录] [设置] [汽车用品] [意见反馈] [退出]", shown.toString());
		assertTrue(((ViewGroup) home.findViewById(R.id.adcontainer)).getChildAt(0) instanceof DomobAdView);
	}

	private static void buttons(View view, StringBuilder out) {
		// Only buttons that are shown count, so hidden buttons do not change the expected string.
		if (view instanceof Button && view.isShown())
			out.append(" [").append(((Button) view).getText()).append(']');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				buttons(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void eachButtonOpensItsScreen() {
		MainActivity home = home();
		home.findViewById(R.id.btDrive).performClick();
		assertEquals(DriveActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btDataList).performClick();
		assertEquals(DataListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btSetting).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btAutomative).performClick();
		assertEquals(ProductListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.btLocation).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent radar = shadowOf(home).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), radar.getComponent().getClassName());
		// The dialog's positive button starts the locator with Mode "Radia" and the neutral button
		// with "Map", spelled as the screen expects.
		assertEquals("Radia", radar.getStringExtra("Mode"));
		home.findViewById(R.id.btLocation).performClick();
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Map", shadowOf(home).getNextStartedActivity().getStringExtra("Mode"));

		home.findViewById(R.id.btFinish).performClick();
		AlertDialog exit = dialog();
		assertEquals("确定要退出驾驶记录仪？", String.valueOf(shadowOf(exit).getTitle()));
		assertTrue(exit.isShowing());

		home.findViewById(R.id.btFeedback).performClick();
		// Feedback opens a second dialog, not the exit dialog again.
		assertNotSame(exit, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void productsWithoutNetworkShowMessageOnly() {
		MainActivity home = home();
		noNetwork(home);
		home.findViewById(R.id.btAutomative).performClick();
		assertEquals("网络未连接，无法查看。请先打开数据业务或者WIFI！", message(dialog()));
		// With no network only a message appears and no screen is started.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void backTwiceLeavesScreen() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows a toast. The second press within the
		// screen's window finishes it.
		assertTrue(about.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次离开此页面！", ShadowToast.getTextOfLatestToast());
		assertFalse(about.isFinishing());
		about.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(about.isFinishing());
	}
}
