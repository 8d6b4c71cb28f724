/*
 * Entry screen that turns Wi-Fi on, walks the user through guidance dialogs, and hands off to
 * HomeMonitoringMainControlActivity once a Wi-Fi connection is seen. onCreate records the
 * first-launch Wi-Fi state, starts the foreground service and registers a receiver for an
 * app-defined AP status broadcast. Every onResume runs checkWifiState, which enables Wi-Fi, clears
 * dialogs and calls wifiSettingsLinkControl. That method either marks IS_CONNECTED and starts the
 * camera search through changeDescriptionWaitConnectDialog, or sends the user to the system Wi-Fi
 * settings. Static IS_CONNECTED and ACTIVE_APP gate askToCameraForChoosingActiveApp, which
 * launches the next activity. mCurrentDialog remembers the last dialog so an orientation change
 * can rebuild it.
 */
package com.galbelio.samsunghomemonitor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.galbelio.samsunghomemonitor.CMForegroundService;
import com.galbelio.samsunghomemonitor.CMInfo;
import com.galbelio.samsunghomemonitor.CMNotificationManager;
import com.galbelio.samsunghomemonitor.R;
import com.galbelio.samsunghomemonitor.control.CameraSearchController;
import com.galbelio.samsunghomemonitor.dialog.CMInitGuideDialog;
import com.galbelio.samsunghomemonitor.dialog.CMRetryDeviceSearchDialog;
import com.galbelio.samsunghomemonitor.dialog.CMWaitConnectDialog;
import com.galbelio.samsunghomemonitor.dialog.CMWifiDisconnectedDialog;
import com.galbelio.samsunghomemonitor.dialog.CMWifiSettingsGuideDialog;
import com.galbelio.samsunghomemonitor.util.CMSharedPreferenceUtil;
import com.galbelio.samsunghomemonitor.util.CMUtil;
import com.galbelio.samsunghomemonitor.util.LogUtil;
import com.galbelio.samsunghomemonitor.util.OrientationUtil;

public class CMMainActivity extends Activity{
    /**
     * Values for ACTIVE_APP; askToCameraForChoosingActiveApp only proceeds while ACTIVE_APP <=
     * APP_CM, so both -1 (none) and APP_CM (0) qualify, while APP_BM (2) blocks it.
     */
    public static final int APP_CM = 0;
    public static final int APP_BM = 2;
    public static final int APP_WIFI_CLOSED_BACKGROUND = 3;

    /**
     * Assigned the newest instance in onCreate; getInstance returns null until the first onCreate
     * runs.
     */
    private static CMMainActivity s_obj = null;
    /**
     * Static context used for preferences, system services and starting activities; the receiver
     * fills it in if it is still null.
     */
    public static Context mContext = null;

    /**
     * Set true by wifiSettingsLinkControl when Wi-Fi is seen connected and false on a
     * WIFI_DISCONNECTED broadcast; askToCameraForChoosingActiveApp returns early while it is
     * false.
     */
    public static boolean IS_CONNECTED = false;
    /**
     * -1 after onStop, APP_CM after every checkWifiState, APP_BM once startAppAfterConnectingAp
     * hands off.
     */
    public static int ACTIVE_APP = -1;

    /**
     * Dialog ids shared by showDialog/onCreateDialog, mCurrentDialog and dismissCMDialog, where -1
     * means every dialog.
     */
    public static final int DIALOG_INIT_GUIDE = 1;
    public static final int DIALOG_WIFI_DISCONNECTED = 2;
    public static final int DIALOG_WAIT_CONNECT = 3;
    public static final int DIALOG_WIFISETTINGS_GUIDE = 4;
    public static final int DIALOG_RETRY_DEVICE_SEARCH = 5;

