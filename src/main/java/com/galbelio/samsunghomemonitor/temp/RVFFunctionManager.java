/*
 * Maps the SSID of the connected access point to device capabilities and default settings by
 * testing it for substring markers. The private predicates isNXAP, isGalaxyAP and isGalaxySAP
 * classify the SSID. Each public query takes its answer from one of these predicates, from direct
 * prefix tests, or from a fixed value. Nothing is stored, so calls may come in any order.
 */
package com.galbelio.samsunghomemonitor.temp;

import com.galbelio.samsunghomemonitor.util.Logger;

public class RVFFunctionManager {
	private static final String TAG = RVFFunctionManager.class.getSimpleName();

	public static class ProtocolValueType {
		public static final int NUMERIC = 0;
		public static final int LOWER = 1;
		public static final int UPPER =2;
		public static final int FIRST_ONLY_UPPER = 3;
	}

	public static class MountType {
		public static final int DETACHABLE = 0;
		public static final int UNDETACHABLE = 1;
	}

	public static class AutoFocusFrameMetricsType {
		public static final int METRICS_3x5 = 0;
		public static final int METRICS_3x3 = 1;
	}

	public static class CameraSaveType {
		public static final int CAMERA_AND_PHONE = 0;
		public static final int CAMERA_ONLY = 1;
	}

	public static class SaveGuideDialogType { 
		public static final int NONE = 0;
		public static final int LENS_DETACHABLE = 1;
		public static final int LENS_UNDETACHABLE = 2;
	}

	/**
	 * The marker can appear anywhere in the SSID, and a null SSID gives false. "EK_GN120" also
	 * matches here through "GN120", so those SSIDs are in both this group and isGalaxyAP.
	 */
	private static boolean isNXAP(String ssid) {
		if(ssid != null
				&& (ssid.contains("NX300")
						|| ssid.contains("NX2000")
						|| ssid.contains("NX20")
						|| ssid.contains("NX210")
						|| ssid.contains("NX1000")
						|| ssid.contains("NX1100")
						|| ssid.contains("GN120")
						)) {
			return true;
		}
		return false;
	}

	private static boolean isGalaxyAP(String ssid) {
		if(ssid != null && (ssid.contains("EK_GN120") || ssid.contains("SM_C101") || ssid.contains("GC_GC100"))) {
			return true;
		}
		return false;
	}

	/**
	 * Its only marker is also listed in isGalaxyAP, so when this returns true, isGalaxyAP is true
	 * as well.
	 */
	private static boolean isGalaxySAP(String ssid) {
		return ssid != null ? ssid.contains("GC_GC100") : false;
	}

	private static int getLensMountType(String ssid) {
		return isNXAP(ssid) ? MountType.DETACHABLE : MountType.UNDETACHABLE;
	}

	public static boolean isSupportedDisplayZoomBar(String ssid) {
		return getLensMountType(ssid) == MountType.DETACHABLE;
	}

	public static boolean isTouchableZoomButton(String ssid) {
		boolean isSupport = true;

		// These checks use prefixes, so the markers must start the SSID. A null or empty SSID also
		// turns the button off.
		if(ssid == null ||ssid.isEmpty() || ssid.startsWith("GC_GC100") || ssid.startsWith("SM_C101")) {
			isSupport = false;
		}
		if(ssid != null) {
			Logger.d(TAG, "isSupportZoomButton() mPreconnectedSsid : " + ssid + " isSupport : " + isSupport);
		}
		return isSupport;
	}

	/**
	 * ssid must not be null, because startsWith is called on it directly.
	 */
	public static int getSaveGuideDialogType(String ssid) {
		return ssid.startsWith("EK_GN120") ? SaveGuideDialogType.LENS_DETACHABLE :
			ssid.startsWith("SM_C101") ? SaveGuideDialogType.LENS_UNDETACHABLE :
				SaveGuideDialogType.NONE;
	}

	public static boolean isSupportedMoreButton(String ssid) {
		return ssid != null ? ssid.contains("NX2000") : false;
	}

	public static boolean isCancellableShotByAFFail(String ssid) {
		return isNXAP(ssid);
	}

	public static boolean isCancellableTimerShotByTouchLiveView(String ssid) {
		return isGalaxyAP(ssid);
	}

	public static int getAFFrameMetricsType(String ssid)  {
		return isNXAP(ssid) ? AutoFocusFrameMetricsType.METRICS_3x5 : AutoFocusFrameMetricsType.METRICS_3x3;
	}

	/**
	 * An SSID with "EK_GN120" passes isNXAP but also passes isGalaxyAP, so it gets UNDETACHABLE.
	 */
	public static int getFlashMountType(String ssid) {
		return isNXAP(ssid) && isGalaxyAP(ssid) == false ? MountType.DETACHABLE : MountType.UNDETACHABLE;
	}

	/**
	 * The isGalaxySAP marker gets "AUTO" and other isGalaxyAP SSIDs get "OFF". All other SSIDs,
	 * null included, get lowercase "off".
	 */
	public static String getDefaultFlash(String ssid) {
		if(isGalaxyAP(ssid)) {
			return isGalaxySAP(ssid) ? "AUTO" : "OFF";
		}
		return "off";
	}

	/**
	 * CAMERA_ONLY applies only to isGalaxyAP SSIDs that are not isGalaxySAP, for example one
	 * containing "SM_C101".
	 */
	public static int getDefaultCameraSaveType(String ssid) {
		return isGalaxyAP(ssid) && !isGalaxySAP(ssid) ? CameraSaveType.CAMERA_ONLY : CameraSaveType.CAMERA_AND_PHONE;
	}

	/**
	 * The ssid argument is ignored, and every caller gets LOWER.
	 */
	public static int getFlashProtocolValueType(String ssid) {
        return ProtocolValueType.LOWER;
	}

	public static boolean isSupported5SecondsTimerShot(String ssid) {
		return isGalaxyAP(ssid);
	}

	public static boolean isSupportedDownloadBYOriginalImageURL(String ssid) {
		return false;
	}
}
