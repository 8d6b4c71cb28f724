/*
 * Finds a camera media server over UPnP through MyControlPoint, connects to it through
 * DeviceController, and watches the link with timers until the app closes. CameraSearch_init
 * builds the handlers and calls startAPSearch. That posts message 107 to start the control point,
 * and starts a 3 s Timer that counts ticks without a camera and samples streaming frame counts.
 * DeviceChange picks the camera with checkDevice and subscribes to it. DeviceController replies
 * arrive on mDeviceControlHandler, and a successful get-information reply starts a 9 s heart beat.
 * Each action passes through doAction, which arms a 20 s wait timer that actionEnd clears;
 * timeouts and failures open CMWifiDisconnectActivity. Most state is in static fields read from
 * Timer threads, handler threads and UPnP callbacks, while numeric ids run as MessageThread on
 * mHandler.
 */
package com.galbelio.samsunghomemonitor.control;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galbelio.asphodel.multimedia.FFmpegJNI;
import com.galbelio.samsunghomemonitor.CMForegroundService;
import com.galbelio.samsunghomemonitor.CMNotificationManager;
import com.galbelio.samsunghomemonitor.R;
import com.galbelio.samsunghomemonitor.activity.CMMainActivity;
import com.galbelio.samsunghomemonitor.activity.CMWifiDisconnectActivity;
import com.galbelio.samsunghomemonitor.activity.StreamingViewerActivity;
import com.galbelio.samsunghomemonitor.dialog.CMWaitConnectDialog;
import com.galbelio.samsunghomemonitor.util.CMUtil;
import com.galbelio.samsunghomemonitor.util.LogUtil;
import com.galbelio.samsunghomemonitor.util.ToastUtils;
import com.galbelio.samsunghomemonitor.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org2.cybergarage.upnp.Device;
import org2.cybergarage.upnp.DeviceList;
import org2.cybergarage.upnp.Service;
import org2.cybergarage.upnp.ServiceList;

public final class CameraSearchController {
    private static final String TAG = CameraSearchController.class.getSimpleName();
    
    /**
     * Camera chosen by checkDevice, or null while searching. Once set, search ticks stop counting
     * and later DEVICEADDED events are ignored.
     */
    public static Device DSCdevice = null;
	/**
	 * Set true by a successful get-information reply. Cleared on a failed reply, a heart beat
	 * failure, a wait timeout or appclose. The wait-timer handler acts only while it is true.
	 */
	public static boolean bConnect = false;
	/**
	 * Set while a matching camera is being connected in checkDevice. Cleared once its
	 * ContentDirectory subscription is requested or when no camera matches.
	 */
	public static boolean DoNotPressBackButton = false;
	public static boolean mWaitDialog_PressBackButton = false;	
	private static Context mContext = null;
	private static CameraSearchController instance_CameraSearchController = null;
	/**
	 * Created when the class is first loaded, so it binds to that thread's looper. That thread
	 * must have one, or the constructor throws. Every MessageThread code runs on this thread.
	 */
	static Handler mHandler = new Handler();
	/**
	 * Search ticks passed without a camera; runMyControlPoint resets it to 0 when the control
	 * point search starts.
	 */
	public static int nConnectCount = 0;
	private static MyControlPoint mycontrolpoint = null;
	private static TimerTaskRun timetask = null;
    private static HeartBeatRun heartBeatTask = null;
    
	public static boolean bNoTelephonyDevice = false;
	/**
	 * Receives control point messages. It must exist before message 107 runs, since
	 * runMyControlPoint hands it to MyControlPoint.
	 */
	static Handler msgHandler = null;


	private DeviceList mDeviceList;
	private static final int HANDLE_TIMER_MSG_ID_ACTION_WAIT_TIME = 1;
	/**
	 * Carries the 20 s action wait timeout. It is created in CameraSearch_init, so doAction and
	 * actionEnd need that call to have run first.
	 */
	private Handler mTimerHandler;
	
	// 한 번만 알림음 보내기 위해 추가
	private boolean soundNotiAvailable = false;
	private DeviceController mDeviceController = null;

