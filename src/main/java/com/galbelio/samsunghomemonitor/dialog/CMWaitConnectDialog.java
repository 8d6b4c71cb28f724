/*
 * Shows while the app waits for a camera and coordinates with CameraSearchController through
 * static flags. While DoNotPressBackButton is true, both buttons and the back key are ignored and
 * only log. Otherwise close and back set mWaitDialog_PressBackButton and call the controller's
 * appclose. The Wi-Fi button stops the device search, opens settings and sets nConnectCount to 11.
 * The description and the Wi-Fi button's visibility follow the main activity's IS_CONNECTED when
 * the dialog is created, and can be switched later through changeDescription.
 */
package com.galbelio.samsunghomemonitor.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galbelio.samsunghomemonitor.R;
import com.galbelio.samsunghomemonitor.activity.CMMainActivity;
import com.galbelio.samsunghomemonitor.control.CameraSearchController;
import com.galbelio.samsunghomemonitor.control.MyControlPoint;
import com.galbelio.samsunghomemonitor.util.CMUtil;

public class CMWaitConnectDialog extends Dialog {
    private Context mContext = null;

    private TextView tv_description;
    private Button bt_wifisettings;

    public CMWaitConnectDialog(Context context) {
        super(context);

        mContext = context;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.cm_dialog_wait_connect);

        // Both flags are reset each time the dialog is created, so flags left over from an earlier
        // wait do not block or mark this one.
        CameraSearchController.mWaitDialog_PressBackButton = false;
        CameraSearchController.DoNotPressBackButton = false;

        // This field must be assigned before changeDescription runs at the end of onCreate,
        // because that method sets its visibility.
        bt_wifisettings = (Button) findViewById(R.id.btn_cm_waitconnect_close_wifisettings_link);
        bt_wifisettings.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CameraSearchController.DoNotPressBackButton == true) {
                    Log.d("c_m", "CMWaitConnectDialog, onClick01, Device find! Do NOT Click!");
                } else {
                    // The search and controller singletons are null-checked here, so the click is
                    // still safe if either one is missing.
                    if(MyControlPoint.getInstance() != null)
                        MyControlPoint.getInstance().DeviceSearchStop();
                    CMUtil.openWifiSettings(mContext);
                    if(CameraSearchController.getInstance()!= null) {
                        // Only runs when a controller instance exists, even though the field is
                        // static.
                        CameraSearchController.nConnectCount = 11;
                    }
                }
            }
        });

        Button btClose = (Button) findViewById(R.id.btn_cm_waitconnect_close);
        btClose.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("c_m", "CMWaitConnectDialog, onClick02");
                if(CameraSearchController.DoNotPressBackButton == true) {
                    Log.d("c_m", "CMWaitConnectDialog, onClick02, Device find! Do NOT Click!");
                } else {
                    // Set before appclose is called, so the flag is already true while appclose
                    // runs.
                    CameraSearchController.mWaitDialog_PressBackButton = true;
                    Log.d("c_m", "CMWaitConnectDialog, onClick02, CameraSearchController.DSCdevice = " + CameraSearchController.DSCdevice);
                    Log.d("c_m", "CMWaitConnectDialog, onClick02, CameraSearchController.bConnect = " + CameraSearchController.bConnect);
                    CameraSearchController.getInstance().appclose();
                }
            }
        });

        tv_description = (TextView) findViewById(R.id.tv_cm_wait_dialog_text);
        // Both view fields exist at this point. CMMainActivity.getInstance() must be non-null.
        changeDescription(CMMainActivity.getInstance().IS_CONNECTED);
    }

    /**
     * Can only be called after onCreate, because both views are null before then. With true, the
     * camera text shows and the Wi-Fi button is visible. With false, the Wi-Fi text shows and the
     * button is set to GONE, so it takes up no space.
     */
    public void changeDescription(boolean wificonnected) {
        if(wificonnected == true) {
            tv_description.setText(R.string.cm_waitconnect_desc_for_camera);
            bt_wifisettings.setVisibility(View.VISIBLE);
        } else {
            tv_description.setText(R.string.cm_waitconnect_desc_for_wifi);
            bt_wifisettings.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("c_m", "CMWaitConnectDialog, onBackPressed");

        // While the device-found flag is set, neither the cancel nor appclose happens, so the
        // dialog stays on screen.
        if(CameraSearchController.DoNotPressBackButton == true) {
            Log.d("c_m", "CMWaitConnectDialog, onBackPressed, Device find! Do NOT BackPress!");
        } else {
            CameraSearchController.mWaitDialog_PressBackButton = true;
            Log.d("c_m", "CMWaitConnectDialog, onBackPressed, CameraSearchController.DSCdevice = " + CameraSearchController.DSCdevice);
            Log.d("c_m", "CMWaitConnectDialog, onBackPressed, CameraSearchController.bConnect = " + CameraSearchController.bConnect);
            // super cancels the dialog before the controller's appclose runs.
            super.onBackPressed();
            CameraSearchController.getInstance().appclose();
        }
    }
}
