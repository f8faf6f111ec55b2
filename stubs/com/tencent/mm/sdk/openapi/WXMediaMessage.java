// Stand-in for the WeChat SDK's message: a media object with an optional thumbnail and description.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public byte[] thumbData;
	public String description;

	public interface IMediaObject {
	}
}
