/*
 * Robolectric tests for sharing a recorded trip to Weibo and WeChat. setUp writes one trip's data
 * and summary into a temporary folder, then opens that trip through the home screen and the trip
 * list. Each test presses the share button and answers the dialogs that follow. Results are read
 * from toasts, from the newest alert dialog, from the picture at PICTURE, and from the lines
 * logged under the StatusesAPI and WXAPI tags. Work that finishes on other threads is awaited with
 * idleUntil, while press idles the main looper after each tap.
 */
package com.DalriBex;

import static com.DalriBex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.weibo.sdk.android.WeiboException;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Name under which setUp writes both the data and the summary; it is the only trip in the
	 * fresh folder, so the list shows it at position 0.
	 */
	private static final String TRIP = "20261216100541.csv";
	/**
	 * Text expected in the share dialog; its figures 0.22, 0:0:6, 72, 40 and 9 are the ones in the
	 * summary line that setUp writes.
	 */
	private static final String TEXT = "我的驾驶记录:, 总里程：0.22, 统计时长：0:0:6, 最高时速：72， 平均时速：40, 最大加速度：9。#驾驶记录仪#";
	/**
	 * Where the tests look for the shared picture; setUp deletes it, so exists() and the width
	 * checks see only the current test's output.
	 */
	private static final File PICTURE = new File("/sdcard/Driver/Share.png");
	private MainActivity home;
	private ShowDataActivity trip;

	@Before
	public void setUp() throws Exception {
		// Must run before logData and logSummary so that the trip lands in the temporary folder.
		useTempPaths();
		PICTURE.getParentFile().mkdirs();
		PICTURE.delete();
		home = home();
		// Three lines, each holding a time and two numbers; the first line leaves its third field
		// empty.
		P.logData(TRIP, "10:05:43,36.0,\n10:05:45,54.0,9.0\n10:05:47,72.0,9.0\n");
		P.logSummary(TRIP + ",72,0.22,9,40,0:0:6\n");
		// showTrip waits until vSpeed exists, so the chart sizes are ready for the picture checks.
		trip = showTrip(openList(home), 0);
	}

	/** Share, then the service; answers the service's dialog and returns its share dialog. */
	private AlertDialog share(int service) {
		trip.findViewById(R.id.btShowDataShare).performClick();
		press(dialog(), service);
		// dialog() gives the newest alert dialog, which by now is the share dialog and not the
		// service choice.
		return dialog();
	}

	private static String log(String tag) {
		// All messages for the tag are joined with newlines, so contains() finds a line wherever
		// it was logged.
		List<String> lines = ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
		return String.join("\n", lines);
	}

	/**
	 * A new share dialog starts with both boxes ticked (sharesToWeibo gets a two-chart picture
	 * without touching them), so one click on each turns both off.
	 */
	private static void untickBoth(AlertDialog dialog) {
		dialog.findViewById(R.id.ckShareSpeedEnable).performClick();
		dialog.findViewById(R.id.ckShareAccEnable).performClick();
	}

	@Test
	public void sharesToWeibo() throws Exception {
		AlertDialog dialog = share(AlertDialog.BUTTON_POSITIVE);
		// Choosing Weibo stores the access token in these preferences; both the token and its
		// expiry must match the one held in ShowDataActivity.
		SharedPreferences kept = trip.getSharedPreferences("weibo_access_token", 0);
		assertEquals(ShowDataActivity.accessToken.getToken(), kept.getString("token", null));
		assertEquals(ShowDataActivity.accessToken.getExpiresTime(), kept.getLong("expiresTime", 0));
		assertEquals(TEXT, ((EditText) dialog.findViewById(R.id.etShareInfo)).getText().toString());

		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// The post finishes on another thread, so the test polls for the success toast instead of
		// idling once.
		idleUntil(() -> ShadowToast.showedToast("分享成功!"));
		// With both charts ticked, the picture is two chart widths wide; a 300 px chart gives 600
		// px.
		assertEquals(2 * trip.vSpeed.getWidth(), BitmapFactory.decodeFile(PICTURE.getPath()).getWidth());
		assertTrue(log("StatusesAPI").contains(TEXT + "速度曲线和加速度曲线。"));
	}

	@Test
	public void weiboWithoutChartsPostsTextAlone() throws Exception {
		AlertDialog dialog = share(AlertDialog.BUTTON_POSITIVE);
		untickBoth(dialog);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		idleUntil(() -> ShadowToast.showedToast("分享成功!"));
		assertFalse(PICTURE.exists());
		assertTrue(log("StatusesAPI").contains("post status: " + TEXT + " at"));

		// One chart alone makes a picture of one chart.
		dialog = share(AlertDialog.BUTTON_POSITIVE);
		// The new dialog has both boxes ticked again, so this click drops only the acceleration
		// chart, and the posted text names the speed chart alone.
		dialog.findViewById(R.id.ckShareAccEnable).performClick();
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		idleUntil(() -> log("StatusesAPI").contains(TEXT + "速度曲线。"));
		assertEquals(trip.vSpeed.getWidth(), BitmapFactory.decodeFile(PICTURE.getPath()).getWidth());
	}

	@Test
	public void weiboAnswersShowTheirTips() {
		// The listener is called directly, with no network involved. Code 20019 gets its own
		// repeated-content toast, while 21327 and an IOException get the generic failure toast.
		ShowDataActivity.WeiboRListener listener = trip.new WeiboRListener();
		listener.onError(new WeiboException("error_code:20019 repeated content"));
		// Each answer is followed by idle(), so any toast the listener posts to the main looper
		// shows before it is read.
		idle();
		assertEquals("分享失败，和上次发布的内容重复，请修改后再发布!", ShadowToast.getTextOfLatestToast());
		listener.onError(new WeiboException("error_code:21327 token expired"));
		idle();
		assertEquals("分享失败!", ShadowToast.getTextOfLatestToast());
		listener.onComplete("{}");
		idle();
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		listener.onIOException(new IOException("unreadable"));
		idle();
		assertEquals("分享失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesToWeChat() throws Exception {
		AlertDialog dialog = share(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(TEXT, ((EditText) dialog.findViewById(R.id.etShareInfo)).getText().toString());
		// The neutral button sends the text alone.
		press(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(log("WXAPI").contains("send text to WeChat: " + TEXT));

		press(share(AlertDialog.BUTTON_NEGATIVE), AlertDialog.BUTTON_POSITIVE);
		// Expected image: both charts side by side and 20 px shorter than the speed chart, so a
		// 300x200 chart gives 600x180.
		int w = 2 * trip.vSpeed.getWidth(), h = trip.vSpeed.getHeight() - 20;
		// The first argument prints the whole WeChat log if the check fails.
		assertTrue(log("WXAPI"), log("WXAPI").contains("send image to WeChat: " + w + "x" + h));
		assertTrue(PICTURE.exists());
	}

	@Test
	public void weChatPictureNeedsAChart() {
		AlertDialog dialog = share(AlertDialog.BUTTON_NEGATIVE);
		untickBoth(dialog);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("分享失败，请先选择要分享的图片！", ShadowToast.getTextOfLatestToast());
		assertFalse(PICTURE.exists());
		// The log may already hold the "register app" line, which contains no "send", so this
		// check fails only if a message went out.
		assertFalse(log("WXAPI").contains("send"));
	}

	@Test
	public void noNetworkNoShare() {
		noNetwork(trip);
		// Keeping the dialog from before the click lets assertNotSame prove that the click opened
		// a new dialog.
		AlertDialog before = dialog();
		trip.findViewById(R.id.btShowDataShare).performClick();
		assertNotSame(before, dialog());
		assertEquals("网络未连接，无法分享。请打开数据业务或者WIFI！", message(dialog()));
		// The trip stays on its first tab when sharing is refused.
		assertEquals(0, trip.getTabHost().getCurrentTab());
	}

	@Test
	public void weChatBroadcastRegistersTheApp() {
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		RuntimeEnvironment.getApplication().sendBroadcast(refresh);
		idle();
		assertTrue(log("WXAPI").contains("register app with WeChat"));
		// AppRegister must be the first receiver found for this action; its registration shows in
		// the WeChat log.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).get(0) instanceof AppRegister);
	}
}
