/*
 * Shows a product list fetched page by page through WebAccessor, which a search key can narrow.
 * Each fetch runs on a worker thread: loadData turns up to loadStep JSON products into row maps
 * and appends them to data. The UI thread then refreshes the ListView, through MessageHandler for
 * a first page or through a posted Runnable for later pages. Reaching the bottom of a full page
 * raises startNo and fetches the next page, while the search button clears data and restarts at 0.
 * The adapter keeps its own copy of the rows, refilled only on the UI thread; each row downloads
 * its picture, and a tap opens its TK link.
 */
package com.DalriBex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListActivity extends MyActivity {

	private ProductListActivity plaObj = null;
	private ListView lv;
	/**
	 * Page size: the most rows taken from one response, and the unit by which the scroll listener
	 * decides that a page was full.
	 */
	private int loadStep = 10;
	private String searchKey = "";
	/**
	 * Passed to WebAccessor.getProducts; a new search resets it to 0 and each further page raises
	 * it by one.
	 */
	private int startNo = 0;
	/**
	 * Holds the last response; getData sets it to null first, so it stays null when a request
	 * fails.
	 */
	private JSONArray products = null;
	private boolean[] selected;
	MessageHandler messageHandler = null;

	/**
	 * Rows gathered across all pages; worker threads append to it, and the adapter sees it only
	 * through fillListData.
	 */
	List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	public static List<String> mBuildingList = new ArrayList<String>();
	private CContentAdapter mAdapter;
	private LinearLayout mLoadLayout;
	private final ViewGroup.LayoutParams mProgressBarLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private final ViewGroup.LayoutParams mTipContentLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.productlist);
		setCommonButtonClickListion(R.id.btnChooseModel);
		plaObj = this;

		mAdapter = new CContentAdapter(this);
		// onCreate runs on the UI thread, so this looper makes handleMessage run there too.
		Looper looper = Looper.myLooper();
		messageHandler = new MessageHandler(looper);

		doLoadItems();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Must be called on the UI thread; the fetch runs on a new thread, and message 1 hands control
	 * back through messageHandler to refreshListContent.
	 */
	private void doLoadItems() {
		P.showRoundProcessDialog(this);

		Thread mth = new Thread() {
			public void run() {
				super.run();
				loadData();
				messageHandler.sendEmptyMessage(1);
			}
		};
		mth.start();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnChooseModel:
			// start a new search from the first page
			data.clear();
			startNo = 0;
			EditText edtFindText = (EditText) findViewById(R.id.edtSearchText);
			// The key is read once here and reused for every later page fetched by scrolling.
			searchKey = edtFindText.getText().toString();

			doLoadItems();
			break;
		}
	}

	/**
	 * Runs on a worker thread. A response shorter than loadStep is the last page, so the loading
	 * footer is removed; for example, 7 products with loadStep 10 add 7 rows and drop the footer.
	 */
	void loadData() {

		getData();
		if (products == null || products.length() == 0)
			return;

		if (loadStep > products.length()) {
			removeLoadLayout();
		}
		for (int i = 0; i < loadStep; i++) {

			if (i >= products.length())
				break;
			// A product missing any of the fields p, t, n, s, c or pr throws from getString; that
			// row is logged and skipped, and the others are kept.
			try {
				HashMap<String, Object> rowData = new HashMap<String, Object>();
				JSONObject jobj = (JSONObject) products.get(i);
				rowData.put("layout", R.layout.product);
				// The picture URL is the p field plus the suffix _sum.jpg, and TK holds the link
				// that a tap opens.
				rowData.put("Img", jobj.getString("p") + "_sum.jpg");
				rowData.put("TK", jobj.getString("t"));
				rowData.put("Name", jobj.getString("n"));
				rowData.put("Info", jobj.getString("s") + " "
						+ jobj.getString("c") + "--\uffe5" + jobj.getString("pr"));
				data.add(rowData);
			} catch (Exception e) {
				P.logError("loadData()fail:" + e.getLocalizedMessage());
			}
		}

	}

	private void getData() {

		products = null;
		WebAccessor wa = new WebAccessor();
		// After a failed request products stays null, so loadData adds no rows and the footer is
		// removed.
		if (wa.getProducts(startNo, searchKey)) {
			products = wa.jsonArray;
		} else {
			removeLoadLayout();
		}
	}

	/** The footer is a view, so it leaves the list on the UI thread, before the list refreshes. */
	private void removeLoadLayout() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mLoadLayout != null)
					lv.removeFooterView(mLoadLayout);
			}
		});
	}

	void refreshListContent() {
		try {

			lv = (ListView) findViewById(R.id.lvDataList);
			// A footer is built only when the response held exactly loadStep products; a shorter
			// or failed response leaves the list with no footer.
			if (products != null && loadStep == products.length()) {

				// A new search brings its own loading row, so the last one leaves the list first.
				lv.removeFooterView(mLoadLayout);
				mLoadLayout = new LinearLayout(this);
				mLoadLayout.setMinimumHeight(60);
				mLoadLayout.setGravity(Gravity.CENTER);
				mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);

				ProgressBar mProgressBar = new ProgressBar(this);
				mProgressBar.setPadding(0, 0, 15, 0);
				mLoadLayout.addView(mProgressBar, mProgressBarLayoutParams);

				TextView mTipContent = new TextView(this);
				mTipContent.setText("\u52a0\u8f7d\u4e2d...");
				mLoadLayout.addView(mTipContent, mTipContentLayoutParams);

				mLoadLayout.setGravity(Gravity.CENTER);

				// The loading row is no product, so it can't be tapped.
				lv.addFooterView(mLoadLayout, null, false);
			}

			// The adapter is set again on each refresh, so it rebinds to a copy of all of data,
			// not only the newest page.
			mAdapter.fillListData(data);
			lv.setAdapter(mAdapter);
			lv.setOnScrollListener(listener);

			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					// The footer was added as not selectable, so positions here index product
					// rows.
					String url = mAdapter.mListContentData.get(position)
							.get("TK").toString();
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});
		} catch (Exception e) {
			P.logError("refreshListContent" + e.getLocalizedMessage());
		}
	}

	/**
	 * Keeps its own list of rows, so the shown list changes only when fillListData runs on the UI
	 * thread, not while a worker thread appends to data.
	 */
	private class CContentAdapter extends BaseAdapter {

		private List<HashMap<String, Object>> mListContentData = new ArrayList<HashMap<String, Object>>();
		private Context context;
		LayoutInflater layoutInflater;

		public CContentAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Makes a shallow copy: the row maps are shared with data, but rows added to data later
		 * appear only after the next call.
		 */
		public void fillListData(List<HashMap<String, Object>> data) {
			mListContentData.clear();
			mListContentData.addAll(data);
		}

		public int getCount() {
			return mListContentData.size();
		}

		public Object getItem(int position) {
			return mListContentData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;

			if (convertView == null) {
				// Always inflates R.layout.product; the layout key stored in each row is not read.
				view = layoutInflater.inflate(R.layout.product,
						null);
			} else {
				view = convertView;
			}

			ImageView ivLogo = (ImageView) view.findViewById(R.id.ivLogo);
			// Each getView call starts a new download into the given ImageView, including for
			// recycled views. The view is cleared and tagged with its row's picture, so it takes
			// only that download; a failed one sets a null drawable.
			ivLogo.setImageDrawable(null);
			ivLogo.setTag(mListContentData.get(position).get("Img"));
			new DownloadImageTask(ivLogo)
					.execute(mListContentData.get(position).get("Img")
							.toString());

			TextView tvProductName = (TextView) view
					.findViewById(R.id.tvProductName);
			tvProductName.setText(mListContentData.get(position)
					.get("Name").toString());

			TextView tvInfo = (TextView) view
					.findViewById(R.id.tvProductInfo);
			tvInfo.setText(mListContentData.get(position).get("Info")
					.toString());

			return view;
		}
	}

	// loads the next page once the last row of a full page is reached
	private OnScrollListener listener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Reacts to every scroll state change, but only while the last position is visible;
			// that position is the footer whenever one is shown.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// getCount includes the footer. With loadStep 10, ten rows plus the footer give a
				// count of 11, and 10 % 10 == 0 starts a load; ten rows after the footer was
				// removed give 9 % 10, so nothing loads.
				if ((view.getCount() - 1) % loadStep == 0) {

					startNo++;

					// As in doLoadItems, the request runs off the UI thread under the loading
					// dialog, and the adapter is refilled on the UI thread once it has come.
					P.showRoundProcessDialog(plaObj);
					new Thread() {
						public void run() {
							loadData();
							runOnUiThread(new Runnable() {
								public void run() {
									// fillListData replaces the adapter's copy with all of data,
									// and notifyDataSetChanged redraws the rows without setting
									// the adapter again.
									mAdapter.fillListData(data);
									mAdapter.notifyDataSetChanged();
									P.cancelRoundProcessDialog();
								}
							});
						}
					}.start();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	private class DownloadImageTask extends
			AsyncTask<String, Void, BitmapDrawable> {
		private ImageView bmImage;
		private boolean isHaveFile = false;
		private String url;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected void onPreExecute() {
		}

		/**
		 * Runs off the UI thread; any failure opening or reading the URL is printed and yields
		 * null, which onPostExecute still sets on a view whose tag matches.
		 */
		protected BitmapDrawable doInBackground(String... urls) {
			BitmapDrawable bd = null;
			url = urls[0];
			try {
				InputStream in = new java.net.URL(url).openStream();
				Bitmap mBitmap = BitmapFactory.decodeStream(in);
				in.close();
				bd = new BitmapDrawable(mBitmap);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bd;
		}

		private String getFileName(String url) {
			return "";
		}

		protected void onPostExecute(BitmapDrawable result) {
			// A recycled view that shows another row by now keeps that row's picture.
			if (url.equals(bmImage.getTag()))
				bmImage.setImageDrawable(result);
		}
	}

	/* Shows the loaded list and closes the progress dialog */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		/**
		 * msg.what is not checked, so any message refreshes the list; refreshListContent catches
		 * its own errors, so the call after it still runs.
		 */
		public void handleMessage(Message msg) {
			try {
				refreshListContent();
				P.cancelRoundProcessDialog();
			} catch (Exception e) {
				P.logError("handleMessage" + e.getLocalizedMessage());
			}

		}
	}

}
