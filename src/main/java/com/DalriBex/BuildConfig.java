package com.DalriBex;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
