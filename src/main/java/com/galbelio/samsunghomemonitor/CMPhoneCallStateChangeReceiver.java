/*
 * While the streaming viewer activity is alive, each broadcast registers a phone-state listener
 * that finishes that activity once a call starts ringing. Every broadcast builds a fresh listener,
 * unregisters the previous one held in the static field, and then registers the new one, so only
 * the newest listener from this receiver stays active. Broadcasts that arrive while the viewer is
 * not alive return early and leave any earlier listener registered.
 */
package com.galbelio.samsunghomemonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galbelio.samsunghomemonitor.activity.StreamingViewerActivity;

public class CMPhoneCallStateChangeReceiver extends BroadcastReceiver
{
	// the listener of the last broadcast; each broadcast replaces it
	private static PhoneStateListener sCallStateListener = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// With no viewer to close, no listener is registered.
		if(StreamingViewerActivity.isAliveStreamingViewerActivity() == false) {
			Log.d("c_m", "CMPhoneCallStateChangeReceiver, StreamingViewerActivity is not created");
			return;
		}

		// 통화 상태 변화 감지, 전화가 오면 StreamingViewerActivity 종료
        TelephonyManager phoneMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener callStateListener = new PhoneStateListener() {        
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Log.d("c_m", "onCallStateChanged, state = " + state);
               
    			if(state == TelephonyManager.CALL_STATE_IDLE) {
    				Log.d("c_m", "onCallStateChanged, CALL_STATE_IDLE");
    			}
    			else if(state == TelephonyManager.CALL_STATE_RINGING) {
    				Log.d("c_m", "onCallStateChanged, CALL_STATE_RINGING");

    				// The viewer may already be gone by the time the call rings, so the instance
    				// is checked first.
    				if(StreamingViewerActivity.getInstance() != null) {
        				StreamingViewerActivity.getInstance().finishViewerActivity();
    				}
    			}
    			else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
    				Log.d("c_m", "onCallStateChanged, CALL_STATE_OFFHOOK");
    			}
            }
        };
        // Dropping the old listener keeps one ring from triggering several finishes.
        if (sCallStateListener != null) {
        	phoneMgr.listen(sCallStateListener, PhoneStateListener.LISTEN_NONE);
        }
        sCallStateListener = callStateListener;
        phoneMgr.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        String action = intent.getAction();
        // Outgoing calls are only logged and close nothing.
        if(action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
        	Log.d("c_m", "ACTION_NEW_OUTGOING_CALL");
        }
	}
}
