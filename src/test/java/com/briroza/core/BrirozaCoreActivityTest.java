/*
 * Robolectric tests for BrirozaCoreActivity's static and instance calls: encrypted settings in the
 * activatePref preferences, the exit prompt, device identity and the phone report, URL opening,
 * the AES helper and the keep-screen-on toggle. Each test starts the activity through the
 * package's launch intent, so the manifest entry is checked as well. Fake device values go into
 * the shadows before launch, because the device id is fixed while the activity is created. Some
 * static calls take effect only after the main looper runs, so tests drain it before checking.
 */
package com.briroza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class BrirozaCoreActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the activity from the launch intent and runs it to resumed; the assert proves that
	 * the manifest makes BrirozaCoreActivity the launcher.
	 */
	private BrirozaCoreActivity launch() {
		Intent main = app.getPackageManager().getLaunchIntentForPackage("com.briroza.core");
		assertEquals(BrirozaCoreActivity.class.getName(), main.getComponent().getClassName());
		return Robolectric.buildActivity(BrirozaCoreActivity.class, main).setup().get();
	}

	private void setDevice(String imei, String androidId, String line1Number) {
		// Both permissions are granted so that the activity may read the phone and Wi-Fi values
		// these shadows return.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId(imei);
		shadowOf(telephony).setLine1Number(line1Number);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}

	/**
	 * Reads the raw stored value as it sits in the preferences, to show that it is not plaintext.
	 */
	private String preference(String key) {
		return app.getSharedPreferences("activatePref", Context.MODE_PRIVATE).getString(key, null);
	}

	@Test
	public void launchLoadsSavedDataAndSetsDeviceId() throws Exception {
		// Pre-stores savedData encrypted with Crypto under ENCRYPT_KEY, so the launch must decrypt
		// it to return level=7.
		app.getSharedPreferences("activatePref", Context.MODE_PRIVATE).edit()
			.putString("savedData", new Crypto(CommonConstant.ENCRYPT_KEY).encryptAsBase64("level=7")).commit();
		setDevice("356938035643809", "979b70e444b86aa5", null);

		BrirozaCoreActivity activity = launch();

		assertEquals("level=7", BrirozaCoreActivity.getStringSettingValue("savedData"));
		// Launch publishes the combined id in the shared static field.
		assertEquals(activity.GetCombinedDeviceId(), CommonConstant.DEVICE_ID);
	}

	@Test
	public void backKeyShowsExitPromptWhoseButtonsCloseOrKill() {
		BrirozaCoreActivity activity = launch();

		// True means that the activity consumed Back and showed its own prompt.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Information", shadowOf(dialog).getTitle().toString());
		assertEquals("Do you want to exit game ?", shadowOf(dialog).getMessage().toString());
		// Because the prompt is not cancelable, only its two buttons can close it.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Dismissal is posted to the main looper, so the looper is drained before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Negative closes the prompt and leaves the process alive; positive kills the app's own
		// process, which ShadowProcess records.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// Keys other than Back are passed on, not consumed.
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
	}

	@Test
	public void savedDataIsCachedStoredEncryptedAndRestoredOnRelaunch() {
		BrirozaCoreActivity activity = launch();

		// The static save is readable at once; the looper is drained before the stored copy is
		// inspected.
		BrirozaCoreActivity.saveSettingValue("savedData", "coins=40");
		assertEquals("coins=40", BrirozaCoreActivity.getStringSettingValue("savedData"));
		shadowOf(Looper.getMainLooper()).idle();
		// The stored copy differs from the text, yet the instance getter still decrypts it back.
		assertNotEquals("coins=40", preference("savedData"));
		assertEquals("coins=40", activity.GetStringSettingValue("savedData"));

		// For any key but savedData, the static save writes nothing to the preferences; the
		// instance save does write it, and the static getter then finds it.
		BrirozaCoreActivity.saveSettingValue("otherKey", "ignored");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(preference("otherKey"));
		activity.SaveSettingKeyValue("otherKey", "stored");
		assertEquals("stored", BrirozaCoreActivity.getStringSettingValue("otherKey"));

		// A second launch reloads savedData from the preferences.
		launch();
		assertEquals("coins=40", BrirozaCoreActivity.getStringSettingValue("savedData"));
	}

	@Test
	public void settingsAreStoredEncryptedAndReadBack() {
		BrirozaCoreActivity activity = launch();

		activity.SaveSettingKeyValue("userName", "Briroza player");
		assertEquals("Briroza player", activity.GetStringSettingValue("userName"));
		assertNotEquals("Briroza player", preference("userName"));
		// Null, empty and unknown keys all read as null instead of throwing.
		assertNull(activity.GetStringSettingValue(null));
		assertNull(activity.GetStringSettingValue(""));
		assertNull(activity.GetStringSettingValue("neverStored"));
	}

	@Test
	public void soundAndFirstRunAreOnUntilStoredOff() {
		BrirozaCoreActivity activity = launch();

		assertTrue(activity.getSoundState());
		assertTrue(activity.getFirstTimeRunApp());
		activity.setSoundState(false);
		activity.setFirstTimeRunApp(false);
		assertFalse(activity.getSoundState());
		assertFalse(activity.getFirstTimeRunApp());
	}

	@Test
	public void deviceIdentityComesFromTheDevice() {
		setDevice("356938035643809", "979b70e444b86aa5", null);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:5e:10:00:01");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		BrirozaCoreActivity activity = launch();

		assertEquals("356938035643809", activity.GetIMEIPhone());
		assertEquals("979b70e444b86aa5", activity.GetAndroidId());
		assertEquals("02:00:5e:10:00:01", activity.GetWlanMACAddress());
		// The pseudo id is 15 digits that begin with 35, so only its shape is checked.
		assertTrue(activity.GetPseudoUnique().matches("35[0-9]{13}"));
		// MD5 of "356938035643809979b70e444b86aa5"
		assertEquals("E779A0C6D8472A9BE29DFEF87CACAFB6", activity.GetCombinedDeviceId());
		assertEquals(activity.GetCombinedDeviceId(), BrirozaCoreActivity.getDeviceID());
	}

	@Test
	public void tenDigitPhoneNumberDropsTheFirstTwoChars() {
		setDevice("", "", "+15551234567");
		BrirozaCoreActivity activity = launch();

		assertEquals("+15551234567", activity.GetMyPhoneNumber());
		// +15551234567 has 12 chars; dropping the first two leaves the 10 digits 5551234567.
		assertEquals("5551234567", activity.GetMy10DigitPhoneNumber());
		// A number changed after launch still takes effect, so it is read on each call; a one-char
		// number gives null.
		setDevice("", "", "5");
		assertNull(activity.GetMy10DigitPhoneNumber());
	}

	@Test
	public void phonePropertyReportHoldsDeviceFactsRootAndEmail() {
		setDevice("356938035643809", "979b70e444b86aa5", null);
		// test-keys tags mark the device as rooted in the report.
		ShadowBuild.setTags("test-keys");
		ShadowBuild.setModel("Briroza Phone");
		String longName = "player.with.a.very.long.address.name.for.testing@example-games.com";
		// This 66-char account name is cut to its first 60 chars in email_info.
		shadowOf(AccountManager.get(app)).addAccount(new Account(longName, "com.google"));
		BrirozaCoreActivity activity = launch();

		Map<String, String> report = activity.GetUserPhoneProperty();
		assertEquals(Integer.toString(app.getResources().getDisplayMetrics().widthPixels), report.get("widthPixels"));
		assertEquals("Briroza Phone", report.get("MODEL"));
		assertEquals(activity.GetCombinedDeviceId(), report.get("DEVICE_ID"));
		assertEquals("356938035643809", report.get("IMEI"));
		assertEquals("979b70e444b86aa5", report.get("android_id"));
		assertEquals("1", report.get("is_rooted"));
		assertEquals(longName.substring(0, 60), report.get("email_info"));

		// With release keys and no accounts, the report gives 0 and an empty email_info.
		ShadowBuild.setTags("release-keys");
		shadowOf(AccountManager.get(app)).removeAllAccounts();
		report = activity.GetUserPhoneProperty();
		assertEquals("0", report.get("is_rooted"));
		assertEquals("", report.get("email_info"));
	}

	@Test
	public void openUrlStartsViewIntent() {
		BrirozaCoreActivity activity = launch();

		BrirozaCoreActivity.openURL("https://example.com/game");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.com/game", started.getDataString());
	}

	@Test
	public void cryptAES256EncryptsAndDecryptsBack() {
		launch();

		String encrypted = BrirozaCoreActivity.cryptAES256("score:1200", "game key", false);
		assertNotEquals("score:1200", encrypted);
		assertEquals("score:1200", BrirozaCoreActivity.cryptAES256(encrypted, "game key", true));
		// Decrypting under a different key gives null rather than an exception.
		assertNull(BrirozaCoreActivity.cryptAES256(encrypted, "other key", true));
		// A null key falls back to ENCRYPT_KEY, so both ciphertexts match and decrypt alike.
		String withDefaultKey = BrirozaCoreActivity.cryptAES256("score:1200", null, false);
		assertEquals(BrirozaCoreActivity.cryptAES256("score:1200", CommonConstant.ENCRYPT_KEY, false), withDefaultKey);
		assertEquals("score:1200", BrirozaCoreActivity.cryptAES256(withDefaultKey, null, true));
	}

	@Test
	public void cryptAES256GivesNullForEmptyOrNeverEncryptedText() {
		launch();

		// Null or empty input yields null rather than an encrypted empty string.
		assertNull(BrirozaCoreActivity.cryptAES256(null, "game key", false));
		assertNull(BrirozaCoreActivity.cryptAES256("", "game key", false));
		assertNull(BrirozaCoreActivity.cryptAES256("plain text", "game key", true));
	}

	@Test
	public void sleepModeTogglesKeepScreenOn() {
		BrirozaCoreActivity activity = launch();

		// Disabling sleep sets FLAG_KEEP_SCREEN_ON; the change is posted, so the looper is
		// drained.
		BrirozaCoreActivity.setEnableSleepMode(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		BrirozaCoreActivity.setEnableSleepMode(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
