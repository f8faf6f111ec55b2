/*
 * The app's home screen: each button in the main layout is bound to this activity through
 * setCommonButtonClickListion, and onClick then picks the action by view id. Most buttons open
 * another activity, the location button first asks for a mode, and the exit button asks for
 * confirmation. In onCreate the activity stores itself in the static maObj, which P's preference
 * helpers and the exit dialog rely on. It also places a banner ad and starts an update check, and
 * it reports resume and pause to MobclickAgent.
 */
package com.DalriBex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends MyActivity {
	/**
	 * Holds the most recently created instance and is null until the first onCreate.
	 * P.readPreferenceValue and P.savePreferenceValue fetch SharedPreferences through it.
	 */
	public static MainActivity maObj;
	RelativeLayout mAdContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Log.LOG = true;

		// Must be set before any code calls P's preference helpers; otherwise they take their
		// failure path.
		maObj = this;

		// The helper skips ids it cannot find in the layout, so a button missing from
		// R.layout.main gets no listener and no error.
		this.setCommonButtonClickListion(R.id.btDrive);

		this.setCommonButtonClickListion(R.id.btLocation);

		this.setCommonButtonClickListion(R.id.btDataList);

		this.setCommonButtonClickListion(R.id.btSetting);
		this.setCommonButtonClickListion(R.id.btFinish);
		this.setCommonButtonClickListion(R.id.btFeedback);
		this.setCommonButtonClickListion(R.id.btAutomative);

		// The container id must name a RelativeLayout in R.layout.main, because showDomobAD casts
		// the view it finds to that type.
		showDomobAD(R.id.adcontainer);
		
 
		UmengUpdateAgent.update(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so each visible period of this screen is reported as one
		// session.
		MobclickAgent.onResume( this );
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause( this );
	}

	@Override
	public void onClick(View v) {
		// Any exception from building or showing the exit dialog is swallowed, so the button then
		// simply does nothing.
		if (v.getId() == R.id.btFinish) {
			try {
				showDomobDia();

			} catch (Exception e) {
			}
		}else if (v.getId() == R.id.btDrive) {
			Intent intent = new Intent();
			intent.putExtra("parent", "this");
			intent.setClass(this, DriveActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btLocation) {
			// The positive and neutral buttons both open LocationActivity and differ only in the
			// "Mode" extra, "Radia" or "Map". The message says the radar mode works without a
			// network and the map mode needs one. Cancel only closes the dialog.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.app_name);
			alertDialog.setMessage("请选择停车定位模式？雷达图模式无需连接网络，地图模式需要连接网络。");
			alertDialog.setPositiveButton("雷达图",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("Mode", "Radia");
							intent.setClass(MainActivity.this,
									LocationActivity.class);
							startActivity(intent);
						}
					});
			alertDialog.setNeutralButton("地图",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("Mode", "Map");
							intent.setClass(MainActivity.this,
									LocationActivity.class);
							startActivity(intent);
						}
					});
			alertDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else if (v.getId() == R.id.btDataList) {
			Intent intent = new Intent();
			intent.setClass(this, DataListActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btSetting) {
			Intent intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.btAutomative) {
			 // The product list is opened only when some network reports CONNECTED. Otherwise a
			 // message dialog asks the user to turn on mobile data or WIFI.
			 if(!P.isNetworkAvailable(this)){
				 P.showMessage(this, "网络未连接，无法查看。请先打开数据业务或者WIFI！");
			 }else{
			Intent intent = new Intent();
			intent.setClass(this, ProductListActivity.class);
			startActivity(intent);}
		} else if (v.getId() == R.id.btFeedback) {
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
		}
	}

	/**
	 * Shows an exit confirmation built from R.layout.confirmdialog. Confirming calls onDestroy by
	 * hand and then System.exit(0), which ends the whole process rather than just this activity.
	 * Cancel has a null listener, so it only closes the dialog.
	 */
	private void showDomobDia() {
		AlertDialog.Builder CustomDia = new AlertDialog.Builder(this.maObj);
		View viewDia = LayoutInflater.from(this.maObj).inflate(
				R.layout.confirmdialog, null);
		CustomDia.setTitle("确定要退出驾驶记录仪？");
		CustomDia.setView(viewDia);

		CustomDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 MainActivity.this.onDestroy();
				 System.exit(0);
			}
		});
		CustomDia.setNegativeButton("取消", null);
		AlertDialog alertDialog = CustomDia.create();
		alertDialog.show();
	}

}
