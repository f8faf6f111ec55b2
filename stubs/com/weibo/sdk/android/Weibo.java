// Stand-in for the Weibo SDK's sign-in entry: signs in at once with a locally made token.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Weibo {
	private static Weibo instance;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
