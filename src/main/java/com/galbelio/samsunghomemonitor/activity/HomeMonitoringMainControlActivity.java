/*
 * This control screen needs a discovered camera. Without CameraSearchController.DSCdevice it
 * reopens CMMainActivity and finishes. Otherwise it inflates homemonitoring_main, wires the
 * streaming and close buttons, and opens StreamingViewerActivity at once when an intent carries
 * AutoCallNextActivity set to true. The orientation field is set in onResume and
 * onConfigurationChanged, and initLayout then uses it to size the player surface from
 * StreamingViewerActivity's static heights. A static reference exposes the live instance through
 * getInstance. Back and a confirmed close both send the user to the home screen.
 */
package com.galbelio.samsunghomemonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galbelio.samsunghomemonitor.R;
import com.galbelio.samsunghomemonitor.control.CameraSearchController;
import com.galbelio.samsunghomemonitor.dialog.CMAppCloseDialog;
import com.galbelio.samsunghomemonitor.util.LogUtil;
import com.galbelio.samsunghomemonitor.util.OrientationUtil;

public class HomeMonitoringMainControlActivity extends Activity {

	/**
	 * Set only on the layout path of onCreate; it stays null if onCreate redirects.
	 */
	private static HomeMonitoringMainControlActivity s_obj = null;

	private boolean isConnected = false; // 카메라 연결 여부 체크

	private boolean isHomeKeyPressed = false; // 사용자가 직접 홈키를 눌렀는지 여부

	/**
	 * Refreshed in every onResume from OrientationUtil.getScreenOrientation and held statically
	 * for other classes to read.
	 */
	public static int appOrientation;

	public static String cameraRotate = "";
	public static String viewRotateState = "";

