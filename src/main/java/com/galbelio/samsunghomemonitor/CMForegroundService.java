/*
 * Runs as a started service that, when ACTIVE_APP is not positive, makes Wi-Fi the preferred
 * network, holds a Wi-Fi lock and a partial wake lock, shows a foreground notification and
 * registers receivers for network and call broadcasts. A timer checks recent tasks every three
 * seconds and asks CameraSearchController to close the app once this package no longer appears
 * there. onCreate stores the instance in a static field, so getInstance returns null until a
 * service has been created. beforeFinish restores the saved Wi-Fi setting and stops the service.
 * finishSafe releases locks and receivers, then finishes the activities and kills the process.
 */
package com.galbelio.samsunghomemonitor;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galbelio.samsunghomemonitor.activity.CMMainActivity;
import com.galbelio.samsunghomemonitor.activity.HomeMonitoringMainControlActivity;
import com.galbelio.samsunghomemonitor.control.CameraSearchController;
import com.galbelio.samsunghomemonitor.util.CMSharedPreferenceUtil;
import com.galbelio.samsunghomemonitor.util.CMUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CMForegroundService extends Service {
	/**
	 * Assigned in onCreate; nothing in this class resets it to null.
	 */
	private static CMForegroundService s_obj = null; // for singleton
	private static Context mContext = null;
	private PowerManager.WakeLock mWakeLock;
	private WifiManager.WifiLock mWifiLock = null;
	private WifiManager mWifiManager = null;
	/**
	 * CMNetworkStateChangeReceiver handles network broadcasts only while this is true; onCreate
	 * sets it and finishSafe clears it.
	 */
	public boolean is_scannable = false;

	private CMNetworkStateChangeReceiver mCMNetworkStateChangeReceiver = null;
	private CMPhoneCallStateChangeReceiver mCMPhoneCallStateChangeReceiver = null;
	private Timer mTimer = null;
	private TimerTaskRun timetask = null;
	private PackageManager mPackageManager = null;
	private ActivityManager mActivityManager = null;

	/**
	 * Runs on the Timer thread every 3 seconds. It scans recent tasks, including excluded ones,
	 * for a base component in this package, and calls appclose if none matches. The check is
	 * skipped when onCreate has not yet set both managers or when the task list is null.
	 */
	private class TimerTaskRun extends TimerTask {

		@Override
		public void run() {

			if (mPackageManager == null || mActivityManager == null) {

				return;
			}

			List<ActivityManager.RecentTaskInfo> taskInfo = mActivityManager.getRecentTasks(Integer.MAX_VALUE,
					ActivityManager.RECENT_WITH_EXCLUDED);

			boolean recent_info = false;

			if (null != taskInfo) {
				for (int i = 0; i < taskInfo.size(); i++) {
					ActivityManager.RecentTaskInfo recent = taskInfo.get(i);

					Intent intent = recent.baseIntent;
					ComponentName cn = intent.getComponent();

					// Matching is by package name only, so any task of this app left in recents
					// counts as alive.
					if (cn.getPackageName().equals("com.galbelio.samsunghomemonitor")) {
						Log.d("c_m", "alive in recent task info.");

						recent_info = true;

						break;
					}
				}

				if (!recent_info) {
					Log.d("c_m", "disappeared in recent task info...finish app.");
					CameraSearchController.getInstance().appclose();
				}
			}

		}

	}

	/**
	 * Callers such as the network receiver must null-check the result, since it is null before the
	 * first onCreate.
	 */
	public static synchronized CMForegroundService getInstance() { // for singleton
		if (s_obj == null) {
			Log.d("c_m", "s_obj is null!");
			return null;
		}
		return s_obj;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("c_m", "CMForegroundService : onCreate");
		s_obj = this;
		mContext = getApplicationContext();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		is_scannable = true;

		mPackageManager = getPackageManager();
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// When ACTIVE_APP is positive, no notification, locks or receivers are set up here, but
		// the recent-task timer below still starts.
		if (CMMainActivity.ACTIVE_APP <= 0) {
			handleCommand();

			// Wait until Wi-Fi is enabled or enabling
			while (true) {
				// Polls with no delay or timeout until the state is enabled or enabling, so
				// receivers are registered only once Wi-Fi is on or coming on.
				int wifi_state = mWifiManager.getWifiState();
				Log.d("c_m", "CMForegroundService : registerBroadcastReceiver, wifi_state = "
						+ wifi_state);

				if (wifi_state == WifiManager.WIFI_STATE_ENABLED
						|| wifi_state == WifiManager.WIFI_STATE_ENABLING) {
					break;
				}
			}

			Log.d("c_m", "CMForegroundService : registerBroadcastReceiver");

			registerBroadcastReceiver();
		}

		startTimeTasks();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// With START_NOT_STICKY, a service killed by the system is not recreated until something
		// starts it again.
		return Service.START_NOT_STICKY;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stores "true" under the receiver-running key, which the network receiver checks. It then
	 * prefers Wi-Fi, takes a Wi-Fi lock, posts the disconnected status notification and promotes
	 * the service to foreground. Last it takes a partial wake lock, which finishSafe releases.
	 */
	private void handleCommand() {

		Log.d("c_m", "CMForegroundService : handlecommand");

		CMSharedPreferenceUtil.put(getApplicationContext(),
				"com.galbelio.samsunghomemonitor.SP_KEY_IS_RECEIVER_RUNNING", "true");

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);

		mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "CM_LOCK");
		// Reference counted, so each acquire needs its own release; finishSafe releases once, and
		// only if the lock is held.
		mWifiLock.setReferenceCounted(true);
		mWifiLock.acquire();

		CMNotificationManager.getInstance().init(mContext);
		Notification noti = CMNotificationManager.getInstance().notifyStatusChange(false, null, CMMainActivity.APP_CM, -1);
		startForeground(R.string.cm_noti_label, noti);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BM");
		mWakeLock.acquire();
		Log.d("c_m", "CMForegroundService : is restareted.......................");
	}

	public static void stopService(Context ctx) {
		ctx.stopService(new Intent(ctx, CMForegroundService.class));
	}

	/**
	 * Clears IS_CONNECTED and sets ACTIVE_APP to -1, which a later onCreate treats as not
	 * positive, so it runs handleCommand again. It then restores Wi-Fi from ATFIRST_WIFIENABLED,
	 * stops the service and writes "false" to the receiver-running key. An empty saved value
	 * leaves Wi-Fi untouched.
	 */
	public void beforeFinish() {

		if (mContext == null) {
			Log.d("c_m", "CMForegroundService, beforeFinish(), mContext is null!");
			mContext = getApplicationContext();
		}

		CMMainActivity.IS_CONNECTED = false;

		CMMainActivity.ACTIVE_APP = -1;

		// Restore the Wi-Fi state saved at startup
		String atFirstWifiEnabled = CMSharedPreferenceUtil.getString(mContext,
				"com.galbelio.samsunghomemonitor.ATFIRST_WIFIENABLED", "");
		if (!atFirstWifiEnabled.equals("")) {

			// A stored value other than "true" or "false" changes nothing, but the key is still
			// cleared below, so the restore is attempted once.
			if ("true".equals(atFirstWifiEnabled)) {
				mWifiManager.setWifiEnabled(true);
			} else if ("false".equals(atFirstWifiEnabled)) {
				mWifiManager.setWifiEnabled(false);
			}

			CMSharedPreferenceUtil.put(mContext, "com.galbelio.samsunghomemonitor.ATFIRST_WIFIENABLED", "");

		}

		stopService(mContext);
		Log.d("c_m", "CMForegroundService.stopService!");

		// Written after stopService; from then on the network receiver skips every non-locale
		// broadcast, because it reads this flag.
		CMSharedPreferenceUtil.put(mContext, "com.galbelio.samsunghomemonitor.SP_KEY_IS_RECEIVER_RUNNING",
				"false");
	}

	/**
	 * Stops the timer first so the recent-task check cannot call appclose during teardown. It then
	 * unregisters receivers, releases locks, resets shared flags and sends the activities to the
	 * back. Last it finishes them and kills the process; any Throwable in that last stage is only
	 * printed.
	 */
	public void finishSafe() {

		stopTimeTasks();

		if (mContext == null) {
			Log.d("c_m", "CMForegroundService, finishSafe(), mContext is null!");
			mContext = getApplicationContext();
		}

		int apiLevel = Integer.parseInt(android.os.Build.VERSION.SDK);
		Log.d("c_m", "apiLevel = " + apiLevel);

		// On API 7 and above, an IllegalArgumentException from unregistering is swallowed. Both
		// calls share one try, so if the first throws, the second receiver is not unregistered.
		if (apiLevel >= Build.VERSION_CODES.ECLAIR_MR1) {
			try {
				if (mCMNetworkStateChangeReceiver != null) {
					unregisterReceiver(mCMNetworkStateChangeReceiver);
				}
				if (mCMPhoneCallStateChangeReceiver != null) {
					unregisterReceiver(mCMPhoneCallStateChangeReceiver);
				}

			} catch (IllegalArgumentException e) {
			}
		} else {
			if (mCMNetworkStateChangeReceiver != null) {
				unregisterReceiver(mCMNetworkStateChangeReceiver);
			}
			if (mCMPhoneCallStateChangeReceiver != null) {
				unregisterReceiver(mCMPhoneCallStateChangeReceiver);
			}
		}

		if (mWifiManager == null) {
			mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		}

		if (mWakeLock != null) {
			Log.d("c_m", "mWakeLock release()");
			mWakeLock.release();
			mWakeLock = null;
		}

		CMMainActivity.IS_CONNECTED = false;

		// Set to APP_CM here, while beforeFinish sets -1.
		CMMainActivity.ACTIVE_APP = CMMainActivity.APP_CM;

		is_scannable = false;

		// The isHeld check keeps release from being called on a lock this service never acquired,
		// for example when handleCommand was skipped.
		if (mWifiLock != null && mWifiLock.isHeld()) {
			mWifiLock.release();
		}

		Log.d("c_m", "CMForegroundService : is finished.....");

		if (CameraSearchController.DoNotPressBackButton) {
			CameraSearchController.DoNotPressBackButton = false;
		}
		if (CameraSearchController.mWaitDialog_PressBackButton) {
			CameraSearchController.mWaitDialog_PressBackButton = false;
		}

		try {

			if (CMMainActivity.getInstance() != null) {
				CMMainActivity.getInstance().moveTaskToBack(true);
				if (HomeMonitoringMainControlActivity.getInstance() != null) {
					HomeMonitoringMainControlActivity.getInstance().moveTaskToBack(true);
				}
			} else {
				CMUtil.goToHomeScreen(mContext);
			}

			// SDK_INT exists only from API 4, so older devices fall back to parsing the SDK
			// string.
			int sdkv = android.os.Build.VERSION.SDK_INT;
			if (sdkv < Build.VERSION_CODES.DONUT) {
				try {
					sdkv = Integer.parseInt(android.os.Build.VERSION.SDK);
				} catch (Throwable t) {
				}
			}
			final ActivityManager am = (ActivityManager) mContext.getSystemService(
					Context.ACTIVITY_SERVICE);
			// Below API 8 the package is restarted through restartPackage. From API 8 on, a thread
			// loops without end and calls killBackgroundProcesses each time this app's process
			// appears in the running list; it yields on every other entry.
			if (sdkv < Build.VERSION_CODES.FROYO) {
				am.restartPackage(getPackageName());
			} else {
				// Keep killing this app's process in the background
				new Thread(new Runnable() {
					public void run() {
						while (true) {
							for (ActivityManager.RunningAppProcessInfo rai :
									am.getRunningAppProcesses()) {
								if (rai.processName.equals(
										getApplicationInfo().processName)) {
									rai.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY;
									am.killBackgroundProcesses(getPackageName());
									continue;
								}
								Thread.yield();
							}
						}
					}
				}, "killProcess").start();
			}
			if (CMMainActivity.getInstance() != null) {
				CMMainActivity.getInstance().finish();
			}
			if (HomeMonitoringMainControlActivity.getInstance() != null) {
				HomeMonitoringMainControlActivity.getInstance().finish();
			}

			// Killing this process ends every thread in it, including the loop started above.
			android.os.Process.killProcess(android.os.Process.myPid());

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Creates and registers each receiver only while its field is null; finishSafe unregisters
	 * them but leaves the fields set.
	 */
	private void registerBroadcastReceiver() {
		if (mCMNetworkStateChangeReceiver == null) {
			mCMNetworkStateChangeReceiver = new CMNetworkStateChangeReceiver();
			IntentFilter filter_for_CMNetworkStateChangeReceiver = new IntentFilter();
			filter_for_CMNetworkStateChangeReceiver.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter_for_CMNetworkStateChangeReceiver.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter_for_CMNetworkStateChangeReceiver.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);

			// Locale changes go to the same receiver, which reposts the current notification with
			// its stored values.
			filter_for_CMNetworkStateChangeReceiver.addAction(Intent.ACTION_LOCALE_CHANGED);

			registerReceiver(mCMNetworkStateChangeReceiver, filter_for_CMNetworkStateChangeReceiver);
		}

		if (mCMPhoneCallStateChangeReceiver == null) {
			mCMPhoneCallStateChangeReceiver = new CMPhoneCallStateChangeReceiver();
			IntentFilter filter_for_CMPhoneCallStateChangeReceiver = new IntentFilter();
			filter_for_CMPhoneCallStateChangeReceiver.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			filter_for_CMPhoneCallStateChangeReceiver.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			registerReceiver(mCMPhoneCallStateChangeReceiver, filter_for_CMPhoneCallStateChangeReceiver);
		}

	}

	/**
	 * The guard makes repeat calls do nothing; the task runs at once and then every 3000 ms.
	 */
	private void startTimeTasks() {
		if (timetask != null || mTimer != null) {
			return;
		}

		timetask = new TimerTaskRun();
		mTimer = new Timer();
		mTimer.schedule(timetask, 0, 3 * 1000);
	}

	/**
	 * Nulling both fields after cancel lets startTimeTasks schedule a fresh Timer, since a
	 * cancelled Timer cannot be reused.
	 */
	private void stopTimeTasks() {
		if (timetask != null) {
			timetask.cancel();
			timetask = null;

		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

	}
}
