/*
 * Shows one error dialog, chosen by the integer "dialog" intent extra: 0 for lost Wi-Fi, 1 to 5
 * for camera problems. onCreate and onConfigurationChanged send that code through the same switch,
 * so the dialog is rebuilt each time. On every dialog, the confirm button and the release of the
 * Back key both go to appclose. CMMainActivity.mWiFiDisconnectedDialog_isShowing is true from
 * onCreate until onDestroy. onUserLeaveHint, onDestroy and appclose each call beforeFinish and
 * then finishSafe on CMForegroundService when an instance exists.
 */
package com.galbelio.samsunghomemonitor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbelio.samsunghomemonitor.CMForegroundService;
import com.galbelio.samsunghomemonitor.CMNotificationManager;
import com.galbelio.samsunghomemonitor.R;
import com.galbelio.samsunghomemonitor.dialog.CMCameraDisconnectedDialog;
import com.galbelio.samsunghomemonitor.dialog.CMWifiDisconnectedDialog;

public final class CMWifiDisconnectActivity extends Activity {
	private String TAG = "c_m";
	private Context mContext;
	/**
	 * Kept so a later show call or onDestroy can dismiss the dialog on screen; it is null until
	 * first shown.
	 */
	CMWifiDisconnectedDialog mCMWifiDisconnectedDialog = null;
	CMCameraDisconnectedDialog mCMCameraDisconnectedDialog = null;
	//1:Camera disconnected dialog  
	//2:Camera instability dialog
	//3:Camera refusal dialog
	//4 : Camera framecount zero dialog
	private int mCurrentDialog = 0;

