package com.DalriBex;

import static com.DalriBex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import autoservice.AutoService;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {
	private static HttpServer service;

	@BeforeClass
	public static void startService() throws Exception {
		service = AutoService.start(0);
		System.setProperty("autoservice.url", AutoService.url(service));
	}

	@AfterClass
	public static void stopService() {
		service.stop(0);
	}

	private ProductListActivity products;
	private ListView list;

	private void open() throws Exception {
		useTempPaths();
		MainActivity home = home();
		home.findViewById(R.id.btAutomative).performClick();
		products = next(home, ProductListActivity.class);
		list = (ListView) products.findViewById(R.id.lvDataList);
		// The list is filled when the loading dialog closes.
		idleUntil(() -> !P.mDialog.isShowing());
	}

	private String name(int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tvProductName)).getText().toString();
	}

	/** Scrolls to the last row, as the reader does at the end of a page, and waits for the next. */
	private void scrollToEnd() throws Exception {
		list.layout(0, 0, 480, 100000);
		int shown = list.getAdapter().getCount();
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) getField(products, "listener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The page is fetched off the UI thread, which goes on at once.
		assertEquals(shown, list.getAdapter().getCount());
		idleUntil(() -> !P.mDialog.isShowing());
	}

	/** Taps a row with a finger, as the reader does. */
	private void tap(int position) {
		idle();
		int y = list.getChildAt(position).getTop() + 5;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void listsSearchesPagesAndOpensProducts() throws Exception {
		open();
		// A full first page, and the loading row under it.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("高清夜视行车记录仪 1080P", name(0));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1080P 170度广角 汽车电子--\uffe5299.00",
				((TextView) first.findViewById(R.id.tvProductInfo)).getText().toString());
		ImageView picture = (ImageView) first.findViewById(R.id.ivLogo);
		idleUntil(() -> picture.getDrawable() != null);

		list.performItemClick(null, 0, 0);
		Intent link = shadowOf(products).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().endsWith("/product/1001"));

		scrollToEnd();
		assertEquals(21, list.getAdapter().getCount());
		scrollToEnd();
		// The third page is short: it ends the list and drops the loading row.
		assertEquals(26, list.getAdapter().getCount());
		assertEquals(0, list.getFooterViewsCount());

		search("行车记录仪");
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("高清夜视行车记录仪 1080P", name(0));
	}

	/** Types a key, while the screen is drawn, then searches and waits until the list is refilled. */
	private void search(String key) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((EditText) products.findViewById(R.id.edtSearchText)).setText(key);
		products.findViewById(R.id.btnChooseModel).performClick();
		idleUntil(() -> !P.mDialog.isShowing());
	}

	/** A screen tall enough to show the whole first page. */
	@Test
	@Config(qualifiers = "h1500dp")
	public void loadingRowStaysOneAndOpensNothing() throws Exception {
		open();
		search("");
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(11, list.getAdapter().getCount());
		tap(10);
		assertNull(shadowOf(products).getNextStartedActivity());
		tap(0);
		assertTrue(shadowOf(products).getNextStartedActivity().getDataString().endsWith("/product/1001"));
	}

	@Test
	public void recycledRowKeepsItsOwnPicture() throws Exception {
		open();
		List<Runnable> downloads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(1, row, list);
		ImageView picture = (ImageView) row.findViewById(R.id.ivLogo);
		// The second row's picture comes first, the first row's late.
		downloads.get(1).run();
		idle();
		Drawable second = picture.getDrawable();
		assertNotNull(second);
		downloads.get(0).run();
		idle();
		assertSame(second, picture.getDrawable());
	}

	@Test
	public void searchWithNoMatchEmptiesList() throws Exception {
		open();
		search("轮胎");
		assertEquals(2, list.getAdapter().getCount());
		search("潜水艇");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void shortAnswerIsNoData() {
		WebAccessor products = new WebAccessor();
		assertTrue(products.getProducts(2, ""));
		assertEquals(6, products.jsonArray.length());
		// "[]" and anything up to 30 characters is no data.
		assertFalse(products.getProducts(0, "没有这种商品"));
		assertNull(products.jsonArray);
	}

	@Test
	public void failedCallLeavesListEmpty() throws Exception {
		int port = service.getAddress().getPort();
		service.stop(0);
		try {
			WebAccessor.lastErrorDesc = "";
			open();
		} finally {
			service = AutoService.start(port);
		}
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(WebAccessor.lastErrorDesc, WebAccessor.lastErrorDesc.contains("ConnectException"));
	}
}
