// Stand-in for the Weibo SDK's access token: a token string and the time it expires.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;
	private long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000;
		} catch (RuntimeException e) {
			expiresTime = 0;
		}
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0
				&& expiresTime > System.currentTimeMillis();
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