	/**
	 * Receives DeviceController results on the looper of the thread that first calls getInstance,
	 * and a missing msg.obj counts as failure. A successful get-information reply marks the
	 * connection, posts message 127, clears the wait timer and starts heart beats. A failure posts
	 * message 10, which opens the network error dialog.
	 */
	private Handler mDeviceControlHandler = new Handler() {
		public void handleMessage(Message msg) {
			boolean result = false;
			if(msg.obj != null) {
				result = (Boolean) msg.obj;
			}
			LogUtil.i("mDeviceControlHandler", " result : " + result);

			switch(msg.what) {
				case DeviceController.ActionStatus.GET_INFORMATION_ACTION_END:
					Log.d(TAG, "mDeviceControlHandler , GET_INFORMATION_ACTION_END");
					
					if (result) {
						bConnect = true;
						mHandler.post(new MessageThread(127));
						actionEnd();
						runHeartBeatTask();
					} else {
						bConnect = false;
						Log.d(TAG, "MESSAGE : DISPLAY_NETERRORMSG");
						// bConnect is already false here, so the pending wait timer, if it fires,
						// returns without opening a second dialog.
						mHandler.postDelayed(new MessageThread(10), 10);
					}

					break;
				case DeviceController.ActionStatus.HEART_BEAT_ACTION_END:
					LogUtil.i(TAG, "mDeviceControlHandler , HEART_BEAT_ACTION_END");
					if (result) {
						actionEnd();
					} else {
						bConnect = false;
						heartBeatActionFailed();
					}
					break;
			}
		}
	};

	/**
	 * mFrameCount counts consecutive 3 s ticks with no new frame. before_frame and after_frame
	 * hold the decoder frame count at the previous tick and at the current one.
	 */
	private int mFrameCount = 0;
	private int after_frame = 0, before_frame = 0;
	private int mFrameDifference = 0;
	private Timer mTimer=null;
    private Timer heartBeatTimer=null;
	
	/**
	 * Holds an ActionState value: START from doAction until actionEnd or a failed controller call.
	 */
	private int mActionState = 0;
	private static class ActionState {
		public static final int NONE = 0;
		public static final int START = 1;
		public static final int END = 2;
	}
	
	private CameraSearchController() {
		
	}
	
	/**
	 * Lazy and synchronized, so concurrent first calls still build a single instance.
	 */
	public synchronized static CameraSearchController getInstance() {
		if (instance_CameraSearchController == null)
		{
			instance_CameraSearchController = new CameraSearchController();
		}

		return instance_CameraSearchController;
	}
	
	//this is for checking streaming frame count
	private void streamingCheck() {
	
		// Frames are sampled only while connected and with the streaming viewer on top; in any
		// other case the no-frame streak resets.
		if(DSCdevice != null && bConnect && CMUtil.topActivityName(mContext).equals(StreamingViewerActivity.class.getName())) {
			after_frame = FFmpegJNI.request(FFmpegJNI.Command.FRAME_COUNT_GET, 0, 0);

			Log.d(TAG, "FRAME_COUNT_GET, before_frame = " + before_frame + ", after_frame = " + after_frame);

			// A negative count from the decoder skips the comparison, yet it still becomes
			// before_frame for the next tick.
			if(after_frame >= 0 && before_frame >= 0) {
				// Example: before_frame 120 and after_frame 120 give 0, so mFrameCount grows by
				// one on each frozen tick. A later count of 150 gives 30 and resets the streak to
				// 0.
				mFrameDifference = after_frame - before_frame;
				if (mFrameDifference == 0)
				{
					mFrameCount++;
					Log.d(TAG, "after_frame-before_frame == 0, mFrameCount ++ => " + mFrameCount);
				}
				else
					mFrameCount = 0;
	
				// Sends the frame difference to the viewer's loading layout through mHandler's
				// thread rather than from the Timer thread.
				mHandler.post(new MessageThread(110));
			}
	
			before_frame = after_frame;
		}
		else
			mFrameCount = 0;
	}
	
