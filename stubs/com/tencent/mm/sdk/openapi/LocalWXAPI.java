// Part of the WeChat SDK stand-in: an IWXAPI that logs each message instead of handing it to WeChat.
package com.tencent.mm.sdk.openapi;

import android.util.Log;

class LocalWXAPI implements IWXAPI {
	private static final String TAG = "WXAPI";
	private String appId;

	/**
	 * Only stores and logs the id, where the WeChat SDK registers it with the installed WeChat
	 * app.
	 */
	public boolean registerApp(String appId) {
		this.appId = appId;
		Log.i(TAG, "register app with WeChat: " + appId);
		return true;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		if (appId == null || req == null || req.message == null
				|| req.message.mediaObject == null) {
			return false;
		}
		WXMediaMessage msg = req.message;
		int thumb = msg.thumbData == null ? 0 : msg.thumbData.length;
		if (msg.mediaObject instanceof WXTextObject) {
			Log.i(TAG, "send text to WeChat: " + ((WXTextObject) msg.mediaObject).text);
		} else if (msg.mediaObject instanceof WXImageObject) {
			WXImageObject img = (WXImageObject) msg.mediaObject;
			Log.i(TAG, "send image to WeChat: " + img.width + "x" + img.height
					+ " (" + img.imageData.length + " PNG bytes), thumbnail " + thumb + " bytes");
		} else {
			Log.i(TAG, "send " + msg.mediaObject.getClass().getSimpleName() + " to WeChat");
		}
		return true;
	}
}
