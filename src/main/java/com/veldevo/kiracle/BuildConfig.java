package com.veldevo.kiracle;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
