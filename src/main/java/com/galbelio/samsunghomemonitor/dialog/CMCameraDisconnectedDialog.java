package com.galbelio.samsunghomemonitor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.galbelio.samsunghomemonitor.R;

/**
 * Tells that the camera link ended; the caller sets the message. Confirm dismisses the dialog;
 * CMWifiDisconnectActivity sets its own listener after show().
 */
public class CMCameraDisconnectedDialog extends Dialog {

	public CMCameraDisconnectedDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.cm_dialog_camera_disconnected);

		Button btConfirm = (Button) findViewById(R.id.btn_cm_wifidisconnected_confirm);
		btConfirm.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