	/**
	 * A Configuration orientation value that initLayout reads. onResume or onConfigurationChanged
	 * must set it before initLayout runs.
	 */
	private int orientation; // 현재 화면 방향

	
	/**
	 * Returns the last instance that reached the layout path of onCreate, or null before that.
	 */
	public static synchronized HomeMonitoringMainControlActivity getInstance() {
		return s_obj;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("c_m", "MainControl onCreate, Camera = " + CameraSearchController.DSCdevice);
		// No discovered camera, so the flow restarts from CMMainActivity. CLEAR_TOP with
		// SINGLE_TOP reuses an existing CMMainActivity in the task instead of stacking a new one.
		if(CameraSearchController.DSCdevice==null){
			Intent intent = new Intent(HomeMonitoringMainControlActivity.this,CMMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			// Calling finish inside onCreate skips onResume, so initLayout never runs while no
			// content view is set.
			HomeMonitoringMainControlActivity.this.finish();
		}else {
			// 화면회전 시 고정되는 layout 회전시키는 코드
			switch (getResources().getConfiguration().orientation) {
			// Portrait keeps the status bar and landscape hides it. Each branch clears the other
			// orientation's flag so the two never stay set together.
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
			
			setContentView(R.layout.homemonitoring_main);
			s_obj = this;
			initButtons();
			// Handles the launch intent; onNewIntent handles later intents sent to this instance.
			checkAutoCallNextActivity(getIntent());
		}
	}

	/**
	 * This reads orientation, so callers must set it first. The heights come from
	 * StreamingViewerActivity statics. In landscape the
	 * surface gets no BELOW rule and the control buttons keep their current layout parameters.
	 */
	public void initLayout() {
		((Button) findViewById(R.id.btn_fill_light1)).setEnabled(false);

		int surfaceview_height_port = StreamingViewerActivity.surfaceview_height_port;
		int surfaceview_height_land = StreamingViewerActivity.surfaceview_height_land;
		int control_button_layout_topmargin = StreamingViewerActivity.control_button_layout_topmargin;
		
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 가로모드
			Log.d("c_m", "orientation == Configuration.ORIENTATION_LANDSCAPE, surfaceview_height_land = " + surfaceview_height_land);
			LinearLayout surface_layout = (LinearLayout) findViewById(R.id.surface_ffmpeg_player_layout);
			// Example: with surfaceview_height_land at 720, the surface fills the width and is 720
			// px high. With no BELOW rule it sits at the parent's top.
			RelativeLayout.LayoutParams surfaceLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, surfaceview_height_land);
			surface_layout.setLayoutParams(surfaceLayoutParams);
		} else {
			Log.d("c_m", "orientation == Configuration.ORIENTATION_PORTRAIT, surfaceview_height_port = " + surfaceview_height_port);
			LinearLayout surface_layout = (LinearLayout) findViewById(R.id.surface_ffmpeg_player_layout);
			RelativeLayout.LayoutParams surfaceLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, surfaceview_height_port);
			// In portrait the surface starts under the name bar instead of at the top.
			surfaceLayoutParams.addRule(RelativeLayout.BELOW, R.id.root_name_bar);
			surface_layout.setLayoutParams(surfaceLayoutParams);

			LinearLayout control_button_layout = (LinearLayout) findViewById(R.id.control_button_layout);
			RelativeLayout.LayoutParams controlButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The buttons sit under the streaming state view, pushed down by the stored margin; a
			// margin of 40 leaves a 40 px gap.
			controlButtonLayoutParams.addRule(RelativeLayout.BELOW, R.id.streaming_state_layout);
			Log.d("c_m", "control button layout = " + control_button_layout_topmargin);
			controlButtonLayoutParams.topMargin = control_button_layout_topmargin;
			control_button_layout.setLayoutParams(controlButtonLayoutParams);
		}
	}

	/**
	 * Attaches listeners to views of the current content view, so it must run again after each
	 * setContentView, as onConfigurationChanged does.
	 */
	private void initButtons() {
		Button btnStreaming = (Button) findViewById(R.id.btn_streaming);

		// 모니터링
		btnStreaming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startStreamingActivity();
			}
		});
		
		Button btnAppClose = (Button) findViewById(R.id.btn_app_close);
		btnAppClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.i("종료 다이얼로그 진짜 종료 여부를 확인");
				
				// Acts only on message 0 whose obj is Boolean true. Any other message, object or
				// false value is ignored.
				Handler appCloseHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0: {
							Object object = msg.obj;
							LogUtil.i("appCloseHandler msg.obj", object);
							
							if (object instanceof Boolean) {
								boolean isAppClose = (Boolean) object;
								LogUtil.i("appCloseHandler isAppClose",	isAppClose);
								if(isAppClose){
									// Goes to the home screen first, then asks the controller to
									// close the app.
									goToHome();
									CameraSearchController.getInstance().appclose();
								}
							}
							
						}	break;
						}
					}
				};
				CMAppCloseDialog cmAppCloseDialog = new CMAppCloseDialog(HomeMonitoringMainControlActivity.this, 1, appCloseHandler);
				cmAppCloseDialog.show();
			}
		});
		
		
	}

	private void goToHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Turns sound notifications off before opening the viewer. The flags reuse an existing viewer,
	 * and overridePendingTransition(0, 0) removes the switch animation.
	 */
	private void startStreamingActivity() {
		LogUtil.i("스트리밍 보기 화면으로 이동");
		Log.d("c_m", "startStreamingActivity!, soundNotiAvailable => " + CameraSearchController.getInstance().getSoundNotiAvailable());
		CameraSearchController.getInstance().setSoundNotiAvailable(false);
		Intent intent = new Intent(getApplicationContext(),	StreamingViewerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Back never finishes this screen; it only shows the home screen.
	 */
	@Override
	public void onBackPressed() {
		goToHome();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		LogUtil.i("onResume(), isConnected", isConnected);
		
		// Both values are read again on each resume, and orientation must be set before initLayout
		// reads it.
		appOrientation = OrientationUtil.getScreenOrientation(this);
		orientation = getResources().getConfiguration().orientation;
		LogUtil.i("onResume() current orientation : " + OrientationUtil.getOrientationString(appOrientation));
		
		initLayout();
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkAutoCallNextActivity(intent);
	}

	private void checkAutoCallNextActivity(Intent intent) {
		// A missing extra counts as false, so no streaming screen opens.
		boolean autoCallNextActivity = intent.getBooleanExtra("AutoCallNextActivity", false);
		Log.d("c_m", "autoCallNextActivity = " + autoCallNextActivity);
		if (autoCallNextActivity) {
			startStreamingActivity();
		}
	}

	/**
	 * Android calls this just before onPause when the user leaves, so onPause sees the flag set.
	 */
	@Override
	protected void onUserLeaveHint() {
		LogUtil.i("onUserLeaveHint(), isHomeKeyPressed set true");
		isHomeKeyPressed = true;
	}

	/**
	 * The flag is only logged and then cleared, so each leave starts from false.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		LogUtil.i("onPause(), isHomeKeyPressed is : ", isHomeKeyPressed);
		
		// 사용자가 홈키를 직접 눌렀을 경우
		if (isHomeKeyPressed == true) {
			isHomeKeyPressed = false;
		}
		
	}

	/**
	 * The screen is rebuilt in place: window flags, a new content view, fresh listeners, then
	 * sizes. initButtons must follow setContentView because the old buttons are gone. The
	 * auto-start check does not run again here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		LogUtil.i("onConfigurationChanged() orientation : " + newConfig.orientation);
		orientation = newConfig.orientation;
		
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT: // 세로방향
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		case Configuration.ORIENTATION_LANDSCAPE: // 가로방향
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			break;
		default:
			break;
		}
		
		setContentView(R.layout.homemonitoring_main);
		initButtons();
		initLayout();
		
	}
	
}