	/**
	 * A portrait or landscape change rebuilds the dialog for the stored code, and the show methods
	 * dismiss the old one first. Other orientation values change nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
		case Configuration.ORIENTATION_LANDSCAPE:
			switch(mCurrentDialog){
			case 0:
				showWifiDisconnectedDialog();
				break;
			case 1:
				showCameraDisconnectedDialog(mCurrentDialog);		
				break;
			case 2:
				showCameraDisconnectedDialog(mCurrentDialog);
				break;
			case 3:
				showCameraDisconnectedDialog(mCurrentDialog);
				break;
			case 4:
				showCameraDisconnectedDialog(mCurrentDialog);
				break;
			case 5:
				showCameraDisconnectedDialog(mCurrentDialog);
				break;
			}
			break;
		}
	}

	/**
	 * A missing extra defaults to 0, the Wi-Fi dialog; a value outside 0 to 5 shows no dialog but
	 * still sets the static flag.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("c_m", "CMWifiDisconnectActivity, onCreate");
		mContext=this.getApplicationContext();
		setContentView(R.layout.cm_dialog_main);
		CMMainActivity.mWiFiDisconnectedDialog_isShowing = true;
		mCurrentDialog = getIntent().getIntExtra("dialog",0);
		switch(mCurrentDialog){
			case 0://Wifi disconnected dialog
				showWifiDisconnectedDialog();
				break;
			case 1:
				showCameraDisconnectedDialog(mCurrentDialog);		
				break;
			case 2:
				showCameraDisconnectedDialog(mCurrentDialog);
				break;
			case 3:
				showCameraDisconnectedDialog(mCurrentDialog);
				break;
			case 4:
				showCameraDisconnectedDialog(mCurrentDialog);
				break;
			case 5:
				showCameraDisconnectedDialog(mCurrentDialog);
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Stops the service when it exists, but unlike appclose it sends no disconnection notification
	 * and does not finish this activity.
	 */
	@Override
	protected void onUserLeaveHint() {
		Log.d("c_m", "CMWifiDisconnectActivity, onUserLeaveHint");
		if(CMForegroundService.getInstance() != null){
			CMForegroundService.getInstance().beforeFinish();
			CMForegroundService.getInstance().finishSafe();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("c_m", "CMWifiDisconnectActivity, onResume");
		// The activity stays only while a service instance exists; with none, it finishes as soon
		// as it resumes.
		if(CMForegroundService.getInstance()==null){
			finish();
		}
	}

	/**
	 * Returning null means no managed dialog comes from showDialog; the dialogs here are built
	 * directly.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("c_m", "CMWifiDisconnectActivity, onDestroy");
		CMMainActivity.mWiFiDisconnectedDialog_isShowing = false;
		// Dialogs still showing are dismissed so they do not outlive the activity window.
		if (mCMWifiDisconnectedDialog != null
				&& mCMWifiDisconnectedDialog.isShowing()) {
			mCMWifiDisconnectedDialog.dismiss();
			mCMWifiDisconnectedDialog = null;
		}
		if (mCMCameraDisconnectedDialog != null
				&& mCMCameraDisconnectedDialog.isShowing()) {
			mCMCameraDisconnectedDialog.dismiss();
			mCMCameraDisconnectedDialog = null;
		}
		// Destroying this activity also stops the service when an instance exists.
		if(CMForegroundService.getInstance() != null){
			CMForegroundService.getInstance().beforeFinish();
			CMForegroundService.getInstance().finishSafe();
		}
	}
	private void showWifiDisconnectedDialog() {
		// Dismissing any showing dialog first means repeated calls, such as from
		// onConfigurationChanged, leave only one on screen.
		if (mCMWifiDisconnectedDialog != null
				&& mCMWifiDisconnectedDialog.isShowing()) {
			mCMWifiDisconnectedDialog.dismiss();
			mCMWifiDisconnectedDialog = null;
		}
		mCMWifiDisconnectedDialog = new CMWifiDisconnectedDialog(this);
		mCMWifiDisconnectedDialog.show();
		Button button = (Button) mCMWifiDisconnectedDialog
				.findViewById(R.id.btn_cm_wifidisconnected_confirm);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appclose();
			}
		});

		mCMWifiDisconnectedDialog
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Only the key release calls appclose, so one Back press acts once.
						// Returning false still passes the key to the dialog's own handling.
						if (event.getAction() == KeyEvent.ACTION_UP) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								appclose();
								break;
							}
						}
						return false;
					}

				});
	}
	/**
	 * guide picks the text: 1 camera disconnected, 2 network instability, 3 refusal, 4 frame count
	 * zero. For 5 or any other value, the description text is left as it is.
	 */
	private void showCameraDisconnectedDialog(int guide) {
		if (mCMCameraDisconnectedDialog != null
				&& mCMCameraDisconnectedDialog.isShowing()) {
			mCMCameraDisconnectedDialog.dismiss();
			mCMCameraDisconnectedDialog = null;
		}
		mCMCameraDisconnectedDialog = new CMCameraDisconnectedDialog(this);
		mCMCameraDisconnectedDialog.show();
		
		TextView tv = (TextView) mCMCameraDisconnectedDialog.findViewById(R.id.tv_cm_cameradisconnected_desc);
		if(guide==1){
			tv.setText(R.string.cm_camera_disconnected_desc);
		} else if(guide==2){
			tv.setText(R.string.cm_network_instability);
		} else if(guide==3){
			tv.setText(R.string.cm_camera_refusal);
		} else if(guide==4){
			tv.setText(R.string.cm_framecount_zero);
		}
		
		// The camera dialog looks up its confirm button by the same id as the Wi-Fi dialog.
		Button button = (Button) mCMCameraDisconnectedDialog
				.findViewById(R.id.btn_cm_wifidisconnected_confirm);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appclose();
			}
		});

		mCMCameraDisconnectedDialog
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								appclose();
								break;
							}
						}
						return false;
					}

				});
	}
	/**
	 * With a service, this posts a disconnected status for APP_CM and stops the service without
	 * finishing this activity directly. Without one, it only finishes the activity.
	 */
	private void appclose() {
		if(CMForegroundService.getInstance() != null){
			//if the service is alive, report the disconnection and stop it
			CMNotificationManager.getInstance().notifyStatusChange(false, null, CMMainActivity.APP_CM, R.string.cm_noti_msg_is_disconnected);
			CMForegroundService.getInstance().beforeFinish();
			CMForegroundService.getInstance().finishSafe();
		} else {
			Log.d(TAG, "CMForegroundService getInstance() is null");
			finish();
		}
		
	}
}
