/*
 * Records a drive from GPS fixes and shows live statistics. After the user confirms the safety
 * prompt, start requests GPS updates at the configured sampling interval. The location listener
 * turns each kept fix into speed in km/h, acceleration, summed distance, elapsed time and average
 * speed, writes a CSV row and refreshes the labels. It then posts message codes to MessageHandler,
 * which appends a grid row or shows or hides the GPS warning. The fields are state shared by the
 * listener, the handler and the buttons, and the close dialog logs a summary line before
 * finishing.
 */
package com.DalriBex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DriveActivity extends MyActivity
{
	/**
	 * Static handle to the current instance, set in onCreate and used as the Context for tips,
	 * alert playback and the grid adapter inside the inner classes.
	 */
	public static DriveActivity mda;
	private LocationListener locationListener;
	private LocationManager locationManager;
	private TextView tvTime, tvSpeed, tvMaxSpeed, tvDistance, tvAvgSpeed;
	private TextView tvMaxAcc, tvTotalTime, tvExceedSpeed;
	private LinearLayout llWarn;
	/**
	 * Both hold HH:mm:ss strings. preTime starts at the time onCreate ran, so the first fix's time
	 * gap is measured from screen creation.
	 */
	private String curTime, preTime;
	private boolean mRecordFlag = false;
	/**
	 * accelerations uses 99999 to mean that no acceleration was computed for this fix. That value
	 * is kept out of maxAcc and shown as a blank cell.
	 */
	private double preSpeed = 0, curSpeed = 0, accelerations = 0;
	private double maxSpeed = 0;
	private List<Map<String, String>> mGridData = null;
	private DataGridModelAdapter mDataGrid = null;
	private boolean beginFlag = false;
	/**
	 * A zero preLat or preLng means no earlier fix has been kept. distance is the running sum of
	 * P.gps2m results and is shown divided by 1000.
	 */
	private double preLat = 0., preLng = 0., distance = 0, maxAcc = 0;
	private double totalSecond = 0., avgSpeed = 0;
	private Date firstDate = null;
	/**
	 * Once true, start skips GPS setup and CSV naming, so a later start does not open a new file.
	 */
	private boolean mIsStop = false;
	private boolean mSpeedLimitEnable = false;
	private double mSpeedLimit = 0.;
	/**
	 * Sampling interval in seconds, also used to decide when a gap is too long for an
	 * acceleration.
	 */
	private int mCycle;
	private String mFileName;
	private MessageHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drive);

		mda = this;
		Date CurDate = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		preTime = formatter.format(CurDate);

		P.initFolder();

		setCommonButtonClickListion(R.id.btClose);
		setCommonButtonClickListion(R.id.btStop);

		// mGridData is created here, before the dialog can call start, which clears it.
		insertData();

		Looper looper = Looper.myLooper();
		// Bound to the looper of the thread running onCreate, so handleMessage updates views on
		// that thread.
		handler = new MessageHandler(looper);

		initTextView();
		// The dialog's confirm button is the only path shown that calls start, so no GPS updates
		// are requested until the user confirms.
		showWarn();
		setAudio();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * GPS stops with the screen, unless the close dialog stopped it already.
	 * */
	@Override
	protected void onDestroy()
	{
		if (locationManager != null && locationListener != null)
			locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 * */
	private void initTextView()
	{
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);
		tvMaxSpeed = (TextView) findViewById(R.id.tvMaxSpeed);
		tvAvgSpeed = (TextView) findViewById(R.id.tvAvgSpeed);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvMaxAcc = (TextView) findViewById(R.id.tvMaxAcc);
		tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
		tvExceedSpeed = (TextView) findViewById(R.id.tvExceedSpeed);
		llWarn = (LinearLayout) findViewById(R.id.llWarn);
	}

	/**
	 * 关闭RINGER_MODE_SILENT,打开RINGER_MODE_NORMAL
	 * */
	private void setAudio()
	{
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE); 
		am.setStreamVolume(AudioManager.STREAM_SYSTEM, am
				.getStreamMaxVolume(AudioManager.STREAM_SYSTEM),
				AudioManager.FLAG_PLAY_SOUND);
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);   
	}

	/**
	 * 显示提醒对话框
	 * */
	private void showWarn()
	{
		// A failure to build or show the dialog is swallowed, which also means start never runs.
		try
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage("请注意驾驶安全，驾驶时请勿使用手机，谢谢！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							start();
						}
					}).create();
			alertDialog.show();

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 数据表格初始化
	 * */
	private void insertData()
	{
		GridView myGrid = (GridView) findViewById(R.id.gvInstDetailInstall);
		myGrid.setAdapter(null);
		mDataGrid = new DataGridModelAdapter(this, myGrid);

		mGridData = new ArrayList<Map<String, String>>();

		LinkedHashMap<String, String> onedata = new LinkedHashMap<String, String>();
		// This placeholder row holds a null time and a speed of "0". start removes it by clearing
		// the list.
		onedata.put("time", curTime);
		DecimalFormat df = new DecimalFormat("####.##");
		onedata.put("speed", df.format(curSpeed));
		onedata.put("accelerations", "");
		mGridData.add(onedata);
		mDataGrid.setModelData(mGridData);

		List<String> gridTitle = new ArrayList<String>();
		gridTitle.add("时间");
		gridTitle.add("速度(KM/H)");
		gridTitle.add("加速度");
		mDataGrid.setModelTitle(gridTitle);
		myGrid.setColumnWidth(50);
	}

	/**
	 * 初始化GPS
	 * */
	void locationManager_init()
	{
		try
		{
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			locationListener_init();

			String cycleStr = P.readPreferenceValue("cycleSecond", P.CYCLE_TIME);
			// The default from P.CYCLE_TIME is set first, so a stored value that fails to parse
			// leaves the default in place and only shows a tip.
			mCycle = Integer.parseInt(P.CYCLE_TIME);
			
			try
			{
				mCycle = Integer.parseInt(cycleStr);
			}
			catch (Exception e)
			{
				P.showTip(mda, "采样间隔录入数据有误！默认" + P.CYCLE_TIME + "秒");
			}

			// A minimum distance of 0 makes updates depend on time alone: a cycle of 5 asks for
			// one fix every 5000 ms. If anything throws here, the error is logged and no listener
			// is registered.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, mCycle * 1000, 0,
					locationListener);
		}
		catch (Exception e)
		{
			P.logError("GPS初始化异常:" + e.getMessage());
		}
	}

	/**
	 * GPS监听者
	 * */
	void locationListener_init()
	{
		locationListener = new LocationListener()
		{
			public void onLocationChanged(Location location)
			{
				// Paused fixes are ignored without updating the pre* fields, so the first gap
				// after resuming spans the whole pause.
				if (!mRecordFlag)
					return;
				try
				{
					Date CurDate = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
					// getSpeed returns metres per second, and multiplying by 3.6 gives km/h: 10
					// m/s becomes 36.
					curSpeed = location.getSpeed() * 3.6;
					curTime = formatter.format(CurDate);
					SimpleDateFormat aSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
					Date aDate = aSimpleDateFormat.parse(curTime);
					Date bDate = aSimpleDateFormat.parse(preTime);
					// Both times come from HH:mm:ss strings, so diff is whole seconds in ms, for
					// example 10:00:05 - 10:00:02 = 3000. Past midnight the clock starts again, so
					// 00:00:01 - 23:59:59 adds a day and gives 2000.
					long diff = aDate.getTime() - bDate.getTime();
					if (diff < 0)
						diff += 24 * 3600 * 1000;

					// The early returns skip the preTime update, so the gap keeps growing until a
					// fix is kept. A near-stop more than a minute after the last kept fix is
					// dropped.
					if (diff > 60 * 1000 && curSpeed < 1)
					{
						return;
					}
					// A sudden drop below 1 km/h within 5 s of a speed above 30 is treated as a
					// bad reading. For example, 50 followed by 0.5 two seconds later is skipped.
					if (curSpeed < 1 && preSpeed > 30 && diff <= 5 * 1000)
					{
						return;
					}

					if (maxSpeed < curSpeed)
						maxSpeed = curSpeed;
					// With a 2 s cycle, a 7000 ms gap exceeds 6000 and gets no acceleration. A
					// zero gap is also excluded, which avoids dividing by zero. A CSV row is
					// written here only when moving.
					if (diff > mCycle * 3 * 1000 || diff == 0)
					{
						if (curSpeed > 0)
						{
							accelerations = 99999;
							P.logData(mFileName, curTime + "," + curSpeed
									+ ",\n");
						}
					}
					else
					{
						// Acceleration is in km/h per second. Going from 36 to 54 over 3000 ms
						// gives 18 * 1000 / 3000 = 6.
						accelerations = (curSpeed - preSpeed) * 1000 / diff;
						P.logData(mFileName, curTime + "," + curSpeed + ","
								+ accelerations + "\n");
					}

					if (accelerations > maxAcc && accelerations != 99999)
						maxAcc = accelerations;
					if (preLat != 0 && preLng != 0)
					{
						distance += P.gps2m(preLat, preLng, location
								.getLatitude(), location.getLongitude());
					}
					// Elapsed time counts from the first moving fix after start. Later stationary
					// fixes still advance it.
					if (curSpeed > 0)
					{
						if (firstDate == null)
							firstDate = aDate;
						else
							totalSecond = (aDate.getTime() - firstDate
									.getTime()) / 1000;
					}
					// A drive past midnight adds the day that the clock started again.
					if (totalSecond < 0)
						totalSecond += 24 * 3600;
					// Average speed is distance * 3.6 / totalSecond. For example, 1500 and 120 s
					// give 1500 * 3.6 / 120 = 45.
					if (totalSecond > 0)
						avgSpeed = distance * 3.6 / totalSecond;

					DecimalFormat df = new DecimalFormat("####.##");
					tvTime.setText(curTime);
					tvSpeed.setText(df.format(curSpeed));
					tvMaxSpeed.setText(df.format(maxSpeed));
					tvDistance.setText(df.format(distance / 1000));
					tvMaxAcc.setText(df.format(maxAcc));
					tvAvgSpeed.setText(df.format(avgSpeed));
					tvTotalTime.setText(P.getTimeBySecond((long) totalSecond));
					// Code 0 makes the handler append a grid row built from curTime, curSpeed and
					// accelerations as they stand now.
					handler.sendEmptyMessage(0);

					preTime = curTime;
					preSpeed = curSpeed;
					preLat = location.getLatitude();
					preLng = location.getLongitude();
					// The alert plays on every kept fix above the limit, not only when the limit
					// is first crossed.
					if (mSpeedLimitEnable && mSpeedLimit < curSpeed)
					{
						CSMediaPlay.csMusicPlay(mda);
					}

				}
				catch (Exception e)
				{
					P.logError(e.toString());
				}

			}

			public void onProviderDisabled(String provider)
			{
				P.showTip(mda, "当前GPS状态：禁用。请打开GPS！");
				// Code 2 shows the warning layout, and code 1 below hides it.
				handler.sendEmptyMessage(2);
			}

			public void onProviderEnabled(String provider)
			{
				P.showTip(mda, "当前GPS状态：开启。请耐心等待GPS搜索信号！");
				handler.sendEmptyMessage(1);
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras)
			{
			}
		};
	}

	/**
	 * 设置activity按钮控件的按钮能够点击
	 * 
	 * @param btnID
	 *            :按钮ID
	 * @param flag
	 *            :true or false
	 */
	private void setBtnClickable(int btnID, boolean flag)
	{
		Button tmpBtn = (Button) findViewById(btnID);
		if (tmpBtn != null)
			tmpBtn.setClickable(flag);
	}

	/**
	 * 设置Button按钮的text
	 * */
	private void setBtnText(int btnID, String str)
	{
		Button tmpBtn = (Button) findViewById(btnID);
		if (tmpBtn != null)
			tmpBtn.setText(str);
	}

	/**
	 * 按钮监听
	 * */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btClose)
		{
			try
			{
				closeActivity();

			}
			catch (Exception e)
			{
			}

		}
		else if (v.getId() == R.id.btStop)
		{
			// This toggles recording. While mRecordFlag is false the listener returns at once, and
			// GPS updates keep arriving.
			if (mRecordFlag)
			{
				mRecordFlag = false;
				mIsStop = true;
				setBtnText(R.id.btStop, "继续");
				P.showTip(mda, "已暂停！");
			}
			else
			{
				mRecordFlag = true;
				mIsStop = true;
				setBtnText(R.id.btStop, "暂停");
				P.showTip(mda, "继续记录！");
			}
		}
	}

	/**
	 * 开始记录速度
	 * */
	private void start()
	{
		// On the first start this registers GPS, removes the placeholder grid row and names the
		// CSV after the current timestamp.
		if (!mIsStop)
		{
			locationManager_init();
			mGridData.clear();
			Date now = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			mFileName = formatter.format(now) + ".csv";
		}
		mSpeedLimitEnable = false;
		// The limit is enabled unless the stored flag is something other than "true". When
		// disabled, mSpeedLimit keeps its earlier value, 0 at first, and that value is still
		// shown.
		if(P.readPreferenceValue("SpeedLimitEnable", "true").equals("true"))
		{
			mSpeedLimitEnable = true;
			try
			{
				mSpeedLimit = Double.parseDouble(P.readPreferenceValue("speedLimit",P.SPEED_LIMIT));
			}
			catch (Exception e)
			{
				P.showTip(mda,"超速限制设置错误，默认设置为"+P.SPEED_LIMIT+"KM/H！");
				mSpeedLimit = Integer.parseInt(P.SPEED_LIMIT);
			}
		}
		tvExceedSpeed.setText(String.valueOf(mSpeedLimit));

		mRecordFlag = true;
		// Clearing firstDate makes elapsed time count again from the next moving fix.
		firstDate = null;

		// locationManager is still null here if locationManager_init threw before assigning it.
		if (locationManager != null)
		{
			if (!locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				P.showTip(mda, "GPS已经关闭，请打开GPS！");
			}
			else
			{
				P.showTip(mda, "当前GPS状态：开启。请耐心等待GPS搜索信号！");
			}
		}
		else
		{
			P.showTip(mda, "GPS未开启，请打开GPS！");
		}
	}

	/**
	 * 关闭activity
	 * */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A first back press opens the confirm dialog instead of closing. Returning true stops the
		// default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0))
		{
			closeActivity();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 关闭activity对话框
	 * */
	private void closeActivity()
	{
		AlertDialog.Builder customDia = new AlertDialog.Builder(this);
		LayoutInflater inflaterDia = LayoutInflater.from(this);
		View viewDia = inflaterDia.inflate(R.layout.confirmdialog, null);
		customDia.setTitle("确定要停止记录驾驶速度？");
		customDia.setView(viewDia);
		customDia.setPositiveButton("确定",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Removing updates and clearing the listener lets onDestroy skip a second
						// removal. The summary fields are file name, max speed, distance / 1000,
						// max acceleration, average speed and elapsed time.
						if (locationManager != null)
							locationManager.removeUpdates(locationListener);
						locationListener = null;
						DecimalFormat df = new DecimalFormat("####.##");
						P.logSummary(mFileName + "," + df.format(maxSpeed) + ","
								+ df.format(distance / 1000) + ","
								+ df.format(maxAcc) + "," + df.format(avgSpeed)
								+ "," + P.getTimeBySecond((long) totalSecond)
								+ "\n");
						finish();
					}
				});
		customDia.setNegativeButton("取消", null);
		AlertDialog alertDialog = customDia.create();
		alertDialog.show();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Item id 1 opens the about screen, and every other item is reported as handled.
		if (item.getItemId() == 1)
		{
			showAboutActivity();
			return super.onContextItemSelected(item);
		}
		else
		{
			return true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item id 0 matches the case in onOptionsItemSelected.
		menu.add(0, 0, 0, "关于").setIcon(android.R.drawable.ic_menu_help);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 0:
			showAboutActivity();
			break;
		}
		return false;
	}

	/**
	 * 显示“关于”对话框
	 * */
	private void showAboutActivity()
	{
		Intent intent = new Intent();
		intent.putExtra("parent", "this");
		intent.setClass(this, AboutActivity.class);
		startActivity(intent);
	}

	protected void setMenuBackground()
	{
		getLayoutInflater().setFactory(new LayoutInflater.Factory()
		{
			// Returning null lets the inflater fall back to its default view creation for every
			// tag.
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs)
			{
				return null;
			}

			public View onCreateView1(String name, Context context,
					AttributeSet attrs)
			{
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
						|| name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView"))
				{
					try
					{
						LayoutInflater li = getLayoutInflater();
						final View view = li.createView(name, null, attrs);
						new Handler().post(new Runnable()
						{
							public void run()
							{
								view.setBackgroundColor(Color.argb(240, 73, 81, 89));
							}
						});
						return view;
					}
					catch (InflateException e)
					{
						e.printStackTrace();
					}
					catch (ClassNotFoundException e)
					{
						e.printStackTrace();
					}

				}
				return null;
			}
		});
	}

	/**
	 * Runs on the looper passed in from onCreate. It handles code 0 by appending a grid row, code
	 * 2 by showing the warning and any other code by hiding it.
	 */
	class MessageHandler extends Handler
	{
		public MessageHandler(Looper l)
		{
			super(l);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				// A new adapter is built on each message from the whole list, which grows by one
				// row per kept fix.
				GridView myGrid = (GridView) findViewById(R.id.gvInstDetailInstall);
				myGrid.setAdapter(null);
				mDataGrid = new DataGridModelAdapter(mda, myGrid);

				LinkedHashMap<String, String> oned = new LinkedHashMap<String, String>();
				oned.put("time", curTime);
				DecimalFormat df = new DecimalFormat("####.##");
				oned.put("speed", df.format(curSpeed));

				// The 99999 marker is shown as an empty acceleration cell.
				if (99999 == accelerations)
				{
					oned.put("accelerations", "");
				}
				else
					oned.put("accelerations", df.format(accelerations));

				mGridData.add(oned);
				mDataGrid.setModelData(mGridData);

				List<String> gridTitle = new ArrayList<String>();
				gridTitle.add("时间");
				gridTitle.add("速度(KM/H)");
				gridTitle.add("加速度");
				mDataGrid.setModelTitle(gridTitle);
				myGrid.setColumnWidth(50); // 设置Column的宽度
			}
			else if (msg.what == 2)
			{
				llWarn.setVisibility(View.VISIBLE);
			}
			else
			{
				llWarn.setVisibility(View.GONE);
			}
		}
	}

}
