// Stand-in for the WeChat SDK's image content: takes the size and PNG bytes at once,
// since the caller recycles the bitmap right after.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	final int width;
	final int height;
	final byte[] imageData;

	public WXImageObject(Bitmap bmp) {
		width = bmp.getWidth();
		height = bmp.getHeight();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageData = out.toByteArray();
	}
}
