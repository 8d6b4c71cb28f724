/*
 * Plays a networked camera's live stream in an Activity by handing the SurfaceView's holder,
 * screen geometry and scaled background bitmaps to the native FFmpegJNI player. onCreate works out
 * the geometry once, calls FFmpegJNI.construct and posts message 48, which starts streaming from
 * DeviceController's current stream URL. Dialogs, layout rebuilds and shutdown are mostly driven
 * by MessageThread objects posted to the static mHandler. Static fields such as bConnect,
 * codec_init, bClosing, orientation and phonecamtype outlive any one Activity instance. appclose
 * and finishSafe stop the codec and close the search controller and the foreground service.
 */
package com.galbelio.samsunghomemonitor.temp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.galbelio.asphodel.multimedia.FFmpegJNI;
import com.galbelio.asphodel.multimedia.FFmpegJNI.Command;
import com.galbelio.samsunghomemonitor.CMForegroundService;
import com.galbelio.samsunghomemonitor.CMNotificationManager;
import com.galbelio.samsunghomemonitor.R;
import com.galbelio.samsunghomemonitor.activity.CMMainActivity;
import com.galbelio.samsunghomemonitor.control.CameraSearchController;
import com.galbelio.samsunghomemonitor.control.DeviceController;
import com.galbelio.samsunghomemonitor.util.ExToastUtil;
import com.galbelio.samsunghomemonitor.util.Logger;
import com.galbelio.samsunghomemonitor.util.Utils;

import org2.cybergarage.upnp.Device;
import org2.cybergarage.upnp.DeviceList;

/**
 * Home camera live view.
 */
public final class LiveShutter extends Activity implements SurfaceHolder.Callback {

	private static final String TAG = LiveShutter.class.getSimpleName();
	public static Device DSCdevice = null;
	/**
	 * Set true by initcodec and cleared by appclose, so appclose calls stop_codec at most once per
	 * started stream.
	 */
	private static boolean bConnect = false;

	/**
	 * Both are scaled to the display in onCreate and passed to FFmpegJNI.construct; being static
	 * they outlive the Activity instance that made them.
	 */
	private static Bitmap bgbitmapLandscape = null;
	private static Bitmap bgbitmapPortrait = null;

	/**
	 * Replaced by Createchanged on every layout rebuild; holderremove detaches this Activity from
	 * the old holder first, so an old surface stops sending callbacks here.
	 */
	private static SurfaceHolder holder = null;
	/**
	 * Created when the class is initialised; a Handler built with no looper argument binds to the
	 * looper of the thread that constructs it.
	 */
	static Handler mHandler = new Handler();
	private SurfaceView surfaceview;
	private static Context appContext;
	private DeviceList mDeviceList;
	/**
	 * Keeps the VIDEO_STREAMING_START and VIDEO_STREAMING_QUIT requests paired: each is sent only
	 * when the other ran last.
	 */
	private static boolean codec_init = false;
	/**
	 * Set by appclose and reset by onCreate; while it is true checkphonecamtype sends no
	 * SCREEN_CONFIG_CHANGE and dialog 2 is not built.
	 */
	private static boolean bClosing = false;
	private static int orientation;
	/**
	 * Long and short display sides in pixels; nHolderShortHeight is the short side divided by 4/3,
	 * and nCanvasX centres that length along the long side.
	 */
	private static int nHolderLongWidth = 0;
	private static int nHolderShortWidth = 0;
	private static int nHolderShortHeight = 0;
	private static int nCanvasY = 0;
	private static int nCanvasX = 0;
	public static boolean bNoTelephonyDevice = false;
	private static boolean mExistStatusBarDeviceForTablet = false;

	/**
	 * Only one of the four rotation tags is ever stored here, so checkphonecamtype always matches
	 * one branch.
	 */
	private String cameratype = "ssdp:rotationD";
	private ProgressDialog pro = null;

	private DeviceController mDeviceController = null;
	/**
	 * Handles the zoom start and end messages: start disables the sub-light button, end cancels
	 * the pending wait-timeout message and enables the button again.
	 */
	private Handler mDeviceControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// These come from DeviceController through the handler registered in
			// onCreate.
			case DeviceController.ActionStatus.ZOOM_IN_ACTION_START: {
				Log.d(TAG, "ZOOM_IN_ACTION_START");
				actionStart();
			}
				break;

