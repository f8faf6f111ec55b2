// Stand-in for the WeChat SDK's API factory: gives a local IWXAPI that only logs what it would send.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new LocalWXAPI();
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new LocalWXAPI();
	}
}