    /**
     * Raised by the receiver just before showing the disconnected dialog and lowered whenever
     * dismissCMDialog covers that dialog, even if it was not showing.
     */
    public static boolean mWiFiDisconnectedDialog_isShowing = false;
    /**
     * Guards CameraSearchController.CameraSearch_init so it runs once; nothing in this activity
     * sets it back to false.
     */
    public static boolean mCameraSearch_isRunning = false;// Controller init이 두번일어나는걸 막기위해

    private WifiManager mWifiManager = null;
    private ConnectivityManager mConnectivityManager = null;

    /**
     * References are kept so isShowing checks can stop duplicate dialogs from stacking and so the
     * dismiss methods can close them.
     */
    CMInitGuideDialog mDialogCMInitGuide = null;
    CMWifiDisconnectedDialog mDialogCMWifiDisconnected = null;
    CMWaitConnectDialog mDialogCMWaitConnect = null;
    CMWifiSettingsGuideDialog mDialogCMWifiSettingsGuide = null;
    CMRetryDeviceSearchDialog mDialogCMRetryDeviceSearch = null;

    /**
     * Not set in this activity; while false and the init-guide preference is on, the init guide is
     * shown instead of the wait-connect dialog.
     */
    public boolean isFirstNoticeClicked = false;

    /**
     * Id of the dialog most recently shown, 0 if none yet; refreshLandDialog switches on it.
     */
    private int mCurrentDialog = 0;
    /**
     * Carries the init guide's checkbox state across a rebuild on rotation.
     */
    private boolean mInitGuideChecked = false;
    /**
     * False until openWifiSettings first runs; afterwards, a not-connected check shows the
     * settings-guide dialog instead of reopening the system settings.
     */
    private boolean isFirstWifiSettingsCall = false;

    public static synchronized CMMainActivity getInstance() {
        return s_obj;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LogUtil.i("onConfigurationChanged() orientation : " + newConfig.orientation);

        // Both orientations reinflate the same layout; any other orientation value skips the
        // reinflate but still refreshes the current dialog.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setContentView(R.layout.cm_main);
                initContentView();
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                setContentView(R.layout.cm_main);
                initContentView();
                break;
        }

