/*
 * Shows a first-run guide with a "do not show again" checkbox and a confirm button. Each checkbox
 * toggle writes the opposite of its state to a shared-preference key as the string "false" or
 * "true", so a checked box means the guide should be hidden next time. Confirm and back both set
 * the main activity's isFirstNoticeClicked and then call its wifiSettingsLinkControl, so either
 * way out leads to the same next step.
 */
package com.galbelio.samsunghomemonitor.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galbelio.samsunghomemonitor.R;
import com.galbelio.samsunghomemonitor.activity.CMMainActivity;
import com.galbelio.samsunghomemonitor.util.CMSharedPreferenceUtil;

public class CMInitGuideDialog extends Dialog {
	CheckBox mInitCheckBox = null;
	Context mContext = null;
	
	/**
	 * Returns null until onCreate has inflated the layout and looked up the checkbox.
	 */
	public CheckBox getInitGuideCheckBox(){
		return mInitCheckBox;
	}
	
	public CMInitGuideDialog(Context context) {
		super(context);

		mContext = context;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.cm_dialog_init_guide);

		mInitCheckBox = (CheckBox) findViewById(R.id.chk_cm_initguide_donotshowagain);
		mInitCheckBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The value is stored as a string, not a boolean, so anything that reads this key
				// must compare strings. The key is written here exactly as it stands.
				if( isChecked ) CMSharedPreferenceUtil.put(mContext, "com.galbelio.samsunghomemonitor.SP_KEY_SHOW_INIT_GUIDE_DAILOG", "false");
				else CMSharedPreferenceUtil.put(mContext, "com.galbelio.samsunghomemonitor.SP_KEY_SHOW_INIT_GUIDE_DAILOG", "true");
			}
			
		});
		
		Button btnConfirm = (Button) findViewById(R.id.btn_cm_initguide_confirm);
		btnConfirm.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs CMMainActivity.getInstance() to be non-null when the button is clicked.
				// The flag is set before wifiSettingsLinkControl is called.
				CMMainActivity.getInstance().isFirstNoticeClicked = true;
				CMMainActivity.getInstance().wifiSettingsLinkControl();
				dismiss();
			}
		});
	}
	
	 @Override
	 public void onBackPressed() {
	  // super cancels the dialog first, and then the same main-activity steps as the confirm
	  // button run.
	  super.onBackPressed();
	  CMMainActivity.getInstance().isFirstNoticeClicked = true;
	  CMMainActivity.getInstance().wifiSettingsLinkControl();
	 }
	
}
