// Stand-in for the Weibo SDK's posting API: logs each post on a background thread and
// answers with a small JSON text of it instead of calling the Weibo server.
package com.weibo.sdk.android.api;

import android.util.Log;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The access token is ignored and onError is never called, unlike the Weibo API, whose calls are
 * checked and answered by its server; each post runs on its own new thread.
 */
public class StatusesAPI {
	private static final String TAG = "StatusesAPI";

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void update(final String text, final String lat, final String lon,
			final RequestListener listener) {
		new Thread() {
			public void run() {
				Log.i(TAG, "post status: " + text + " at " + lat + "," + lon);
				listener.onComplete(post(text, null));
			}
		}.start();
	}

	public void upload(final String text, final String picPath, final String lat,
			final String lon, final RequestListener listener) {
		new Thread() {
			public void run() {
				File picture = new File(picPath);
				if (!picture.canRead()) {
					listener.onIOException(new FileNotFoundException(picPath));
					return;
				}
				Log.i(TAG, "post status with picture " + picPath + " (" + picture.length()
						+ " bytes): " + text + " at " + lat + "," + lon);
				listener.onComplete(post(text, picture));
			}
		}.start();
	}

	private static String post(String text, File picture) {
		try {
			JSONObject post = new JSONObject().put("id", System.currentTimeMillis()).put("text", text);
			if (picture != null)
				post.put("pic_bytes", picture.length());
			return post.toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
