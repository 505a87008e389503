/*
 * Guesses whether the device is rooted from the build's signing tags and from su files at fixed
 * paths; the first sign found ends the search.
 */
package com.briroza.core;

import android.os.Build;

import java.io.File;

public class Root {

	private static final String[] SU_PATHS = { "/system/app/Superuser.apk", "/system/bin/su", "/system/xbin/su" };

	/**
	 * True when the build is signed with test keys, or when an su binary or Superuser.apk stands
	 * at the usual system paths.
	 */
	public boolean isDeviceRooted() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