	/**
	 * Returns the difference from the last sampled tick, or 0 before any sample.
	 */
	public int getFrame() { 
		Log.d("c_m", "mFrameDifference = " + mFrameDifference);
		return mFrameDifference;
	}

	
	/**
	 * Heart beat is skipped while another action is still in START. Any other action marks
	 * START and arms a 20 s wait timer before calling the controller. If the controller reports
	 * failure, both are undone at once so the timer cannot fire a disconnect dialog.
	 */
	public synchronized void doAction(int actionId, String arg1) {
		LogUtil.d(TAG, "start doAction() id : " + actionId + " param : " + arg1);
		LogUtil.log("doAction ActionState : "  + getActionState());
		
		if (actionId == DeviceController.ActionID.HEART_BEAT_ID
				&& getActionState() == ActionState.START) {
			LogUtil.log("어떤 Action이 실행중일 경우 HeartBeat Action은 무시");
			return;
		}
		
		setActionState(ActionState.START);
		setTimer(HANDLE_TIMER_MSG_ID_ACTION_WAIT_TIME, actionId);
		boolean result = mDeviceController.doAction(actionId, arg1);
		LogUtil.log("doAction result : "  + result);

		if (!result) {
			setActionState(ActionState.END);
			mTimerHandler.removeMessages(HANDLE_TIMER_MSG_ID_ACTION_WAIT_TIME);
		}
		
	}
	
	/**
	 * Removes every pending wait message, including extra ones that heart beats left queued, and
	 * marks END so the next heart beat is not skipped.
	 */
	public synchronized void actionEnd() {
		LogUtil.log("actionEnd()");
		mTimerHandler.removeMessages(HANDLE_TIMER_MSG_ID_ACTION_WAIT_TIME);
		setActionState(ActionState.END);
	}

	/**
	 * Runs on mHandler's thread through message 107. Resetting the tick count makes the 10-tick
	 * timeout count from this search.
	 */
	private void runMyControlPoint() {
        Log.d(TAG,"00 ---- this is runMyControlPoint ---- 00");
        mycontrolpoint = MyControlPoint.getInstance();
		mycontrolpoint.SetMain(this);
		mycontrolpoint.SetHandler(msgHandler);
		nConnectCount = 0;
		mycontrolpoint.DeviceSearchStart();

	}	
	
	private boolean isByeBye = false;
	public DeviceUnsubscriber mDeviceUnsubscriber = null;
	/**
	 * Cancels the timers, then unsubscribes from the camera in the background, ending in
	 * finishSafe. If this follows byebye, or no control point or camera exists yet, it calls
	 * finishSafe at once instead.
	 */
	public void appclose() {
		Log.d(TAG, "start appclose()");
	    cancelTimeTasks();
		
		Log.d(TAG, "start appclose(), isByeBye = " + isByeBye);
		Log.d(TAG, "start appclose(), mycontrolpoint = " + mycontrolpoint);
		Log.d(TAG, "start appclose(), DSCdevice = " + DSCdevice);
		Log.d(TAG, "start appclose(), bConnect = " + bConnect);
		
		if(!isByeBye && mycontrolpoint != null && DSCdevice != null) {
			mDeviceUnsubscriber = new DeviceUnsubscriber();
			mDeviceUnsubscriber.execute();
		} else {
			finishSafe();
		}
		
		// Cleared right away, before the background unsubscribe ends, so wait timeouts already
		// queued return without opening a dialog.
		if(bConnect) {
			bConnect = false;
		}
	}

	/**
	 * Only cancels: the task fields keep their objects, so startAPSearch and runHeartBeatTask
	 * schedule no new timers afterwards.
	 */
	private void cancelTimeTasks(){
		if(timetask != null){
		    timetask.cancel();
		}
		if(heartBeatTask != null){
		    heartBeatTask.cancel();
		}
		if(mTimer != null){
		    mTimer.cancel();
		}
		if(heartBeatTimer != null){
		    heartBeatTimer.cancel();
		}
	}
	
