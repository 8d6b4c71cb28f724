/*
 * A single shared instance posts this app's status-bar notifications: an ongoing status
 * notification through notifyStatusChange and sendNotification, and auto-cancelling alerts through
 * addNotify. init must run first, because until it supplies a Context both methods post nothing
 * and return null. notifyStatusChange also stores its arguments in fields that the getters read
 * back. Tapping either kind of notification starts CMNotificationService with an int extra
 * "notification" (0, 1, 2 or 3), and the service uses it to decide which screen to open. The two
 * kinds use different notify ids, so each replaces only its own kind.
 */
package com.galbelio.samsunghomemonitor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.galbelio.samsunghomemonitor.activity.CMMainActivity;
import com.galbelio.samsunghomemonitor.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CMNotificationManager
{
	Context mContext = null;
	NotificationManager mNotificationManager = null;
	/**
	 * Created eagerly when the class loads, so getInstance returns this one object every time.
	 */
	private static CMNotificationManager s_obj = new CMNotificationManager();  // singleton
	
	
	/**
	 * These four fields hold the arguments of the last notifyStatusChange call and keep these
	 * defaults until the first call.
	 */
	private boolean mIsConnected = false;
	private String mSsid = null;
	private int mAppType = -1;
	private int mMsg = -1;
	
	public boolean getCurrentNoti_mIsConnected()
	{
		return mIsConnected;
	}

	public String getCurrentNoti_mSsid()
	{
		return mSsid;
	}
	public int getCurrentNoti_mAppType()
	{
		return mAppType;
	}
	public int getCurrentNoti_mMsg()
	{
		return mMsg;
	}
	
	// private constructor for singleton 
    private CMNotificationManager() 
    { 
    } 
    
    // singleton static method 
    public static CMNotificationManager getInstance() { 
    	return s_obj;
    } 	 

	
	/**
	 * Must be called before any notify method. A later call replaces both the context and the
	 * manager.
	 */
	public void init(Context context)
	{
        mContext = context;
        mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	
	public synchronized Notification notifyStatusChange(boolean isConnected, String ssid, int appType, int msg) 
	{
		
		mIsConnected = isConnected;
		mSsid = ssid;
		mAppType = appType;
		mMsg = msg;
		
		// For example, isConnected false with msg 0 gives the waiting text. Any positive msg
		// overrides both defaults and is used as a string resource id.
		int resId = R.string.cm_noti_msg_is_connected;
        if(isConnected == false)
        	resId = R.string.cm_noti_msg_is_waiting;
        if(msg > 0)
        	resId = msg;
        
        return sendNotification(R.drawable.indi_icon_baby_monitoring, resId, isConnected, ssid, appType);
	}
	
	private synchronized Notification sendNotification(int iconId, int msgString, boolean isConnected, String ssid, int appType)
	{
		Notification note = null ; 
		
		// Before init, nothing is posted and null is returned.
		if(mContext != null) {
			String msg = mContext.getText(msgString).toString();

			// The SSID is appended in brackets, as in "text[ssid]".
			if(ssid != null) {
				msg = msg + "[" + ssid + "]";
			}
		
			// Extra 1 is sent for APP_BM. Otherwise it stays 0, and the service then opens
			// CMMainActivity unless that is already on top.
			int extra = 0;
			// appType 2 : 유아 모니터링
			if(appType == CMMainActivity.APP_BM) {				
				msg = msg + "[" + mContext.getResources().getText(R.string.bm_title) + "]";
				extra = 1;
			}
			
			note = new Notification(iconId, msg, System.currentTimeMillis());
			
			Intent intent = new Intent(mContext, CMNotificationService.class);
			intent.putExtra("notification", extra);
			// With the fixed request code and FLAG_CANCEL_CURRENT, each call replaces the previous
			// pending intent, so its extra always reflects the latest status.
			PendingIntent contentIntent = PendingIntent.getService(mContext, R.string.cm_noti_label,
							intent, PendingIntent.FLAG_CANCEL_CURRENT);	          
			
	        RemoteViews contentView = new RemoteViews("com.galbelio.samsunghomemonitor", R.layout.cm_custom_noti);	
			contentView.setTextViewText(R.id.custom_noti_state, msg);
	        note.contentView = contentView;	        
	        note.contentIntent = contentIntent;

	        // An ongoing notification cannot be swiped away by the user.
	        note.flags = Notification.FLAG_ONGOING_EVENT;
	        // cancelAll also removes alerts posted by addNotify before the status notification is
	        // reposted.
	        if(!isConnected) {
	           	mNotificationManager.cancelAll();
	        }
	        
			// Reusing the same id replaces the previous status notification instead of stacking a
			// new one.
			mNotificationManager.notify(R.string.cm_noti_label, note);
		}
		
		return note;
	}

	public synchronized Notification addNotify(boolean isConnected, int appType, int noti_id)
	{
		int iconId = R.drawable.indi_icon_baby_monitoring;
		
		Notification note = null;
		
		if(mContext != null)
        {
			// The ticker built next uses this text as it is. The bm_title suffix is added
			// afterwards and reaches only the custom view.
			CharSequence msg = mContext.getText(noti_id);
			
			note = new Notification(iconId, msg, System.currentTimeMillis());
			
			int extra = 0;
			// appType 2 : 유아 모니터링, appType 3 : 소리와 진동 알림
			if(appType == CMMainActivity.APP_BM) 
			{
				extra = 2;
				msg = new StringBuilder(msg.toString()).append("[")
														.append(mContext.getResources().getText(R.string.bm_title)).append("]").toString();
				
				// The toast is shown only when the main activity's static context is set.
				if(CMMainActivity.mContext != null)
					ToastUtils.showLong(CMMainActivity.mContext, 
						CMMainActivity.mContext.getResources().getString(R.string.cm_noti_msg_baby));
				
				note.defaults =  Notification.DEFAULT_VIBRATE; 
				note.sound = Uri.parse("android.resource://com.galbelio.samsunghomemonitor/raw/cry1");
			}
			else if(appType == CMMainActivity.APP_WIFI_CLOSED_BACKGROUND) 
			{
				extra = 3;
				note.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			}
			
			Intent intent = new Intent(mContext, CMNotificationService.class);
			intent.putExtra("notification", extra);
			PendingIntent contentIntent = PendingIntent.getService(mContext, R.string.cm_noti_autocancel,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);	
			
			
	        RemoteViews contentView = new RemoteViews("com.galbelio.samsunghomemonitor", R.layout.cm_custom_noti);	
			contentView.setTextViewText(R.id.custom_noti_state, msg);
			
            long time = System.currentTimeMillis();
            // The pattern gives the AM/PM marker in the default locale followed by a 12-hour time,
            // for example "PM 03:07".
            SimpleDateFormat date = new SimpleDateFormat("a hh:mm");
            String AMPM = date.format(new Date(time));
            contentView.setTextViewText(R.id.custom_noti_date, AMPM);
            
			note.contentView = contentView;
			note.contentIntent = contentIntent;
			
	        // The alert is removed when tapped. The LED blinks magenta, 100 ms on and 100 ms off.
	        note.flags = Notification.FLAG_AUTO_CANCEL;
        	note.flags |= Notification.FLAG_SHOW_LIGHTS;	//LED
            note.ledARGB = 0xffff00ff;
            note.ledOnMS = 100;
            note.ledOffMS = 100;    
            
			// This id is separate from the status notification's id, so each new alert replaces
			// only the previous alert.
			mNotificationManager.notify(R.string.cm_noti_autocancel, note);
        }
		
		return note;
	}
		
}
