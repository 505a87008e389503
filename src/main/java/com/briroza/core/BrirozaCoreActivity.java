/*
 * Hosts the Cocos2d-x game and supplies Android services to it: a back-key exit prompt, encrypted
 * preferences, device identifiers and properties, screen keep-on control, opening links, and
 * Scoreloop leaderboards and score submission. onCreate stores the instance in _shareInstance,
 * loads the saved game data into the savedData cache and computes CommonConstant.DEVICE_ID. The
 * static methods act through that instance, so they need onCreate to have run first. String
 * settings pass through Crypto under CommonConstant.ENCRYPT_KEY into the activatePref preferences
 * file. The savedData key is served from the static cache and written back on the UI thread.
 */
package com.briroza.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BrirozaCoreActivity extends Cocos2dxActivity {
	
	private static final String tag = "BrirozaCoreActivity";
	/**
	 * Name of the single private preferences file that every setting method here reads and writes.
	 */
	private static final String prefActivate = "activatePref";
	/**
	 * Set in onCreate; every static method dereferences it, so calling one before any instance
	 * exists throws NullPointerException.
	 */
	static BrirozaCoreActivity _shareInstance;
	/**
	 * Last value passed to setEnableSleepMode, read later by the UI-thread task that call posts.
	 */
	static boolean isSleepModeEnable;
	/**
	 * Holds the score and then the level between the two SubmitScore calls that make up one
	 * submission; both go back to 0 once it is sent.
	 */
	static double totalScore;
	static double level;
	static final String STRING_SAVED_DATA = "savedData";
	/**
	 * In-memory copy of the savedData setting: loaded in onCreate, replaced by saveSettingValue
	 * and returned by getStringSettingValue without reading preferences.
	 */
	static String savedData = null;
	
	public native int getBackActionInGame();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_shareInstance = this;
		savedData = GetStringSettingValue(STRING_SAVED_DATA);
		CommonConstant.DEVICE_ID = GetCombinedDeviceId();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// The back key is always consumed on press. The native side returns 0 when it did not
		// handle it, and then the exit prompt shows. Other keys go on to the window and its views.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                    	int backAction = this.getBackActionInGame();
                    	if(backAction == 0)
                    		this.showExitGameMessage();
                    	handled = true;
			break;
                }
        }
		// Releasing the back key (ACTION_UP) is not caught above, so that event reaches super like
		// any other key.
		return handled || super.dispatchKeyEvent(event);
	}
	private void showExitGameMessage(){
		// Not cancelable, so the back key or a touch outside cannot dismiss it; only Yes or No
		// closes it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
 
			// set title
			alertDialogBuilder.setTitle("Information");
 
			// set dialog message
			alertDialogBuilder
			.setMessage("Do you want to exit game ?")
				.setCancelable(false)
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// if this button is clicked, kill
						// the whole process
						dialog.cancel();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				  })
				.setNegativeButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});
 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
 
				// show it
				alertDialog.show();
	}
	/**
	 * Any exception from the telephony lookup, such as a missing permission, leaves the empty
	 * string.
	 */
	public String GetIMEIPhone(){
		String szImei = "";
		try{
			TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			szImei = TelephonyMgr.getDeviceId();
		}catch(Exception ex){}		
		return szImei;
	}
	
	/**
	 * Builds "35" followed by one digit per Build field, each the field's length mod 10, giving 15
	 * characters; e.g. a 7-character BOARD adds 7 and a 12-character BRAND adds 2.
	 */
	public String GetPseudoUnique(){
		String m_szDevIDShort = "";
		try{
			m_szDevIDShort = "35" + 
		    Build.BOARD.length()%10 + Build.BRAND.length()%10 + 
		            Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + 
		            Build.DISPLAY.length()%10 + Build.HOST.length()%10 + 
		            Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + 
		            Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + 
		            Build.TAGS.length()%10 + Build.TYPE.length()%10 + 
		            Build.USER.length()%10; //13 digits 		
		}catch(Exception ex){}		
		return m_szDevIDShort;
	}
	
	public String GetAndroidId(){
		String m_szAndroidID = "";
		try{
			m_szAndroidID = android.provider.Settings.Secure.getString(this.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		}catch(Exception ex){}		
		return m_szAndroidID;
	}

	/**
	 * Returns the empty string when the Wi-Fi lookup throws.
	 */
	public String GetWlanMACAddress(){
		String m_szWLANMAC = "";
		try{		
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
		}catch(Exception ex){}
		return m_szWLANMAC;
	}
	
	/**
	 * Joins the IMEI and Android ID in that order, with a null part written as the text "null",
	 * and hashes the result with MD5. The 16 digest bytes come back as 32 uppercase hex digits.
	 */
	public String GetCombinedDeviceId(){
		String m_szImei = GetIMEIPhone(); // Requires READ_PHONE_STATE
	    String m_szAndroidID = GetAndroidId();
		Log.d("m_szImei",String.valueOf(m_szImei));
		Log.d("m_szAndroidID",String.valueOf(m_szAndroidID));
		
	    String m_szLongID = m_szImei + m_szAndroidID;
	    MessageDigest m = null;
	    try {
	        m = MessageDigest.getInstance("MD5");
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    m.update(m_szLongID.getBytes(),0,m_szLongID.length());
	    byte p_md5Data[] = m.digest();
	    
	    String m_szUniqueID = new String();
	    for (int i=0;i<p_md5Data.length;i++) {
	        // Masking with 0xFF turns the signed byte into 0..255; values up to 0xF get a leading
	        // zero so each byte yields two digits, e.g. 0x0A gives "0a" and later "0A".
	        int b =  (0xFF & p_md5Data[i]);
	        if (b <= 0xF) 
	            m_szUniqueID+="0";
	        
	        m_szUniqueID+=Integer.toHexString(b); 
	    }
	    return   m_szUniqueID.toUpperCase(); 
		
	}
	public String GetMyPhoneNumber() {
	    String phoneNumber = null;
	    try{
		    TelephonyManager mTelephonyMgr;
	        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
	        phoneNumber = mTelephonyMgr.getLine1Number(); 
	    }catch(Exception ex){
	    	Log.d(BrirozaCoreActivity.tag, ex.getLocalizedMessage());
	    }	    
	    return phoneNumber;
	}
	
	/**
	 * Drops the first two characters, e.g. a 12-character number keeps its last 10; null, empty or
	 * one-character input gives null.
	 */
	public String GetMy10DigitPhoneNumber(){
		String s = GetMyPhoneNumber();
		if(s == null || s.equals("") || s.length() < 2){
			return null;
		}		
		return s.substring(2);
	}
	
	/**
	 * Encrypts the value before storing, so it can only be read back through GetStringSettingValue
	 * with the same key; an encoding failure is printed and nothing is written.
	 */
	public void SaveSettingKeyValue(String strKey, String strValue){
		try{
			SharedPreferences prefs = this.getSharedPreferences(prefActivate, MODE_PRIVATE);
			 SharedPreferences.Editor editor = prefs.edit();
			 Crypto encrypter = new Crypto(CommonConstant.ENCRYPT_KEY);			 
			 editor.putString(strKey, encrypter.encryptAsBase64(strValue));
			 editor.commit();
		}catch (UnsupportedEncodingException e){
			e.printStackTrace();		
		} 
	}	

	/**
	 * Returns null for a null or empty key, for a key never stored, or for a value whose
	 * decryption throws an encoding error.
	 */
	public String GetStringSettingValue(String strKey){
		String preferenceStrValue = null;
		if(strKey == null || strKey.equals("")){
			return preferenceStrValue;
		}
		
		SharedPreferences prefs = this.getSharedPreferences(prefActivate, MODE_PRIVATE);
		String strEncrypted = prefs.getString(strKey, null);
		if (strEncrypted != null){
			Crypto encrypter = new Crypto(CommonConstant.ENCRYPT_KEY);			 			
			try{
				preferenceStrValue = encrypter.decryptAsBase64(strEncrypted);
			}catch(UnsupportedEncodingException e){
				
			}
		}	
		return preferenceStrValue;
	}
	
	public boolean getSoundState(){
		SharedPreferences prefs = this.getSharedPreferences(prefActivate, MODE_PRIVATE);
		// Sound counts as on until setSoundState stores a value.
		return prefs.getBoolean("isSoundOn", true);
	}
	public void setSoundState(boolean isEnable){
		try{
			SharedPreferences prefs = this.getSharedPreferences(prefActivate, MODE_PRIVATE);
			 SharedPreferences.Editor editor = prefs.edit();
			 editor.putBoolean("isSoundOn", isEnable);
			 editor.commit();
		}catch(Exception ex){
			Log.d(BrirozaCoreActivity.tag, ex.getMessage());
		} 
	}

	public void setFirstTimeRunApp(boolean isFirstTime){
		try{
			SharedPreferences prefs = this.getSharedPreferences(prefActivate, MODE_PRIVATE);
			 SharedPreferences.Editor editor = prefs.edit();
			 editor.putBoolean("isFirstTimeRunApp", isFirstTime);
			 editor.commit();
		}catch(Exception ex){
			Log.d(BrirozaCoreActivity.tag, ex.getMessage());
		} 
	}
	
	public boolean getFirstTimeRunApp(){
		SharedPreferences prefs = this.getSharedPreferences(prefActivate, MODE_PRIVATE);
		// Reports true until setFirstTimeRunApp(false) has been stored.
		return prefs.getBoolean("isFirstTimeRunApp", true);		
	}
	
	public Map<String,String> GetDisplayProperty(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 

		Map<String,String> listParameters = new HashMap<String, String>();	
		listParameters.put("density", Float.toString(metrics.density));
		listParameters.put("densityDpi", Integer.toString(metrics.densityDpi));
		listParameters.put("heightPixels", Integer.toString(metrics.heightPixels));
		listParameters.put("scaledDensity", Float.toString(metrics.scaledDensity));
		listParameters.put("widthPixels", Integer.toString(metrics.widthPixels));
		listParameters.put("xdpi", Float.toString(metrics.xdpi));
		listParameters.put("ydpi", Float.toString(metrics.ydpi));
		
		return listParameters;		
	}
	
	public Map<String,String> GetROOMProperty(){		
		Map<String,String> listParameters = new HashMap<String, String>();	
		listParameters.put("BOARD", Build.BOARD);
		listParameters.put("BRAND", Build.BRAND);
		listParameters.put("CPU_ABI", Build.CPU_ABI);
		listParameters.put("DEVICE", Build.DEVICE);
		listParameters.put("DISPLAY", Build.DISPLAY);
		listParameters.put("HOST", Build.HOST);
		listParameters.put("ID", Build.ID);
		listParameters.put("MANUFACTURER", Build.MANUFACTURER);
		listParameters.put("MODEL", Build.MODEL);
		listParameters.put("PRODUCT", Build.PRODUCT);
		listParameters.put("TAGS", Build.TAGS);
		listParameters.put("TIME", Long.toString(Build.TIME));
		listParameters.put("TYPE", Build.TYPE);
		listParameters.put("USER", Build.USER);
		
		listParameters.put("CODENAME", Build.VERSION.CODENAME);
		listParameters.put("INCREMENTAL", Build.VERSION.INCREMENTAL);
		listParameters.put("RELEASE", Build.VERSION.RELEASE);		
		listParameters.put("SDK_INT", Integer.toString(Build.VERSION.SDK_INT));
		
		return listParameters;
	}
	
	public String getFirstMarketEmail() {
		String emailName = "";
	    try{
	    	// Takes the first account of type com.google, or keeps the empty string if there is
	    	// none or the lookup throws.
	    	Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		    if (accounts.length > 0){
		        emailName = accounts[0].name;
		    }
	    }catch(Exception ex){
	    	Log.d(BrirozaCoreActivity.tag, ex.getMessage());
	    }
	    return emailName;
	}
	
	
	/**
	 * Merges display metrics, build fields, device IDs, root state and the first Google account
	 * name into one map. None of the key names repeat, so nothing is overwritten. DEVICE_ID is the
	 * value computed in onCreate, and the account name is cut to its first 60 characters.
	 */
	public Map<String,String> GetUserPhoneProperty(){
		Map<String,String> listParameters = new HashMap<String, String>();	
		listParameters.putAll(GetDisplayProperty());
		listParameters.putAll(GetROOMProperty());
		listParameters.put("DEVICE_ID", CommonConstant.DEVICE_ID);
		listParameters.put("IMEI", GetIMEIPhone());
		listParameters.put("android_id", GetAndroidId());
		
		Root root = new Root();		
		listParameters.put("is_rooted", (root.isDeviceRooted() ? "1" : "0"));

		String email = getFirstMarketEmail();
		if(email.length() > 60){
			email = email.substring(0, 60);
		}
		listParameters.put("email_info", email);
		
		return listParameters;
	}	

	/**
	 * Sleep mode enabled lets the screen sleep; disabled keeps it on.
	 */
	public void setGameSleepModeEnable(boolean isEnable){
		// Changes the window flags directly, so it must run on the UI thread; setEnableSleepMode
		// posts it there.
		if(isEnable)
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/*********************STATIC METHODS*********************************/
	public static String getDeviceID(){
		return CommonConstant.DEVICE_ID;
	}
	
	public static void openURL(String strUrl){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
		// Starts a view intent for the URL, and the system picks the app that opens it.
		_shareInstance.startActivity(browserIntent);
	}
	
	public static void showLeaderBoard(){
		// Starts the Scoreloop screens from the UI thread. If the user had rejected the terms,
		// they are asked again, and local scores are submitted and the entry screen opened only if
		// they accept. Otherwise both happen at once.
		_shareInstance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (ScoreloopManagerSingleton.get().userRejectedTermsOfService(null )) {
					ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(_shareInstance, new Continuation<Boolean>() {
						    @Override
						    public void withValue(Boolean userDidAcceptTermsOfService, final Exception exception) {
						        if (null != userDidAcceptTermsOfService && userDidAcceptTermsOfService) {
						        	ScoreloopManagerSingleton.get().submitLocalScores(null);
						        	Log.d("scoreloop", "user did accept the TOS");
						        	_shareInstance.startActivity(new Intent(_shareInstance, EntryScreenActivity.class));
						        } else {
						        	Log.d("scoreloop", "user didn't accept the TOS");						            
						        }
						    }
						});
				}else{
					ScoreloopManagerSingleton.get().submitLocalScores(null);
					_shareInstance.startActivity(new Intent(_shareInstance, EntryScreenActivity.class));
				}				
				
			}			
		});
		
	}
	/**
	 * Works as a two-call sequence: level_mode 0 stores the score, then level_mode 1 stores the
	 * level and posts a Score built from both to Scoreloop on the UI thread. Other modes do
	 * nothing, and nothing is stored while the terms are rejected. Example: SubmitScore(1200, 0)
	 * then SubmitScore(3.7, 1) sends score 1200 at level 3, since the level is cast to int.
	 */
	public static void SubmitScore(double scoreResult, int level_mode){
		if(!ScoreloopManagerSingleton.get().userRejectedTermsOfService(null)){
			if (level_mode == 0){
				totalScore = scoreResult;
			}
			if (level_mode == 1){
				level = scoreResult;
				_shareInstance.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Score score = new Score(totalScore, null);	            
						score.setLevel((int)level);
						score.setMode(null);
						
						ScoreloopManagerSingleton.get().onGamePlayEnded(score, false);		            
						// Reset after sending, so a later mode-1 call with no new mode-0 call
						// sends a score of 0.
						totalScore = 0;
						level = 0;		            
					}			
				});			
			}
		}	
	}
	
	/**
	 * Returns null at once for null or empty input; a null key falls back to
	 * CommonConstant.ENCRYPT_KEY, and any exception from Crypto leaves the result null.
	 */
	public static String cryptAES256(String messageEncryptOrDcrypt, String key, boolean isDecrypt){
		Crypto crypter = null;
		String encryptedOrDcryptMessage = null;
		if(messageEncryptOrDcrypt == null || "".equals(messageEncryptOrDcrypt)){
			return encryptedOrDcryptMessage;
		}
		try{
        	crypter =  new Crypto((key != null) ? key : CommonConstant.ENCRYPT_KEY);
        	if(isDecrypt){
        		encryptedOrDcryptMessage = crypter.decryptAsBase64(messageEncryptOrDcrypt);        		
        	}else{
        		encryptedOrDcryptMessage = crypter.encryptAsBase64(messageEncryptOrDcrypt);        		
        	}
        }
        catch(Exception ae){  
        	
        }
		Log.d("cryptAES256", String.valueOf(encryptedOrDcryptMessage));
		return encryptedOrDcryptMessage;
	}
	
	/**
	 * Handles only the savedData key and ignores all others. The cache changes at once, and the
	 * encrypted write runs later on the UI thread. That task reads savedData when it runs, so the
	 * latest value is the one stored.
	 */
	public static void saveSettingValue(String strKey, String strValue){
		if(STRING_SAVED_DATA.equals(strKey)){
			savedData = strValue;
			Log.d("saveSettingValue", strKey + " = " + strValue);
			_shareInstance.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					_shareInstance.SaveSettingKeyValue(STRING_SAVED_DATA, savedData);
				}
				
			});
			
		}
	}
	
	/**
	 * Answers the savedData key from the cache and any other key from the encrypted preferences.
	 */
	public static String getStringSettingValue(String strKey){
		return (STRING_SAVED_DATA.equals(strKey)) ? savedData : _shareInstance.GetStringSettingValue(strKey);		
	}
	
	/**
	 * The posted task reads the static flag when it runs, so after several quick calls the last
	 * requested state is applied.
	 */
	public static void setEnableSleepMode(boolean isEnable){
		isSleepModeEnable = isEnable;
		_shareInstance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Log.d("setEnableSleepMode", "isSleep = " + Boolean.toString(isSleepModeEnable));
				_shareInstance.setGameSleepModeEnable(isSleepModeEnable);
			}		
		});		
	}
}