	/**
	 * Called with add and remove events. An added device is considered only while nothing is
	 * connected or chosen. A removal ends the session only when the chosen camera is absent from
	 * the MediaServer entries and is the device reported.
	 */
	public void DeviceChange(int change, Device dev) {
		Log.d(TAG, "start DeviceChange() nChange : " + change);
		
		if (change == MyControlPoint.DEVICEADDED) {
			if (bConnect)
				return;
			
			if(DSCdevice != null ) {
				return;
			}
			
			Log.d(TAG, "To checkDevice was started!");
			checkDevice(dev);

			// checkDevice may leave DSCdevice null. After a match, each ContentDirectory service
			// not yet subscribed gets subscribed and the back button is allowed again.
			if(DSCdevice != null){
				ServiceList serviceList = DSCdevice.getServiceList();
				int serviceCnt = serviceList.size();
				Log.d(TAG, "service count :  " + serviceList.size()); 

				for (int i = 0; i < serviceCnt; i++) {
					Service service = serviceList.getService(i);
					Log.d(TAG, "service type : " + service.getServiceType());
					if(service.getServiceType().contains("ContentDirectory") == true && service.isSubscribed() == false) {
						Log.d(TAG, "service sid : " + service.getSID());
						Log.d(TAG, "service event Sub URL : " + service.getEventSubURL());
						Log.d(TAG, "service.isSubscribed() : " + service.isSubscribed());
						
						boolean subscribed=mycontrolpoint.subscribe(service);
						Log.d(TAG, "DeviceChange, subscribed = " + subscribed);
						DoNotPressBackButton = false;
					}
				}
			}
		} else if (change == MyControlPoint.DEVICEDELETED) {
			DeviceList deviceList = mycontrolpoint.getDeviceList();
			int size = deviceList.size();
			boolean bSearchFlag = false;
															
			// Compares only MediaServer entries, by object identity.
			for (int i = 0; i < size; i++) {
				if(deviceList.getDevice(i).getDeviceType().contains("MediaServer")) {
					Device device = deviceList.getDevice(i);
					if (device == DSCdevice) {
						bSearchFlag = true;
						break;					
					}
				}
			}
			
			if(!bSearchFlag)
			{
				if(dev == DSCdevice)
				{
					// appclose runs on the calling thread; message 19 only logs.
					appclose();
					Log.d(TAG, "MESSAGE : DISPLAY_DSCDOWNMSG");
					mHandler.post(new MessageThread(19));
				}
			}
		}
	}
	
