// Stand-in for the Umeng common log switch: only the debug flag the app sets.
package com.umeng.common;

public class Log {
	public static boolean LOG = false;
}
