// Stand-in for the WeChat SDK's API interface: registering the app and handing a message to WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
