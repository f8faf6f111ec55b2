// Stand-in for the Umeng update service: the check always finds no newer version.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
