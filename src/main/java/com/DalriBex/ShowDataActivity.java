/*
 * Shows one recorded drive as charts and shares them to Sina Weibo or WeChat. onCreate starts a
 * thread that parses the file named by the "FileName" extra into three parallel lists, then posts
 * message 100 to a handler on the creating thread's looper, which builds a speed chart, an
 * acceleration chart and a summary tab. The share button leads to Weibo authorization or WeChat
 * registration, then to a dialog whose checkboxes set isShareSpeed and isShareAcc. saveMyBitmap
 * draws the chosen charts into one PNG at sharePicPath, and the send methods read that file. Share
 * results return to the handler as message 0 (success), 2 (duplicate) or any other code (failure).
 */
package com.DalriBex;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ShowDataActivity extends TabActivity implements OnClickListener {

	/**
	 * Parallel lists: index k of each holds the same record. initData fills them on the loader
	 * thread, and the UI thread reads them only after message 100.
	 */
	ArrayList<String> timeList = new ArrayList<String>();
	ArrayList<Double> speedList = new ArrayList<Double>();
	ArrayList<Double> accList = new ArrayList<Double>();

	private Weibo mWeibo;
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Bound to the looper of the thread running onCreate, so handleMessage runs there and may
	 * touch views and show tips.
	 */
	private MessageHandler handler;
	private ShowDataActivity sdaObj;
	private EditText etShareInfo;
	/**
	 * Which charts go into the shared image. Checkbox clicks set them, and each share dialog
	 * resets both to true when it opens. With both false, Weibo posts text only and WeChat image
	 * sharing is refused.
	 */
	private boolean isShareSpeed;
	private boolean isShareAcc;
	private TabHost tabHost;
	private LinearLayout tb1;
	private LinearLayout tb2;
	View vSpeed;
	View vAcc;
	/**
	 * Set by AuthDialogListener after a valid login and read by the Weibo share button in
	 * showCustomDia.
	 */
	public static Oauth2AccessToken accessToken;

	private IWXAPI api;// 微信分享接口
	private String shareTxt;
	/**
	 * Thumbnail height. shot() sets THUMB_WSIZE to 130 for two charts side by side or 65 for one,
	 * so each chart gets 65 px of thumbnail width.
	 */
	private static final int THUMB_SIZE = 100;
	private int THUMB_WSIZE = 130;
	private String sharePicPath = "/sdcard/Driver/Share.png";
	/**
	 * Set by shot() and appended to the Weibo upload text.
	 */
	private String picInfo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdaObj = this;
		isShareSpeed = true;
		isShareAcc = true;
		setTitle("查看驾驶记录");
		tabHost = getTabHost();
		LayoutInflater.from(this).inflate(R.layout.showdata,
				tabHost.getTabContentView(), true);
		setCommonButtonClickListion(R.id.btShowDataClose);
		setCommonButtonClickListion(R.id.btShowDataShare);

		// Tab order matters: index 0 is speed, 1 is acceleration, 2 is the summary. onClick
		// selects index 1 by number.
		tabHost.addTab(tabHost.newTabSpec("速度曲线").setIndicator("速度曲线")
				.setContent(R.id.tab1));
		tabHost.addTab(tabHost.newTabSpec("加速度曲线").setIndicator("加速度曲线")
				.setContent(R.id.tab2));
		tabHost.addTab(tabHost.newTabSpec("统计").setIndicator("统计")
				.setContent(R.id.tab3));

		Looper looper = Looper.myLooper();
		handler = new MessageHandler(looper);

		// The handler cancels this dialog when it processes message 100.
		P.showRoundProcessDialog(this);
		// Parsing runs off the UI thread. initData touches only the lists, and the views are built
		// later by the handler.
		Thread mth = new Thread() {
			@Override
			public void run() {
				super.run();
				initData();
				handler.sendEmptyMessage(100);
			}
		};
		mth.start();
	}

	private void setCommonButtonClickListion(int id) {
		// A missing button is skipped, so the layout may leave either one out.
		Button button = (Button) findViewById(id);
		if (button != null) {
			button.setOnClickListener(this);
		}
	}

	/** 速度曲线 */
	private View getSpeedView() {
		// Builds a one-series time chart of speedList against timeList, with x labels formatted
		// HH:mm:ss. It returns null if chart creation throws, and the handler then adds nothing to
		// the tab.
		View view = null;
		String[] titles = new String[] { "速度" };
		XYMultipleSeriesDataset dataset = buildDataset(titles, speedList);

		int[] colors = new int[] { Color.BLUE };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles, true);
		setSpeedSettings(renderer);
		try {
			view = ChartFactory.getTimeChartView(this, dataset, renderer,
					"HH:mm:ss");
			view.setBackgroundColor(Color.BLACK);
		} catch (Exception ex) {
			P.logError("getSpeedView Fail:" + ex.getMessage());
			view = null;
		}
		return view;
	}

	/** 加速度曲线 */
	private View getAccView() {
		// Same as getSpeedView but over accList. Records marked 99999 are dropped inside
		// buildDataset, so this chart can have fewer points than the speed chart.
		View view = null;
		String[] titles = new String[] { "加速度" };
		XYMultipleSeriesDataset dataset = buildDataset(titles, accList);

		int[] colors = new int[] { Color.BLUE };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles, true);
		setAccSettings(renderer);
		try {
			view = ChartFactory.getTimeChartView(this, dataset, renderer,
					"HH:mm:ss");
			view.setBackgroundColor(Color.BLACK);
		} catch (Exception ex) {
			P.logError("getAccView Fail:" + ex.getMessage());
			view = null;
		}
		return view;
	}

	/**
	 * 初始化加速度，速度数据
	 */
	private void initData() {
		// The path is the data folder plus the bare file name passed in the intent.
		String fileName = P.PATH.DataPath
				+ getIntent().getStringExtra("FileName");
		String fileContent = P.getFileString(fileName);

		String[] splitStr = fileContent.split(";");
		for (int i = 0; i < splitStr.length; i++) {
			// Records are separated by ';' and fields by ','. For example, "08:15:30,42.5,1.2"
			// gives time "08:15:30", speed 42.5 and acceleration 1.2. Records with fewer than
			// three fields are skipped. The limit -1 keeps a trailing empty field, so the row
			// "08:15:30,42.5," that the drive screen writes without acceleration keeps its speed.
			String[] dataList = splitStr[i].split(",", -1);
			if (dataList.length >= 3) {
				timeList.add(dataList[0].trim());
				speedList.add(Double.valueOf(dataList[1].trim()));
				if (dataList[2].trim().length() > 0) {
					accList.add(Double.valueOf(dataList[2].trim()));
				} else {
					// 99999 marks a blank acceleration field, as in "t,v,".
					// It keeps accList the same length as timeList, and buildDataset leaves it off
					// the chart.
					accList.add(Double.valueOf(99999));// 无效的加速度，不展现
				}
			}
		}
	}

	/**
	 * Builds one TimeSeries per title, all from the same datalist, pairing value k with timeList
	 * entry k parsed as HH:mm:ss. Values of 99998 or more are left out, which drops the 99999
	 * marker.
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles,
			ArrayList<Double> datalist) {

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		int length = titles.length;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		// An unparsable time ends the loop before addSeries, so the chart gets no series at all
		// rather than a partial one.
		try {
			for (int i = 0; i < length; i++) {
				TimeSeries series = new TimeSeries(titles[i]);
				int seriesLength = datalist.size();
				for (int k = 0; k < seriesLength; k++) {
					if (datalist.get(k) < 99998d) {
						Date dd = sdf.parse(timeList.get(k));
						series.add(dd, datalist.get(k));
					}
				}
				dataset.addSeries(series);
			}
		} catch (Exception e) {
		}
		return dataset;
	}

	/**
	 * Creates one series renderer per color, matched by index to the dataset's series. styles must
	 * be at least as long as colors.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles, boolean fill) {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setFillPoints(fill);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Zoom and pan are off, so the chart stays fixed to the full series. The black background
	 * matches the view background set in getSpeedView.
	 */
	protected void setSpeedSettings(XYMultipleSeriesRenderer renderer) {
		renderer.setChartTitle("速度曲线");
		renderer.setChartTitleTextSize(30);
		renderer.setXTitle("时间");
		renderer.setYTitle("速度(KM/H)");
		renderer.setShowGrid(true);
		renderer.setXLabels(6);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(20);
		renderer.setAxesColor(Color.MAGENTA);
		renderer.setLabelsColor(Color.RED);
		renderer.setPointSize(4);
		renderer.setZoomEnabled(false);
		renderer.setAxisTitleTextSize(20);
		renderer.setPanEnabled(false);
		renderer.setBackgroundColor(Color.BLACK);
		renderer.setXLabels(6);
	}

	protected void setAccSettings(XYMultipleSeriesRenderer renderer) {
		renderer.setChartTitle("加速度曲线");
		renderer.setChartTitleTextSize(30);
		renderer.setXTitle("时间");
		renderer.setYTitle("加速度(KM/S2)");
		renderer.setShowGrid(true);
		renderer.setXLabels(6);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(20);
		renderer.setAxesColor(Color.MAGENTA);
		renderer.setLabelsColor(Color.RED);
		renderer.setPointSize(4);
		renderer.setZoomEnabled(false);
		renderer.setAxisTitleTextSize(20);
		renderer.setPanEnabled(false);
		renderer.setBackgroundColor(Color.BLACK);
		renderer.setXLabels(6);
	}

	/**
	 * Handles message 0 (share succeeded), 2 (duplicate post), 100 (data loaded). Every other
	 * code, 1 in practice, is shown as a failed share.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				P.showTip(sdaObj, "分享成功!");
			} else if (msg.what == 2) {
				P.showTip(sdaObj, "分享失败，和上次发布的内容重复，请修改后再发布!");
			} else if (msg.what == 100) {
				// An empty timeList means no record had three fields. Confirming the dialog closes
				// the activity.
				if (timeList.size() == 0) {
					AlertDialog alertDialog = new AlertDialog.Builder(sdaObj)
							.setTitle(R.string.app_name).setMessage("无有效记录。")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int i) {
											finish();
										}
									}).create();
					alertDialog.show();
				} else {
					// A chart that could not be made leaves its tab empty.
					tb1 = (LinearLayout) findViewById(R.id.tab1);
					vSpeed = getSpeedView();
					if (vSpeed != null)
						tb1.addView(vSpeed);

					tb2 = (LinearLayout) findViewById(R.id.tab2);
					vAcc = getAccView();
					if (vAcc != null)
						tb2.addView(vAcc);

					TextView tv = (TextView) findViewById(R.id.tvSummary);
					// The summary extra is appended after the text the layout already puts in
					// tvSummary.
					tv.append(getIntent().getStringExtra("Summary"));
				}
				// Runs in both branches, so the progress dialog closes even when there is no data.
				P.cancelRoundProcessDialog();
			} else {
				P.showTip(sdaObj, "分享失败!");
			}
		}
	}

	/**
	 * Reports the Weibo result only through the handler, so the tip is shown on the handler's
	 * thread.
	 */
	class WeiboRListener implements RequestListener {
		public void onComplete(String response) {
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onIOException(IOException e) {
			handler.sendEmptyMessage(1);
			P.logError(e.getMessage());
		}

		@Override
		public void onError(WeiboException e) {
			// An error whose message contains 20019 is sent as message 2, the duplicate-content
			// tip. Any other error is sent as 1.
			if (e.getMessage().contains("20019")) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(1);
			}
			P.logError(e.getMessage());
		}
	}

	/**
	 * Builds a token from the access_token and expires_in values. If it is valid, it is stored
	 * with AccessTokenKeeper and in the static field, and the Weibo share dialog opens. Otherwise
	 * only a tip is shown.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				AccessTokenKeeper.keepAccessToken(ShowDataActivity.this,
						accessToken);
				P.showTip(sdaObj, "认证成功");
				showCustomDia();
			} else {
				P.showTip(sdaObj, "微博认证失败，无法分享!");
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btShowDataClose) {
			finish();
		} else if (v.getId() == R.id.btShowDataShare) {
			// Sharing stops here when no network is available. Chart viewing needs no network.
			if (!P.isNetworkAvailable(this)) {
				P.showMessage(this, "网络未连接，无法分享。请打开数据业务或者WIFI！");
			} else {
				// Selects the acceleration tab before the share choice appears.
				tabHost.setCurrentTab(1);
				tabHost.postInvalidate();
				showShare();
			}
		}
	}

	/**
	 * @Description: 选择分享到哪里
	 */
	private void showShare() {
		// The positive button starts Weibo authorization, which on success leads to showCustomDia.
		// The negative button registers with WeChat and opens showWXCustomDia, or shows a failure
		// tip if registration fails.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(sdaObj);
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage("请选择分享到哪里！");
		alertDialog.setPositiveButton("新浪微博",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
						mWeibo.authorize(sdaObj, new AuthDialogListener());
					}
				});
		alertDialog.setNegativeButton("微信",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						api = WXAPIFactory.createWXAPI(sdaObj, P.WXAPP_ID,
								false);

						boolean isReg = api.registerApp(P.WXAPP_ID);
						if (!isReg) {
							P.showTip(sdaObj, "分享失败!");
							return;
						}
						showWXCustomDia();
					}
				});
		alertDialog.create();
		alertDialog.show();
	}

	private void showWXCustomDia() {
		// Newlines in the summary become commas. For example, "A\nB" gives the share text
		// "我的驾驶记录:A,B。#驾驶记录仪#".
		String summary = getIntent().getStringExtra("Summary");
		summary = summary.replace("\n", ",");
		shareTxt = "我的驾驶记录:" + summary + "。" + "#驾驶记录仪#";

		AlertDialog.Builder customDia = new AlertDialog.Builder(sdaObj);
		View viewDia = LayoutInflater.from(sdaObj).inflate(R.layout.textdialog,
				null);
		customDia.setTitle("分享到微信？");
		customDia.setView(viewDia);
		customDia.setPositiveButton("分享图片",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// At least one chart must be checked before an image can be shared.
							if (!isShareSpeed && !isShareAcc) {
								P.showTip(sdaObj, "分享失败，请先选择要分享的图片！");
								return;
							}
							// Order matters: saveMyBitmap writes the file and sets THUMB_WSIZE,
							// then sendImgToWX reads both. An exception from either becomes
							// message 1.
							saveMyBitmap();
							sendImgToWX();
						} catch (Exception ex) {
							handler.sendEmptyMessage(1);
							P.logError(ex.getMessage());
						}
					}
				});
		customDia.setNeutralButton("分享文字",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							sendTxtToWX();
						} catch (Exception ex) {
							handler.sendEmptyMessage(1);
							P.logError(ex.getMessage());
						}
					}
				});
		customDia.setNegativeButton("取消", null);
		CheckBox ckbSpeed = (CheckBox) viewDia
				.findViewById(R.id.ckShareSpeedEnable);
		ckbSpeed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					isShareSpeed = true;
				} else {
					isShareSpeed = false;
				}
			}
		});
		CheckBox ckbAcc = (CheckBox) viewDia
				.findViewById(R.id.ckShareAccEnable);
		ckbAcc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					isShareAcc = true;
				} else {
					isShareAcc = false;
				}
			}
		});
		etShareInfo = (EditText) viewDia.findViewById(R.id.etShareInfo);
		etShareInfo.setText(shareTxt);
		// Both flags start true each time this dialog opens, whatever an earlier dialog left.
		isShareSpeed = true;
		isShareAcc = true;

		AlertDialog alertDialog = customDia.create();
		alertDialog.show();
	}

	private void sendImgToWX() {
		// Decodes the PNG that saveMyBitmap just wrote to sharePicPath.
		Bitmap bmp = BitmapFactory.decodeFile(sharePicPath);

		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// Scales the whole image to THUMB_WSIZE x 100. For example, a 960x400 two-chart image
		// becomes 130x100.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_WSIZE,
				THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = 0;
		// A false return from sendReq gives a failure tip here. Nothing waits for the outcome
		// after a true return.
		if (!api.sendReq(req)) {
			P.showTip(sdaObj, "微信分享失败！");
		}
	}

	private void sendTxtToWX() {
		/* TEXT */
		WXTextObject textObj = new WXTextObject();
		textObj.text = shareTxt;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = shareTxt;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = 0;
		if (!api.sendReq(req)) {
			P.showTip(sdaObj, "微信分享失败！");
		}
	}

	/**
	 * Encodes the bitmap as PNG bytes. When needRecycle is true the bitmap is recycled, so the
	 * caller must not use it afterwards.
	 */
	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Tags a request with the type plus the current milliseconds. For example, "img" at time 1000
	 * gives "img1000", and a null type gives "1000".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/*** ===============以上是微信分享代码。下面是微博分享代码============ ***/
	private void showCustomDia() {
		// The Weibo share button uses the static accessToken. It posts the edited text alone when
		// neither chart is checked. Otherwise it saves the image and uploads it with the text plus
		// picInfo.
		AlertDialog.Builder customDia = new AlertDialog.Builder(sdaObj);
		View viewDia = LayoutInflater.from(sdaObj).inflate(R.layout.textdialog,
				null);
		customDia.setTitle("分享到新浪微博？");
		customDia.setView(viewDia);
		customDia.setPositiveButton("分享", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				StatusesAPI st = new StatusesAPI(accessToken);
				try {
					if (!isShareSpeed && !isShareAcc) {
						st.update(etShareInfo.getText().toString(), "", "",
								new WeiboRListener());
					} else {
						// Must run before the upload line, because shot() sets picInfo and writes
						// the file that upload reads.
						saveMyBitmap();
						st.upload(etShareInfo.getText().toString() + picInfo,
								sharePicPath, "", "", new WeiboRListener());
					}
				} catch (Exception ex) {
					handler.sendEmptyMessage(1);
					P.logError(ex.getMessage());
				}
			}
		});
		customDia.setNegativeButton("取消", null);
		CheckBox ckbSpeed = (CheckBox) viewDia
				.findViewById(R.id.ckShareSpeedEnable);
		ckbSpeed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					isShareSpeed = true;
				} else {
					isShareSpeed = false;
				}
			}
		});
		CheckBox ckbAcc = (CheckBox) viewDia
				.findViewById(R.id.ckShareAccEnable);
		ckbAcc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					isShareAcc = true;
				} else {
					isShareAcc = false;
				}
			}
		});
		etShareInfo = (EditText) viewDia.findViewById(R.id.etShareInfo);
		String summary = getIntent().getStringExtra("Summary");
		summary = summary.replace("\n", ",");
		summary = "我的驾驶记录:" + summary + "。" + "#驾驶记录仪#";
		etShareInfo.setText(summary);
		isShareSpeed = true;
		isShareAcc = true;

		AlertDialog alertDialog = customDia.create();
		alertDialog.show();
	}

	// 获取控件的截图
	private Bitmap shot() {
		// Both charts are drawn at the speed view's size. The bitmaps are 20 px shorter than the
		// view, so the bottom 20 px are cut off. For example, a 480x420 view gives 480x400 per
		// chart and 960x400 side by side.
		int w = vSpeed.getWidth();
		int h = vSpeed.getHeight() - 20;
		// Fails with an exception if either chart view is null. saveMyBitmap wraps it, and the
		// share dialog reports a failed share.
		vSpeed.setBackgroundColor(Color.BLACK);
		vAcc.setBackgroundColor(Color.BLACK);

		Bitmap b1 = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas c = new Canvas(b1);
		vSpeed.draw(c);

		Bitmap b2 = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas c2 = new Canvas(b2);
		vAcc.draw(c2);

		// Stays null when neither flag is set. Both share dialogs check the flags before calling
		// saveMyBitmap on the image path.
		Bitmap viewBitmap = null;
		// 左右并排放
		if (isShareSpeed && isShareAcc) {
			THUMB_WSIZE = 130;
			viewBitmap = Bitmap.createBitmap(2 * w, h, Config.ARGB_8888);
			Canvas canvas = new Canvas(viewBitmap);
			canvas.drawBitmap(b1, 0, 0, null);
			canvas.drawBitmap(b2, w, 0, null);
			picInfo = "速度曲线和加速度曲线。";
		} else if (isShareSpeed) {
			THUMB_WSIZE = 65;
			viewBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
			Canvas canvas = new Canvas(viewBitmap);
			canvas.drawBitmap(b1, 0, 0, null);
			picInfo = "速度曲线。";
		} else if (isShareAcc) {
			THUMB_WSIZE = 65;
			viewBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
			Canvas canvas = new Canvas(viewBitmap);
			canvas.drawBitmap(b2, 0, 0, null);
			picInfo = "加速度曲线。";
		}

		return viewBitmap;
	}

	// 将mBitmap保存到本地文件夹中
	public void saveMyBitmap() {
		try {
			Bitmap mBitmap = shot();
			File f = new File(sharePicPath);
			// createNewFile returns false if the file already exists, and the stream then
			// overwrites it. It throws if the parent folder is missing, which fails the share.
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			// PNG is lossless, so the quality value 60 is ignored. An exception here is passed
			// on, so the caller reports a failed share instead of sending the file at sharePicPath.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 60, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}
}
