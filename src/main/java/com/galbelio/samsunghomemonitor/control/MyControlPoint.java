/*
 * Finds a camera on the local network through UPnP and hands it to a static
 * CameraSearchController. DeviceSearchStart registers this one shared instance as its own device,
 * notify, search-response, event and parser-error listener, then starts a background task. The
 * task starts the control point and repeats the search until a device is added,
 * CameraSearchController.DSCdevice is set, or the task is cancelled. SSDP packets for the
 * ContentDirectory service go through setupPeerCamDevice, which tracks one device's USN, asks for
 * its info once and reports its byebye. Parser errors and state-variable events become messages on
 * the Handler given to SetHandler, and DeviceSearchStop cancels the task and stops the control
 * point.
 */
package com.galbelio.samsunghomemonitor.control;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.galbelio.samsunghomemonitor.activity.CMMainActivity;
import com.galbelio.samsunghomemonitor.util.Logger;
import com.galbelio.samsunghomemonitor.util.Utils;

import org2.cybergarage.upnp.ControlPoint;
import org2.cybergarage.upnp.Device;
import org2.cybergarage.upnp.device.DeviceChangeListener;
import org2.cybergarage.upnp.device.NotifyListener;
import org2.cybergarage.upnp.device.SearchResponseListener;
import org2.cybergarage.upnp.event.EventListener;
import org2.cybergarage.upnp.ssdp.SSDPPacket;
import org2.cybergarage.xml.ParserException;
import org2.cybergarage.xml.ParserExceptionListener;

