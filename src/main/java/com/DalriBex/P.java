/*
 * Static helpers and settings shared by the app's screens. It holds configuration strings, color
 * and icon tables, and the SD-card folder paths. Alongside these are text logging into those
 * folders, SharedPreferences access through MainActivity.maObj, toast and dialog helpers, and a
 * network check. It also lists and reads CSV files, formats durations, computes GPS distance and
 * bearing, and manages one shared progress dialog. The log writers do not create folders, so
 * initFolder should run before any logging.
 */
package com.DalriBex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class P {
	public static String DOMOB_PUBLISHER_ID = "YOUR_DOMOB_PUBLISHER_ID";

	public static String CYCLE_TIME = "2";

	public static String SPEED_LIMIT = "75";

	public static String CHOOSEMODELS = "CHOOSEMODELS";

	public static String APPKEY = "YOUR_APP_KEY";
	public static String APPSECRET = "YOUR_APP_SECRET";
	public static String TTID = "YOUR_TTID";
	
	public final static String WXAPP_ID="YOUR_WX_APP_ID";
	/**
	 * The single progress dialog shared by showRoundProcessDialog and cancelRoundProcessDialog; it
	 * keeps the last dialog shown.
	 */
	public static ProgressDialog mDialog; 
	
	
	public static boolean isDomobAD = false;

	public static class PATH {

		public static String DataPath = "//sdcard//Driver//Data//";
		public static String RootPath = "//sdcard//Driver//";
		public static String SummaryPath = "//sdcard//Driver//Summary//";
		public static String PicPath = "//sdcard//Driver//Picture";

	}

	/**
	 * Uses mkdir, which creates only the last path element. The root folder therefore has to be
	 * created first, before the three subfolders beneath it.
	 */
	public static void initFolder() {
		File fileRootPath = new File(P.PATH.RootPath);
		if (!fileRootPath.exists()) {
			fileRootPath.mkdir();
		}

		File file = new File(P.PATH.DataPath);
		if (!file.exists()) {
			file.mkdir();
		}

		File fileSummaryPath = new File(P.PATH.SummaryPath);
		if (!fileSummaryPath.exists()) {
			fileSummaryPath.mkdir();
		}

		File filePicPath = new File(P.PATH.PicPath);
		if (!filePicPath.exists()) {
			filePicPath.mkdir();
		}
	}

	public static class SKIN {
		public static Boolean isBKCOLOR = true;
		public static int DEFBKCOLOR = Color.argb(255, 255, 165, 0);
		public static int GRIDBKBOTTOMCOLOR = Color.argb(255, 10, 254, 10);
		public static int GRIDBKHEADER = Color.rgb(255, 165, 0);
		public static int GRIDBKNORMALCOLOR = Color.argb(255, 255, 231, 186);

		public static int GRIDBKSELECTCOLOR = Color.argb(250, 106, 200, 223);
		public static int GRIDBK_DONECOLOR = Color.argb(250, 86, 154, 245);
		public static int STATUS_BKCOLOR = Color.argb(250, 49, 36, 33);
		public static int BUTTON_TEXTCOLOR = Color.WHITE;
	}

	public static class ICON {
		public static final int POWER = android.R.drawable.ic_dialog_dialer;
		public static final int ABOUT = android.R.drawable.ic_menu_help;
		public static final int CONTRALPARA = android.R.drawable.ic_menu_compass;
		public static final int CLEAR = android.R.drawable.ic_menu_rotate;
		public static final int SAVE = android.R.drawable.ic_menu_save;
		public static final int UP = android.R.drawable.stat_sys_upload;
		public static final int EXIT = android.R.drawable.ic_menu_directions;
		public static final int CLOSE = android.R.drawable.ic_menu_directions;
		public static final int BLOOTH = android.R.drawable.stat_sys_data_bluetooth;
		public static final int DOWN = android.R.drawable.stat_sys_download;
		public static final int LOG = android.R.drawable.ic_menu_info_details;
		public static final int VERSION = android.R.drawable.ic_menu_manage;
		public static final int HISForMeters = android.R.drawable.ic_menu_always_landscape_portrait;
		public static final int HISForContralDot = android.R.drawable.ic_menu_always_landscape_portrait;
		public static final int TAG1 = android.R.drawable.ic_menu_mylocation;
		public static final int TAG2 = android.R.drawable.alert_dark_frame;
		public static final int TAG3 = android.R.drawable.ic_search_category_default;

	}

	public static void logData(String filename, String text) {
		log(P.PATH.DataPath + filename, text);
	}

	public static void logSummary(String text) {

		log(P.PATH.SummaryPath + "summary.txt", text);
	}

	/**
	 * The old file is deleted first, so after an append models.txt holds only the latest text.
	 */
	public static void logModels(String text) {
		File file = new File(P.PATH.SummaryPath + "models.txt");
		if (file.exists())
			file.delete();
		log(P.PATH.SummaryPath + "models.txt", text);
	}

	/**
	 * Returns an empty string when the file is absent. Otherwise it returns the file's lines, each
	 * followed by ';'.
	 */
	public static String GetLocalModels() {
		File file = new File(P.PATH.SummaryPath + "models.txt");
		if (file.exists())
			return getFileString(P.PATH.SummaryPath + "models.txt");
		return "";
	}

	/**
	 * Appends to the named file, creating it when its folder exists. The method is synchronized on
	 * the class, as logError is, so concurrent writes from these two methods do not interleave.
	 * Failures are printed, never thrown.
	 */
	public static synchronized void log(String _filename, String text) {
		try {
			FileWriter localFileWriter = new FileWriter(_filename, true);
			try {
				localFileWriter.write(text);
			} finally {
				localFileWriter.close();
			}
		} catch (Exception localException) {
			System.out.println("异常:log():" + localException.toString());
		}
	}

	public static synchronized void logError(String text) {
		try {
			FileWriter localFileWriter = new FileWriter(P.PATH.RootPath
					+ "error.txt", true);
			try {
				localFileWriter.write(text + "\n");
			} finally {
				localFileWriter.close();
			}
		} catch (Exception localException) {
			System.out.println("异常:log():" + localException.toString());
		}
	}

	public static String readPreferenceValue(String key, String defvalue) {
		// Returned unchanged when the lookup throws, for example while MainActivity.maObj is still
		// null. In that case the caller gets "5" rather than defvalue.
		String ret = "5";
		try {
			SharedPreferences share = MainActivity.maObj.getSharedPreferences(
					"perferenceopt", Context.MODE_PRIVATE);
			ret = share.getString(key, defvalue);
		} catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * Returns true only after commit has been called. Any exception, including a null
	 * MainActivity.maObj, yields false with nothing written.
	 */
	public static Boolean savePreferenceValue(String key, String value) {
		Boolean ret = false;
		try {
			SharedPreferences share = MainActivity.maObj.getSharedPreferences(
					"perferenceopt", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString(key, value);
			editor.commit();
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

	public static void showTip(Context context, String text) {
		try {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			logError("showTip异常:" + e.toString());
		}
	}

	public static void showShortTip(Context context, String text) {
		try {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			logError("showTip异常:" + e.toString());
		}
	}

	public static void showMessage(Context context, String message) {
		try {
			AlertDialog mDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.app_name).setMessage(message)
					.setPositiveButton("确定", null).create();
			mDialog.show();
		} catch (Exception e) {
			logError("showMessage异常:" + e.toString());
		}
	}

	/**
	 * 当前网络是否存在
	 * 
	 * @param _context
	 *            应用上下文对象Context
	 * @return 存在返回true,不存在返回false
	 */
	public static boolean isNetworkAvailable(Context _context) {
		// Returns true as soon as any reported network is in the CONNECTED state. It returns false
		// when the service or the network list is unavailable.
		ConnectivityManager cm = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {

			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Earth radius in meters, so gps2m returns meters.
	 */
	public final static double EARTH_RADIUS = 6378137.0;

	/**
	 * Returns null when the directory is missing or holds no file ending in .CSV in any letter
	 * case. Otherwise the files are sorted with ComparatorAdapter.CompratorByLastModifiedDESC, and
	 * their bare names are returned in that order. A name that fails to read is skipped.
	 */
	public static List<String> getFileList(String dir) {
		File dirFile = new File(dir);
		File[] files = dirFile.listFiles(P.getFileExtensionFilter(".CSV"));
		if (files == null || files.length == 0)
			return null;
		Arrays.sort(files, new ComparatorAdapter.CompratorByLastModifiedDESC());
		List<String> lsfilename = new ArrayList<String>();
		try {

			for (int i = 0; i < files.length; i++) {
				try {
					String filename = files[i].getAbsoluteFile().getName();
					lsfilename.add(filename);
				} catch (Exception ex) {
				}
			}
		} catch (Exception e) {
			lsfilename = null;
		}
		return lsfilename;
	}

	/**
	 * The comparison uppercases both sides, so "trip.csv" and "TRIP.CSV" both match ".CSV".
	 */
	public static FilenameFilter getFileExtensionFilter(
			final String _extension) {
		return new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				boolean ret = filename.toUpperCase().endsWith(
						_extension.toUpperCase());
				return ret;
			}
		};
	}

	/**
	 * Joins the lines with ';' after each one, so a file with lines "a" and "b" gives "a;b;". On a
	 * read error, the text gathered so far is returned, possibly empty, and the error is logged.
	 */
	public static String getFileString(String _filefullname) {
		StringBuilder ret = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(_filefullname))));
			String lineData = null;
			while ((lineData = in.readLine()) != null)
				ret.append(lineData + ";");
			in.close();
		} catch (Exception ex) {
			logError("读取本地文件(" + _filefullname + ")异常：" + ex.toString());
		}
		return ret.toString();
	}

	/**
	 * No zero padding is added: 3725 seconds gives 3725/3600 = 1 hour, 125/60 = 2 minutes and 5
	 * seconds, so the result is "1:2:5".
	 */
	public static String getTimeBySecond(long tsecond) {
		long hour = tsecond / 3600;
		long minute = (tsecond % 3600) / 60;
		long second = tsecond % 60;

		return hour + ":" + minute + ":" + second;
	}

	public static void sleep(long lsleep) {
		try {
			Thread.sleep(lsleep);
		} catch (Exception ex) {
			P.logError("异常:sleep():" + ex.toString());
		}
	}

	/**
	 * 计算两点之间的 实际距离
	 */
	public static double gps2m(double lat_a, double lng_a, double lat_b,
			double lng_b) {
		// Haversine formula on a sphere of radius EARTH_RADIUS. One degree of longitude along the
		// equator gives 2·asin(sin(0.5°)) = 0.0174533 rad, times 6378137, which is about 111319.49
		// m. The result is rounded to four decimal places.
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;

		double s = 2 * Math.asin(Math
				.sqrt(Math.pow(Math.sin(a / 2), 2)
						+ Math.cos(radLat1)
						* Math.cos(radLat2)
						* Math.pow(Math.sin(b / 2), 2)));

		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * 获得当前点的角度
	 */
	public static double gps2d(double lat_a, double lng_a, double lat_b,
			double lng_b) {
		double d = 0;
		lat_a = lat_a * Math.PI / 180.0;
		lng_a = lng_a * Math.PI / 180.0;
		lat_b = lat_b * Math.PI / 180.0;
		lng_b = lng_b * Math.PI / 180.0;

		// d is first the cosine of the central angle between the points and then its sine. Next it
		// becomes cos(lat_b)·sin(Δlng)/sin(angle), and asin turns that into degrees in the range
		// -90 to 90. From (0,0) to (0,1) this gives cos1°, then sin1°, then sin1°/sin1° = 1, and
		// asin(1) gives 90.
		d = Math.sin(lat_a) * Math.sin(lat_b) + Math.cos(lat_a)
				* Math.cos(lat_b) * Math.cos(lng_b - lng_a);
		d = Math.sqrt(1 - d * d);
		d = Math.cos(lat_b) * Math.sin(lng_b - lng_a) / d;
		d = Math.asin(d) * 180 / Math.PI;
		return d;

	}
	
	
    public static void showRoundProcessDialog(Context mContext) {
		// Any dialog already shown is dismissed first, so at most one of these spinners stays
		// visible from repeated calls.
		cancelRoundProcessDialog();
        mDialog = new ProgressDialog(mContext);   
       mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
       mDialog.setMessage("正在努力加载……");
       mDialog.setIcon(R.drawable.p408);
       mDialog.setIndeterminate(false);   
       // Cancelable, so the user can close the spinner with back.
       mDialog.setCancelable(true);   
       mDialog.show();
	}
	
	public static void cancelRoundProcessDialog() {
		// Dismisses without clearing mDialog, so the field still refers to the closed dialog
		// afterwards.
		if (null!=mDialog) {
			mDialog.dismiss();
		}
	}
}
