/*
 * Offers three ways forward after a device search: open Wi-Fi settings, retry, or quit. The Wi-Fi
 * and retry buttons each dismiss the dialog after their action. Quit and back both call
 * beforeFinish and then finishSafe on the foreground-service singleton, in that order.
 */
package com.galbelio.samsunghomemonitor.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.galbelio.samsunghomemonitor.CMForegroundService;
import com.galbelio.samsunghomemonitor.R;
import com.galbelio.samsunghomemonitor.activity.CMMainActivity;
import com.galbelio.samsunghomemonitor.util.CMUtil;

public class CMRetryDeviceSearchDialog extends Dialog {
	Context mContext = null;
	
	public CMRetryDeviceSearchDialog(Context context) {
		super(context);
		
		mContext = context;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.cm_dialog_retry_device_search);
		
		Button btWifiSettings = (Button) findViewById(R.id.btn_cm_retry_device_search_wifisettings_link);
		Button btRetry = (Button) findViewById(R.id.btn_cm_retry_msearch);
		Button btQuit = (Button) findViewById(R.id.btn_cm_retry_device_search_quit);
		
		btWifiSettings.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings are opened before dismiss, using the context kept from construction.
				CMUtil.openWifiSettings(mContext);
				dismiss();
			}
		});
		
		btRetry.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hands control to the main activity's wait-dialog method, so
				// CMMainActivity.getInstance() must be non-null.
				CMMainActivity.getInstance().changeDescriptionWaitConnectDialog();
				dismiss();
			}
		});
		
		btQuit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// beforeFinish must come before finishSafe, and the service instance must exist
				// when this runs.
				CMForegroundService.getInstance().beforeFinish();
				CMForegroundService.getInstance().finishSafe();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The dialog is cancelled through super before the same shutdown sequence that Quit uses.
		super.onBackPressed();
		CMForegroundService.getInstance().beforeFinish();
		CMForegroundService.getInstance().finishSafe();
	}
	
}