			case DeviceController.ActionStatus.ZOOM_IN_ACTION_END: {
				Log.d(TAG, "ZOOM_IN_ACTION_END");
				actionEnd();
			}
				break;
			}

		}
	};

	/**
	 * Set by surfaceCreated; onCreate computes geometry and calls FFmpegJNI.construct only while
	 * it is false.
	 */
	private boolean bStart = false;
	private int mActionState = ActionState.NONE; // for zoom

	
	/**
	 * Message id for mHandleTimer; delivery closes the app and shows dialog 6, while actionEnd
	 * removes any pending copy.
	 */
	private static final int HANDLE_TIMER_MSG_ID_ACTION_WAIT_TIME = 1;
	private Handler mHandleTimer;

	/**
	 * Id of the dialog last built by onCreateDialog, reset to -1 when its button is pressed.
	 */
	int nCurShowDlg = -1;
	ExToastUtil mExToast = ExToastUtil.getInstance();
	private boolean isExitByBackPressed = false;

	private static Button mBT_sublight;

	/**
	 * Four rows, one per phonecamtype, indexed by phonecamtype - 1; each screenPosition row is [x,
	 * y] and each screenSize row is [width, height].
	 */
	private int[][] screenPosition = new int[4][];
	private int[][] screenSize = new int[4][];

	private boolean isByeBye = false;

	private void actionStart() {
		setButtonEnabled(false);
	}

	private void actionEnd() {
		mHandleTimer.removeMessages(HANDLE_TIMER_MSG_ID_ACTION_WAIT_TIME);
		setActionState(ActionState.END);
		setButtonEnabled(true);
	}

	/**
	 * Passing a null receiver makes registerReceiver return the sticky battery intent without
	 * registering anything. A missing level gives -1, which also counts as low. On the isSCHi909
	 * path the value is divided by 10, so a reading of 45 becomes 4 and is low.
	 */
	private boolean isLowBattery() {
		boolean isLow = false;
		int batvalue = registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED))
				.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		if (Utils.isSCHi909()) {
			batvalue = batvalue / 10;
		}
		if (batvalue <= 4) {
			isLow = true;
		}
		return isLow;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("c_m", "**** liveshutter onresume");
		// Registered on every resume and unregistered in onDestroy, so the Wi-Fi watch stays
		// active while the Activity is paused.
		registerDisconnectReceiver();
	}

	WifiStateChangedReceiverForAppClose mWifiStateChangedReceiverForAppClose = null;

	/**
	 * Intent Receiver
	 * Receive Wi-Fi status change intent
	 *
	 */
	private class WifiStateChangedReceiverForAppClose extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Losing the supplicant connection posts message 10, which shows dialog 1.
			if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
				if (!connected) {
					// MessageThread is posted, not started, so its run() executes on mHandler's thread
					// and not on a new thread.
					mHandler.post(new MessageThread(10));
				}
			} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {	
				// Only DISCONNECTED acts, posting the same message 10 as a supplicant drop; every
				// other state is just logged.
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			    	NetworkInfo.DetailedState state = info.getDetailedState();
	
			    switch (state) {   	
				case CONNECTED:
					Logger.d(TAG, "WifiManager.NETWORK_STATE_CHANGED_ACTION - CONNECTED");
					break;
				case DISCONNECTED:
					Logger.d(TAG, "WifiManager.NETWORK_STATE_CHANGED_ACTION - DISCONNECTED");
					Logger.e(TAG, "DISPLAY_NETERRORMSG 15");
					Logger.GG("MESSAGE : DISPLAY_NETERRORMSG");
					mHandler.post(new MessageThread(10));	
					break;
				case CONNECTING:
					Logger.d(TAG, "WifiManager.NETWORK_STATE_CHANGED_ACTION - CONNECTING");					    			
					break;
				case DISCONNECTING:
					Logger.d(TAG, "WifiManager.NETWORK_STATE_CHANGED_ACTION - DISCONNECTING");
					break;
				case FAILED:
					Logger.d(TAG, "WifiManager.NETWORK_STATE_CHANGED_ACTION - FAILED");
					break;
				case OBTAINING_IPADDR:
					Logger.d(TAG, "WifiManager.NETWORK_STATE_CHANGED_ACTION - OBTAINING_IPADDR");
					break;
				default:
					Logger.d(TAG, "WifiManager.NETWORK_STATE_CHANGED_ACTION - Unknown");
					break;					    			
				}
			} 
		}
	};

	/**
	 * Unregister Intent Receiver
	 */
	private void unregisterDisconnectReceiver() {
		// The field stays null until the first onResume, so an onDestroy without a prior resume
		// skips unregistering.
		if (mWifiStateChangedReceiverForAppClose != null) {
			unregisterReceiver(mWifiStateChangedReceiverForAppClose);
		}
	}

	@Override
	public void onBackPressed() {
		// First back press only shows toast 5; a second press while that toast is still showing
		// finishes the Activity, detaches the holder and runs appclose.
		if (mExToast.isShowing(5)) {
			isExitByBackPressed = true;
			super.onBackPressed();
			holderremove();
			appclose();
		} else {
			mExToast.show(5);
		}
		return;
	}

	
	/**
	 * Nulling the field after detaching makes repeated calls no-ops.
	 */
	private void holderremove() {
		if (holder != null) {
			holder.removeCallback(this);
			holder = null;
		}
	}

	/**
	 * Can run several times from the back key, dialogs, the timer, byebye and onDestroy. bConnect
	 * limits the codec quit to once, but the search controller's appclose and finishSafe run on
	 * every call. bClosing is set first so later orientation work stops sending native requests.
	 */
	private void appclose() {
		Logger.d(TAG, "start appclose()");

		bClosing = true;

		if (bConnect) {
			bConnect = false;
			stop_codec();
		}
		holderremove();
		CameraSearchController.getInstance().appclose();
		finishSafe();

	}

	private void setButtonEnabled(boolean enabled) {
		Logger.d(TAG, "start setButtonEnabled() enabled : " + enabled);
		mBT_sublight.setEnabled(enabled);
	}

	private void initLayout() {
		// Called after each setContentView, because each new layout inflates a new button that
		// needs its listener.
		mBT_sublight = (Button) findViewById(R.id.bt_baby_sublight);
		mBT_sublight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(appContext, "Sub-Light is in the implementation.", Toast.LENGTH_SHORT).show();
				Log.d("c_m", "onClick");
				// Sends the zoom-in action with an empty argument; the toast text is fixed and
				// does not depend on the result.
				CameraSearchController.getInstance().doAction(DeviceController.ActionID.ZOOM_IN_ACTION_ID, "");
			}
		});
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height) {
		// Each surface callback forwards the holder with the matching command; format, width and
		// height are not passed on.
		FFmpegJNI.request(Command.SURFACE_CHANGED, surfaceHolder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (!bStart) {
			bStart = true;
		}
		FFmpegJNI.request(Command.SURFACE_CREATED, surfaceHolder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		FFmpegJNI.request(Command.SURFACE_DESTROYED, surfaceHolder);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Logger.d(TAG, "start onConfigurationChanged() newConfig.orientation : " + newConfig.orientation);

		// Stored before checkphonecamtype runs, because it reads this static value.
		orientation = newConfig.orientation;

		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
		case Configuration.ORIENTATION_LANDSCAPE:
			// checkphonecamtype runs before Createchanged so the layout uses the new type; for
			// example, a rotationL camera with the phone turned to landscape gives type 4 and the
			// full layout.
			checkphonecamtype();
			Createchanged();
			break;
		}
	}

	/**
	 * Types 2 and 4, the sideways-camera cases, get the full layout and all others the normal one.
	 * It calls setContentView, so it must run on the UI thread, which is why CameraChange posts
	 * message 122 instead of calling it. The new surface's holder gets this callback and the old
	 * one loses it.
	 */
	private void Createchanged() {

		if (phonecamtype == 2 || phonecamtype == 4)
			setContentView(R.layout.baby_main_layout_full);
		else
			setContentView(R.layout.baby_main_layout);

		initLayout();
		surfaceview = (SurfaceView) findViewById(R.id.baby_surface);
		holderremove();
		holder = surfaceview.getHolder();
		holder.addCallback(this);

	}

	// 1, 2: phone portrait, 3, 4: phone landscape; 2 and 4 for a sideways camera
	private static int phonecamtype;

	/**
	 * Ignores a tag that is unchanged, empty or not one of the four rotations. For an accepted
	 * tag, a new thread recomputes phonecamtype and sends SCREEN_CONFIG_CHANGE, then asks for a
	 * layout rebuild only in portrait, types 1 or 2. For example, going from rotationD to
	 * rotationL in portrait moves type 1 to 2 with degree 270, and the rebuild switches to the
	 * full layout.
	 */
	public void CameraChange(String strNTS) {
		Logger.d(TAG, "CameraChange() strNTS : " + strNTS);
		if (strNTS.equals(cameratype) == false) {
			if (!strNTS.equals("")) {

				if (strNTS.equals("ssdp:rotationD") == true
						|| strNTS.equals("ssdp:rotationU") == true
						|| strNTS.equals("ssdp:rotationL") == true
						|| strNTS.equals("ssdp:rotationR") == true) {
					cameratype = strNTS;
					new Thread(new Runnable() {
						public void run() {
							Logger.d(TAG, "-=> CameraChange checkphonecamtype() orientation="+orientation);
							checkphonecamtype();
							if(phonecamtype == 2 || phonecamtype ==1){
								mHandler.post(new MessageThread(122));
							}
						}
					}).start();
					
				}
			}
		}

	}

	
	/**
	 * Maps cameratype and orientation to types 1 to 4 and sends the zero-based row index with the
	 * camera's degree. For example, rotationR in landscape gives type 4 and the request (3, 90).
	 */
	private void checkphonecamtype() {
		Logger.d(TAG, "start checkphonecamtype()");

		if (cameratype.equals("ssdp:rotationD") == true
				|| cameratype.equals("ssdp:rotationU") == true) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				phonecamtype = 3;
			} else {
				phonecamtype = 1;
			}
		} else if (cameratype.equals("ssdp:rotationL") == true
				|| cameratype.equals("ssdp:rotationR") == true) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				phonecamtype = 4;
			} else
				phonecamtype = 2;
		}
		if (!bClosing) {
			int degree;
			// Degree 0 : down, 90 : right, 180 : up, 270: left
			if (cameratype.equals("ssdp:rotationD") == true) {
				degree = 0;
				FFmpegJNI.request(Command.SCREEN_CONFIG_CHANGE, phonecamtype - 1, degree);
			} else if (cameratype.equals("ssdp:rotationR") == true) {
				degree = 90;
				FFmpegJNI.request(Command.SCREEN_CONFIG_CHANGE, phonecamtype - 1, degree);
			} else if (cameratype.equals("ssdp:rotationU") == true) {
				degree = 180;
				FFmpegJNI.request(Command.SCREEN_CONFIG_CHANGE, phonecamtype - 1, degree);
			} else if (cameratype.equals("ssdp:rotationL") == true) {
				degree = 270;
				FFmpegJNI.request(Command.SCREEN_CONFIG_CHANGE, phonecamtype - 1, degree);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("c_m", "**** liveshutter oncreate");
		// bClosing is static and may still be true from an earlier instance that closed, so it is
		// cleared before any orientation work.
		bClosing = false;
		
		mDeviceController = DeviceController.getInstance();
		mDeviceController.setHandler(mDeviceControlHandler, 0);

		// camera play
		
		mHandler.post(new MessageThread(48));
		
		// Its only case closes the app and posts message 12, which shows dialog 6.
		mHandleTimer = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Logger.d(TAG, "mHandleTimer msg.what : " + msg.what);

				switch (msg.what) {
				case HANDLE_TIMER_MSG_ID_ACTION_WAIT_TIME: {
					
					appclose();
					Logger.GG("MESSAGE : DISPLAY_WAITMSG");
					mHandler.post(new MessageThread(12));
					

					break;
				}
				}
			}
		};


		// Runs before geometry is set up; on a first launch phonecamtype is still 0, so the normal
		// layout is chosen.
		Createchanged();

		

		bNoTelephonyDevice = Utils.CheckTelephonyDevice(Build.MODEL);

		// status bar for tablet
		mExistStatusBarDeviceForTablet = Utils
		.CheckexistStatusBarDeviceForTablet(Build.MODEL);

		Logger.d(TAG, "model name : " + Build.MODEL + ",is No telephony device: " + bNoTelephonyDevice);
		
		Utils.setUseragent(getApplicationContext());

		appContext = getApplicationContext();

		// Raises the priority of the thread running onCreate, not of the native player.
		android.os.Process
		.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

		// With 0 dip the rounding gives 0 at any density, so the portrait row starts at the top.
		nCanvasY = convertDipToPx(appContext, 0);

		if (!bStart) {
			System.gc(); 
			getWindow()
			.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			Configuration config = getResources().getConfiguration();

			orientation = config.orientation;

			// This first guess ignores cameratype; the checkphonecamtype call after the block
			// corrects it for sideways cameras.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				phonecamtype = 3; // landscape
			} else
				phonecamtype = 1; // portrait

			for (int i = 0; i < 4; i++) {
				this.screenPosition[i] = new int[2];
				this.screenSize[i] = new int[2];
			}

			int displayWidth;
			int displayHeight;

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
			.getDefaultDisplay();
			displayWidth = display.getWidth();
			displayHeight = display.getHeight();

			Logger.d(TAG, "displayWidth = " + displayWidth + "\tdisplayHeight = "
					+ displayHeight);

			float nRatio;

			// A square display matches neither branch and keeps the previous sizes, which are 0 on
			// first use. Tablets with a status bar add 48 px to the short side.
			if (displayWidth > displayHeight) {
				nHolderLongWidth = displayWidth;
				nHolderShortWidth = displayHeight;

				// status bar for tablet
				if (mExistStatusBarDeviceForTablet) {
					nHolderShortWidth += 48;
				}
			} else if (displayWidth < displayHeight) {
				nHolderLongWidth = displayHeight;
				nHolderShortWidth = displayWidth;
			}

			Bitmap tempbmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.rvf_portrait_bg);

			// The portrait background is short by long, the landscape one long by short.
			bgbitmapPortrait = Bitmap.createScaledBitmap(tempbmp, nHolderShortWidth,
					nHolderLongWidth, true);

			tempbmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.rvf_bg);
			bgbitmapLandscape = Bitmap.createScaledBitmap(tempbmp, nHolderLongWidth,
					nHolderShortWidth, true);

			Logger.d(TAG, "holder: " + nHolderLongWidth + ":"
					+ nHolderShortWidth);

			// Worked example for a 1080 by 1920 display: long 1920, short 1080, and 1080 /
			// 1.3333334f truncates to 809, so nCanvasX is (1920 - 809) / 2 = 555. Also 1080 * 4/3
			// = 1440 and (1920 - 1440) / 2 = 240. This gives row 0 at (0, 0) sized 1080x809, row 1
			// at (0, 240) sized 1080x1440, row 2 at (240, 0) sized 1440x1080, and row 3 at (555,
			// 0) sized 809x1080.
			nRatio = (float) (4.0 / 3.0);
			nHolderShortHeight = (int) (nHolderShortWidth / nRatio);
			nCanvasX = (nHolderLongWidth - nHolderShortHeight) / 2;

			Logger.d(TAG, "nRatio : " + nRatio);

			screenPosition[0][0] = 0; // x
			screenPosition[0][1] = nCanvasY; // y

			screenPosition[1][0] = 0;
			screenPosition[1][1] = (nHolderLongWidth - (int) (nHolderShortWidth
					* nRatio)) / 2;

			screenPosition[2][0] = (nHolderLongWidth - (int) (nHolderShortWidth
					* nRatio)) / 2;
			screenPosition[2][1] = 0;

			screenPosition[3][0] = nCanvasX;
			screenPosition[3][1] = 0;

			screenSize[0][0] = nHolderShortWidth; // width
			screenSize[0][1] = nHolderShortHeight; // height

			screenSize[1][0] = nHolderShortWidth;
			screenSize[1][1] = (int) (nHolderShortWidth * nRatio);

			screenSize[2][0] = (int) (nHolderShortWidth * nRatio);
			screenSize[2][1] = nHolderShortWidth;

			screenSize[3][0] = nHolderShortHeight;
			screenSize[3][1] = nHolderShortWidth;

			Log.d(TAG, "FFmpegJNI.construct");
			// The last-but-one argument is row 0 or 2, from the orientation-only guess above.
			FFmpegJNI.construct(bgbitmapPortrait, bgbitmapLandscape, screenPosition, screenSize, phonecamtype-1, 0);
		}

		// Applies cameratype, rotationD with degree 0 by default, and sends the first
		// SCREEN_CONFIG_CHANGE.
		checkphonecamtype();

		// Dialog 2's only button exits the app.
		if (isLowBattery()) {
			showDialog(2);
		}

	}

	/**
	 * Sends the quit request only while a stream is marked started, so repeated calls send it
	 * once.
	 */
	private void stop_codec() {
		if (codec_init) {
			codec_init = false;
			FFmpegJNI.request(Command.VIDEO_STREAMING_QUIT,"ffplay quit");
		}
		
		System.gc();
	}

	/**
	 * The container flag comes from the stream URL: .avi or .AVI is checked first, then .mp4 or
	 * .MP4, and anything else falls back to avi. For example, a URL ending in .MP4 produces the
	 * base options, then "-f mp4 ", then the URL.
	 */
	private void initcodec() {
		Logger.d(TAG, "start initcodec() phonecamtype : " + phonecamtype);
		if (!codec_init) { 
			codec_init = true;
			bConnect = true;
			String initialUserInput =
					"ffplay -livestreaming -an -sync video -pix_fmt rgb565le -demuxprobesize 1024 ";
			String changedUserInput;

			if ((mDeviceController.getCurrentStreamUrl().contains(".avi")) || (mDeviceController.getCurrentStreamUrl().contains(".AVI"))) {
				changedUserInput = initialUserInput.concat("-f avi ");
			} else if ((mDeviceController.getCurrentStreamUrl().contains(".mp4")) || (mDeviceController.getCurrentStreamUrl().contains(".MP4"))) {
				changedUserInput = initialUserInput.concat("-f mp4 ");
			} else {
				changedUserInput = initialUserInput.concat("-f avi ");
			}
			Log.d(TAG, "mDeviceController.getCurrentStreamUrl() = " + mDeviceController.getCurrentStreamUrl());
			FFmpegJNI.request(Command.VIDEO_STREAMING_START,
					changedUserInput
							.concat(mDeviceController.getCurrentStreamUrl()));
			try {
				// This sleep blocks the calling thread for one second. From MessageThread(48) that is
				// mHandler's thread.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * showDialog caches the dialog per id, so this method and its nCurShowDlg assignments run only
	 * on the first show of each id. Ids 1 and 11 share the network-disconnect dialog. Id 2 is the
	 * low-battery dialog, ids 4 and 6 close through finishSafe, and id 15 is the exit spinner.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 1:
		case 11: {
			nCurShowDlg = 1;
			
			dialog = new AlertDialog.Builder(LiveShutter.this)
			.setTitle(R.string.bm_title)

			.setMessage(R.string.bm_title)

			.setPositiveButton(R.string.bm_title,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							nCurShowDlg = -1;
							Logger.d(TAG,"MainConstants.MsgId.MSGBOX_NETWORK_DISCONNECT");
							showDialog(15);
							
							appclose();

						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							
							// Consumes the first back or search press, so the dialog can only be
							// left through its button.
							if ((keyCode == KeyEvent.KEYCODE_SEARCH && event
									.getRepeatCount() == 0)
									|| (keyCode == KeyEvent.KEYCODE_BACK && event
											.getRepeatCount() == 0)) {
								return true;
							}
							return false;
						}
					}).create();
			break;
		}

		case 2: {
			nCurShowDlg = 2;

			// Returns null while closing, so no low-battery dialog is built during shutdown.
			if (bClosing) {
				return dialog;
			}

			dialog = new AlertDialog.Builder(LiveShutter.this)
			.setTitle(R.string.bm_title)

			.setMessage(R.string.bm_title)

			.setPositiveButton(R.string.bm_title,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							nCurShowDlg = -1;
							Logger.d(TAG,"MainConstants.MsgId.MSGBOX_BATTERY_EMPTY");
							showDialog(15);
							appclose();

						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if ((keyCode == KeyEvent.KEYCODE_SEARCH && event
									.getRepeatCount() == 0)
									|| (keyCode == KeyEvent.KEYCODE_BACK && event
											.getRepeatCount() == 0)) {
								return true;
							}
							return false;
						}
					}).create();
			break;
		}
			
			case 4:
			{
				nCurShowDlg = 4;
				// Lets the screen turn off again while this dialog waits.
				getWindow()
				.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				dialog = new AlertDialog.Builder(LiveShutter.this)
				.setTitle(R.string.bm_title)
				
				.setMessage(R.string.bm_title)
				
				.setPositiveButton(R.string.bm_title,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								nCurShowDlg = -1;
								Logger.d(TAG,"MainConstants.MsgId.MSGBOX_DSC_NOTSEARCH");
								showDialog(15);
								// Calls finishSafe rather than appclose; the codec quit is left to
								// appclose in onDestroy.
								finishSafe();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
										|| (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) ) {
									return true;
								} 
								return false;
							}
						}).create();
				break;
				}
			case 6:
			{
				nCurShowDlg = 6;
				
				dialog = new AlertDialog.Builder(LiveShutter.this)
				.setTitle(R.string.bm_title)
				
				.setMessage(R.string.bm_title)
				
				.setPositiveButton(R.string.bm_title,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								nCurShowDlg = -1;
								Logger.d(TAG,"MainConstants.MsgId.MSGBOX_WAIT");
								showDialog(15);
								finishSafe();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) 
										|| (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) ) {
									return true;
								} 
								return false;
							}
						}).create();
				
				break;
			}
			// Replaces any pro spinner with a non-cancelable one; only the search key is consumed,
			// and back is ignored because the dialog cannot be cancelled.
			case 15: {
				Logger.e(TAG,"-=> MainConstants.MsgBoxId.PROGRESS_BAR_DISPLAY_EXIT_1");
				if (pro != null) {
					pro.dismiss();
					pro = null;
				}

				CharSequence str = this.getString(R.string.cm_app_exit);
				ProgressDialog streampro = new ProgressDialog(this);
				streampro.setMessage(str);
				streampro.setIndeterminate(true);
				streampro.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				streampro.setCancelable(false);

				streampro.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialogInterface,
							int keyCode, KeyEvent event) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				});
				dialog = streampro;
				break;
			}
		}
		return dialog;
	}

	
	/**
	 * Message 45 runs appclose and shows the exit spinner, then message 44 500 ms later shows it
	 * again and calls finishSafe.
	 */
	public void byebye(){
		isByeBye = true;
		Logger.GG("MESSAGE : RUN_EXIT_BYEBYE"); 
		mHandler.post(new MessageThread(45));
	}

	
	/**
	 * Only ever posted to mHandler as a Runnable, never started. Ids 7, 10, 12 and 19 show dialogs
	 * 4, 1, 6 and 11. Id 15 updates the spinner text, 44 and 45 exit, 48 starts the codec and 122
	 * rebuilds the layout. Ids 14 and 107 only break out of the switch.
	 */
	private class MessageThread extends Thread {
		
		public int msgId;

		public MessageThread(int msgId) {
			this.msgId = msgId;
		}

		public void run() {
			long startTimeMillis = System.currentTimeMillis();
			long estimated = 0;
			long timeout = 1000;
			boolean bWaitingMessage = false;
			
			Logger.e(TAG,"-=> msgId=" + msgId);
			
			while(true) {
				
				// A known id is handled once and the loop exits after one 10 ms pause. An unknown
				// id sets bWaitingMessage and repeats the default branch until more than 1000 ms
				// have passed, holding the handler's thread the whole time.
				switch (msgId) {
				case 7:
					showDialog(4);
					break;

				case 10:
				{
					showDialog(1);
				}
					break;

				case 12:
					showDialog(6);
					break;

				case 14:
					break;

				case 15:
				{
					CharSequence str = getString(R.string.bm_title);
					if (pro != null) {
						pro.setMessage(str);
					}
				}
					break;

				case 19:
					showDialog(11);
					break;
				
				case 44:
				{
					Logger.d(TAG,"MainConstants.MsgId.RUN_EXIT");
					showDialog(15);
					finishSafe();
				}	
					break;
					
				case 45:
				{
					Logger.d(TAG,"RUN_EXIT_BYEBYE+++++++");
					appclose();
					Logger.GG("MESSAGE : RUN_EXIT"); 
					showDialog(15);
					mHandler.postDelayed(new MessageThread(44), 500);
				}	
					break;	

				case 48:
				{Logger.d(TAG,"-=> MainConstants.MsgId.RUN_CODEC_INIT");
					initcodec();
					if (pro != null) {
						pro.dismiss();
						pro = null;
					}
					// camera play end
				}
					break;

				case 107:
					Logger.e(TAG,"!!!!!     STOP_SERVICE     !!!!!"); 
					break;
				
				case 122:
				{ 
					Createchanged();
				}
					break;

				default: {
					Logger.GG("\tUNKNOWN MESSAGE (DROPPED?) = " + msgId);
					bWaitingMessage = true;
				}
				}
				
				// The pause runs on whichever thread executes run(), which is mHandler's thread
				// when posted.
				try{
					Thread.sleep(10);
				}catch(Throwable t){
				}
				Thread.yield();
				
				estimated = System.currentTimeMillis() - startTimeMillis;
				
				if(estimated > timeout){
					Logger.GG("\tTIMEOUT (HANDLING MESSAGE)");
					break;
				}
				
				if(!bWaitingMessage){
					break;
				}
						
			}
			
		}
	}


	/**
	 * Adds 0.5 before truncating so the result rounds to nearest; for example, 5 dip at density
	 * 1.5 gives 7.5 + 0.5 = 8 px.
	 */
	private static int convertDipToPx(Context context, int dip) {
		Resources r = context.getResources();
		float scale = r.getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
	
	
	/**
	 * Marks the main activity as disconnected before finishing. finish() only schedules the close,
	 * so the notification and both foreground-service calls still run afterwards.
	 */
	private void finishSafe() {
		CMMainActivity.IS_CONNECTED = false;
		CMMainActivity.ACTIVE_APP = CMMainActivity.APP_CM;
		finish();
		CMNotificationManager.getInstance().notifyStatusChange(false, null, CMMainActivity.APP_CM, R.string.cm_noti_msg_is_disconnected);
		CMForegroundService.getInstance().beforeFinish();
		Logger.d("c_m", "LiveShutter is finishing...");
		CMForegroundService.getInstance().finishSafe();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the Wi-Fi receiver and both toast ids before appclose, which calls
		// finishSafe again.
		super.onDestroy();
		unregisterDisconnectReceiver();
		mExToast.unregister(5);
		mExToast.unregister(6);
		appclose();
	}

	/**
	 * One receiver covers both network-state and supplicant-connection changes.
	 */
	private void registerDisconnectReceiver() {
		// onResume may run more than once; drop the receiver registered before
		unregisterDisconnectReceiver();
		mWifiStateChangedReceiverForAppClose = new WifiStateChangedReceiverForAppClose();
		IntentFilter filter = new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
					
		registerReceiver(mWifiStateChangedReceiverForAppClose, filter);
	}


	private int getActionState() {
		return mActionState;
	}

	private void setActionState(int actionState) {
		this.mActionState = actionState;
	}

	/**
	 * Values for mActionState; actionEnd sets END.
	 */
	private static class ActionState {
		public static final int NONE = 0;
		public static final int START = 1;
		public static final int END = 2;
	}
}
