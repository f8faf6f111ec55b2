/*
 * Base activity for the app's screens. It is the click listener for every button wired through
 * setCommonButtonClickListion, and its onClick does nothing, so subclasses override it to dispatch
 * by view id. It can also place a 320x50 banner ad into a given container. It intercepts the back
 * key so that a second press within two seconds finishes the screen.
 */
package com.DalriBex;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

public class MyActivity extends Activity implements View.OnClickListener {

	/**
	 * The view found by res_id is cast to RelativeLayout and must be in the current content view.
	 * The ad event callbacks are empty, except the context request, which returns this activity.
	 */
	protected void showDomobAD(int res_id) {

		RelativeLayout mAdContainer = (RelativeLayout) this
				.findViewById(res_id);
		final DomobAdView mAdview320x50 = new DomobAdView(this,
				P.DOMOB_PUBLISHER_ID, "320x50");

		mAdview320x50.setAdEventListener(new DomobAdEventListener() {
			@Override
			public void onDomobAdReturned(DomobAdView adView) {
			}

			@Override
			public void onDomobAdOverlayPresented(DomobAdView adView) {
			}

			@Override
			public void onDomobAdOverlayDismissed(DomobAdView adView) {
			}

			@Override
			public void onDomobAdClicked(DomobAdView adView) {
			}

			@Override
			public void onDomobAdFailed(DomobAdView adView, DomobAdManager.ErrorCode errorCode) {
			}

			@Override
			public void onDomobLeaveApplication(DomobAdView adView) {
			}

			@Override
			public Context onDomobAdRequiresCurrentContext() {
				return MyActivity.this;
			}
		});

		mAdContainer.addView(mAdview320x50);
	}

	protected void setCommonButtonClickListion(int _buttonid) {
		Button button = (Button) findViewById(_buttonid);
		if (button != null) {
			button.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Time in milliseconds of the last back press that showed the tip; 0 means there has been none
	 * yet.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// First press: now minus 0 exceeds 2000, so the tip is shown and the time is stored. A
			// second press within 2000 ms finishes the activity. Returning true consumes the key
			// in both branches, so the default back handling never runs.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				P.showShortTip(this.getApplicationContext(), "再按一次离开此页面！");
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
