package com.galbelio.samsunghomemonitor;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galbelio.samsunghomemonitor.activity.CMMainActivity;
import com.galbelio.samsunghomemonitor.activity.HomeMonitoringMainControlActivity;
import com.galbelio.samsunghomemonitor.util.CMUtil;

// 안드로이드 운영체제 속의 컴포넌트 : Activity, BroadcastReceiver, Service, Intent, Context
// Service 컴포넌트 : 일정시간동안 또는 지속적으로 백그라운드에서 동작할 수 있게 해준다.
public final class CMNotificationService extends Service
{
	private Context mContext;
	
	private static CMNotificationService s_obj = null;
	/**
	 * Stays null until the first onCreate. This only logs and never creates an instance.
	 */
	public static synchronized CMNotificationService getInstance() {
		if(s_obj == null) 
		{
		 	Log.d("c_m", "CMNotificationService, s_obj is null!");
		}
		return s_obj;
	}
		
	@Override
	public void onCreate() 
	{
		super.onCreate();
		Log.d("c_m", "CMNotificationService : onCreate");

		s_obj = this;
		mContext = getApplicationContext();
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	super.onStartCommand(intent, flags, startId);
    	Log.d("c_m", "CMNotificationService : onStartCommand");
        PendingIntent pi = null;
        
        final String CM_MAIN_ACTIVITY = "com.galbelio.samsunghomemonitor.activity.CMMainActivity";
        final String CM_WIFI_DISCONNECT_DIALOG_ACTIVITY = "com.galbelio.samsunghomemonitor.activity.CMWifiDisconnectActivity";
        final String  HOMEMONITORING_MAIN_CONTROL_ACTIVITY = "com.galbelio.samsunghomemonitor.activity.HomeMonitoringMainControlActivity";

        final String STREAMING_ACTIVITY = "com.galbelio.samsunghomemonitor.activity.StreamingViewerActivity";
        final String Activity_Unknown = "unknown";

        // A missing extra defaults to 0, the auto-connect path. This is what notifyStatusChange
        // sends for any appType other than 2.
        int extra = intent.getIntExtra("notification", 0);  
        // Compared against full class names. For extra 1, any name that is not listed and not
        // "unknown" leads to no action.
        String topActivity = CMUtil.topActivityName(mContext);
        Log.d("c_m", "CMNotificationService : topActivity = " + topActivity + ", noti = " + extra);
        
        // extra 3 and any other value match no branch, so the tap only stops the service.
        if(extra == 1 || extra == 2)//extra가 1 또는 2이면 HomeMonitoringMainControlActivity로 연결한다.
        {
        	if(extra == 1)
        	{
	        	// 현재 Activity가 unknown 일 때만 HomeMonitoringMainControlActivity를 띄운다.
	        	if(topActivity.equals(CM_MAIN_ACTIVITY) || 
	    			topActivity.equals(CM_WIFI_DISCONNECT_DIALOG_ACTIVITY) ||
	    			topActivity.equals(HOMEMONITORING_MAIN_CONTROL_ACTIVITY) || topActivity.equals(STREAMING_ACTIVITY))
	    		{
	    			; // do nothing
	    		}
	        	else if(topActivity.equals(Activity_Unknown))
	        	{
					Intent iHomeMonitoringMainControl = new Intent(mContext, HomeMonitoringMainControlActivity.class);
	        		iHomeMonitoringMainControl.putExtra("StreamingViewerActivity", false);
					iHomeMonitoringMainControl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
									 Intent.FLAG_ACTIVITY_CLEAR_TOP  |
									 Intent.FLAG_ACTIVITY_SINGLE_TOP);	// activity 중복 생성 방지, 기존에 있던 activity는 onNewIntent로 처리.
					// This runs only when the top activity is "unknown". Request code 0 with
					// FLAG_CANCEL_CURRENT drops an earlier pending intent for the same activity,
					// so send() uses these extras.
					pi = PendingIntent.getActivity(mContext, 0, iHomeMonitoringMainControl, PendingIntent.FLAG_CANCEL_CURRENT);
					try {
						pi.send();
					} 
					catch (PendingIntent.CanceledException e) 
					{
						e.printStackTrace();
					}
	        	}
        	}
        	else// extra == 2 즉, 유아 모니터링만 해당한다.
        	{
        		// 현재 Activity가 CM_MAIN_ACTIVITY, CM_WIFI_DISCONNECT_DIALOG_ACTIVITY 이면 무시.
	        	if(topActivity.equals(CM_MAIN_ACTIVITY) || 
        			topActivity.equals(CM_WIFI_DISCONNECT_DIALOG_ACTIVITY))
        		{
        			; // do nothing
        		}
	        	else if(topActivity.equals(HOMEMONITORING_MAIN_CONTROL_ACTIVITY))
	        	{
	        		// 현재 Entry가 HomeMonitoringMainControlActivity 인 경우, 같은 액티비티에서 자동연결을 처음부터 다시 돌린다.
					Intent iHomeMonitoringMainControl = new Intent(mContext, HomeMonitoringMainControlActivity.class);
					// The activity is already on top here. CLEAR_TOP with SINGLE_TOP hands this
					// intent to it through onNewIntent, restarting auto-connection without a
					// second instance.
					iHomeMonitoringMainControl.putExtra("AutoCallNextActivity", true);	// 처음부터
					iHomeMonitoringMainControl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
									 Intent.FLAG_ACTIVITY_CLEAR_TOP  |
									 Intent.FLAG_ACTIVITY_SINGLE_TOP);	// activity 중복 생성 방지, 기존에 있던 activity는 onNewIntent로 처리.
					pi = PendingIntent.getActivity(mContext, 0, iHomeMonitoringMainControl, PendingIntent.FLAG_CANCEL_CURRENT);
					// Activity 전환.
					try {
						pi.send();
					} 
					catch (PendingIntent.CanceledException e) 
					{
						e.printStackTrace();
					}
	        	}
	        	else if(topActivity.equals(STREAMING_ACTIVITY))
	        	{
					// do nothing, 현재 Entry가 StreamingViewerActivity 의 경우
	        	}
	        	else if(topActivity.equals(Activity_Unknown))
	        	{
					// Same restart as above, used when no app activity is on top.
					Intent iHomeMonitoringMainControl = new Intent(mContext, HomeMonitoringMainControlActivity.class);
					iHomeMonitoringMainControl.putExtra("AutoCallNextActivity", true);	// 처음부터
					iHomeMonitoringMainControl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
									 Intent.FLAG_ACTIVITY_CLEAR_TOP  |
									 Intent.FLAG_ACTIVITY_SINGLE_TOP);	// activity 중복 생성 방지, 기존에 있던 activity는 onNewIntent로 처리.
					pi = PendingIntent.getActivity(mContext, 0, iHomeMonitoringMainControl, PendingIntent.FLAG_CANCEL_CURRENT);
					// Activity 전환.
					try {
						pi.send();
					} 
					catch (PendingIntent.CanceledException e) 
					{
						e.printStackTrace();
					}
	        	}
        	}
        }
        else if(extra == 0) // extra == 0 즉, 자동연결의 경우만 해당.
        {	
        	// Any top activity other than CMMainActivity, including "unknown", brings
        	// CMMainActivity forward.
        	if(topActivity.equals(CM_MAIN_ACTIVITY)) 
            {
                // CMMainActivity가 이미 실행 중이면 아무것도 하지 않는다.
            }
            else 
            {
            	// CMMainActivity가 실행 중이 아니면, CMMainActivity를 실행시킨다.
				Intent iCMMain = new Intent(mContext, CMMainActivity.class);
				iCMMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
								 Intent.FLAG_ACTIVITY_CLEAR_TOP  |
								 Intent.FLAG_ACTIVITY_SINGLE_TOP);
				pi = PendingIntent.getActivity(mContext, 0, iCMMain, PendingIntent.FLAG_CANCEL_CURRENT);
				try {
					pi.send();
				} 
				catch (PendingIntent.CanceledException e) 
				{
					e.printStackTrace();
				}
			}
        }
		
        // The service handles one tap and stops. START_NOT_STICKY keeps the system from restarting
        // it after a kill, since that restart would arrive without this intent.
        stopSelf();
     	return START_NOT_STICKY;
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service. Binding is not supported.
		return null;
	}
}
