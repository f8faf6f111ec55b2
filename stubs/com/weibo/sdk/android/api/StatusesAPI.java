// Stand-in for the Weibo SDK's posting API: logs each post on a background thread and
// answers with a small JSON text of it instead of calling the Weibo server.
package com.weibo.sdk.android.api;

import android.util.Log;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StatusesAPI {
	private static final String TAG = "StatusesAPI";

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void update(final String text, final String lat, final String lon,
			final RequestListener listener) {
		new Thread() {
			public void run() {
				Log.i(TAG, "post status: " + text + " at " + lat + "," + lon);
				listener.onComplete("{\"id\":" + System.currentTimeMillis()
						+ ",\"text\":" + quote(text) + "}");
			}
		}.start();
	}

	public void upload(final String text, final String picPath, final String lat,
			final String lon, final RequestListener listener) {
		new Thread() {
			public void run() {
				long size;
				try {
					size = countBytes(picPath);
				} catch (IOException e) {
					listener.onIOException(e);
					return;
				}
				Log.i(TAG, "post status with picture " + picPath + " (" + size + " bytes): "
						+ text + " at " + lat + "," + lon);
				listener.onComplete("{\"id\":" + System.currentTimeMillis()
						+ ",\"text\":" + quote(text) + ",\"pic_bytes\":" + size + "}");
			}
		}.start();
	}

	private static long countBytes(String path) throws IOException {
		if (path == null) {
			throw new IOException("no picture path");
		}
		InputStream in = new FileInputStream(path);
		try {
			byte[] buf = new byte[8192];
			long total = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				total += n;
			}
			return total;
		} finally {
			in.close();
		}
	}

	private static String quote(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}
}
