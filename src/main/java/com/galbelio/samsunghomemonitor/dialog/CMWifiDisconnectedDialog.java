/*
 * Shows an untitled dialog from a layout resource and wires its confirm button to dismiss it;
 * subclasses only choose the layout. All setup happens in onCreate, which runs when the dialog is
 * first created or shown.
 */
package com.galbelio.samsunghomemonitor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.galbelio.samsunghomemonitor.R;

/**
 * Tells that the Wi-Fi connection was lost. Confirm dismisses the dialog;
 * CMWifiDisconnectActivity sets its own listener after show().
 */
public class CMWifiDisconnectedDialog extends Dialog {
	/**
	 * Fixed at construction, so one instance always shows the same layout.
	 */
	private final int mLayout;

	public CMWifiDisconnectedDialog(Context context) {
		this(context, R.layout.cm_dialog_wifi_disconnected);
	}

	/** The same dialog on another layout with the same confirm button. */
	protected CMWifiDisconnectedDialog(Context context, int layout) {
		super(context);
		mLayout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(mLayout);

		// Any layout handed in must contain this id, or findViewById returns null and setting the
		// listener throws.
		Button btConfirm = (Button) findViewById(R.id.btn_cm_wifidisconnected_confirm);
		btConfirm.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
