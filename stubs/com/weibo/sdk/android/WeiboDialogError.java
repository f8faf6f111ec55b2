// Stand-in for the Weibo SDK's sign-in dialog error.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
