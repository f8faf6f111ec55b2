package com.DalriBex;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows hand a TabActivity a detached TabHost that keeps tabs in a list, so
 * the trip view's tabs would never reach its window. These shadows implement nothing: the
 * platform's TabActivity, TabHost and TabSpec run as on a device. robolectric.properties applies them.
 */
public class RealTabs {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
