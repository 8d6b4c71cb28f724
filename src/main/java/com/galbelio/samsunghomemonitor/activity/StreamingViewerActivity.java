/*
 * Shows a live camera stream in full screen or portrait by handing a SurfaceView and precomputed
 * layout sizes to FFmpegJNI, and leaves when the user stops, backs out, leaves the app or three
 * minutes pass. onCreate calls setConstructFFMpegJNI to compute four width/height layouts once,
 * checkphonecamtype to pick one from the camera rotation string and the orientation, and
 * initLayout to size the views. surfaceChanged starts decoding on a background task, and every
 * exit path queues streamingExit and fillLightOff tasks before finishing. Sizes, the codec flag,
 * the fill-light flag and the task references are static, so they are kept across recreations of
 * the activity.
 */
package com.galbelio.samsunghomemonitor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galbelio.asphodel.multimedia.FFmpegJNI;
import com.galbelio.samsunghomemonitor.R;
import com.galbelio.samsunghomemonitor.control.CameraSearchController;
import com.galbelio.samsunghomemonitor.control.DeviceController;
import com.galbelio.samsunghomemonitor.dialog.CMAppCloseDialog;
import com.galbelio.samsunghomemonitor.util.LogUtil;
import com.galbelio.samsunghomemonitor.util.OrientationUtil;
import com.galbelio.samsunghomemonitor.util.ToastUtils;
import com.galbelio.samsunghomemonitor.util.Utils;

/**
 * Receives SurfaceHolder callbacks for the video surface; the holder is re-registered each time
 * the layout is inflated.
 */
