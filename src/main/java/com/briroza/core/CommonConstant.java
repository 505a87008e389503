/*
 * Shared static values: the fixed key text for encrypted settings and the device id filled in at
 * startup.
 */
package com.briroza.core;

public class CommonConstant {

	/** Key text of the settings and of cryptAES256 when no key is given. */
	public static final String ENCRYPT_KEY = "BrirozaCore.settings.AES256";

	/** The device's combined id, set in BrirozaCoreActivity.onCreate. */
	public static String DEVICE_ID;
}
