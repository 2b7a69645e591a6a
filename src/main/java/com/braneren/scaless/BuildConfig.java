package com.braneren.scaless;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
