/*
 * Static helpers that read the foreground task, open system screens, check whether a package is
 * installed, check Wi-Fi connection progress and strip quotes from SSIDs. Each top-activity helper
 * asks ActivityManager for the single most recent task and reads the class of its top activity.
 * They share no state, so they can be called in any order. Each one needs at least one task in the
 * list, since get(0) is read without a check.
 */
package com.galbelio.samsunghomemonitor.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.NetworkInfo.DetailedState;
import android.util.Log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMUtil {
	
	/**
	 * Returns true only when the top class equals the main-screen activity name, ignoring case.
	 */
	public static boolean isCMTopActivity(Context context) {
		boolean isCMTopActivity = false;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		ComponentName componentInfo = taskInfo.get(0).topActivity;
		String topClassName = componentInfo.getClassName();
		
		LogUtil.i("topClassName : " + topClassName);

		if( "com.galbelio.samsunghomemonitor.activity.CMMainActivity".equalsIgnoreCase(topClassName) ) {
			isCMTopActivity = true;
		}

		return isCMTopActivity;
	}
	
	public static boolean isBabyMonitoringAppTopActivity(Context context) {
		boolean isBabyMonitoringAppTopActivity = false;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		ComponentName componentInfo = taskInfo.get(0).topActivity;
		String topClassName = componentInfo.getClassName();
		
		LogUtil.i("topClassName : " + topClassName);

		// Any of these four activity names counts as the app being on top, and the comparison
		// ignores case.
		if( "com.galbelio.samsunghomemonitor.activity.HomeMonitoringMainControlActivity".equalsIgnoreCase(topClassName)
				|| "com.galbelio.samsunghomemonitor.activity.StreamingViewerActivity".equalsIgnoreCase(topClassName) 
				|| "com.galbelio.samsunghomemonitor.activity.CMMainActivity".equalsIgnoreCase(topClassName) 
				|| "com.galbelio.samsunghomemonitor.activity.CMWifiDisconnectActivity".equalsIgnoreCase(topClassName) ) {
			isBabyMonitoringAppTopActivity = true;
		}

		return isBabyMonitoringAppTopActivity;
	}

	/**
	 * Returns the raw class name without filtering, so it may belong to another app's package.
	 */
	public static String whatIsTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		ComponentName componentInfo = taskInfo.get(0).topActivity;
		String topClassName = componentInfo.getClassName();
		
		LogUtil.i("whatIsTopActivity, topClassName : " + topClassName);

		return topClassName;
	}

	// home 버튼 눌렀을 때와 동일한 효과
	public static void goToHomeScreen(Context context) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context must be able to start an activity
		// without it, for example an Activity.
		context.startActivity(i);
	}
	
	public static boolean isInstalledPackage(String packageName, Context context) {
		PackageManager packageManager = context.getPackageManager();
		
		try {
            // Only whether the lookup succeeds matters. NameNotFoundException means the package is
            // absent, so the method prints the stack trace and returns false.
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }	
	}
	
	public static String topActivityName(Context context) {
		String CM_MAIN_ACTIVITY = "com.galbelio.samsunghomemonitor.activity.CMMainActivity";
		String CM_WIFI_DISCONNECT_DIALOG_ACTIVITY = "com.galbelio.samsunghomemonitor.activity.CMWifiDisconnectActivity";
		String HOMEMONITORING_MAIN_CONTROL_ACTIVITY = "com.galbelio.samsunghomemonitor.activity.HomeMonitoringMainControlActivity";
		String STREAMING_ACTIVITY = "com.galbelio.samsunghomemonitor.activity.StreamingViewerActivity";
		// The result stays "unknown" unless the top package is the app package or its dialog
		// package and the class matches one of the four names exactly. Unlike the helpers above,
		// this match is case-sensitive.
		String topActivity = "unknown";
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		String topPackage = componentInfo.getPackageName();
		String topClass = componentInfo.getClassName();
		
		Log.d("c_m", "isActivityExist, topPackage = "+topPackage+", topClass = "+topClass);

		if ("com.galbelio.samsunghomemonitor".equals(topPackage) || "com.galbelio.samsunghomemonitor.dialog".equals(topPackage)) {
			if (topClass.equals(CM_MAIN_ACTIVITY)) {
				topActivity = CM_MAIN_ACTIVITY;
			} else if (topClass.equals(CM_WIFI_DISCONNECT_DIALOG_ACTIVITY)) {
				topActivity = CM_WIFI_DISCONNECT_DIALOG_ACTIVITY;
			} else if (topClass.equals(HOMEMONITORING_MAIN_CONTROL_ACTIVITY)) {
				topActivity = HOMEMONITORING_MAIN_CONTROL_ACTIVITY;
			} else if (topClass.equals(STREAMING_ACTIVITY)) {
				topActivity = STREAMING_ACTIVITY;
			} 
		}
		
		return topActivity;
	}

	/**
	 * Returns true only while a connection is in progress; CONNECTED, DISCONNECTED and every other
	 * state return false.
	 */
	public static boolean checkWifiConnectionState(DetailedState detailedState){
		if (detailedState == DetailedState.AUTHENTICATING || detailedState == DetailedState.CONNECTING
			|| detailedState == DetailedState.OBTAINING_IPADDR) {
			return true;
		}

		return false;
	}

	/**
	 * Go to the Wi-Fi Setting Screen
	 **/
	public static void openWifiSettings(Context context) {
		Intent goWifiSettings = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		goWifiSettings.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets a non-Activity context start the settings screen. EXCLUDE_FROM_RECENTS
		// keeps that screen out of the recents list, and SINGLE_TOP avoids relaunching it if it is
		// already on top.
		goWifiSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Log.d("c_m", "try goWifiSettings intent");
		context.startActivity(goWifiSettings);
	}
	
	/**
	 * SSID를 Quoted String 아닌 형태로 바꾸기 위한 함수
	 **/
	public static String convertToNOTQuotedString(String ssid) {
		// A null or empty SSID is returned unchanged.
		if(ssid == null || ssid.equals("")) {
			return ssid;
		}
		
		String ssid_temp = ssid;
		// The match is greedy, so it runs from the first quote to the last quote on the line, and
		// every quote inside is then removed. For example, "Home" with its quotes gives Home, and
		// ab"c"d gives c because text outside the quotes is dropped.
		String pattern = "\".*\"";
		Pattern compiled_pattern = Pattern.compile(pattern);
		Matcher matcher = compiled_pattern.matcher(ssid_temp);
		
		// If the SSID has no pair of quotes, it is returned as given.
		if(matcher.find()) {
			String patterned_ssid = matcher.group().replace("\"", "");
			ssid = patterned_ssid;
		}
		
		return ssid;
		
	}
}
