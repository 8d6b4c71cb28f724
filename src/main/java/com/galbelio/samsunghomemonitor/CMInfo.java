/*
 * Keeps one instance, built when the class loads, that holds whatever SSID a caller last passed to
 * setConnectedSSID, null until then.
 */
package com.galbelio.samsunghomemonitor;

/**
 * Process-wide facts about the current connection: the SSID of the camera's access point.
 */
public class CMInfo {
	private static CMInfo s_obj = new CMInfo(); // singleton

	private String mConnectedSSID = null;

	private CMInfo() {
	}

	public static CMInfo getInstance() {
		return s_obj;
	}

	public void setConnectedSSID(String ssid) {
		mConnectedSSID = ssid;
	}
}