public class StreamingViewerActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * What value for msgTimerHandler; startTimer posts it after BACKKEY_TIMEOUT * MILLIS_IN_SEC =
	 * 2 * 1000 = 2000 ms.
	 */
	private static final int HANDLE_TIMER_MSG_ID_ACTION_WAIT_TIME = 1;
	private static final int MILLIS_IN_SEC = 1000;
	
	/**
	 * Background images scaled to the screen in setConstructFFMpegJNI and passed to
	 * FFmpegJNI.construct, one per orientation.
	 */
	private static Bitmap bgbitmapLandscape = null;
	private static Bitmap bgbitmapPortrait = null;
	/**
	 * Long and short sides of the display in pixels; nHolderShortHeight is the short side divided
	 * by 4/3, e.g. 1080 gives 810.
	 */
	private static int nHolderLongWidth = 0;
	private static int nHolderShortWidth = 0;
	private static int nHolderShortHeight = 0;

	/**
	 * Stays 0 because it is converted from 0 dip; it is the y position of layout row 0.
	 */
	private static int nCanvasY = 0;
	private static int nCanvasX = 0;
	private static int surfaceview_height = 0;
	private static int surfaceview_width = 0;
	/**
	 * Takes values 1 to 4 from checkphonecamtype; minus one, it is the row of screenSize and the
	 * index sent to FFmpegJNI.
	 */
	private static int phonecamtype;
	private static int orientation;
	
	/**
	 * Written by initControlButtonLayout once the views have real heights, and read by initLayout
	 * when the layout is rebuilt after a rotation.
	 */
	public static int control_button_layout_topmargin = 0;
	
	/**
	 * Only the four rotation strings D, U, L and R are matched; with this value the D/U branches
	 * are taken everywhere.
	 */
	private String cameratype = "ssdp:rotationD";

	/**
	 * Video heights for both orientations; the height for the orientation not shown is taken from
	 * screenSize, so initControlButtonLayout can use the portrait height in either orientation.
	 */
	public static int surfaceview_height_port = 0;
	public static int surfaceview_height_land = 0;

	private static boolean mExistStatusBarDeviceForTablet = false;
	/**
	 * Set by initcodec and cleared by stop_codec, so a start or quit request goes to FFmpegJNI
	 * only once per session, whichever task calls it.
	 */
	private static boolean codec_init = false;
	/**
	 * Kept so holderremove can detach this callback before a new layout's holder is attached.
	 */
	private static SurfaceHolder holder = null;

	/**
	 * Static so the selected state of the fill-light button survives onConfigurationChanged and is
	 * restored in initButtons.
	 */
	private static boolean isFillLightButtonOn = false;
	
	/**
	 * Four rows of {width, height} in pixels filled in setConstructFFMpegJNI; row phonecamtype - 1
	 * sizes the video view.
	 */
	private int[][] screenSize = null;

	/**
	 * A non-null reference means that task is queued or running; each task sets its reference back
	 * to null in onPostExecute, and the callers test it to avoid starting a second one.
	 */
	public static streamingStart mstreamingStart = null;
	public static streamingExit mstreamingExit = null;
	public static fillLightOff mfillLightOff = null;

	private Button btnFillLight, btnFillLight_background;
	private Button btnPauseStream;
	private SurfaceView surfaceview;
	private Context mContext;
	private ProgressBar mStreamingStateProgressBar = null;
	private ImageView mStreamingStateImageView = null;
	private LinearLayout mControlButtonLayout = null;
	private boolean mControlButtonLayoutVisible = true;
	private LinearLayout mStreamingStateLayout = null;
	private DeviceController mDeviceController = null;
	/**
	 * Handles action results from DeviceController; msg.obj carries a Boolean, and a null obj
	 * counts as false.
	 */
	private Handler mDeviceControlHandler = new Handler() {

   		public void handleMessage(Message msg) {

   			boolean result = false;
   			if (msg.obj != null) {
   				result = (Boolean) msg.obj;
   			}
   			
   			LogUtil.i("mDeviceControlHandler", " result : " + result);
   			
   			switch (msg.what) {
   			
   			case DeviceController.ActionStatus.FILL_LIGHT_ACTION_START:
   				Log.d("sun", "FILL_LIGHT_ACTION_START");
   				actionStart();
   				break;
   			case DeviceController.ActionStatus.FILL_LIGHT_ACTION_END:
   				Log.d("sun", "FILL_LIGHT_ACTION_END");
   				// A missing or false reply only shows a toast; actionEnd still runs so the
   				// fill-light button is enabled again.
   				if (!result) {
   					ToastUtils.showLong(mContext, "보조광 action에 대한 응답이 없습니다.");
				}
   				actionEnd();
   				break;

   			case DeviceController.ActionStatus.PAUSE_STREAM_ACTION_START:
   				Log.d("sun", "PAUSE_STREAM_ACTION_START");
   				actionStart();
   				break;
   			case DeviceController.ActionStatus.PAUSE_STREAM_ACTION_END:
   				Log.d("sun", "PAUSE_STREAM_ACTION_END");
   				
   				// A false result for PAUSE_STREAM_ACTION_END neither ends the action nor finishes, so the
   				// buttons stay as actionStart left them.
   				if (result) {
   					try {
   						actionEnd();
   						// A successful pause ends the action and then closes the screen through
   						// the normal finish path.
   						finishViewerActivity();
   						Log.d("sun", "exitActivity is called");
   					} catch (Exception e) {

   						Log.d("sun", "err : 종료시 에러 발생함");
   					}

   				}
   				break;
   			}
   		}
   	};
   	/**
   	 * True from the end of a successful onCreate until one of the finish paths clears it.
   	 */
   	private static boolean mIsAliveStreamingViewerActivity = false;
   	public static boolean isAliveStreamingViewerActivity() {
   		return mIsAliveStreamingViewerActivity;
   	}
   	/**
   	 * Set in onCreate to the newest instance; getInstance returns null until the first onCreate.
   	 */
   	private static StreamingViewerActivity s_obj = null;
   	public synchronized static StreamingViewerActivity getInstance() {
   		return s_obj;
   	}

	private ProgressDialog mProgDialog = null;
	private Thread mFinishThread = null;
	private Handler mTimerHandler = null;
	private static final int MSG_TIMER_EXPIRED = 1;
	/**
	 * The value 2 is used as seconds in startTimer and as the dialog id passed to showDialog on
	 * low battery.
	 */
	private static final int BACKKEY_TIMEOUT = 2;
	/**
	 * onBackPressed acts only while this is false; msgTimerHandler resets it to false.
	 */
	private boolean mIsBackKeyPressed = false;
	private long mCurrTimeInMillis = 0;
	private Handler msgTimerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_TIMER_MSG_ID_ACTION_WAIT_TIME:
				mIsBackKeyPressed = false;
				break;
			default:
				break;
			}
		}
	};

	private static class ActionState {
		public static final int NONE = 0;
		public static final int START = 1;
		public static final int END = 2;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("c_m", "StreamingView onCreate, Camera = " + CameraSearchController.DSCdevice);
		// Without a discovered camera there is nothing to stream, so the main screen is brought to
		// the top and this activity finishes without building its views.
		if (CameraSearchController.DSCdevice == null) {
			//카메라와 단절되었다.
			Intent iCMMain = new Intent(this, CMMainActivity.class);
			iCMMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			startActivity(iCMMain);
			finish();
		} else {
			// Landscape hides the status bar for full-screen video; portrait keeps it.
			switch (this.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            break;
			case Configuration.ORIENTATION_LANDSCAPE:
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	            break;
		    default:
		            break;
		    }
		    
		    setContentView(R.layout.streamingviewer);
			
			mContext = this;
			
			s_obj = this;
			
			mDeviceController = DeviceController.getInstance();
			// After this, fill-light and pause results are delivered to mDeviceControlHandler on
			// the main thread.
			mDeviceController.setHandler(mDeviceControlHandler, 1);

			// A battery level of 4 or less shows dialog id 2 before streaming starts.
			if(isLowBattery()){
				showDialog(BACKKEY_TIMEOUT);
			}
			// checkphonecamtype reads the static orientation before setConstructFFMpegJNI
			// refreshes it, and setConstructFFMpegJNI then sets phonecamtype to 3 or 1 from the
			// current orientation; initStreamingViewerActivity must come last because initLayout
			// reads screenSize.
			checkphonecamtype();
			setConstructFFMpegJNI();
			initStreamingViewerActivity();

			ToastUtils.showShort(getApplicationContext(), getResources().getString(R.string.cm_autostop_streaming_after3min_toast_desc));
			mIsAliveStreamingViewerActivity = true;
			
			Log.e("sun", "OnCreate End --------------------------");
		}
	}

	/**
	 * The surface must be found before initHolder registers its callback; initLayout then sizes
	 * the container around it.
	 */
	private void initStreamingViewerActivity() {
		surfaceview = (SurfaceView) findViewById(R.id.surface_ffmpeg_player);
		initHolder();
		initButtons();
		initLayout();
	}

	private void initLayout() {
		Log.d("c_m", "phonecamtype = " + phonecamtype);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Row phonecamtype - 1 is used: on a 1080 x 1920 display, type 3 gives 1440 x 1080 and
			// type 4 gives 810 x 1080.
			if (phonecamtype == 4) {
				surfaceview_width = screenSize[3][0];
				surfaceview_height = screenSize[3][1];
			} else if (phonecamtype == 3) {
				surfaceview_width = screenSize[2][0];
				surfaceview_height = screenSize[2][1];
			}

			surfaceview_height_land = surfaceview_height;

			// The portrait height is stored as well, from row 0 (810 in the example) for D/U or
			// row 1 (1440) for L/R, so portrait values are available while in landscape.
			if (cameratype.equals("ssdp:rotationD")
					|| cameratype.equals("ssdp:rotationU")) {
				surfaceview_height_port = screenSize[0][1];
			} else if (cameratype.equals("ssdp:rotationL")
					|| cameratype.equals("ssdp:rotationR")) {
				surfaceview_height_port = screenSize[1][1];
			}

			mControlButtonLayout = (LinearLayout) findViewById(R.id.control_button_layout);
			mControlButtonLayoutVisible = true;
			
			Log.d("c_m", "surfaceview_width = " + surfaceview_width + ", surfaceview_height = " + surfaceview_height);
			
			LinearLayout surface_layout = (LinearLayout) findViewById(R.id.surface_ffmpeg_player_layout);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, surfaceview_height);
			surface_layout.setLayoutParams(layoutParams);

			// 화면 터치 시 컨트롤 버튼 영역 표시/숨김 전환
			surface_layout.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					int act = event.getAction();
	 
					Log.d("c_m", "x = " + x + ", y = " + y);
					
					switch (act) {
		            case MotionEvent.ACTION_DOWN :
		            	Log.d("c_m", "MotionEvent.ACTION_DOWN");
		            	break;
		            	
		            case MotionEvent.ACTION_MOVE :
		            	Log.d("c_m", "MotionEvent.ACTION_MOVE");
		            	break;
					
		            case MotionEvent.ACTION_UP :
		            	Log.d("c_m", "MotionEvent.ACTION_UP, ControlButtonLayoutVisible = " + mControlButtonLayoutVisible);
		            	if (mControlButtonLayoutVisible) {
		            		mControlButtonLayoutVisible = false;
		            		mControlButtonLayout.setVisibility(View.GONE);
		            		Log.d("c_m", "MotionEvent.ACTION_UP, ControlButtonLayoutVisible GONE");
		            	} else {
		            		mControlButtonLayoutVisible = true;
		            		mControlButtonLayout.setVisibility(View.VISIBLE);
		            		Log.d("c_m", "MotionEvent.ACTION_UP, ControlButtonLayoutVisible VISIBLE");
		            	}
		            	break;
		            default:
		            	break;
					}
					
					return true;
				}
			});
		}
		else { // portrait
			// Portrait uses row 0 (1080 x 810 on a 1080 x 1920 display) for type 1 or row 1 (1080
			// x 1440) for type 2.
			if (phonecamtype == 2) {
				surfaceview_width = screenSize[1][0];
				surfaceview_height = screenSize[1][1];
			} else if (phonecamtype == 1) {
				surfaceview_width = screenSize[0][0];
				surfaceview_height = screenSize[0][1];
			}

			surfaceview_height_port = surfaceview_height;

			if (cameratype.equals("ssdp:rotationD")
					|| cameratype.equals("ssdp:rotationU")) {
				// The landscape height is stored too, 1080 in the example for either row, because
				// rows 2 and 3 both use the short side as height.
				surfaceview_height_land = screenSize[2][1];
			} else if (cameratype.equals("ssdp:rotationL")
					|| cameratype.equals("ssdp:rotationR")) {
				surfaceview_height_land = screenSize[3][1];
			}

			LinearLayout surface_layout = (LinearLayout) findViewById(R.id.surface_ffmpeg_player_layout);
			RelativeLayout.LayoutParams streaming_layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, surfaceview_height);
			// The video sits under the name bar, and the buttons sit below the state layout with
			// the margin computed on focus change.
			streaming_layoutParams.addRule(RelativeLayout.BELOW, R.id.root_name_bar);
			surface_layout.setLayoutParams(streaming_layoutParams);

			mControlButtonLayout = (LinearLayout) findViewById(R.id.control_button_layout);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			layoutParams.addRule(RelativeLayout.BELOW, R.id.streaming_state_layout);
			Log.d("c_m", "initLayout, control button layout = " + control_button_layout_topmargin);
			// This is 0 until initControlButtonLayout has run once, so the first portrait layout
			// has no top margin.
			layoutParams.topMargin = control_button_layout_topmargin;
			
			mControlButtonLayout.setLayoutParams(layoutParams);
		}

		// Shared by both orientations; the state layout is raised so it draws over the video.
		mStreamingStateLayout = (LinearLayout) findViewById(R.id.streaming_state_layout);
		mStreamingStateLayout.bringToFront();
		mStreamingStateProgressBar = (ProgressBar) findViewById(R.id.pbar_streaming_state);
		mStreamingStateImageView = (ImageView) findViewById(R.id.iv_streaming_state);
	}

	private void initControlButtonLayout() {
		// initLayout에서 사용하는 control_button_layout_topmargin 값은 XML 생성 이후,
		// 즉, onWindowFocusChanged에서 실행해야 한다.
		LinearLayout control_button = (LinearLayout) findViewById(R.id.control_button);
		int controlButton_Height = control_button.getHeight();
		// This is the vertical space left in portrait after the video, the control button and a
		// third of the button, halved. With a 1920 long side, an 810 video and a 150 button: (1920
		// - 810 - 150 - 50) / 2 = 455 px, the top margin in pixels.
		control_button_layout_topmargin = (nHolderLongWidth - surfaceview_height_port
				- controlButton_Height - controlButton_Height / 3) / 2;
		Log.d("c_m", "initControlButtonLayout, control button layout = " + control_button_layout_topmargin);
		// The margin is always recomputed, but only applied to the view in portrait; in landscape
		// it is stored for the next rotation.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			LinearLayout control_button_layout = (LinearLayout) findViewById(R.id.control_button_layout);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			layoutParams.addRule(RelativeLayout.BELOW, R.id.streaming_state_layout);
			layoutParams.topMargin = control_button_layout_topmargin;
			control_button_layout.setLayoutParams(layoutParams);
		}
		
		// Calls HomeMonitoringMainControlActivity's initLayout if that activity exists, after the
		// static margin has been updated.
		if (HomeMonitoringMainControlActivity.getInstance() != null) {
			HomeMonitoringMainControlActivity.getInstance().initLayout();
		}
	}

	/**
	 * A frame count of 0 or less shows the spinner; anything above shows the image. The null
	 * checks cover calls before initLayout has found the views.
	 */
	public void loadingLayoutControl(int frame) {
		if (frame <= 0) {
			if (null != mStreamingStateProgressBar){
				mStreamingStateProgressBar.setVisibility(View.VISIBLE);
			}
			if (null != mStreamingStateImageView){
				mStreamingStateImageView.setVisibility(View.GONE);
			}
		} else {
			if (null != mStreamingStateProgressBar){
				mStreamingStateProgressBar.setVisibility(View.GONE);
			}
			if (null != mStreamingStateImageView){
				mStreamingStateImageView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The old callback is removed first so a surface from an earlier inflated layout no longer
	 * reaches FFmpegJNI.
	 */
	private void initHolder() {
		holderremove();
		holder = surfaceview.getHolder();
		holder.addCallback(this);
	}

	private void initButtons() {
		btnPauseStream = (Button) findViewById(R.id.btn_streaming_stop);
		btnPauseStream.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e("sun", "btnPauseStream onClicked");
				// Stopping goes through the loading exit path, which waits for the stream to quit
				// before returning to the main control screen.
				finishViewerActivityForLoading();
			}
		});

		btnFillLight = (Button) findViewById(R.id.btn_fill_light1);

		if (isFillLightButtonOn) {
			btnFillLight.setSelected(true);
		} else {
			btnFillLight.setSelected(false);
		}

		btnFillLight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e("sun", "btnFillLight onClicked");
				// While the exit spinner is showing, taps are ignored so no light request is sent
				// during shutdown.
				if (mProgDialog != null && mProgDialog.isShowing()) {
					Log.d("c_m", "btnFillLight onClicked, But now Streaming ending.");
					return;
				}
				// The flag flips before the request because requestActionOfFillLight reads it to
				// choose ON or OFF.
				if (isFillLightButtonOn) {
					btnFillLight.setSelected(false);
					isFillLightButtonOn = false;
				} else {
					btnFillLight.setSelected(true);
					isFillLightButtonOn = true;
				}
				requestActionOfFillLight();
			}
		});
		
		Button btnAppClose = (Button) findViewById(R.id.btn_app_close);
		btnAppClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogUtil.i("종료 다이얼로그 진짜 종료 여부를 확인");
				
				/**
				 * CMAppCloseDialog의 결과(msg.obj)를 받는 핸들러
				 */
				Handler appCloseHandler = new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							Object object = msg.obj;
							LogUtil.i("appCloseHandler msg.obj", object);
							
							// Only a Boolean true in message 0 acts; any other reply leaves the
							// stream running.
							if (object instanceof Boolean) {
								boolean isAppClose = (Boolean) object;
								LogUtil.i("appCloseHandler isAppClose", isAppClose);
								if (isAppClose) {
									// The home screen is opened first, then light-off and
									// stream-exit tasks are started as new instances, replacing
									// the stored references, before the controller is told the app
									// is closing.
									goToHome();
			
									mfillLightOff = new fillLightOff();
									mfillLightOff.execute();
									
									mstreamingExit = new streamingExit();
									mstreamingExit.execute();
				
									CameraSearchController.getInstance().appclose();
								}
							}
							
							break;
			
						default:
							break;
						}
					}
					
					private void goToHome() {
			            Intent intent = new Intent(Intent.ACTION_MAIN);
			            intent.addCategory(Intent.CATEGORY_HOME);
			            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            startActivity(intent);
			        }
				};
				CMAppCloseDialog cmAppCloseDialog = new CMAppCloseDialog(StreamingViewerActivity.this, 2, appCloseHandler);
				cmAppCloseDialog.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		int appOrientation = OrientationUtil.getScreenOrientation(this);
		LogUtil.i("onResume() current orientation : " + OrientationUtil.getOrientationString(appOrientation));
		
		// The timer is armed only when mTimerHandler is still null, so later onResume calls do not
		// restart the three minutes.
		goBackTimerStart();
		Log.e("sun", "onResume End --------------------------");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * D/U map to type 3 in landscape or 1 in portrait, and L/R to 4 or 2; the angle is 0 for D, 90
	 * for R, 180 for U and 270 for L. For example, D in portrait sends index 0 with 0 degrees. Any
	 * other string leaves phonecamtype unchanged and sends nothing.
	 */
	private void checkphonecamtype() {
		LogUtil.log("start checkphonecamtype()");
		if (cameratype.equals("ssdp:rotationD") || cameratype.equals("ssdp:rotationU")) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				phonecamtype = 3;
			} else {
				phonecamtype = 1;
			}
		} else if (cameratype.equals("ssdp:rotationL") || cameratype.equals("ssdp:rotationR")) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				phonecamtype = 4;
			} else {
				phonecamtype = 2;
			}
		}

		if (cameratype.equals("ssdp:rotationD")) {
			FFmpegJNI.request(FFmpegJNI.Command.SCREEN_CONFIG_CHANGE, (phonecamtype - 1), 0);
		} else if (cameratype.equals("ssdp:rotationR")) {
			FFmpegJNI.request(FFmpegJNI.Command.SCREEN_CONFIG_CHANGE, (phonecamtype - 1), 90);
		} else if (cameratype.equals("ssdp:rotationU")) {
			FFmpegJNI.request(FFmpegJNI.Command.SCREEN_CONFIG_CHANGE, (phonecamtype - 1), 180);
		} else if (cameratype.equals("ssdp:rotationL")) {
			FFmpegJNI.request(FFmpegJNI.Command.SCREEN_CONFIG_CHANGE, (phonecamtype - 1), 270);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		Log.d("c_m", "onWindowFocusChanged");
		// Runs on both gaining and losing focus, after the views have been measured, so getHeight
		// returns a real value.
		initControlButtonLayout();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.i("onConfigurationChanged() orientation : " + newConfig.orientation);
		// The static orientation must be updated before checkphonecamtype and initLayout read it.
		orientation = newConfig.orientation;
		
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            break;
		case Configuration.ORIENTATION_LANDSCAPE:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            break;
	    default:
	            break;
		}

		checkphonecamtype();
		
	    // Re-inflating creates a new SurfaceView, so initStreamingViewerActivity re-registers the
	    // holder; screenSize from onCreate is reused unchanged.
	    setContentView(R.layout.streamingviewer);
	    
		initStreamingViewerActivity();
	}

	private void holderremove() {
		if (holder != null) {
			holder.removeCallback(this);
			holder = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("sun", "------------surfaceCreated-----------");
		// Each surface event is forwarded with its holder so the decoder draws into the current
		// surface.
		FFmpegJNI.request(FFmpegJNI.Command.SURFACE_CREATED, holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("sun", "------------surfaceChanged-----------");
		FFmpegJNI.request(FFmpegJNI.Command.SURFACE_CHANGED, holder);
		// Streaming starts once the surface has a size; the null check prevents a second task
		// while one runs, and codec_init stops a repeat start after it has finished.
		if (mstreamingStart == null) {
			mstreamingStart = new streamingStart();
			mstreamingStart.execute();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("sun", "------------surfaceDestroyed-----------");
		FFmpegJNI.request(FFmpegJNI.Command.SURFACE_DESTROYED, holder);
	}

	private void requestActionOfPauseStream() {
		Toast.makeText(mContext, "pause action 전송.", Toast.LENGTH_SHORT).show();
		CameraSearchController.getInstance().doAction(DeviceController.ActionID.PAUSE_STREAM_ID, "");
	}

	/**
	 * Sends ON or OFF to match the flag the click handler has just flipped.
	 */
	private void requestActionOfFillLight() {
		// true 일 경우 "ON"
		String light = "OFF";
		if (isFillLightButtonOn) {
			light = "ON";
		}
		LogUtil.i("isButtonOn, light : ", isFillLightButtonOn + ", " + light);
		CameraSearchController.getInstance().doAction(DeviceController.ActionID.FILL_LIGHT_ID, light);
	}

	/**
	 * Clears the flag first and sends OFF only if the light was on, so repeated exit paths send at
	 * most one OFF.
	 */
	private void fillLightOff() {
		if (isFillLightButtonOn) {
			isFillLightButtonOn = false;

			CameraSearchController.getInstance().doAction(DeviceController.ActionID.FILL_LIGHT_ID, "OFF");
		}
	}

	/**
	 * Finishes at once: the stop tasks run in the background, the exit spinner is dismissed, and a
	 * pending loading-exit thread is interrupted so it returns without finishing the activity or
	 * opening the main control screen a second time.
	 */
	public void finishViewerActivity() {
		
		if (mfillLightOff == null) {
			mfillLightOff = new fillLightOff();
			mfillLightOff.execute();
		}
		if (mstreamingExit == null) {
			mstreamingExit = new streamingExit();
			mstreamingExit.execute();
		}
		
		if (mProgDialog != null && mProgDialog.isShowing()) {
			mProgDialog.dismiss();
		}
		// Finish Thread Interrupt
		if (mFinishThread != null && mFinishThread.isAlive()) {
			mFinishThread.interrupt();
			mFinishThread = null;
		}
		mIsAliveStreamingViewerActivity = false;
		// What 0 is the three-minute message posted by goBackTimerStart; removing it keeps the
		// timer from firing after the screen has closed.
		if (mTimerHandler != null && mTimerHandler.hasMessages(0)) {
			Log.d("c_m", "finishViewerActivity(), remove Timer Messages.");
			mTimerHandler.removeMessages(0);
		}
		
		Log.d("c_m", "finishViewerActivity, soundNotiAvailable => " + CameraSearchController.getInstance().getSoundNotiAvailable());
		CameraSearchController.getInstance().setSoundNotiAvailable(true);
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Shows a non-cancelable spinner, queues the stop tasks, and leaves the finishing to a worker
	 * thread; the null checks keep a second tap from adding a second dialog, task or thread.
	 */
	public void finishViewerActivityForLoading() {
		if (mProgDialog == null) {
			mProgDialog = new ProgressDialog(mContext);
			mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgDialog.setMessage(getString(R.string.cm_loading));
			mProgDialog.setCancelable(false);
			mProgDialog.show();
		}
		if(mfillLightOff == null) {
		    mfillLightOff = new fillLightOff();
		    mfillLightOff.execute();
        }
		if(mstreamingExit == null) {
		    mstreamingExit = new streamingExit();
		    mstreamingExit.execute();
        }
		
		if (mFinishThread == null) {
			mFinishThread = new Thread(new Runnable() {
				public void run() {

					// streamingExit 작업이 끝날 때까지 최대 6회(500ms 간격) 대기
					if (mstreamingExit != null) {
						// The reference is checked before each sleep, so the wait is six sleeps of
						// 500 ms, about 3 seconds at most, unless streamingExit's onPostExecute
						// clears it sooner.
						int MAX_RETRY_COUNT = 6;

						int retry_count = 0;
						while (true) {
							Log.d("c_m", "streamingExit task, running... count = " + retry_count);
							if (mstreamingExit == null) {
								Log.d("c_m", "streamingExit task, break01");
								break;
							}
							if (retry_count == MAX_RETRY_COUNT) {
								Log.d("c_m", "streamingExit task, break02");
								break;
							}
							retry_count++;
							SystemClock.sleep(500);
						}
					} else {
						// With no exit task running, a fixed 500 ms pause is used instead.
						SystemClock.sleep(500);
					}

					// finishViewerActivity interrupts this thread once it has finished the screen
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					// Mirrors the cleanup in finishViewerActivity, then opens the main control
					// screen with AutoCallNextActivity false.
					mProgDialog.dismiss();
					mIsAliveStreamingViewerActivity = false;
					if (mTimerHandler != null && mTimerHandler.hasMessages(0)) {
						Log.d("c_m", "finishViewerActivity(), remove Timer Messages.");
						mTimerHandler.removeMessages(0);
					}
					
					finish();
					overridePendingTransition(0, 0);
					
					Log.d("c_m", "finishViewerActivityForLoading, soundNotiAvailable => " + CameraSearchController.getInstance().getSoundNotiAvailable());
					CameraSearchController.getInstance().setSoundNotiAvailable(true);
					Intent iHomeMonitoringMainControl = new Intent(mContext, HomeMonitoringMainControlActivity.class);
					iHomeMonitoringMainControl.putExtra("AutoCallNextActivity", false);
					iHomeMonitoringMainControl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					startActivity(iHomeMonitoringMainControl);
				}
			});
			mFinishThread.start();
		}
	}

	private void exitViewerActivity() {
		CameraSearchController.getInstance().appclose();
	}

	/**
	 * Leaving by the home key or a similar action stops the stream and closes the screen.
	 */
	protected void onUserLeaveHint() {
		Log.d("c_m", "onUserLeaveHint()");
		finishViewerActivity();
	}

	/**
	 * Only the fill-light button is disabled while an action is pending; actionEnd tells the
	 * controller the action is over before enabling it again.
	 */
	private void actionStart() {
		setButtonEnabled(false);
	}

	private void actionEnd() {
		CameraSearchController.getInstance().actionEnd();
		setButtonEnabled(true);
	}

	private void setButtonEnabled(boolean enabled) {
		Log.d("sun", "start setButtonEnabled() enabled : " + enabled);
		btnFillLight.setEnabled(enabled);
	}

	/*
	 * surfaceChanged에서 실행되어 initcodec()으로 스트리밍을 시작한다.
	 */
	private class streamingStart extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
		}

		/**
		 * Runs initcodec off the main thread, including its one-second sleep.
		 */
		protected Void doInBackground(Void... params) {
			LogUtil.i("AsyncTask doInBackground start_codec() start");
			initcodec();
			return null;
		}

		protected void onProgressUpdate(Void... values) {
		}

		protected void onPostExecute(Void result) {
			LogUtil.i("AsyncTask onPostExecute start_codec() end");
			super.onPostExecute(result);
			// Clearing the reference lets a later surfaceChanged start a new task; codec_init
			// decides whether it does anything.
			mstreamingStart = null;
		}
	}

	/*
	 * stop_codec()으로 스트리밍을 종료한다.
	 */
	private class streamingExit extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
		}

		protected Void doInBackground(Void... params) {
			LogUtil.i("AsyncTask doInBackground stop_codec() start");
			// stop_codec runs on the task thread; the reference is cleared only after it returns,
			// and the loading-exit thread waits for that.
			stop_codec();
			return null;
		}

		protected void onProgressUpdate(Void... values) {

		}

		protected void onPostExecute(Void result) {
			LogUtil.i("AsyncTask onPostExecute stop_codec() end");
			super.onPostExecute(result);
			mstreamingExit = null;
		}
	}

	private class fillLightOff extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
		}

		protected Void doInBackground(Void... params) {
			// Calls the outer fillLightOff method, so the OFF request is sent from the task's
			// background thread.
			fillLightOff();

			return null;
		}

		protected void onProgressUpdate(Void... values) {
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mfillLightOff = null;
		}

	}

	/*
	 * 스트림 URL의 확장자에 따라 ffplay 포맷(-f avi / -f mp4)을 정해 스트리밍을 시작한다.
	 */
	private void initcodec() {
		Log.e("sun", "------------initcodec start-----------");
		// The format flag is chosen by substring anywhere in the URL: a URL containing ".MP4" gets
		// "-f mp4 ", while one with neither extension falls back to "-f avi ". The URL is then
		// appended after the options.
		if (!codec_init) {
			codec_init = true;

			String initialUserInput =
					"ffplay -livestreaming -pktqperiodicflush -pictqinitialemptysec 4 -demuxprobesize 512 -an -sync ext -framedrop -infbuf ";
			String changedUserInput = null;
			if(mDeviceController.getCurrentStreamUrl().contains(".avi") || mDeviceController.getCurrentStreamUrl().contains(".AVI")){
				changedUserInput = initialUserInput.concat("-f avi ");
			}
			else if(mDeviceController.getCurrentStreamUrl().contains(".mp4") || mDeviceController.getCurrentStreamUrl().contains(".MP4")){
				changedUserInput = initialUserInput.concat("-f mp4 ");
			}
			else
				changedUserInput = initialUserInput.concat("-f avi ");

			Log.d("sun", "mDeviceController.getCurrentStreamUrl() = " + mDeviceController.getCurrentStreamUrl());
			FFmpegJNI.request(FFmpegJNI.Command.VIDEO_STREAMING_START,
					changedUserInput.concat(mDeviceController.getCurrentStreamUrl()));

			try {
				// Waits one second on the task thread after the start request before the task
				// completes.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Log.e("sun", "------------initcodec End-----------");
		}
	}

	/*
	 * 단위 : (dip / pixel)
	 */
	private static int convertDipToPx(Context context, int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) ((dip * scale) + 0.5f);
	}

	private void stop_codec() {
		// The flag is cleared before the quit request, so a second caller sends nothing.
		if (codec_init) {
			codec_init = false;
			FFmpegJNI.request(FFmpegJNI.Command.VIDEO_STREAMING_QUIT, "ffplay quit");
		}
	}

	private void setConstructFFMpegJNI() {
		Log.e("sun", "------------const start-----------");

		// Keeps the screen from sleeping while the video is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mExistStatusBarDeviceForTablet = Utils
				.CheckexistStatusBarDeviceForTablet(Build.MODEL);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();

		Configuration config = getResources().getConfiguration();

		orientation = config.orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			phonecamtype = 3;
		} else {
			phonecamtype = 1;
		}

		nCanvasY = convertDipToPx(mContext, 0);

		float nRatio = (float) 4 / 3;
		int[][] screenPosition = new int[4][];
		screenSize = new int[4][];
		for (int i = 0; i < 4; i++) {
			screenPosition[i] = new int[2];
			screenSize[i] = new int[2];
		}

		// The long and short sides are taken regardless of current orientation; on listed tablets,
		// 48 px is added to the short side when starting in landscape.
		if (displayWidth > displayHeight) {
			nHolderLongWidth = displayWidth;
			nHolderShortWidth = displayHeight;

			if (mExistStatusBarDeviceForTablet) {
				nHolderShortWidth = displayHeight + 48;
			}

		} else if (displayWidth < displayHeight) {
			nHolderLongWidth = displayHeight;
			nHolderShortWidth = displayWidth;
		}

		Bitmap tempbmp = BitmapFactory.decodeResource(getResources(), R.drawable.portrait_bg);

		// Portrait background is short x long and landscape is long x short, each matching the
		// full screen in that orientation.
		bgbitmapPortrait = Bitmap.createScaledBitmap(tempbmp, nHolderShortWidth,
				nHolderLongWidth, true);

		tempbmp = BitmapFactory.decodeResource(getResources(), R.drawable.rvf_bg);

		bgbitmapLandscape = Bitmap.createScaledBitmap(tempbmp, nHolderLongWidth,
				nHolderShortWidth, true);
		nHolderShortHeight = (int) ((float) nHolderShortWidth / nRatio);
		// The 4:3 landscape strip is centred: (1920 - 810) / 2 = 555 px on a 1080 x 1920 display.
		nCanvasX = (nHolderLongWidth - nHolderShortHeight) / 2;

		screenPosition[0][0] = 0;
		screenPosition[0][1] = nCanvasY;

		screenPosition[1][0] = 0;
		// Centres the 1440-tall portrait view vertically: (1920 - 1440) / 2 = 240 px; row 2 uses
		// the same offset horizontally.
		screenPosition[1][1] = (nHolderLongWidth - (int) ((float) nHolderShortWidth * nRatio)) / 2;

		screenPosition[2][0] = (nHolderLongWidth - (int) ((float) nHolderShortWidth * nRatio)) / 2;
		screenPosition[2][1] = 0;

		screenPosition[3][0] = nCanvasX;
		screenPosition[3][1] = 0;

		// On a 1080 x 1920 display the rows are 1080 x 810, 1080 x 1440, 1440 x 1080 and 810 x
		// 1080.
		screenSize[0][0] = nHolderShortWidth;
		screenSize[0][1] = nHolderShortHeight;

		screenSize[1][0] = nHolderShortWidth;
		screenSize[1][1] = (int) ((float) nHolderShortWidth * nRatio);

		screenSize[2][0] = (int) ((float) nHolderShortWidth * nRatio);
		screenSize[2][1] = nHolderShortWidth;

		screenSize[3][0] = nHolderShortHeight;
		screenSize[3][1] = nHolderShortWidth;

		// FFmpegJNI receives both backgrounds, all four positions and sizes, and the starting row
		// phonecamtype - 1.
		FFmpegJNI.construct(bgbitmapPortrait, bgbitmapLandscape, screenPosition, screenSize, (phonecamtype - 1), 0);

		Log.e("sun", "------------const End-----------");
	}

	@Override
	public void onBackPressed() {
		// Opens the main control screen, shows a toast, stops streaming, and moves the task to the
		// back instead of plain back navigation.
		if (!mIsBackKeyPressed) {
			Intent intent = new Intent(mContext, HomeMonitoringMainControlActivity.class);
			intent.putExtra("AutoCallNextActivity", false);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			ToastUtils.showLong(getApplicationContext(), getResources().getString(R.string.cm_backbutton_toast_desc));
			finishViewerActivity();
			moveTaskToBack(true);
		}
	}

	private void startTimer() {
		msgTimerHandler.sendEmptyMessageDelayed(HANDLE_TIMER_MSG_ID_ACTION_WAIT_TIME, BACKKEY_TIMEOUT * MILLIS_IN_SEC);
	}

	private boolean isLowBattery() {
		boolean isLow = false;
		// Passing a null receiver returns the last battery broadcast without registering; a
		// missing level gives -1, which counts as low.
		Intent batteryStatus = registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		int batvalue = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		
		if(Utils.isSCHi909()){
			// On this model the level is divided by 10, so a reading of 40 becomes 4 and counts as
			// low.
			batvalue = batvalue/10;
		}
		
		if(batvalue <= 4){
			isLow = true;
		}
		return isLow;
	}
	//stop streaming 3 mins after the timer starts
	private void goBackTimerStart() {
		if (mTimerHandler == null) {
			mTimerHandler = new Handler() {
				
				public void handleMessage(Message msg) {
					ToastUtils.showLong(getApplicationContext(), getResources().getString(R.string.cm_autostop_streaming_after3min_toast_desc));
					Intent iHomeMonitoringMainControl = new Intent(mContext, HomeMonitoringMainControlActivity.class);
					iHomeMonitoringMainControl.putExtra("AutoCallNextActivity", false);
					iHomeMonitoringMainControl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					startActivity(iHomeMonitoringMainControl);
					finishViewerActivity();
				}
			};
			// 3 * 60 * 1000 = 180000 ms; message what 0 is the one the finish paths remove.
			mTimerHandler.sendEmptyMessageDelayed(0, 3 * 60 * 1000);
		}
	}
}
