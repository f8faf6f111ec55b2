/*
 * Shows the distance and direction from the current GPS position to a saved target position,
 * either on a Baidu map with two markers or as a hand-drawn radar view. onCreate loads the target
 * from preferences, sets up the map manager, picks the mode from the "Mode" intent extra and
 * registers for GPS updates. Each fix updates the current position, recomputes distance and
 * azimuth through P, refreshes the text and posts a message whose handler either re-zooms and
 * redraws the map overlay or swaps in a new radar view. The record button copies the current fix
 * into the target and saves it. The outer fields are shared state, read by the inner view and
 * overlay classes.
 */
package com.DalriBex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.CoordinateConver;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends Activity implements View.OnClickListener {
	/**
	 * Static handle to the running instance, assigned in onCreate; the static MyGeneralListener
	 * and the tip calls use it as their Context.
	 */
	public static LocationActivity laObj;
	private LocationManager locationManager;// 系统级的位置服务
	private LocationListener locationListener;// GPS位置监听
	private static final String BMAPKEY = "YOUR_BAIDU_MAP_KEY";// 百度地图key值
	private static final double maxdistance=2000D;
	
	private MessageHandler handler;
	private TextView tvLocation;

	/**
	 * cx, cy and radius are recomputed on every radar draw from the view size; tx and ty hold the
	 * last drawn target marker, so while distance is 0 the marker stays where it was last placed,
	 * starting at 0,0.
	 */
	private int cx, cy;
	private int radius = 120;
	private int tx = 0, ty = 0;
	/**
	 * 999 lies outside every valid latitude and longitude, so it marks "no value yet". The current
	 * position keeps it until the first GPS fix arrives, the target until a position is recorded.
	 */
	private double tLat=999, tLng=999;// GPS记录的目标位置
	private double cLat=999, cLng=999;// GPS当前位置
	/**
	 * Distance in metres and azimuth in degrees, written by the GPS listener and by getLevel, read
	 * by the radar drawing.
	 */
	private double distance = 0.0, azimuth = 0.0;

	private LinearLayout llLocation;

	// 百度地图
	private BMapManager mBMapManager = null;
	static MapView mMapView = null;
	private boolean isMapMode=false;//是否是地图模式
	/**
	 * Index 0 is the target marker and index 1 the current-position marker; the list is filled
	 * only in initMapMode, so MyOverlayItem can only be built after it.
	 */
	public List<Drawable> res = new ArrayList<Drawable>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// The "Mode" extra is required: the equals calls below run on it, and any exception
			// here is caught by the outer catch, which logs it and skips the rest of the setup,
			// GPS included.
			String mode=this.getIntent().getStringExtra("Mode");//模式
		//获取保存的位置
		try{
			// The "999" defaults keep the no-target marker when nothing has been saved; if a
			// stored string does not parse, the field keeps its previous value, and tLat may be
			// updated while tLng is not.
			String lat=P.readPreferenceValue("TargetLat", "999");
			String lng=P.readPreferenceValue("TargetLng", "999");			
			tLat=Double.parseDouble(lat);
			tLng= Double.parseDouble(lng);			 
		}catch(Exception e){
			P.logError("获取保存的停车位置信息异常:"+e.getMessage());
			P.showTip(this, "获取保存的停车位置信息异常,请重新记录停车位置！");
		}
		// 百度地图总管理类
		mBMapManager=new BMapManager(getApplicationContext());
		// An init failure only shows a tip in map mode; radar mode carries on either way.
		if(!mBMapManager.init(BMAPKEY,new MyGeneralListener())){
			if(mode.equals("Map"))P.showTip(this, "百度地图初始化错误!");
		}
		setContentView(R.layout.location);

		// 绑定位置信息视图
		tvLocation = (TextView) findViewById(R.id.tvLocationInfo);

		setCommonButtonClickListion(R.id.btClose);
		setCommonButtonClickListion(R.id.btRecord);

		// The handler is bound to the looper of the thread running onCreate, so handleMessage runs
		// on the UI thread and may touch views.
		Looper looper = Looper.myLooper();
		handler = new MessageHandler(looper);

		DecimalFormat df=new DecimalFormat("####.####");
		
		tvLocation.setText("目标：经度=" + df.format(tLng) + "，纬度=" + df.format(tLat)
				+ "\n当前位置：经度=？，纬度=？\n距离：？米");
		
		//初始化界面
		laObj = LocationActivity.this;
		if(mode.equals("Map")){
			isMapMode=true;
			initMapMode();
		}else{
			isMapMode=false;
			initRadiaMode();
		}
		//启动GPS
		startGPS();
		}catch(Exception e){
			P.logError(e.getMessage());
		}
	}
	
	//初始化地图模式
	private void initMapMode(){
		res.add(getResources().getDrawable(R.drawable.icon_marka));
		res.add(getResources().getDrawable(R.drawable.icon_markb));
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);
		// 关联MapController,设置缩放
		MapController mMapController = mMapView.getController();
		mMapController.setZoom(getLevel());
		
		// 初始化地图覆盖物
		Drawable drawable = getResources().getDrawable(R.drawable.icon_markb);
		mMapView.getOverlays().add(new MyOverlayItem(drawable));
		// 执行刷新使生效
		mMapView.refresh();
		
		// The map is centred on the target after conversion to Baidu coordinates, not on the
		// current position.
		mMapView.getController().setCenter(getPoint(tLat,tLng));
		
		if(!P.isNetworkAvailable(laObj)){
			P.showMessage(laObj, "网络未连接，无法加载地图。请打开数据业务或者WIFI！");
		}
	}
	
	//初始化雷达模式
	private void initRadiaMode(){
		//屏蔽地图视图
		findViewById(R.id.bmapView).setVisibility(View.GONE);
		llLocation = (LinearLayout) findViewById(R.id.llLocation);
		llLocation.addView(new GameView(this));
	}
	
	private void startGPS(){
		// 注册GPS
		locationManager_init();

		// 判断是否开启了GPS服务
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			P.showTip(laObj, "当前GPS状态：开启。请耐心等待GPS搜索信号！");
		} else {
			P.showMessage(laObj, "GPS已经关闭，请先打开GPS！然后再记录停车位置。");
		}
	}
	
	private void setCommonButtonClickListion(int resourceID) {
		Button button = (Button) findViewById(resourceID);
		if (button != null) {
			button.setOnClickListener(this);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r=false;
		// Only the first press of Back opens the confirmation; repeats from a held key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			closeActivity();			
			r=true;
		}else{
			r=super.onKeyDown(keyCode, event);
		}
		return r;
	}
	private void closeActivity() {

		AlertDialog.Builder customDia = new AlertDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);
		final View viewDia = factory
				.inflate(R.layout.confirmdialog, null);
		customDia.setTitle("确定要停止定位？");
		customDia.setView(viewDia);
		customDia.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						LocationActivity.this.finish();
					}
				});
		customDia.setNegativeButton("取消", null);
		if(P.isDomobAD){
		}
		customDia.create().show();
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.btClose) {
			try {
				closeActivity();
			} catch (Exception ex) {
			}
		} else if (v.getId() == R.id.btRecord) {
			// Recording needs three things in turn: a location manager, an enabled GPS provider
			// and at least one fix received.
			if(locationManager==null){
				P.showMessage(laObj, "启动GPS异常，请退出停车定位页面后重新进入！");
				return;
			}
			// 判断是否开启了GPS服务
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				P.showMessage(laObj, "GPS已经关闭，请先打开GPS！");
				return;
			}
			// 开启了GPS
			if (cLat== 999 || cLng== 999) {
				P.showMessage(laObj, "GPS已开启,但还没有锁定位置。请耐心等待GPS搜索信号！然后再记录停车位置");
				return;
			}
			// 提示更换目标位置
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage("确定要记录当前位置，并且替换到原来记录的停车位置？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {									
									// Only the confirm button replaces the target, both in memory
									// and as strings in preferences; the distance is not
									// recomputed until the next fix arrives.
									tLat=cLat;
									tLng=cLng;
									P.savePreferenceValue("TargetLat", String.valueOf(tLat));
									P.savePreferenceValue("TargetLng", String.valueOf(tLng));
								}
							}).create();
			// 显示对话框
			alertDialog.show();
		}
	}
	
	void locationListener_init(){
		// 定义GPS位置变化时的动作
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				try {
					cLat=location.getLatitude();
					cLng=location.getLongitude();
					// Without a target the fix is stored but nothing is computed or redrawn, so
					// the text keeps its question marks.
					if (tLat== 999 || tLng== 999) {
						return;
					}
					// 计算距离
					distance = P.gps2m(tLat, tLng, cLat, cLng);
					// gps2m takes the target first, while gps2d goes from the current position to
					// the target.
					azimuth = P.gps2d(cLat, cLng, tLat, tLng);

					// 刷新当前位置
					DecimalFormat df = new DecimalFormat("####.####");
					// The distance is appended without the DecimalFormat, so it shows all of the
					// double's digits.
					tvLocation.setText("目标：经度=" + df.format(tLng) + "，纬度="
							+ df.format(tLat) + "\n当前位置：经度=" + df.format(cLng)
							+ "，纬度=" + df.format(cLat) + "\n距离："
							+ distance + "米");

					// The message code is not inspected; any message triggers a redraw in the
					// current mode.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					P.logError(e.toString());
				}
			}

			public void onProviderDisabled(String provider) {
				P.showTip(laObj, "当前GPS状态：禁用。请打开GPS！");
			}

			public void onProviderEnabled(String provider) {
				P.showTip(laObj, "当前GPS状态：开启。请耐心等待GPS搜索信号！");
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				if (status == LocationProvider.OUT_OF_SERVICE) {
					P.showTip(laObj, "当前GPS状态：服务区外");
				} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
					P.showTip(laObj, "当前GPS状态：暂停服务");
				} else if (status == LocationProvider.AVAILABLE) {
					P.showTip(laObj, "当前GPS状态：可见的");
				}
			}
		};
	}

	/**
	 * 位置管理器
	 */
	void locationManager_init() {
		// 初始化位置管理器
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// 注册位置服务
		locationListener_init();
		
		// The interval is stored in seconds and passed in milliseconds, e.g. "10" becomes 10000;
		// with a minimum distance of 0, only time limits how often updates arrive. Text that does
		// not parse falls back to 5, i.e. 5000 ms.
		String cycleStr = P.readPreferenceValue("cycleSecond", "5");
		int mCycle = 5;
		try {
			mCycle = Integer.parseInt(cycleStr);
		} catch (Exception ex) {
			P.showTip(laObj, "采样间隔录入数据有误！默认5秒");
		}

		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, mCycle * 1000, 0,
				locationListener);
	}

	

	/**
	 * 刷新页面
	 */
	private void refresh() {
		// Called only in radar mode, where llLocation is set; each fix builds a new GameView
		// instead of invalidating the old one.
		llLocation.clearAnimation();
		llLocation.clearDisappearingChildren();
		// The new radar view takes the place of the old one.
		llLocation.removeAllViews();
		llLocation.addView(new GameView(this));
	}

	/**
	 * 当前页面和地图处于激活状态
	 */
	@Override
	protected void onResume() {
		// The map calls run only in map mode, and start here pairs with stop in onPause.
		if(isMapMode&&mMapView!=null){
			mMapView.onResume();
			if (mBMapManager != null) {
				mBMapManager.start();
			}
		}
		super.onResume();
		//友盟统计
        MobclickAgent.onResume(this);
	}

	/**
	 * 当前页面和地图处于停止状态
	 */
	@Override
	protected void onPause() {
		if(isMapMode&&mMapView!=null){
			mMapView.onPause();
			if (mBMapManager != null) {
				mBMapManager.stop();
			}
		}
		super.onPause();
		//友盟统计
        MobclickAgent.onPause(this);
	}

	/**
	 * 当前页面销毁
	 */
	@Override
	protected void onDestroy() {
		// The map view is destroyed before the manager that created it. Radar mode has no map
		// view, so its manager goes alone.
		if(isMapMode){
			if(mMapView != null){
				mMapView.destroy();//销毁地图
				if(mBMapManager != null){
					mBMapManager.destroy();//销毁百度总管理
					mBMapManager=null;
				}
				mMapView=null;
			}
		}else if(mBMapManager != null){
			mBMapManager.destroy();//销毁百度总管理
			mBMapManager=null;
		}
		// GPS stops with the page.
		if(locationManager != null)
			locationManager.removeUpdates(locationListener);
		//销毁handler
		handler = null;
		super.onDestroy();
	}

	/**
	 * 根据当前位置与目标位置的距离计算地图缩放级别
	 * @return
	 */
	private int getLevel(){
		// Also overwrites the shared distance field. Example: 350 m is under 500, giving level 16;
		// 3 km is under 5000, giving 13; the closer the points, the higher the level.
		distance = P.gps2m(tLat, tLng,cLat, cLng);
		return distance < 100D ? 18 : distance < 200D ? 17 : distance < 500D ? 16 : distance < 1000D ? 15 : distance < 2000D ? 14
				// 2~5km
				: distance < 5000D ? 13 :
				// 5~10km
					distance < 10000D ? 12 :
				// 10~20km
					distance < 20000D ? 11 :
				// 20~25km
					distance < 25000D ? 10
							// 25~50km
							: distance < 50000D ? 9
									// 50~100km
									: distance < 100000D ? 8
											// 100~200km
											: distance < 200000D ? 7 :
											// 200~500km
												distance < 500000D ? 6 :
												// 500~1000km
													distance < 1000000D ? 5 :
													// 1000~2000km
														distance < 2000000D ? 4 :
														// 2000km以上
															3;
	}
	
	/**
	 * Degrees are scaled to integer microdegrees, truncating, e.g. 31.2304 becomes 31230400, then
	 * converted from WGS84 to Baidu coordinates.
	 */
	private GeoPoint getPoint(double lat,double lng){
		// 由GPS定位转换百度坐标
        GeoPoint pt = CoordinateConver.fromWgs84ToBaidu(new GeoPoint(
				(int) (lat * 1E6), (int) (lng * 1E6)));
        return pt;
	}
	
	/**
	 * In map mode each message rebuilds the overlay with both markers, re-zooms by distance and
	 * re-centres on the target.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if(isMapMode){
				// 百度 刷新地图
				MapController mMapController = mMapView.getController();
				mMapController.setZoom(getLevel());
				// 初始化地图覆盖物
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(new MyOverlayItem(res.get(0)));
				// 执行刷新使生效
				mMapView.refresh();
				mMapView.getController().setCenter(getPoint(tLat,tLng));
			}else{
				refresh();
			}
		}
	}

	public class GameView extends View implements Runnable {
		private Paint mPaint = null;

		public GameView(Context context) {
			super(context);
			mPaint = new Paint();
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawColor(Color.rgb(69, 139, 116));
			mPaint.setAntiAlias(true);

			// 设置中心点
			cx = this.getWidth() / 2;
			cy = this.getHeight() / 2;
			if (cx > cy) {
				radius = cy - 20;
			} else {
				radius = cx - 20;
			}

			// 设置绘制圆的笔
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.rgb(250, 250, 250));
			// 绘制一个环状的圆
			canvas.drawCircle(cx, cy, radius, mPaint);
			canvas.drawCircle(cx, cy,
					radius - (int) (radius * 0.25), mPaint);
			canvas.drawCircle(cx, cy,
					radius - (int) (radius * 0.5), mPaint);
			canvas.drawCircle(cx, cy,
					radius - (int) (radius * 0.75), mPaint);

			// 绘制东西南北线
			canvas.drawLine(0, cy, this.getWidth(), cy,
					mPaint);// 东西
			canvas.drawLine(cx, 0, cx, this.getHeight(),
					mPaint);// 南北

			int sw =60;
			int hw1=10,hw2=10;
			// 绘制东西南北文字
			if (this.getHeight() > 500) {
				sw = 80;
				hw1=15;
				hw2=5;
				mPaint.setTextSize(18);
			}
			canvas.drawText("东", this.getWidth() - hw1, cy, mPaint);
			canvas.drawText("南", cx, this.getHeight() - hw2,
					mPaint);
			canvas.drawText("西", hw2, cy, mPaint);
			canvas.drawText("北", cx, hw1, mPaint);

			// The legend sits at the top left; sw is its symbol column, with the blue dot at sw+10
			// and the red triangle just below it.
			canvas.drawText("当前位置", 10, 35, mPaint);
			canvas.drawText("目标位置", 10, 50, mPaint);

			// 绘制当前位置图标
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.BLUE);
			canvas.drawCircle(cx, cy, 8, mPaint);
			canvas.drawCircle(sw+10, 31, 5, mPaint);

			mPaint.setColor(Color.RED);

			// 2000 m maps to the full radius and farther targets are pinned to the edge. The sign
			// of each offset comes from comparing longitudes and latitudes, and only the size of
			// the angle comes from abs(azimuth). Example: radius 220 and 500 m give dis 55; with
			// azimuth 30 and the target to the north-east, tx = cx+27 and ty = cy-47.
			if (distance != 0) {
				final int maxDis=2000;
				int dis=0,linePix=radius;
				if(distance>=maxDis){
					//大于最大距离
					dis=linePix;
				}else{
					dis=(int)(linePix*distance/maxDis);
				}
				if (tLng > cLng) {
					tx = (int) (cx + dis * Math.sin(Math
							.abs(azimuth)
							* Math.PI / 180));
				} else {
					tx = (int) (cx - dis * Math.sin(Math
							.abs(azimuth)
							* Math.PI / 180));
				}
				if (tLat > cLat) {
					ty = (int) (cy - dis * Math.cos(Math
							.abs(azimuth)
							* Math.PI / 180));
				} else {
					ty = (int) (cy + dis * Math.cos(Math
							.abs(azimuth)
							* Math.PI / 180));
				}
			}
			// 绘制检测到的目标的位置
			Path path = new Path();
			path.moveTo(tx, ty - 14);
			path.lineTo(tx - 7, ty);
			path.lineTo(tx + 7, ty);
			path.close();
			canvas.drawPath(path, mPaint);

			// 绘制方向
			Path path1 = new Path();
			path1.moveTo(sw+10, 41);
			path1.lineTo(sw+5, 50);
			path1.lineTo(sw+15, 50);
			path1.close();
			canvas.drawPath(path1, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The view takes every touch and key-down event, but reports key-ups as not handled.
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent msg) {
			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent msg) {
			return false;
		}

		@Override
		public boolean onKeyMultiple(int keyCode, int repeatCount,
				KeyEvent event) {
			return true;
		}

		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				postInvalidate();
			}
		}
	}

	// ///////////////////百度地图////////////////////
	static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// 网络连接错误
			if (iError == 2) {
				P.showTip(laObj, "您的网络出错啦！");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Only code 300 shows a tip; other codes are ignored.
			if (iError == 300) {
				// 授权Key错误：
				P.showTip(laObj, "授权Key异常，无法获取地图信息，请联系开发者！");
			}
		}
	}
	// 叠加物
	final class MyOverlayItem extends ItemizedOverlay<OverlayItem> {
		/**
		 * Item 0 is the target and item 1 the current position, which still carries the 999 values
		 * before the first fix; populate() must run after both adds so that size and createItem
		 * see them.
		 */
		private ArrayList<OverlayItem> mOverlayList = new ArrayList<OverlayItem>();

		public MyOverlayItem(Drawable drawable) {
			super(drawable);
			// 目标位置修正
			OverlayItem tot = new OverlayItem(getPoint(tLat,tLng), "point1",
					"point1");
			tot.setMarker(res.get(0));
			mOverlayList.add(tot);
			// 当前位置修正
			OverlayItem cot = new OverlayItem(getPoint(cLat,cLng), "point1",
					"point1");
			cot.setMarker(res.get(1));
			mOverlayList.add(cot);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlayList.get(i);
		}

		@Override
		public int size() {
			return mOverlayList.size();
		}
	}
/////////////////////////////百度地图////结束/////////////////////////
}
