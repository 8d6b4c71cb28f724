/*
 * Shows a titleless confirmation dialog and reports the user's choice to the Handler passed in at
 * construction. OK, Cancel and the back key all go through dismissAndSendMessage, which posts one
 * message and then closes the dialog. OK reports true, and both Cancel and back report false.
 */
package com.galbelio.samsunghomemonitor.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.galbelio.samsunghomemonitor.R;

public class CMAppCloseDialog extends Dialog {
	
	Context mContext = null;
	int activityNumber = 0;
	Handler handler = null;
	
	public CMAppCloseDialog(Context context, int activityNumber, Handler handler) {
		super(context);
		
		mContext = context;
		this.activityNumber = activityNumber;
		this.handler = handler;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features have to be requested before setContentView, or Android throws an
		// exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.cm_dialog_appclose);

		Button btOK = (Button) findViewById(R.id.btn_cm_app_close_ok);
		Button btCancel = (Button) findViewById(R.id.btn_cm_app_close_cancel);
		
		btOK.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAndSendMessage(true);
			}
		});

		btCancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAndSendMessage(false);
			}
		});
		
	}
	
	/**
	 * Posts a message with what 0 and the boxed Boolean choice in obj. The handler must not be
	 * null. The message is queued before dismiss() runs, so the owner gets the result even as the
	 * dialog closes.
	 */
	protected void dismissAndSendMessage(boolean isAppClose) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = isAppClose;
		
		handler.sendMessage(msg);
		
		dismiss();
	}
	
	@Override
	public void onBackPressed() {
		// Back counts as a cancel and sends false. It does not call super, so only
		// dismissAndSendMessage closes the dialog.
		dismissAndSendMessage(false);
	}
	
}
