/*
 * Prompts the user either to open the system Wi-Fi settings or to quit. The settings button opens
 * them through CMUtil and then dismisses the dialog. Quit and back both run beforeFinish and then
 * finishSafe on the foreground-service singleton.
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
import com.galbelio.samsunghomemonitor.util.CMUtil;

public class CMWifiSettingsGuideDialog extends Dialog {
	Context mContext = null;

	public CMWifiSettingsGuideDialog(Context context) {
		super(context);
		
		mContext = context;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.cm_dialog_wifisettings_guide);
		
		Button btWifiSettings = (Button) findViewById(R.id.btn_cm_wifisettings_guide_link);
		Button btQuit = (Button) findViewById(R.id.btn_cm_wifisettings_guide_quit);
		
		btWifiSettings.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings are opened before the dialog is dismissed, using the context kept from
				// construction.
				CMUtil.openWifiSettings(mContext);
				dismiss();
			}
		});
		
		btQuit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Quit button does not dismiss the dialog itself. Both calls need the service
				// instance to be non-null.
				CMForegroundService.getInstance().beforeFinish();
				CMForegroundService.getInstance().finishSafe();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The dialog is cancelled first, and then the same two-step shutdown as Quit runs, in the
		// same order.
		super.onBackPressed();
		CMForegroundService.getInstance().beforeFinish();
		CMForegroundService.getInstance().finishSafe();
	}
	
}