	// Network error
	private void getInformationActionFailed(){
		// Reached through message 10. Starting an activity from a non-Activity context needs
		// FLAG_ACTIVITY_NEW_TASK. The one-shot PendingIntent is sent at once, and a cancelled one
		// is only logged.
		Log.d("c_m", "getInformationActionFailed");
					
		Intent i = new Intent(mContext, CMWifiDisconnectActivity.class);
		i.putExtra("dialog", 2);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_HISTORY);
		
		
    	PendingIntent pi = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_ONE_SHOT);
   
        try{
            pi.send();
        }catch(PendingIntent.CanceledException e){
            e.printStackTrace();
        }
	}

	/**
	 * Same launch with dialog value 2, reached when a heart beat reply reports failure.
	 */
	private void heartBeatActionFailed(){
		Log.d("c_m", "heartBeatActionFailed");

		Intent i = new Intent(mContext, CMWifiDisconnectActivity.class);
		i.putExtra("dialog", 2);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			  	 | Intent.FLAG_ACTIVITY_SINGLE_TOP
			  	 | Intent.FLAG_ACTIVITY_NEW_TASK
			  	 | Intent.FLAG_ACTIVITY_NO_HISTORY);


		PendingIntent pi = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_ONE_SHOT);

		try{
		    pi.send();
		}catch(PendingIntent.CanceledException e){
		    e.printStackTrace();
		}
	}
	
	/**
	 * Same launch with dialog value 2, reached through message 138 on msgHandler.
	 */
	private void networkInstability(){
		Log.d("c_m", "networkInstability");
	
		Intent i = new Intent(mContext, CMWifiDisconnectActivity.class);
		i.putExtra("dialog", 2);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			  	 | Intent.FLAG_ACTIVITY_SINGLE_TOP
			  	 | Intent.FLAG_ACTIVITY_NEW_TASK
			  	 | Intent.FLAG_ACTIVITY_NO_HISTORY);
	
	
	    PendingIntent pi = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_ONE_SHOT);

	    try{
		    pi.send();
	    }catch(PendingIntent.CanceledException e){
		    e.printStackTrace();
	    }
	}


    /**
     * Launches dialog value 4 and also posts a background notification; it is reached through
     * message 109.
     */
    private void streamingNOTCome() {        
        Intent i = new Intent(mContext, CMWifiDisconnectActivity.class);
        i.putExtra("dialog", 4);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY);


        PendingIntent pi = PendingIntent.getActivity(mContext, 0, i,
                PendingIntent.FLAG_ONE_SHOT);

        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
        
        CMNotificationManager.getInstance().addNotify(false, 
        		CMMainActivity.APP_WIFI_CLOSED_BACKGROUND, R.string.cm_noti_msg_wifi_close);
	}

	/**
	 * Reached when the 20 s wait timer fires while still connected.
	 */
	private void actionFailed() {
        Log.d("c_m", "actionFailed");

        Intent i = new Intent(mContext, CMWifiDisconnectActivity.class);
        i.putExtra("dialog", 2);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY);


    	PendingIntent pi = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_ONE_SHOT);
   
        try{
            pi.send();
        }catch(PendingIntent.CanceledException e){
            e.printStackTrace();
        }
	}

    /**
     * Launches dialog value 3, reached through message 139 on msgHandler.
     */
    private void cameraRefusal() {
        Log.d("c_m", "cameraRefusal");

        Intent i = new Intent(mContext, CMWifiDisconnectActivity.class);
        i.putExtra("dialog", 3);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY);


        PendingIntent pi = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_ONE_SHOT);

        try{
            pi.send();
        }catch(PendingIntent.CanceledException e){
            e.printStackTrace();
        }
    }
	
	CMWaitConnectDialog mDialogCMWaitConnect = null;
	/**
	 * Must run before doAction, actionEnd or any search. It stores the context that every dialog
	 * intent uses, builds the handlers on the calling thread's looper, and then starts the search.
	 * The priority change affects the calling thread.
	 */
	public void CameraSearch_init(Context context) {
		Log.d(TAG, "**** CameraSearch_init");
		mContext = context;
		mDeviceController = DeviceController.getInstance();
		mTimerHandler = new Handler() {
			public void handleMessage(Message msg) {
				Log.d(TAG, "mHandleTimer msg.what : " + msg.what
						+ ", bConnect : " + bConnect);

				// A timeout that arrives after the connection has already dropped is ignored, so
				// one failure opens one dialog.
				if (!bConnect) { 
					return;
				}

				switch (msg.what) {
				case HANDLE_TIMER_MSG_ID_ACTION_WAIT_TIME:
					bConnect = false;
					actionFailed();
					break;
				}
			}
			
		};
		
		
		bNoTelephonyDevice = Utils.CheckTelephonyDevice(Build.MODEL);
		Log.d(TAG, "model name : " + Build.MODEL + ",is No telephony device: "
				+ bNoTelephonyDevice);
		
		//make a user-agent
		Utils.setUseragent(context);
		
		// 이 곳으로 알림음 횟수 제한을 위한 핸들러를 만들어 둠.
		Handler soundNotiHandler = new Handler() {
			public void handleMessage(Message msg) {
				Log.d(TAG, "soundNotiHandler msg : "
						+ msg);

				switch (msg.what) {
                    case 0:
                        soundNotiAvailable = true;
                        LogUtil.log("soundNotiAvailable set true");
                        break;
                    
				}
			}
		};
		
		
		msgHandler = new Handler() {
			public void handleMessage(Message msg) {
				Log.d(TAG, "msg : " + msg);
				switch(msg.what) {
				    case 138:
				    	networkInstability();
				    	break;
				    case 139:
				        cameraRefusal();
                        break;
					case 130: // sound event
						// msg.obj must be an Integer here, and 0 means no sound.
						int roundInt = (Integer) msg.obj;
						if (roundInt != 0) {
							Log.d(TAG,
									"msgHandler, OCCUR_SOUND_EVENT, StreamingViewer is alive? => "
											+ StreamingViewerActivity
													.isAliveStreamingViewerActivity()
											+ ", soundNotiAvailable => "
											+ soundNotiAvailable);
							
							// Example: with notifications enabled, sound events at 0 s, 2 s and 6
							// s notify at 0 s and 6 s, because the 2 s event falls inside the 5 s
							// gap.
							if(soundNotiAvailable) {
								soundNotiAvailable = false;
								LogUtil.log("soundNotiAvailable set false");
								soundNotiHandler.sendEmptyMessageDelayed(0, 5000);
								CMNotificationManager.getInstance().addNotify(true, CMMainActivity.APP_BM, R.string.cm_noti_msg_baby);
							}
						}						
						break;
				}

				super.handleMessage(msg);
			}
		};
		
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		startAPSearch();
	}

	/**
	 * Besides message 0, this is the only way to enable sound notifications; the field starts
	 * false.
	 */
	public void setSoundNotiAvailable(boolean bSoundNotiAvailable) {
		soundNotiAvailable = bSoundNotiAvailable;
	}
	
	public boolean getSoundNotiAvailable() {
		return this.soundNotiAvailable;
	}
	
	
	/**
	 * Message 107 starts the control point on mHandler's thread. A Timer ticks every 3000 ms
	 * starting now, created only while timetask is null.
	 */
	private void startAPSearch() {
		Log.d(TAG, "startAPSearch!!!");
	
		mHandler.post(new MessageThread(107));
	
		if(timetask == null){
			timetask = new TimerTaskRun();
			mTimer = new Timer();
			mTimer.schedule(timetask, 0, 3000);
		}
	}

    /**
     * The first heart beat is sent at once, then one every 9000 ms, each as the heart beat action with
     * argument "20".
     */
    private void runHeartBeatTask(){
        if(heartBeatTask == null){
            heartBeatTask = new HeartBeatRun();
            heartBeatTimer = new Timer();
            heartBeatTimer.schedule(heartBeatTask, 0, 9000);
        }
    }
	
	/**
	 * Runs on the Timer thread every 3 s, counting ticks while no camera is chosen and sampling
	 * streaming frames. At exactly 10 such ticks, about 27 s after the first, it posts the search
	 * timeout. The count then keeps rising past 10, so the timeout does not repeat.
	 */
	private class TimerTaskRun extends TimerTask {
		@Override
		public void run() {
			if (DSCdevice == null) {
				nConnectCount++;
				Log.d(TAG, "nConnectCount++ => " + nConnectCount);
			}
			
			streamingCheck();

			// search times out after 10 ticks without a device
			if (nConnectCount == 10 && DSCdevice == null)
            {
				Log.d(TAG, "nConnectCount == CONNECT_TIME && !bConnect");
				mHandler.post(new MessageThread(108));
            }

		}
	}
	

    /**
     * Runs on the heart beat Timer thread. doAction is synchronized, so each beat waits for any
     * doAction or actionEnd in progress.
     */
    private class HeartBeatRun extends TimerTask {
        @Override
        public void run() {
            requestActionOfHeartBeat();
        }

        private void requestActionOfHeartBeat() {
            LogUtil.log("Send HeartBeat Action");
            doAction(DeviceController.ActionID.HEART_BEAT_ID, "20");
            
        }
    }

    
	
	/**
	 * Picks the first listed device whose type contains MediaServer and whose model description
	 * equals Samsung Camera DMS. Each match is handed to DeviceController with its actions and
	 * mDeviceControlHandler, but is kept as DSCdevice only while not connected. A miss clears the
	 * choice.
	 */
	private void checkDevice(Device dev) {
		mDeviceList = mycontrolpoint.getDeviceList();
		int size = mDeviceList.size();
		boolean bSearchFlag = false;
														
		Log.d(TAG, "checkDevice, mDeviceList.size() = " + size);
		
		for (int i = 0; i < size; i++) {
			Device detectedDevice = mDeviceList.getDevice(i);
			String devicetype = detectedDevice.getDeviceType();

			Log.d(TAG, "checkDevice, devicetype = " + devicetype);
			String modelName = detectedDevice.getModelName();
			String modelDescription = detectedDevice.getModelDescription();
			String modelNumber = detectedDevice.getModelNumber();
			Log.d(TAG, "ModelName = " + modelName + ", ModelDescription = " + modelDescription
					+ ", ModelNumber = " + modelNumber);
			if (devicetype.contains("MediaServer")
					&& modelDescription.equals("Samsung Camera DMS")
					){
				Log.d(TAG, "MESSAGE : DISPLAY_MSGCONNECTING");
				DoNotPressBackButton = true;

				//do Action start
				if(detectedDevice != null) {
					mDeviceController.setDevice(detectedDevice);
					LogUtil.i("setAction start");
					long time = System.currentTimeMillis();
					mDeviceController.setAction(detectedDevice);
					LogUtil.i("setAction end", System.currentTimeMillis() - time);
					mDeviceController.setHandler(mDeviceControlHandler, 0);
				}
				//do Action end

				if( !bConnect){
					bSearchFlag = true;
					DSCdevice = detectedDevice;
					break;
				}
			}
		}
		
		if (!bSearchFlag) {
			DSCdevice = null;
			DoNotPressBackButton = false;
		}
	}
	
	
	/**
	 * Marks the session as ended by the camera, so appclose skips unsubscribing and finishSafe
	 * shows dialog 1. Message 45 calls appclose, then posts 44, which calls finishSafe again 500
	 * ms later.
	 */
	public void byebye() {
		isByeBye = true;
		Log.d(TAG, "MESSAGE : RUN_EXIT_BYEBYE");
		mHandler.post(new MessageThread(45));
	}
	
	private void setTimer(int msgId, int actionId) {
		Log.d(TAG, "start setTimer() msgId : " + msgId + ", actionId : " + actionId);
		
		// heart beat actions keep a pending wait timer
		if(actionId != DeviceController.ActionID.HEART_BEAT_ID)
			mTimerHandler.removeMessages(msgId);
		// The delay is 20000 ms for the wait timeout; any other id would be sent with no delay.
		Message msg = new Message();
		long milliseconds = 0;
		msg.what = msgId;

		switch(msgId) {
			case HANDLE_TIMER_MSG_ID_ACTION_WAIT_TIME:
				milliseconds = 20000;
				break;
		}
		
		mTimerHandler.sendMessageDelayed(msg, milliseconds);
	}
	
	/**
	 * Posted to mHandler as a Runnable, so run() executes on mHandler's thread and the Thread is
	 * never started. Each known id is handled in one pass. An unknown id keeps the loop going
	 * every 10 ms, logging each pass, until more than 1000 ms have passed.
	 */
	private class MessageThread extends Thread {
		public int msgId;
		public MessageThread(int msgId) { this.msgId = msgId; }
		
		public void run() {
			Log.d(TAG, "-=> msgId=" + msgId);
			
			long startTimeMillis = System.currentTimeMillis();
			long estimated = 0;
			long timeout = 1000;
			
			boolean bWaitingMessage = false;
			while (true) {
				switch (msgId) {
				case 19 :
					Log.d(TAG, "MainConstants.MsgId.DISPLAY_DSCDOWNMSG");
					break;
				case 44:
					Log.d(TAG, "MainConstants.MsgId.RUN_EXIT");
					finishSafe();
					break;				
				case 45: 
					Log.d(TAG, "RUN_EXIT_BYEBYE+++++++");					
					appclose();
					mHandler.postDelayed(new MessageThread(44), 500); 
					break;
				case 10 :
					Log.d(TAG,"MainConstants.MsgId.DISPLAY_NETERRORMSG"); 
					getInformationActionFailed();
					break;
				case 7 :
					Log.d(TAG, "MainConstants.MsgId.DISPLAY_CLOSEMSG");
					break;
				case 110 :
					Log.d(TAG, "MainConstants.MsgId.STREAMING_FRAME_COUNT");
					if(StreamingViewerActivity.getInstance() != null) {
						StreamingViewerActivity.getInstance().loadingLayoutControl(mFrameDifference);
					}
					break ;
				case 107 :
					Log.d(TAG, "MainConstants.MsgId.STOP_SERVICE");
					runMyControlPoint();
					break;
				case 15 :
					Log.d(TAG, "MainConstants.MsgId.DISPLAY_MSGCONNECTING");
					break;
				case 14 :
					Log.d(TAG, "MainConstants.MsgId.DISPLAY_MSGSEARCH");
					break;
				case 12:
					Log.d(TAG, "MainConstants.MsgId.DISPLAY_WAITMSG");
					ToastUtils.showLong(mContext, "카메라 응답이 없습니다. App을 종료합니다.");
					break;
				case 108:
					Log.d(TAG, "MainConstants.MsgId.MSEARCH_TIMEOVER");
					
					if(mycontrolpoint != null) {
						mycontrolpoint.DeviceSearchStop();
					}
					
					CMMainActivity.getInstance().showReTryDeviceSearchDialog();
										
					break;
				case 109:
					streamingNOTCome();
					break;
				case 127:
				    CMMainActivity.getInstance().askToCameraForChoosingActiveApp();
				    break;
				default : 
					Log.d(TAG, "\tUNKNOWN MESSAGE (DROPPED?) = " + msgId);
					bWaitingMessage = true;
					break;
				}
				
				try { 
					Thread.sleep(10L); 
				} catch (Throwable t) { 
				} 
				
				Thread.yield();
				estimated = System.currentTimeMillis() - startTimeMillis;
				if (estimated > timeout) {
					Log.d(TAG, "\tTIMEOUT (HANDLING MESSAGE)");
					break;
				}
				
				if (!bWaitingMessage)
					break;
				bWaitingMessage = false;
			}
		}
	};
	
	/**
	 * Called directly from appclose, after the unsubscriber stops the control point, and by
	 * message 44. Status flags and the disconnected notification are reset first. Then a byebye
	 * shows dialog 1; otherwise the foreground service is told to finish.
	 */
	private void finishSafe() {
		CMMainActivity.IS_CONNECTED = false;
		CMMainActivity.ACTIVE_APP = CMMainActivity.APP_CM;
		CMNotificationManager.getInstance().notifyStatusChange(false, null, 
				CMMainActivity.APP_CM, R.string.cm_noti_msg_is_disconnected);
		
		Log.d(TAG, "CameraSearch is finishing...");
		
		if (isByeBye) {
			Intent i = new Intent(mContext, CMWifiDisconnectActivity.class);
			i.putExtra("dialog", 1);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_HISTORY);
			
	    	PendingIntent pi = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_ONE_SHOT);
	        try{
	            pi.send();
	        }catch(PendingIntent.CanceledException e){
	            e.printStackTrace();
	        }

		} else {
			CMForegroundService.getInstance().beforeFinish();			
			CMForegroundService.getInstance().finishSafe();
		}
	}
	
	/**
	 * Unsubscribes from the chosen camera off the main thread. onPostExecute runs on the main
	 * thread, stopping the control point before finishSafe.
	 */
	private class DeviceUnsubscriber extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
						
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			LogUtil.i("AsyncTask DeviceUnsubscriber start");
			
			mycontrolpoint.unsubscribe(DSCdevice);
					
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
					
		}

		@Override
		protected void onPostExecute(Void result) {
			LogUtil.i("AsyncTask DeviceUnsubscriber end");
			
			mDeviceUnsubscriber = null;
			
			mycontrolpoint.stop();
		
			finishSafe();
		
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Null until CameraSearch_init has run.
	 */
	public DeviceController getDeviceController() {
		return mDeviceController;
	}
	
	private int getActionState() {
		return mActionState;
	}
	
	private void setActionState(int state) {
		this.mActionState = state;
	}
}