        /* 다이얼로그 세로 가로 layout 호출 */
        refreshLandDialog(mCurrentDialog);
    }

    // Lifecycle APIs

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("c_m", "CMMainActivity : onCreate .......................");

        /**
         * Handling state of the application
         * If controller is not terminated yet, activity should be terminated completely.
         */
        if (CameraSearchController.getInstance().mDeviceUnsubscriber != null ||
                StreamingViewerActivity.mstreamingExit != null ||
                StreamingViewerActivity.mfillLightOff != null){

            Log.d("c_m", "The state of the application is terminated.");

            finish();
        }

        // Set after the leftover check and before the hand-off check below, so getInstance and
        // mContext point at this instance from here on.
        s_obj = this;
        mContext = this;

        // 1. Home Monitoring 설정 Activity가 살아 있으면, 바로 수행이 되게
        if (HomeMonitoringMainControlActivity.getInstance() != null) {
            LogUtil.i("HomeMonitoringMainControlActivity를 살아있음");
            Intent intent = new Intent(this, HomeMonitoringMainControlActivity.class);
            startActivity(intent);
            finish();
        }

        // 2. CM Main 초기화
        mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        // Relies on mContext having just been set to this instance.
        mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The key is written only when it reads back as the empty default, so whether Wi-Fi was
        // enabled or enabling at first launch is recorded once and later launches leave it alone.
        if (CMSharedPreferenceUtil.getString(mContext, "com.galbelio.samsunghomemonitor.ATFIRST_WIFIENABLED",
                "").equals("")) {
            if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
                    || mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                CMSharedPreferenceUtil.put(mContext, "com.galbelio.samsunghomemonitor.ATFIRST_WIFIENABLED",
                        "true");
            } else {
                CMSharedPreferenceUtil.put(mContext, "com.galbelio.samsunghomemonitor.ATFIRST_WIFIENABLED",
                        "false");
            }
        }

        // The service is started and the receiver registered before the layout is inflated; the
        // receiver stays registered until onDestroy.
        startForegroundService();
        // Register Broadcast Receiver to get NW status of AP
        registerNetworkBroadcastReceiver();

        setContentView(R.layout.cm_main);
        initContentView();
    }

    // ########### Init Method
    private void initContentView() {
    }

    private void startForegroundService() {
        // start Foreground Service
        Intent intent = new Intent(getApplicationContext(), CMForegroundService.class);
        // Started with the application context rather than this activity.
        startService(intent);
    }

    /**
     * Listens only for the app's own AP status action; system connectivity broadcasts are not
     * subscribed here.
     */
    private void registerNetworkBroadcastReceiver() {
        // Register Broadcast Receiver to get NW status of AP
        IntentFilter filter = new IntentFilter();
        // Registration of ACTION
        filter.addAction("com.galbelio.samsunghomemonitor.intent.AP_STATUS_CHANGED");
        // Registration of Receiver
        registerReceiver(mNetworkReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("c_m", "CMMainActivity : onResume ACTIVE_APP = " + ACTIVE_APP + ", mWiFiDisconnectedDialog_isShowing = "
                + mWiFiDisconnectedDialog_isShowing);

        /* 현재 orientation설정값 알아보기 */
        int appOrientation = OrientationUtil.getScreenOrientation(this);
        // Orientation is only logged; the real work on every resume is checkWifiState, so
        // returning from the Wi-Fi settings screen re-runs the connection check.
        LogUtil.i("onResume() current orientation : "+OrientationUtil.getOrientationString(appOrientation));

        checkWifiState();
    }

    /** Checking Wi-Fi status **/
    private void checkWifiState() {
        // Re-fetched lazily in case this runs before onCreate set it.
        if(mWifiManager == null){
            mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }
        // Any Throwable from enabling Wi-Fi is swallowed, so the check continues with whatever
        // state Wi-Fi is actually in.
        try {
            if (!mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(true);
            }
        } catch (Throwable e) {
        }

        // Marks this screen active, which keeps askToCameraForChoosingActiveApp's ACTIVE_APP <=
        // APP_CM test passing.
        ACTIVE_APP = APP_CM;

        /* 어떤 Dialog도 노출하지 않는다. */
        dismissCMDialog(-1);

        // Dialogs are cleared first so wifiSettingsLinkControl can show exactly one guidance
        // dialog.
        wifiSettingsLinkControl();
    }

    public void wifiSettingsLinkControl() {
        // A missing preference defaults to "true" and the compare ignores case, so the init guide
        // shows on a fresh install until the preference is changed elsewhere.
        boolean showInitDialog = "true".equalsIgnoreCase(CMSharedPreferenceUtil.getString(mContext,
                "com.galbelio.samsunghomemonitor.SP_KEY_SHOW_INIT_GUIDE_DAILOG", "true"));

        // Init guide takes priority; only once it is turned off or clicked does the connection
        // check below run at all.
        if (showInitDialog && !isFirstNoticeClicked) { /* 초기화면 호출조건 : true, false */
            if (mDialogCMInitGuide == null || !mDialogCMInitGuide.isShowing()) {
                mDialogCMInitGuide = new CMInitGuideDialog(this); // 가로모드 적용
                mCurrentDialog = DIALOG_INIT_GUIDE;
                mDialogCMInitGuide.show();
            }

        } else {
            // The wait-connect dialog goes up before the check so the user sees it while the state
            // is read; the settings path may dismiss it again.
            if (mDialogCMWaitConnect == null || !mDialogCMWaitConnect.isShowing()) {
                mDialogCMWaitConnect = new CMWaitConnectDialog(this);
                mCurrentDialog = DIALOG_WAIT_CONNECT;
                mDialogCMWaitConnect.show();
            }

            // WIFI 연결정보를 얻는다.
            WifiInfo info = mWifiManager.getConnectionInfo();

            // Wi-Fi의 최신 연결상태를 반환한다.
            NetworkInfo.DetailedState state_wifimanager = WifiInfo.getDetailedStateOf(info.getSupplicantState());

            Log.d("c_m", "onResume() : ~~~~~~~~~~~~~~~~~~~~~~~~~ state_wifimanager : " + state_wifimanager + ", ssid : "
                    + info.getSSID());
            // 현재 연결되어있는 네트워크의 연결정보를 얻는다. (없는 경우 null이 반환된다.)
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            // 연결정보가 널이 아니라면,
            if (networkInfo != null) {
                // 연결상태 및 연결유형(DATA, WIFI 등)
                NetworkInfo.DetailedState state_connectivitymanager = networkInfo.getDetailedState();
                String typeName = networkInfo.getTypeName();
                boolean available = networkInfo.isAvailable();
                Log.d("c_m", "networkInfo != null, state_connectivitymanager = " + state_connectivitymanager);

                // 연결 상태인 경우,
                if (state_connectivitymanager == NetworkInfo.DetailedState.CONNECTED) {
                    // Only an active, available Wi-Fi network counts as connected here; any
                    // active-network state other than CONNECTED, such as connecting, takes neither
                    // branch and leaves the wait-connect dialog up.
                    if ("WIFI".equals(typeName) && available == true) {
                        IS_CONNECTED = true;
                        changeDescriptionWaitConnectDialog();
                    } else if (CMUtil.checkWifiConnectionState(state_wifimanager) == false) {
                        IS_CONNECTED = false;
                        // open WiFi setting page
                        if (isFirstWifiSettingsCall) {
                            // On the first failure the system Wi-Fi settings open; on later ones
                            // the wait-connect dialog is replaced by the settings-guide dialog.
                            if (mDialogCMWaitConnect != null && mDialogCMWaitConnect.isShowing())
                                mDialogCMWaitConnect.dismiss();

                            if (mDialogCMWifiSettingsGuide == null || !mDialogCMWifiSettingsGuide.isShowing()) {
                                mDialogCMWifiSettingsGuide = new CMWifiSettingsGuideDialog(this); // 가로모드 적용
                                mCurrentDialog = DIALOG_WIFISETTINGS_GUIDE;
                                mDialogCMWifiSettingsGuide.show();
                            }
                        } else {
                            openWifiSettings();
                        }
                    }
                }

            } else {
                // With no active network, the supplicant-derived Wi-Fi state decides: CONNECTED
                // counts as connected, otherwise the same settings flow as above runs.
                if (state_wifimanager == NetworkInfo.DetailedState.CONNECTED) {
                    IS_CONNECTED = true;
                    changeDescriptionWaitConnectDialog();
                } else if (CMUtil.checkWifiConnectionState(state_wifimanager) == false) {
                    IS_CONNECTED = false;
                    // open WiFi setting page
                    if (isFirstWifiSettingsCall) {
                        if (mDialogCMWaitConnect != null && mDialogCMWaitConnect.isShowing())
                            mDialogCMWaitConnect.dismiss();

                        if (mDialogCMWifiSettingsGuide == null || !mDialogCMWifiSettingsGuide.isShowing()) {
                            mDialogCMWifiSettingsGuide = new CMWifiSettingsGuideDialog(this); // 가로모드 적용
                            mCurrentDialog = DIALOG_WIFISETTINGS_GUIDE;
                            mDialogCMWifiSettingsGuide.show();
                        }
                    } else {
                        openWifiSettings();
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Back to -1 while stopped, which still satisfies the ACTIVE_APP <= APP_CM check.
        ACTIVE_APP = -1;

        /* 어떤 Dialog도 노출하지 않는다. */
        dismissCMDialog(-1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("c_m", "onDestroy()");

        /* 어떤 Dialog도 노출하지 않는다. */
        dismissCMDialog(-1);

        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }


    /**
     * Example: with IS_CONNECTED true and ACTIVE_APP 0, dialogs close and APP_BM launches; a
     * second call then sees ACTIVE_APP 2 and returns without launching again. With IS_CONNECTED
     * false it returns before touching any dialog.
     */
    public synchronized void askToCameraForChoosingActiveApp() {
        Log.d("c_m",
                "CMMainActivity : askToCameraForChoosingActiveApp, ACTIVE_APP = " + ACTIVE_APP + ", IS_CONNECTED = "
                        + IS_CONNECTED);

        // Re-fetched here because startAppAfterConnectingAp below reads mWifiManager.
        if(mWifiManager == null)
        {
            mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        }

        if (IS_CONNECTED == true) {
            /* 어떤 Dialog도 노출하지 않는다. */
            dismissCMDialog(-1);
        } else {
            return;
        }

        if (ACTIVE_APP <= APP_CM) {
            Log.d("c_m", "Let's link next activity!!");
            startAppAfterConnectingAp(APP_BM);
        } else {
            return;
        }
    }

    /**
     * -1 closes every dialog; a single id closes only that one, e.g.
     * dismissCMDialog(DIALOG_WAIT_CONNECT) leaves the init guide showing. Null or hidden dialogs
     * are skipped.
     */
    public void dismissCMDialog(int dialogType) {
        if ((dialogType == DIALOG_INIT_GUIDE || dialogType == -1) && mDialogCMInitGuide != null)
            if (mDialogCMInitGuide.isShowing())
                mDialogCMInitGuide.dismiss();

        // The flag is lowered whenever this case applies, whether or not the dialog was actually
        // showing.
        if (dialogType == DIALOG_WIFI_DISCONNECTED || dialogType == -1) {
            mWiFiDisconnectedDialog_isShowing = false;
            if (mDialogCMWifiDisconnected != null)
                if (mDialogCMWifiDisconnected.isShowing())
                    mDialogCMWifiDisconnected.dismiss();
        }

        if ((dialogType == DIALOG_WAIT_CONNECT || dialogType == -1) && mDialogCMWaitConnect != null)
            if (mDialogCMWaitConnect.isShowing())
                mDialogCMWaitConnect.dismiss();

        if ((dialogType == DIALOG_WIFISETTINGS_GUIDE || dialogType == -1) && mDialogCMWifiSettingsGuide != null)
            if (mDialogCMWifiSettingsGuide.isShowing())
                mDialogCMWifiSettingsGuide.dismiss();

        if ((dialogType == DIALOG_RETRY_DEVICE_SEARCH || dialogType == -1) && mDialogCMRetryDeviceSearch != null)
            if (mDialogCMRetryDeviceSearch.isShowing())
                mDialogCMRetryDeviceSearch.dismiss();

    }

    /**
     * Same as dismissCMDialog but never touches the disconnected dialog or its flag, so the
     * receiver can clear everything else and keep that one.
     */
    private void dismissCMDialogExceptWifiDisconnected(int dialogType) {
        if ((dialogType == DIALOG_INIT_GUIDE || dialogType == -1) && mDialogCMInitGuide != null)
            if (mDialogCMInitGuide.isShowing())
                mDialogCMInitGuide.dismiss();

        if ((dialogType == DIALOG_WAIT_CONNECT || dialogType == -1) && mDialogCMWaitConnect != null)
            if (mDialogCMWaitConnect.isShowing())
                mDialogCMWaitConnect.dismiss();

        if ((dialogType == DIALOG_WIFISETTINGS_GUIDE || dialogType == -1) && mDialogCMWifiSettingsGuide != null)
            if (mDialogCMWifiSettingsGuide.isShowing())
                mDialogCMWifiSettingsGuide.dismiss();

        if ((dialogType == DIALOG_RETRY_DEVICE_SEARCH || dialogType == -1) && mDialogCMRetryDeviceSearch != null)
            if (mDialogCMRetryDeviceSearch.isShowing())
                mDialogCMRetryDeviceSearch.dismiss();
    }

    /**
     * Only APP_BM builds an intent; any other value leaves it null and nothing is launched.
     */
    private void startAppAfterConnectingAp(int appType) {
        Intent intent = null;
        // ACTIVE_APP moves to APP_BM here, before the Wi-Fi check below.
        if (appType == APP_BM) {
            ACTIVE_APP = APP_BM;
            intent = new Intent(mContext, HomeMonitoringMainControlActivity.class); // 가로모드 적용
            intent.putExtra("AutoCallNextActivity", true);
        }

        // 또 한번 체크함 (앱을 시작할수 있는 상태인지)
        if (intent != null && mWifiManager.isWifiEnabled()) {
            // App start..
            /* 어떤 Dialog도 노출하지 않는다. */
            dismissCMDialog(-1);

            // NEW_TASK lets the launch go through the static mContext, which can be a
            // receiver-supplied context; CLEAR_TOP with SINGLE_TOP reuses an existing instance of
            // the target instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            Log.d("c_m", "**** app is starting..... : " + appType);

            mContext.startActivity(intent);

            Log.d("c_m", "**** app is starting.....01");

            // The SSID of the current connection is stored in CMInfo and sent with the active app
            // to the notification manager, and only then does this screen finish.
            WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String connected_SSID = wifiInfo.getSSID();
            CMInfo.getInstance().setConnectedSSID(connected_SSID);

            CMNotificationManager.getInstance().notifyStatusChange(true, connected_SSID, ACTIVE_APP, -1);
            Log.d("c_m", "**** app is starting.....02");

            finish();
        }
    }

    /**
     * Back key pressed - minimize current activity
     */
    public void moveBack() {
        /* 어떤 Dialog도 노출하지 않는다. */
        dismissCMDialog(-1);

        // Sends the whole task to the background without finishing this activity.
        moveTaskToBack(true);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Used by the showDialog path; only three ids create a dialog, and any other id returns
        // null. The platform keeps the returned dialog per id, so later showDialog calls with the
        // same id reuse it rather than calling this again.
        mCurrentDialog = id;
        Dialog dialog = null;

        switch (id) {
        case DIALOG_WIFI_DISCONNECTED: /* Wi-Fi 네트워크 연결끊김 */
                mDialogCMWifiDisconnected = new CMWifiDisconnectedDialog(this); // 가로모드 적용
                dialog = mDialogCMWifiDisconnected;
                break;

            case DIALOG_INIT_GUIDE: /* 초기화면 */
                mDialogCMInitGuide = new CMInitGuideDialog(this); // 가로모드 적용
                dialog = mDialogCMInitGuide;
                break;

            case DIALOG_WAIT_CONNECT: /* 연결대기 */
                mDialogCMWaitConnect = new CMWaitConnectDialog(this); // 가로모드 적용
                dialog = mDialogCMWaitConnect;
                break;


            default:
                break;
        }

        return dialog;
    }


    /**
     * Shows a short bottom-aligned toast built from the custom cm_toast layout, with msg placed in
     * its cm_toast_message view.
     */
    private void toast(String msg){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.cm_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);

        TextView msgTextView = (TextView) layout.findViewById(R.id.cm_toast_message);
        msgTextView.setText(msg);

        toast.show();
    }

    /**
     * The id argument is only logged; the switch uses mCurrentDialog. Each case rebuilds a dialog
     * only if it is currently showing, so the new instance picks up the layout for the new
     * orientation.
     */
    private void refreshLandDialog(int id) {
        Log.d("c_m", "id = " + id + ", mCurrentDialog = " + mCurrentDialog);

        switch (mCurrentDialog) {
            case DIALOG_WIFI_DISCONNECTED: /* Wi-Fi 네트워크 연결끊김 */
                if (mDialogCMWifiDisconnected != null) {
                    if (mDialogCMWifiDisconnected.isShowing()) {
                        mDialogCMWifiDisconnected.dismiss();
                        mDialogCMWifiDisconnected = new CMWifiDisconnectedDialog(this); // 가로모드 적용
                        mDialogCMWifiDisconnected.show();
                    }
                }
                break;

            case DIALOG_INIT_GUIDE: /* 초기화면 */

                if (mDialogCMInitGuide != null) {
                    if (mDialogCMInitGuide.isShowing()) {
                        // The checkbox state is read before dismissing so it survives the rebuild;
                        // only a checked state is copied onto the new dialog.
                        CheckBox initguideCheckBox = mDialogCMInitGuide.getInitGuideCheckBox();
                        mInitGuideChecked = initguideCheckBox.isChecked();

                        mDialogCMInitGuide.dismiss();
                        mDialogCMInitGuide = new CMInitGuideDialog(this); // 가로모드 적용
                        mDialogCMInitGuide.show();

                        // Read again after show(), from the new dialog instance.
                        initguideCheckBox = mDialogCMInitGuide.getInitGuideCheckBox();
                        if (mInitGuideChecked == true) {
                            initguideCheckBox.setChecked(true);
                        }
                    }
                }

                break;

            case DIALOG_WAIT_CONNECT: /* 연결대기 */
                if (mDialogCMWaitConnect != null) {
                    if (mDialogCMWaitConnect.isShowing()) {
                        mDialogCMWaitConnect.dismiss();
                        mDialogCMWaitConnect = new CMWaitConnectDialog(this); // 가로모드 적용
                        mDialogCMWaitConnect.show();
                    }
                }
                break;

            case DIALOG_WIFISETTINGS_GUIDE: /* 와이파이설정 */
                if (mDialogCMWifiSettingsGuide != null) {
                    if (mDialogCMWifiSettingsGuide.isShowing()) {
                        mDialogCMWifiSettingsGuide.dismiss();
                        mDialogCMWifiSettingsGuide = new CMWifiSettingsGuideDialog(this); // 가로모드 적용
                        mDialogCMWifiSettingsGuide.show();
                    }
                }
                break;

            case DIALOG_RETRY_DEVICE_SEARCH: /* 재검색 요청 */
                if (mDialogCMRetryDeviceSearch != null) {
                    if (mDialogCMRetryDeviceSearch.isShowing()) {
                        mDialogCMRetryDeviceSearch.dismiss();
                        mDialogCMRetryDeviceSearch = new CMRetryDeviceSearchDialog(this); // 가로모드 적용
                        mDialogCMRetryDeviceSearch.show();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * key action
     *
     * @param keyCode
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed and shuts down the foreground service before finishing; other keys go
        // to the default Activity handling.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                // The service's beforeFinish runs before finishSafe, and both run before this
                // activity finishes.
                CMForegroundService.getInstance().beforeFinish();
                CMForegroundService.getInstance().finishSafe();
                finish();
            }
            break;
        }
        // For Back the expression short-circuits to true, so the default back handling in
        // super.onKeyDown never runs for that key.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void cameraSearch() {
        Log.d("c_m", "cameraSearch, CameraSearch is Running = " + mCameraSearch_isRunning);
        // The static flag makes repeat calls from later connection checks no-ops.
        if (!mCameraSearch_isRunning) {
            mCameraSearch_isRunning = true;
            CameraSearchController.getInstance().CameraSearch_init(mContext);
        }
    }

    private void openWifiSettings() {
        // The flag is set before launching the settings, so the next resume's failed check shows
        // the guide dialog instead.
        isFirstWifiSettingsCall = true;
        CMUtil.openWifiSettings(mContext);
    }

    /**
     * The wait-connect reference is nulled so the next wifiSettingsLinkControl builds a fresh one
     * instead of reusing a dismissed instance.
     */
    public void showReTryDeviceSearchDialog() {
        // Dialog close
        if (mDialogCMWaitConnect != null && mDialogCMWaitConnect.isShowing()) {
            mDialogCMWaitConnect.dismiss();
            mDialogCMWaitConnect = null;
        }

        if (mDialogCMRetryDeviceSearch == null || !mDialogCMRetryDeviceSearch.isShowing()) {
            mDialogCMRetryDeviceSearch = new CMRetryDeviceSearchDialog(this);
            mCurrentDialog = DIALOG_RETRY_DEVICE_SEARCH;
            mDialogCMRetryDeviceSearch.show();
        }
    }

    /**
     * Called after IS_CONNECTED is set true. While the init guide still applies it only shows that
     * guide and skips the camera search; otherwise it makes sure the wait-connect dialog is up,
     * updates its text from IS_CONNECTED and starts the search.
     */
    public void changeDescriptionWaitConnectDialog() {
        Log.d("c_m", "changeDescriptionWaitConnectDialog, IS_CONNECTED = " + IS_CONNECTED);

        // Dialog close
        if (mDialogCMWifiSettingsGuide != null && mDialogCMWifiSettingsGuide.isShowing()) {
            mDialogCMWifiSettingsGuide.dismiss();
        }

        boolean showInitDialog = "true".equalsIgnoreCase(CMSharedPreferenceUtil.getString(mContext,
                "com.galbelio.samsunghomemonitor.SP_KEY_SHOW_INIT_GUIDE_DAILOG", "true"));
        if (showInitDialog && !isFirstNoticeClicked) {
            if (mDialogCMInitGuide == null || !mDialogCMInitGuide.isShowing()) {
                mDialogCMInitGuide = new CMInitGuideDialog(this); // 가로모드 적용
                mCurrentDialog = DIALOG_INIT_GUIDE;
                mDialogCMInitGuide.show();
            }
        } else {
            if (mDialogCMWaitConnect == null || !mDialogCMWaitConnect.isShowing()) {
                mDialogCMWaitConnect = new CMWaitConnectDialog(this);
                mCurrentDialog = DIALOG_WAIT_CONNECT;
                mDialogCMWaitConnect.show();
            }

            // Resetting
            if (mDialogCMWaitConnect != null && mDialogCMWaitConnect.isShowing()) {
                mDialogCMWaitConnect.changeDescription(IS_CONNECTED);
            }
            cameraSearch();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; it reacts only to the
     * WIFI_DISCONNECTED extra of the AP status action.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mContext == null) {
                mContext = context;
            }

            if ("com.galbelio.samsunghomemonitor.intent.AP_STATUS_CHANGED".equals(intent.getAction())) {
                Log.d("c_m", "mNetworkReceiver~~~");
                String wifiDisconnected = null;
                if (intent != null && intent.getExtras() != null) {
                    // A missing extras bundle leaves the value null, so the broadcast is ignored.
                    wifiDisconnected = intent.getExtras().getString("EXTRA_KEY_NETWORKCHANGE");
                }
                if (wifiDisconnected != null && wifiDisconnected.equals("WIFI_DISCONNECTED")) {
                    IS_CONNECTED = false;

                    /* Wi-Fi 연결끊김 다이얼로그 외의 다이얼로그는 닫고, 연결끊김 다이얼로그를 노출한다. */
                    mWiFiDisconnectedDialog_isShowing = true;
                    dismissCMDialogExceptWifiDisconnected(-1);
                    // The first showDialog goes through onCreateDialog; later ones reuse the
                    // dialog the platform kept for this id.
                    showDialog(DIALOG_WIFI_DISCONNECTED);

                }
            }
        }
    };//mNetworkReceiver

}
