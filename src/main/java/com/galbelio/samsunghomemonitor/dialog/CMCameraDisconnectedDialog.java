/*
 * Reuses the Wi-Fi disconnected dialog's untitled window and its confirm-to-dismiss wiring with
 * its own layout. That layout must still hold btn_cm_wifidisconnected_confirm, because the
 * inherited onCreate looks that id up.
 */
package com.galbelio.samsunghomemonitor.dialog;

import android.content.Context;

import com.galbelio.samsunghomemonitor.R;

/**
 * Tells that the camera link ended; the caller sets the message. Confirm dismisses the dialog;
 * CMWifiDisconnectActivity sets its own listener after show().
 */
public class CMCameraDisconnectedDialog extends CMWifiDisconnectedDialog {

	public CMCameraDisconnectedDialog(Context context) {
		super(context, R.layout.cm_dialog_camera_disconnected);
	}
}
