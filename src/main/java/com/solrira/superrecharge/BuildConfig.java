package com.solrira.superrecharge;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
