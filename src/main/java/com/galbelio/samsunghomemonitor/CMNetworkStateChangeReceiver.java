/*
 * Handles Wi-Fi and connectivity broadcasts registered by CMForegroundService, plus locale
 * changes. A locale change reposts the current notification with the values CMNotificationManager
 * holds. Any other action is handled only when all of these hold: the service instance exists and
 * is scannable, the preference marks the receiver as running, no Wi-Fi-disconnected dialog is
 * showing, and ACTIVE_APP is not positive. Loss of the supplicant connection, Wi-Fi leaving the
 * enabled or enabling state, or a DISCONNECTED state during a camera connection each opens
 * CMWifiDisconnectActivity and posts a Wi-Fi-closed notification. A CONNECTED state sets
 * IS_CONNECTED.
 */
package com.galbelio.samsunghomemonitor;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.galbelio.samsunghomemonitor.activity.CMMainActivity;
import com.galbelio.samsunghomemonitor.activity.CMWifiDisconnectActivity;
import com.galbelio.samsunghomemonitor.control.CameraSearchController;
import com.galbelio.samsunghomemonitor.util.CMSharedPreferenceUtil;
import com.galbelio.samsunghomemonitor.util.CMUtil;

/**
 * @Description : WIFI ACCESS POINT(AP)를 체크한다.  
 */
public class CMNetworkStateChangeReceiver extends BroadcastReceiver {

	/**
	 * Kept per receiver instance across broadcasts; the old values are only logged or stored and
	 * are never compared with the new ones.
	 */
	private String mOldstate = "";
	private String mNewstate = "";
	private String mOldssid = "";
	private String mNewssid = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("c_m", "action = " + action);

		if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {

			boolean isConnected = CMNotificationManager.getInstance().getCurrentNoti_mIsConnected();
			String ssid = CMNotificationManager.getInstance().getCurrentNoti_mSsid();
			int appType = CMNotificationManager.getInstance().getCurrentNoti_mAppType();
			int msg = CMNotificationManager.getInstance().getCurrentNoti_mMsg();
			CMNotificationManager.getInstance().notifyStatusChange(isConnected, ssid, appType, msg);

		} else if (CMForegroundService.getInstance() != null && CMForegroundService.getInstance().is_scannable) {

			// A missing preference counts as running, because the default passed is "true";
			// handleCommand writes "true" and beforeFinish writes "false".
			final boolean isReceiverRunning = "true".equalsIgnoreCase(CMSharedPreferenceUtil.getString(context,
					"com.galbelio.samsunghomemonitor.SP_KEY_IS_RECEIVER_RUNNING", "true"));

			if (isReceiverRunning) {

				if (CMMainActivity.mWiFiDisconnectedDialog_isShowing) {
					return;
				}
				
				if (CMMainActivity.ACTIVE_APP > 0) {
					return;
				}
				

				// Supplicant events carry no NetworkInfo, so they are handled and returned here,
				// before the code below reads EXTRA_NETWORK_INFO.
				if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)) {
					boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
					if (!connected) {
						Intent i = new Intent(context, CMWifiDisconnectActivity.class);
						i.putExtra("dialog", 0);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Request code 0 with FLAG_ONE_SHOT; the intent is sent at once, and a
						// CanceledException is only printed.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
						try {
							pendingIntent.send();
						} catch (PendingIntent.CanceledException e) {
							e.printStackTrace();
						}
						CMNotificationManager.getInstance().addNotify(false, CMMainActivity.APP_WIFI_CLOSED_BACKGROUND, R.string.cm_noti_msg_wifi_close);
					}
					return;
				}

				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				mNewssid = wifiInfo.getSSID();

				// Both remaining actions carry NetworkInfo under this same extra key, so info is
				// used without a null check.
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.DetailedState state = info.getDetailedState();

				mNewstate = state.toString();

				// Fills CMMainActivity.mContext only when it is null; an existing context is kept.
				if (CMMainActivity.mContext == null) {
					CMMainActivity.mContext = context;
				}

				// This branch only logs; connectivity events change no state here.
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

					String typeName = info.getTypeName();
					boolean available = info.isAvailable();

					// WIFI 연결 끊김 시
					if ("WIFI".equals(typeName) && !available) {

						if (CMUtil.isCMTopActivity(context)) {
							Log.d("c_m", "----------------1");
						}

					}
					// WIFI 연결 됌 시
					else if ("WIFI".equals(typeName) && available) {

						Log.d("c_m", "----------------2");

					}
				}

				if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {

					int wifistate = wifiManager.getWifiState();
					Log.d("c_m", "wifistate = " + wifistate);

					// Any state other than enabled or enabling, for example disabling or disabled,
					// counts as Wi-Fi turned off.
					if (WifiManager.WIFI_STATE_ENABLED != wifistate && WifiManager.WIFI_STATE_ENABLING != wifistate) {

						Log.d("c_m", "CMNetworkStateChangeReceiver : finished by wifi disable");
						Intent i = new Intent(context, CMWifiDisconnectActivity.class);
						i.putExtra("dialog", 0);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
						try {
							pendingIntent.send();
						} catch (PendingIntent.CanceledException e) {
							e.printStackTrace();
						}
						CMNotificationManager.getInstance().addNotify(false, CMMainActivity.APP_WIFI_CLOSED_BACKGROUND, R.string.cm_noti_msg_wifi_close);
					} else {

						Log.d("c_m", "------------------- DetailedState : " + state);

						// On CONNECTED, the wait dialog text is changed only when isCMTopActivity
						// reports the main activity on top.
						if (state == NetworkInfo.DetailedState.CONNECTED) {

							Log.d("c_m", "mNewssid = " + mNewssid);

							CMMainActivity.IS_CONNECTED = true;
							Log.d("c_m", "CMNetworkStateChangeReceiver : Connected to AP....ok");

							if (CMUtil.isCMTopActivity(context)) {
								Log.d("c_m", "CMNetworkStateChangeReceiver, CMUtil.isCMTopActivity(context) == true!!!");
								CMMainActivity.getInstance().changeDescriptionWaitConnectDialog();
							}

						} else if (!CMUtil.checkWifiConnectionState(state)) {

							// Reached for states that checkWifiConnectionState rejects. The
							// disconnect screen opens only for DISCONNECTED while DSCdevice is set
							// and bConnect is true.
							CMMainActivity.IS_CONNECTED = false;

							Log.d("c_m", "mOldstate = " + mOldstate + ", mNewstate = " + mNewstate);

							Log.d("c_m", "mNewssid = " + mNewssid);

							if (state == NetworkInfo.DetailedState.DISCONNECTED && CameraSearchController.DSCdevice != null && CameraSearchController.bConnect) {
								Log.d("c_m", "CMNetworkStateChangeReceiver, CONNECED AP IS DISCONNECTED.");
								Intent i = new Intent(context, CMWifiDisconnectActivity.class);
								i.putExtra("dialog", 0);
								i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
								try {
									pendingIntent.send();
								} catch (PendingIntent.CanceledException e) {
									e.printStackTrace();
								}
								CMNotificationManager.getInstance().addNotify(false, CMMainActivity.APP_WIFI_CLOSED_BACKGROUND, R.string.cm_noti_msg_wifi_close);
							}
						}

						// Updated only for network-state broadcasts while Wi-Fi is enabled or
						// enabling.
						mOldssid = mNewssid;
						mOldstate = state.toString();
					}
				}
			}
		}
	}
}