public class MyControlPoint extends ControlPoint implements
		DeviceChangeListener, NotifyListener, SearchResponseListener,
		EventListener, ParserExceptionListener {

	/**
	 * Created on first getInstance call and reused afterwards; the constructor is private.
	 */
	private static MyControlPoint mycp = null;

	public static final String SERVICETYPE = "urn:schemas-upnp-org:service:ContentDirectory:1";

	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized MyControlPoint getInstance() {
		if (mycp == null) {
			Logger.e(TAG, "----------- getInstance!!!! -------------");
			mycp = new MyControlPoint();
		}
		return mycp;
	}

	private MyControlPoint() {
		Logger.d(TAG, "START CONTROL POINT!!");
		Logger.e(TAG, "----------- MyControlPoint!!!! -------------");
	}

	public static final String TAG = MyControlPoint.class.getSimpleName();

	public static final int DEVICEADDED = 0x100;
	public static final int DEVICEDELETED = 0x101;

	/**
	 * Loop condition of DeviceSearchTask, written here and read on the task's background thread;
	 * deviceAdded sets it only when DSCdevice is already set.
	 */
	public boolean mDeviceAdded = false;

	/**
	 * True once the info request has been sent for the current search; MSearchStart clears it.
	 */
	private boolean bCheckOnce = false;
	Handler m_Handler;

	/**
	 * Static, so every instance and the nested task share the controller set by SetMain.
	 */
	private static CameraSearchController m_main;

	/**
	 * USN of the tracked device, compared against each later packet's USN.
	 */
	String strUSN;

	private DeviceSearchTask mDeviceSearchTask = null;

	private void MSearchStart() {
		Logger.d(TAG, "MSearchStart()!!!");
		this.addDeviceChangeListener(this);
		this.addNotifyListener(this);
		this.addSearchResponseListener(this);
		this.addEventListener(this);
		this.addParserExceptionListener(this);
		bCheckOnce = false;

		if (CameraSearchController.DSCdevice != null) {
			Log.d("c_m", "MSearchStart(), m_main.DSCdevice is not null. = "
					+ CameraSearchController.DSCdevice);
			mDeviceAdded = false;
		}

		// Cancelling any earlier task first keeps at most one task held in mDeviceSearchTask.
		if (mDeviceSearchTask != null) {
			Log.d(TAG, "mDeviceSearchTask != null");
			mDeviceSearchTask.cancel(true);
			mDeviceSearchTask = null;
		}

		if (mDeviceSearchTask == null) {
			Log.d(TAG, "mDeviceSearchTask == null");
			// The search target "ssdp:all" becomes params[0], used for both start and search.
			mDeviceSearchTask = (DeviceSearchTask) new DeviceSearchTask()
					.execute(new String[] { "ssdp:all" });
		}
	}

	/**
	 * Does nothing if the controller has no instance; otherwise clears its connect count before
	 * searching.
	 */
	public void DeviceSearchStart() {
		if (CameraSearchController.getInstance() != null) {
			CameraSearchController.nConnectCount = 0;
			MSearchStart();
		}
	}

	private void MSearchStop() {
		Log.d(TAG, "MSearchStop()");

		if (mDeviceSearchTask != null) {
			Log.d(TAG, "MSearchStop(), mDeviceSearchTask != null");
			mDeviceSearchTask.cancel(true);
			mDeviceSearchTask = null;
		}

		if (CameraSearchController.DSCdevice != null) {
			Log.d("c_m", "MSearchStop(), m_main.DSCdevice is not null. = "
					+ CameraSearchController.DSCdevice);
			mDeviceAdded = false;
		}

		// The task is cancelled before the control point is stopped, so the loop cannot call
		// search on a stopped control point after this returns.
		this.stop();
	}

	public void DeviceSearchStop() {
		Log.d("c_m",
				"DeviceSearchStop, CameraSearch is Running = "
						+ CMMainActivity.mCameraSearch_isRunning);
		CMMainActivity.mCameraSearch_isRunning = false;
		MSearchStop();
	}

	public void SetHandler(Handler h) {
		m_Handler = h;
	}

	public void SetMain(CameraSearchController s) {
		m_main = s;
	}

	@Override
	public void deviceAdded(Device dev) {
		Logger.d(TAG, "m_main.DeviceChange(DEVICEADDED, dev)");
		if (m_main != null) {
			m_main.DeviceChange(DEVICEADDED, dev);
			// Setting mDeviceAdded ends the search loop, but only once the controller has
			// actually set DSCdevice.
			if(CameraSearchController.DSCdevice != null)
				mDeviceAdded = true;
		} else {
			// With no controller to notify, only this flag is cleared.
			CameraSearchController.DoNotPressBackButton = false;
		}
	}

	@Override
	public void deviceRemoved(Device dev) {
		if (m_main != null)
			m_main.DeviceChange(DEVICEDELETED, dev);
	}

	public class DeviceSearchTask extends AsyncTask<String, Void, Void> {
		public DeviceSearchTask() {
		}

		@Override
		protected Void doInBackground(String... params) {

			String str = params[0];
			// If start returns false, the next pass calls start again. For example, two failed
			// starts followed by a success take about 9 s before the first search.
			boolean bStarted = false;

			while (!mDeviceAdded) {
				if (isCancelled()) {
					Log.d("c_m", "break");
					break;
				}
				Log.d("c_m","MSearchStart(), mDeviceAdded = "
								+ mDeviceAdded
								+ ", str = "
								+ str
								+ ", bConnect = "
								+ CameraSearchController.bConnect);
				if (CameraSearchController.DSCdevice != null) {
					Log.d("c_m",
							"break, already DSCdevice is not null.");
					break;
				}

				// Start the control point once, then keep searching until a device shows up
				if (!bStarted) {
					String userAgent = Utils.getUserAgent();
					String accessMethod = Utils.getAccessMethod();
					Logger.d(TAG, "[MyControlPoint] accessMethod : "
							+ accessMethod);
					bStarted = start(str, userAgent, accessMethod);
					Logger.d(TAG, "[MyControlPoint] str : " + str
							+ "\t userAgent : " + userAgent);
					Logger.d(TAG, "[MyControlPoint] ControlPoint start="
							+ bStarted);
					// 3 s after each start attempt, then 1 s between searches.
					SystemClock.sleep(3000L);
				} else {
					search(str);
					Logger.d(TAG, "[MyControlPoint] ControlPoint search.");
					SystemClock.sleep(1000L);
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs only when doInBackground ends without cancellation, because AsyncTask calls
			// onCancelled instead after cancel.
			mDeviceSearchTask = null;
		}
	}

	@Override
	public void deviceNotifyReceived(SSDPPacket ssdpPacket) {
		setupPeerCamDevice(ssdpPacket, 1);
	}

	@Override
	public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
		setupPeerCamDevice(ssdpPacket, 2);
	}

	/**
	 * searchMethod 1 is a NOTIFY packet, whose service type is in NT; any other value is a search
	 * response, whose service type is in ST.
	 */
	private void setupPeerCamDevice(SSDPPacket ssdpPacket, int searchMethod) {
		
		Logger.d(TAG, "start setupPeerCamDevice(SSDPPacket ssdpPacket, int searchMethod)");
		Logger.d(TAG, "ssdpPacket : " + ssdpPacket.toString());

		String subType;
		String strNT;
		String strlocalUSN;
		if (searchMethod == 1) {
			Logger.d(TAG, "[MyControlPoint] deviceNotifyReceived start");
			subType = ssdpPacket.getNTS();
			strNT = ssdpPacket.getNT();
			strlocalUSN = ssdpPacket.getUSN();
		} else {
			Logger.d(TAG, "[MyControlPoint] deviceSearchResponseReceived start");
			subType = ssdpPacket.getNTS();
			strNT = ssdpPacket.getST();
			strlocalUSN = ssdpPacket.getUSN();
		}
		
		Logger.d(TAG, "start setupPeerCamDevice, strNT = " + strNT);

		// Packets for any other service type are ignored.
		if (strNT.equals(SERVICETYPE) == false) {
			return;
		}

		if (searchMethod == 1) {
			Logger.d(
					TAG,
					"deviceNotifyReceived : " + subType + ", strNT+ "
							+ this.strUSN + ", strlocalUSN=" + strlocalUSN);
		} else {
			Logger.d(
					TAG,
					"deviceSearchResponseReceived : " + subType
							+ ", strNT+ " + this.strUSN + ", strlocalUSN="
							+ strlocalUSN);
		}

		Logger.d(TAG, "start setupPeerCamDevice, bCheckOnce = " + bCheckOnce);
		// Until DSCdevice exists, each matching packet overwrites strUSN. The first packet after
		// it exists fixes that USN, sets bCheckOnce and sends GetInfomation exactly once. Each new
		// search (MSearchStart) clears bCheckOnce.
		if (bCheckOnce == false) {

			// Remember the first device's USN and request its info only once
			strUSN = strlocalUSN;
			Logger.d(TAG, "start setupPeerCamDevice, m_main.DSCdevice = " + CameraSearchController.DSCdevice);
			if (CameraSearchController.DSCdevice != null) {
				bCheckOnce = true;

				Log.d(TAG, "setupPeerCamDevice, DeviceController.ActionID.GET_INFOMATION_ACTION_ID");
				m_main.doAction(DeviceController.ActionID.GET_INFOMATION_ACTION_ID, m_main.getDeviceController().getDefaultStreamQuality());
			}
		} else {

			// Treated as a byebye only when the leaving device has the tracked USN. Any other
			// packet from that USN is only logged.
			if ("ssdp:byebye".equals(subType) && bCheckOnce == true
					&& strUSN.equals(strlocalUSN)) {
				Logger.d(TAG, "!!!!!!! ssdp:byebye !!");
				m_main.byebye();

			} else {
				if (strlocalUSN.equals(strUSN)) {
					Logger.d(TAG, "1 CameraChange(subType) =" + subType);
				}
			}
		}

	}

	@Override
	public void occuredParserException(ParserException pe) {

		// Sorts errors by text in the message. An unauthorized error is only logged. Gateway,
		// internal, not-implemented and version errors send message 138, unavailable sends 139,
		// and anything else is dropped.
		String msg = pe.getMessage();
		Log.d("c_m", "occuredParserException, msg = " + msg);
		if (msg.contains("HTTP_UNAUTHORIZED")) {
			Log.d("c_m", "occuredParserException, DSCdevice = " + CameraSearchController.DSCdevice);
		} else if (msg.contains("HTTP_INTERNAL_ERROR")
				|| msg.contains("HTTP_NOT_IMPLEMENTED")
				|| msg.contains("HTTP_BAD_GATEWAY")
				|| msg.contains("HTTP_GATEWAY_TIMEOUT")
				|| msg.contains("HTTP_VERSION")) {
			Message m = new Message();
			m.what = 138;
			m_Handler.sendMessage(m);
		} else if (msg.contains("HTTP_UNAVAILABLE")) {
			Message m = new Message();
			m.what = 139;
			m_Handler.sendMessage(m);
		}

	}

	@Override
	public void eventNotifyReceived(String uuid, long seq, String varName,
			String value) {
		Logger.d(TAG, "start eventNotifyReceived() "+"varName : "+varName+" value : "+value);

		// The value is sent as an Integer with code 130. A non-numeric value makes parseInt throw
		// before any message is sent.
		if (varName.equals("RVF_MONITOR_SWITCH") == true) {
			Logger.d(TAG,"get RVF_MONITOR_SWITCH event");
			Message m = new Message();
			m.what = 130;
			m.obj = Integer.parseInt(value);
			m_Handler.sendMessage(m);
		} else if (varName.equals("RVF_ROTATION_STATUS") == true) {
			Logger.d(TAG,"get RVF_ROTATION_STATUS event");
			Message m = new Message();
			m.what = 129;
			m.obj = value;
			m_Handler.sendMessage(m);
		} 
	}

}
