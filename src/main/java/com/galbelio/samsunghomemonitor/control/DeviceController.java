/*
 * Drives a networked camera over UPnP. The singleton binds the device's control actions by name,
 * queues requested commands, and runs them one at a time on a worker thread, which posts each
 * action and reports progress to Android handlers. setAction has to run before doAction, because
 * doAction accepts a command only when its Action field is already bound. doAction pushes a
 * DSCActionCommand onto a shared stack; ActionManager waits on that stack, takes the oldest
 * command and dispatches it through requestAction to a per-action method. Each of those methods
 * sets its input arguments, sends a START message, posts the action synchronously, copies parts of
 * the reply into the inherited camera state, and sends an END message that usually carries the
 * Boolean result.
 */
package com.galbelio.samsunghomemonitor.control;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galbelio.samsunghomemonitor.control.datatype.DSCActionCommand;
import com.galbelio.samsunghomemonitor.control.datatype.DSCCamera;
import com.galbelio.samsunghomemonitor.control.datatype.DSCMenuItem;
import com.galbelio.samsunghomemonitor.control.datatype.DSCResolution;
import com.galbelio.samsunghomemonitor.util.LogUtil;
import com.galbelio.samsunghomemonitor.util.Logger;

import java.util.HashMap;
import java.util.Stack;

import org2.cybergarage.upnp.Action;
import org2.cybergarage.upnp.ActionList;
import org2.cybergarage.upnp.Argument;
import org2.cybergarage.upnp.ArgumentList;
import org2.cybergarage.upnp.Device;
import org2.cybergarage.upnp.Service;
import org2.cybergarage.upnp.ServiceList;
import org2.cybergarage.upnp.control.ControlResponse;
import org2.cybergarage.upnp.xml.ActionData;
import org2.cybergarage.xml.Node;

/**
 * The camera state learned from replies is kept through setters inherited from DSCCamera. The menu
 * lists, defaults and stream URLs read through those getters therefore reflect the last reply an
 * action method parsed. Every such write happens on the ActionManager thread, while doAction and
 * the handler setters are called from whatever thread the caller uses.
 */
public class DeviceController extends DSCCamera {

    private static final String TAG = DeviceController.class.getSimpleName();

    /**
     * Holds the single instance created by getInstance; the private constructor leaves no other
     * way to build one.
     */
    private static DeviceController mDeviceController = null;

    /**
     * Each Action field below is bound by findAndSetAction from the device passed to setAction,
     * and stays null until a device listing that exact action name is bound. getAction returns
     * these fields, so a null field makes doAction reject the matching ActionID. The per-action
     * methods read the fields without a null check because only accepted commands reach them.
     */
    private Action GetInformationAct = null;
    private Action SetResolutionAct = null;
    private Action ZoomINAct = null;
    private Action ZoomOUTAct = null;
    private Action GetZoomAct = null;
    private Action SetZoomAct = null;
    private Action AFAct = null;
    private Action MULTIAFAct = null;
    private Action SetTouchAFOptionAct = null;
    private Action TouchAFAct = null;
    private Action ReleaseSelfTimerAct = null;
    private Action ShotAct = null;
    private Action ShotWithGPSAct = null;
    private Action SetLEDAct = null;
    private Action SetFlashAct = null;
    private Action SetStreamQualityAct = null;
    private Action SetShutterSpeedAct = null;
    private Action SetApertureAct = null;
    private Action SetEVAct = null;
    private Action SetISOAct = null;
    private Action SetWBAct = null;
    private Action SetMeteringAct = null;
    private Action SetAFModeAct = null;
    private Action SetAFAreaAct = null;
    private Action SetDriveAct = null;
    private Action StartShotAct = null;
    private Action StopShotAct = null;
    private Action SetDialModeAct = null;
    private Action FillLightAct = null;
    private Action PauseStreamAct = null;
    private Action HeartBeatAct = null;

    /**
     * Set only through setDevice and returned by getDevice; setAction binds actions from its own
     * argument and does not read this field.
     */
    private Device mDevice = null;
    /**
     * Two handler slots: sendEvent defaults to slot 0, while fillLight and pauseStream post to
     * slot 1. An id outside 0..1 throws ArrayIndexOutOfBoundsException in getHandler or
     * setHandler, and an empty slot makes sendEvent drop the message.
     */
    private Handler[] mHandler = new Handler[2];
    /**
     * Keys are the exact action names a device reports; values are the case labels
     * findAndSetAction switches on. These values equal the ActionID constants for every entry
     * except the four zoom actions.
     */
    HashMap<String, Integer> actionMap = new HashMap<String, Integer>();

    /**
     * Its stack is the shared list of pending commands and also the monitor that
     * queueActionCommand notifies and ActionManager waits on.
     */
    ActionCommandsQueue actionCommandsQueue;
    /**
     * Created by the constructor but left unstarted; queueActionCommand starts it the first time a
     * command is queued.
     */
    ActionManager actionManager; // 큐의 액션을 처리하는 루틴

    /**
     * Maps an ActionStatus code back to its constant name, used only for the debug line in
     * sendEvent. A code with no case, for example 64, returns an empty string rather than
     * throwing.
     */
    private String actionStatusToString(int actionStatusID) {

        String strActionStatus = "";
        switch (actionStatusID) {
            case ActionStatus.ACTION_STATUS_NONE:
                strActionStatus = "ACTION_STATUS_NONE";
                break;
            case ActionStatus.ACTION_STATUS_READY:
                strActionStatus = "ACTION_STATUS_READY";
                break;
            case ActionStatus.GET_INFORMATION_ACTION_START:
                strActionStatus = "GET_INFORMATION_ACTION_START";
                break;
            case ActionStatus.GET_INFORMATION_ACTION_END:
                strActionStatus = "GET_INFORMATION_ACTION_END";
                break;
            case ActionStatus.SET_RESOLUTION_ACTION_START:
                strActionStatus = "SET_RESOLUTION_ACTION_START";
                break;
            case ActionStatus.SET_RESOLUTION_ACTION_END:
                strActionStatus = "SET_RESOLUTION_ACTION_END";
                break;
            case ActionStatus.ZOOM_IN_ACTION_START:
                strActionStatus = "ZOOM_IN_ACTION_START";
                break;
            case ActionStatus.ZOOM_IN_ACTION_END:
                strActionStatus = "ZOOM_IN_ACTION_END";
                break;
            case ActionStatus.ZOOM_OUT_ACTION_START:
                strActionStatus = "ZOOM_OUT_ACTION_START";
                break;
            case ActionStatus.ZOOM_OUT_ACTION_END:
                strActionStatus = "ZOOM_OUT_ACTION_END";
                break;
            case ActionStatus.GET_ZOOM_ACTION_START:
                strActionStatus = "GET_ZOOM_ACTION_START";
                break;
            case ActionStatus.GET_ZOOM_ACTION_END:
                strActionStatus = "GET_ZOOM_ACTION_END";
                break;
            case ActionStatus.SET_ZOOM_ACTION_START:
                strActionStatus = "SET_ZOOM_ACTION_START";
                break;
            case ActionStatus.SET_ZOOM_ACTION_END:
                strActionStatus = "SET_ZOOM_ACTION_END";
                break;
            case ActionStatus.AUTO_FOCUS_ACTION_START:
                strActionStatus = "AUTO_FOCUS_ACTION_START";
                break;
            case ActionStatus.AUTO_FOCUS_ACTION_END:
                strActionStatus = "AUTO_FOCUS_ACTION_END";
                break;
            case ActionStatus.MULTI_AUTO_FOCUS_ACTION_START:
                strActionStatus = "MULTI_AUTO_FOCUS_ACTION_START";
                break;
            case ActionStatus.MULTI_AUTO_FOCUS_ACTION_END:
                strActionStatus = "MULTI_AUTO_FOCUS_ACTION_END";
                break;
            case ActionStatus.SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_START:
                strActionStatus = "SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_START";
                break;
            case ActionStatus.SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_END:
                strActionStatus = "SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_END";
                break;
            case ActionStatus.TOUCH_AUTO_FOCUS_ACTION_START:
                strActionStatus = "TOUCH_AUTO_FOCUS_ACTION_START";
                break;
            case ActionStatus.TOUCH_AUTO_FOCUS_ACTION_END:
                strActionStatus = "TOUCH_AUTO_FOCUS_ACTION_END";
                break;
            case ActionStatus.RELEASE_SELF_TIMER_ACTION_START:
                strActionStatus = "RELEASE_SELF_TIMER_ACTION_START";
                break;
            case ActionStatus.RELEASE_SELF_TIMER_ACTION_END:
                strActionStatus = "RELEASE_SELF_TIMER_ACTION_END";
                break;

            case ActionStatus.SHOT_ACTION_START:
                strActionStatus = "SHOT_ACTION_START";
                break;
            case ActionStatus.SHOT_ACTION_END:
                strActionStatus = "SHOT_ACTION_END";
                break;

            case ActionStatus.SHOT_WITH_GPS_ACTION_START:
                strActionStatus = "SHOT_WITH_GPS_ACTION_START";
                break;
            case ActionStatus.SHOT_WITH_GPS_ACTION_END:
                strActionStatus = "SHOT_WITH_GPS_ACTION_END";
                break;
            case ActionStatus.SET_LED_ACTION_START:
                strActionStatus = "SET_LED_ACTION_START";
                break;
            case ActionStatus.SET_LED_ACTION_END:
                strActionStatus = "SET_LED_ACTION_END";
                break;
            case ActionStatus.SET_FLASH_ACTION_START:
                strActionStatus = "SET_FLASH_ACTION_START";
                break;
            case ActionStatus.SET_FLASH_ACTION_END:
                strActionStatus = "SET_FLASH_ACTION_END";
                break;
            case ActionStatus.SET_STREAM_QUALITY_ACTION_START:
                strActionStatus = "SET_STREAM_QUALITY_ACTION_START";
                break;
            case ActionStatus.SET_STREAM_QUALITY_ACTION_END:
                strActionStatus = "SET_STREAM_QUALITY_ACTION_END";
                break;
            case ActionStatus.SET_SHUTTER_SPEED_ACTION_START:
                strActionStatus = "SET_SHUTTER_SPEED_ACTION_START";
                break;
            case ActionStatus.SET_SHUTTER_SPEED_ACTION_END:
                strActionStatus = "SET_SHUTTER_SPEED_ACTION_END";
                break;
            case ActionStatus.SET_APERTURE_ACTION_START:
                strActionStatus = "SET_APERTURE_ACTION_START";
                break;
            case ActionStatus.SET_APERTURE_ACTION_END:
                strActionStatus = "SET_APERTURE_ACTION_END";
                break;
            case ActionStatus.SET_EV_ACTION_START:
                strActionStatus = "SET_EV_ACTION_START";
                break;
            case ActionStatus.SET_EV_ACTION_END:
                strActionStatus = "SET_EV_ACTION_END";
                break;
            case ActionStatus.SET_ISO_ACTION_START:
                strActionStatus = "SET_ISO_ACTION_START";
                break;
            case ActionStatus.SET_ISO_ACTION_END:
                strActionStatus = "SET_ISO_ACTION_END";
                break;
            case ActionStatus.SET_WB_ACTION_START:
                strActionStatus = "SET_WB_ACTION_START";
                break;
            case ActionStatus.SET_WB_ACTION_END:
                strActionStatus = "SET_WB_ACTION_END";
                break;
            case ActionStatus.SET_METERING_ACTION_START:
                strActionStatus = "SET_METERING_ACTION_START";
                break;
            case ActionStatus.SET_METERING_ACTION_END:
                strActionStatus = "SET_METERING_ACTION_END";
                break;
            case ActionStatus.SET_AF_MODE_ACTION_START:
                strActionStatus = "SET_AF_MODE_ACTION_START";
                break;
            case ActionStatus.SET_AF_MODE_ACTION_END:
                strActionStatus = "SET_AF_MODE_ACTION_END";
                break;
            case ActionStatus.SET_AF_AREA_ACTION_START:
                strActionStatus = "SET_AF_AREA_ACTION_START";
                break;
            case ActionStatus.SET_AF_AREA_ACTION_END:
                strActionStatus = "SET_AF_AREA_ACTION_END";
                break;
            case ActionStatus.SET_DRIVE_ACTION_START:
                strActionStatus = "SET_DRIVE_ACTION_START";
                break;
            case ActionStatus.SET_DRIVE_ACTION_END:
                strActionStatus = "SET_DRIVE_ACTION_END";
                break;
            case ActionStatus.START_SHOT_ACTION_START:
                strActionStatus = "START_SHOT_ACTION_START";
                break;
            case ActionStatus.START_SHOT_ACTION_END:
                strActionStatus = "START_SHOT_ACTION_END";
                break;
            case ActionStatus.STOP_SHOT_ACTION_START:
                strActionStatus = "STOP_SHOT_ACTION_START";
                break;
            case ActionStatus.STOP_SHOT_ACTION_END:
                strActionStatus = "STOP_SHOT_ACTION_END";
                break;
            case ActionStatus.SET_DIAL_MODE_ACTION_START:
                strActionStatus = "SET_DIAL_MODE_ACTION_START";
                break;
            case ActionStatus.SET_DIAL_MODE_ACTION_END:
                strActionStatus = "SET_DIAL_MODE_ACTION_END";
                break;
            case ActionStatus.FILL_LIGHT_ACTION_START:
                strActionStatus = "FILL_LIGHT_ACTION_START";
                break;
            case ActionStatus.FILL_LIGHT_ACTION_END:
                strActionStatus = "FILL_LIGHT_ACTION_END";
                break;
            case ActionStatus.PAUSE_STREAM_ACTION_START:
                strActionStatus = "PAUSE_STREAM_ACTION_START";
                break;
            case ActionStatus.PAUSE_STREAM_ACTION_END:
                strActionStatus = "PAUSE_STREAM_ACTION_END";
                break;
            case ActionStatus.HEART_BEAT_ACTION_START:
                strActionStatus = "HEART_BEAT_ACTION_START";
                break;
            case ActionStatus.HEART_BEAT_ACTION_END:
                strActionStatus = "HEART_BEAT_ACTION_END";
                break;
        }

        return strActionStatus;
    }

    /**
     * Private, so getInstance is the only way in. It fills actionMap, then creates the command
     * stack and the worker thread; both must exist before doAction can queue anything, because
     * queueActionCommand pushes onto the stack and checks the worker's state.
     */
    private DeviceController() {
        // Every name lookup in setAction resolves through this map, so a device action is bound
        // only if its name matches one of these ActionName strings exactly.
        actionMap.put(ActionName.GET_INFOMATION_ACTION_NAME, ActionID.GET_INFOMATION_ACTION_ID);
        actionMap.put(ActionName.SET_RESOLUTION_ACTION_NAME, ActionID.SET_RESOLUTION_ACTION_ID);
        // the zoom actions use the indices of findAndSetAction, not their ActionID values
        actionMap.put(ActionName.GET_ZOOM_ACTION_NAME, 2);
        actionMap.put(ActionName.SET_ZOOM_ACTION_NAME, 3);
        actionMap.put(ActionName.ZOOM_IN_ACTION_NAME, 4);
        actionMap.put(ActionName.ZOOM_OUT_ACTION_NAME, 5);
        actionMap.put(ActionName.AUTO_FOCUS_ACTION_NAME, ActionID.AUTO_FOCUS_ACTION_ID);
        actionMap.put(ActionName.MULTI_AUTO_FOCUS_ACTION_NAME, ActionID.MULTI_AUTO_FOCUS_ACTION_ID);
        actionMap.put(ActionName.SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_NAME, ActionID.SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_ID);
        actionMap.put(ActionName.TOUCH_AUTO_FOCUS_ACTION_NAME, ActionID.TOUCH_AUTO_FOCUS_ACTION_ID);
        actionMap.put(ActionName.RELEASE_SELF_TIMER_ACTION_NAME, ActionID.RELEASE_SELF_TIMER_ACTION_ID);
        actionMap.put(ActionName.SHOT_ACTION_NAME, ActionID.SHOT_ACTION_ID);
        actionMap.put(ActionName.SHOT_WITH_GPS_ACTION_NAME, ActionID.SHOT_WITH_GPS_ACTION_ID);
        actionMap.put(ActionName.SET_LED_ACTION_NAME, ActionID.SET_LED_ACTION_ID);
        actionMap.put(ActionName.SET_FLASH_ACTION_NAME, ActionID.SET_FLASH_ACTION_ID);
        actionMap.put(ActionName.SET_STREAM_QUALITY_ACTION_NAME, ActionID.SET_STREAM_QUALITY_ACTION_ID);
        actionMap.put(ActionName.SET_SHUTTER_SPEED_ACTION_NAME, ActionID.SET_SHUTTER_SPEED_ACTION_ID);
        actionMap.put(ActionName.SET_APERTURE_ACTION_NAME, ActionID.SET_APERTURE_ACTION_ID);
        actionMap.put(ActionName.SET_EV_ACTION_NAME, ActionID.SET_EV_ACTION_ID);
        actionMap.put(ActionName.SET_ISO_ACTION_NAME, ActionID.SET_ISO_ACTION_ID);
        actionMap.put(ActionName.SET_WB_ACTION_NAME, ActionID.SET_WB_ACTION_ID);
        actionMap.put(ActionName.SET_METERING_ACTION_NAME, ActionID.SET_METERING_ACTION_ID);
        actionMap.put(ActionName.SET_AF_MODE_ACTION_NAME, ActionID.SET_AF_MODE_ACTION_ID);
        actionMap.put(ActionName.SET_AF_AREA_ACTION_NAME, ActionID.SET_AF_AREA_ACTION_ID);
        actionMap.put(ActionName.SET_DRIVE_ACTION_NAME, ActionID.SET_DRIVE_ACTION_ID);
        actionMap.put(ActionName.START_SHOT_ACTION_NAME, ActionID.START_SHOT_ACTION_ID);
        actionMap.put(ActionName.STOP_SHOT_ACTION_NAME, ActionID.STOP_SHOT_ACTION_ID);
        actionMap.put(ActionName.SET_DIAL_MODE_ACTION_NAME, ActionID.SET_DIAL_MODE_ACTION_ID);
        actionMap.put(ActionName.FILL_LIGHT_ACTION_NAME, ActionID.FILL_LIGHT_ID);
        actionMap.put(ActionName.PAUSE_STREAM_ACTION_NAME, ActionID.PAUSE_STREAM_ID);
        actionMap.put(ActionName.HEART_BEAT_ACTION_NAME, ActionID.HEART_BEAT_ID);

        actionCommandsQueue = new ActionCommandsQueue();
        actionManager = new ActionManager();
        actionManager.setPriority(Thread.NORM_PRIORITY);

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards; the null
     * check and the assignment run without any lock.
     */
    public static DeviceController getInstance() {
        if (mDeviceController == null) {
            mDeviceController = new DeviceController();
        }

        return mDeviceController;
    }

    /**
     * Targets handler slot 0, the slot used by every action except fill light and pause stream.
     */
    private void sendEvent(int event, Object obj) {
        sendEvent(event, obj, 0);
    }

    /**
     * Builds a Message with the ActionStatus code in what and the payload in obj, then queues it
     * on the chosen Handler. The Handler delivers it on its own Looper thread, not on the
     * ActionManager thread that calls this. START messages carry null; most END messages carry the
     * Boolean from postControlAction, and a few carry null. With no handler in the slot, the
     * message is only logged and never sent.
     */
    private void sendEvent(int event, Object obj, int handlerId) {
        Logger.d(TAG, "start sendEvent() name : " + actionStatusToString(event));

        Handler handler = getHandler(handlerId);
        if (handler != null) {
            Message msg = new Message();
            msg.what = event;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    /**
     * Valid slots are 0 and 1; any other id throws ArrayIndexOutOfBoundsException. A slot that was
     * never set returns null.
     */
    public Handler getHandler(int handlerId) {
        return mHandler[handlerId];
    }

    /**
     * Replacing or clearing a slot takes effect on the next sendEvent, including for an action
     * already running on the worker thread.
     */
    public void setHandler(Handler handler, int handlerId) {
        mHandler[handlerId] = handler;
    }

    /**
     * Binds the Action fields from the device's first service whose type contains
     * service:ContentDirectory. For each listed action it looks up the name in actionMap and hands
     * known ones to findAndSetAction. For example, a listed SetFlash maps to 14 and lands in
     * SetFlashAct, after which doAction(14, ...) is accepted. Fields are only ever assigned here,
     * never cleared, so binding a second device leaves any action it does not list pointing at the
     * earlier device's Action object.
     */
    public void setAction(Device device) {

        // A null device binds nothing and leaves every field as it was.
        if ( device != null ) {
            ServiceList serviceList = device.getServiceList();
            for ( int i = 0; serviceList.size() > i; i++ ) {
                Service service = serviceList.getService(i);
                // Substring match, so a full service type string with text before or after
                // service:ContentDirectory, such as a prefix and a version, still qualifies.
                if (service.getServiceType().contains("service:ContentDirectory") == true) {
                    ActionList actionList = service.getActionList();
                    int nActions = actionList.size();
                    for ( int n = 0; nActions > n; n++ ) {
                        Action action = actionList.getAction(n);
                        String name  = action.getName();
                        LogUtil.i("name", name);

                        // Names not in actionMap give null here and are skipped, so device actions
                        // this class does not know are ignored.
                        Integer integer = actionMap.get(name);
                        LogUtil.i("integer", integer);

                        if ( null != integer ) {
                            int index = integer.intValue();
                            LogUtil.i("index", index);
                            findAndSetAction ( action, index );
                        }
                    }
                    // Stops after the first matching service; actions of any later matching
                    // service are never examined.
                    break;
                }
            }
        }
    }


    /**
     * Stores an Action in the field for index id. The index comes from actionMap, not from a
     * caller's ActionID, which matters for zoom. GetZoom arrives as 2 and is stored in GetZoomAct,
     * while ActionID.GET_ZOOM_ACTION_ID is 4; getAction(4) still returns GetZoomAct because
     * getAction switches on ActionID. An id with no case is ignored.
     */
    private void findAndSetAction ( Action action, int id ) {
        switch ( id ) {
            case ActionID.GET_INFOMATION_ACTION_ID :
                GetInformationAct = action;
                break;
            case ActionID.SET_RESOLUTION_ACTION_ID :
                SetResolutionAct = action;
                break;
            // The literal labels 2 to 5 must stay in step with the zoom values put into actionMap
            // in the constructor. Changing only one side would put a zoom action in the wrong
            // field, and doAction would then run a different zoom command than the one asked for.
            case 2 :
                GetZoomAct = action;
                break;
            case 3 :
                SetZoomAct = action;
                break;
            case 4 :
                ZoomINAct = action;
                break;
            case 5 :
                ZoomOUTAct = action;
                break;
            case ActionID.AUTO_FOCUS_ACTION_ID :
                AFAct = action;
                break;
            case ActionID.MULTI_AUTO_FOCUS_ACTION_ID :
                MULTIAFAct = action;
                break;
            case ActionID.SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_ID :
                SetTouchAFOptionAct = action;
                break;
            case ActionID.TOUCH_AUTO_FOCUS_ACTION_ID :
                TouchAFAct = action;
                break;
            case ActionID.RELEASE_SELF_TIMER_ACTION_ID :
                ReleaseSelfTimerAct = action;
                break;
            case ActionID.SHOT_ACTION_ID :
                ShotAct = action;
                break;
            case ActionID.SHOT_WITH_GPS_ACTION_ID :
                ShotWithGPSAct = action;
                break;
            case ActionID.SET_LED_ACTION_ID :
                SetLEDAct = action;
                break;
            case ActionID.SET_FLASH_ACTION_ID :
                SetFlashAct = action;
                break;
            case ActionID.SET_STREAM_QUALITY_ACTION_ID :
                SetStreamQualityAct = action;
                break;
            case ActionID.SET_SHUTTER_SPEED_ACTION_ID :
                SetShutterSpeedAct = action;
                break;
            case ActionID.SET_APERTURE_ACTION_ID :
                SetApertureAct = action;
                break;
            case ActionID.SET_EV_ACTION_ID :
                SetEVAct = action;
                break;
            case ActionID.SET_ISO_ACTION_ID :
                SetISOAct = action;
                break;
            case ActionID.SET_WB_ACTION_ID :
                SetWBAct = action;
                break;
            case ActionID.SET_METERING_ACTION_ID :
                SetMeteringAct = action;
                break;
            case ActionID.SET_AF_MODE_ACTION_ID :
                SetAFModeAct = action;
                break;
            case ActionID.SET_AF_AREA_ACTION_ID :
                SetAFAreaAct = action;
                break;
            case ActionID.SET_DRIVE_ACTION_ID :
                SetDriveAct = action;
                break;
            case ActionID.START_SHOT_ACTION_ID :
                StartShotAct = action;
                break;
            case ActionID.STOP_SHOT_ACTION_ID :
                StopShotAct = action;
                break;
            case ActionID.SET_DIAL_MODE_ACTION_ID :
                SetDialModeAct = action;
                break;
            case ActionID.FILL_LIGHT_ID :
                FillLightAct = action;
                break;
            case ActionID.PAUSE_STREAM_ID :
                PauseStreamAct = action;
                break;
            case ActionID.HEART_BEAT_ID :
                HeartBeatAct = action;
                break;
        }

    }


    /**
     * Returns the bound Action for a caller-facing ActionID. It returns null when the ID has no
     * case (for example 31 or -1) or when its action was never bound. doAction relies on this null
     * to refuse commands.
     */
    public Action getAction ( int actionID ) {
        Action action = null;
        switch ( actionID ) {

            case ActionID.GET_INFOMATION_ACTION_ID :
                action = GetInformationAct;
                break;
            case ActionID.SET_RESOLUTION_ACTION_ID :
                action = SetResolutionAct;
                break;
            case ActionID.ZOOM_IN_ACTION_ID :
                action = ZoomINAct;
                break;
            case ActionID.ZOOM_OUT_ACTION_ID :
                action = ZoomOUTAct;
                break;
            case ActionID.GET_ZOOM_ACTION_ID :
                action = GetZoomAct;
                break;
            case ActionID.SET_ZOOM_ACTION_ID :
                action = SetZoomAct;
                break;
            case ActionID.AUTO_FOCUS_ACTION_ID :
                action = AFAct;
                break;
            case ActionID.MULTI_AUTO_FOCUS_ACTION_ID :
                action = MULTIAFAct;
                break;
            case ActionID.SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_ID :
                action = SetTouchAFOptionAct;
                break;
            case ActionID.TOUCH_AUTO_FOCUS_ACTION_ID :
                action = TouchAFAct;
                break;
            case ActionID.RELEASE_SELF_TIMER_ACTION_ID :
                action = ReleaseSelfTimerAct;
                break;
            case ActionID.SHOT_ACTION_ID :
                action = ShotAct;
                break;
            case ActionID.SHOT_WITH_GPS_ACTION_ID :
                action = ShotWithGPSAct;
                break;
            case ActionID.SET_LED_ACTION_ID :
                action = SetLEDAct;
                break;
            case ActionID.SET_FLASH_ACTION_ID :
                action = SetFlashAct;
                break;
            case ActionID.SET_STREAM_QUALITY_ACTION_ID :
                action = SetStreamQualityAct;
                break;
            case ActionID.SET_SHUTTER_SPEED_ACTION_ID :
                action = SetShutterSpeedAct;
                break;
            case ActionID.SET_APERTURE_ACTION_ID :
                action = SetApertureAct;
                break;
            case ActionID.SET_EV_ACTION_ID :
                action = SetEVAct;
                break;

            case ActionID.SET_ISO_ACTION_ID :
                action = SetISOAct;
                break;
            case ActionID.SET_WB_ACTION_ID :
                action = SetWBAct;
                break;
            case ActionID.SET_METERING_ACTION_ID :
                action = SetMeteringAct;
                break;
            case ActionID.SET_AF_MODE_ACTION_ID :
                action = SetAFModeAct;
                break;
            case ActionID.SET_AF_AREA_ACTION_ID :
                action = SetAFAreaAct;
                break;
            case ActionID.SET_DRIVE_ACTION_ID :
                action = SetDriveAct;
                break;
            case ActionID.START_SHOT_ACTION_ID :
                action = StartShotAct;
                break;
            case ActionID.STOP_SHOT_ACTION_ID :
                action = StopShotAct;
                break;
            case ActionID.SET_DIAL_MODE_ACTION_ID :
                action = SetDialModeAct;
                break;
            case ActionID.FILL_LIGHT_ID :
                action = FillLightAct;
                break;
            case ActionID.PAUSE_STREAM_ID :
                action = PauseStreamAct;
                break;
            case ActionID.HEART_BEAT_ID :
                action = HeartBeatAct;
                break;

        }

        return action;
    }

    /**
     * Queues the command and returns at once. true means only that the action is bound and the
     * command was queued, not that the camera accepted it; the outcome arrives later as the
     * action's END message on a Handler. false means nothing was queued and no message will
     * follow.
     */
    public boolean doAction( int actionID, String param ) {
        boolean isSuccess = false;
        DSCActionCommand actionCommand = new DSCActionCommand( actionID, param );

        Log.e("sun", " -1- doAction => actionID:" + actionID + " param:" + param);

        // The bound check runs here on the caller's thread; requestAction later uses the same
        // field without checking again.
        if ( getAction(actionID) != null ) {
            isSuccess = true;
            // The command waits behind any commands queued earlier, since the worker takes the
            // oldest first.
            queueActionCommand ( actionCommand );
        }

        return isSuccess;
    }

    /**
     * Runs on the ActionManager thread and blocks for the whole network round trip of the chosen
     * action, so commands finish strictly one after another. The param string is passed only to
     * actions that take an input. Zoom in, zoom out, get zoom, both auto-focus actions, self timer
     * release, GPS shot and pause stream ignore it. An ID with no case does nothing, though
     * doAction already filters such IDs through getAction.
     */
    private void requestAction(int actionID, String param) {
        Log.d("sun", " -4-1 requestAction, actionID : " + actionID);

        switch ( actionID ) {
            case ActionID.GET_INFOMATION_ACTION_ID :
                getInformationAct(param);
                break;
            case ActionID.SET_RESOLUTION_ACTION_ID :
                setResolutionAct(param);
                break;
            case ActionID.ZOOM_IN_ACTION_ID :
                zoomINAct();
                break;
            case ActionID.ZOOM_OUT_ACTION_ID :
                zoomOUTAct();
                break;
            case ActionID.GET_ZOOM_ACTION_ID :
                getZoomAct();
                break;
            case ActionID.SET_ZOOM_ACTION_ID :
                setZoomAct(param);
                break;
            case ActionID.AUTO_FOCUS_ACTION_ID :
                afAct();
                break;
            case ActionID.MULTI_AUTO_FOCUS_ACTION_ID :
                multiAFAct();
                break;
            case ActionID.SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_ID :
                setTouchAFOptionAct(param);
                break;
            case ActionID.TOUCH_AUTO_FOCUS_ACTION_ID :
                touchAFAct(param);
                break;
            case ActionID.RELEASE_SELF_TIMER_ACTION_ID :
                releaseSelfTimerAct();
                break;
            case ActionID.SHOT_ACTION_ID :
                shotAct(param);
                break;
            case ActionID.SHOT_WITH_GPS_ACTION_ID :
                shotWithGPSAct();
                break;
            case ActionID.SET_LED_ACTION_ID :
                setLEDAct(param);
                break;
            case ActionID.SET_FLASH_ACTION_ID :
                setFlashAct(param);
                break;
            case ActionID.SET_STREAM_QUALITY_ACTION_ID :
                setStreamQualityAct(param);
                break;
            case ActionID.SET_SHUTTER_SPEED_ACTION_ID :
                setShutterSpeedAct(param);
                break;
            case ActionID.SET_APERTURE_ACTION_ID :
                setApertureAct(param);
                break;
            case ActionID.SET_EV_ACTION_ID :
                setEVAct(param);
                break;
            case ActionID.SET_ISO_ACTION_ID :
                setISOAct(param);
                break;
            case ActionID.SET_WB_ACTION_ID :
                setWBAct(param);
                break;
            case ActionID.SET_METERING_ACTION_ID :
                setMeteringAct(param);
                break;
            case ActionID.SET_AF_MODE_ACTION_ID :
                setAFModeAct(param);
                break;
            case ActionID.SET_AF_AREA_ACTION_ID :
                setAFAreaAct(param);
                break;
            case ActionID.SET_DRIVE_ACTION_ID :
                setDriveAct(param);
                break;
            case ActionID.START_SHOT_ACTION_ID :
                startShotAct(param);
                break;
            case ActionID.STOP_SHOT_ACTION_ID :
                stopShotAct(param);
                break;
            case ActionID.SET_DIAL_MODE_ACTION_ID :
                setDialModeAct(param);
                break;
            case ActionID.FILL_LIGHT_ID :
                LogUtil.i("sun", " -4-2 fillLight brefore, param : " + param);
                fillLight(param);
                break;
            case ActionID.PAUSE_STREAM_ID :
                LogUtil.i("sun", " -4-2 PauseStream before , param : " + param);
                pauseStream();
                break;
            case ActionID.HEART_BEAT_ID :
                LogUtil.i("HEART_BEAT_ID before , param : " + param);
                heartBeat(param);
                break;
        }
    }


    /**
     * Requests the camera's information for the given stream quality and rebuilds most of the
     * inherited camera state from the reply. That covers version, menu lists with their defaults,
     * zoom limits, focus priority, shot count, rotation and stream URLs. Any element the reply
     * leaves out keeps its earlier state, while a list element that is present first clears its
     * list.
     */
    private void getInformationAct ( String streamQuality ) {

        boolean resultInfo = false;

        // Uses the same Quality argument name as setStreamQualityAct.
        GetInformationAct.setArgumentValue("Quality", streamQuality);

        sendEvent(ActionStatus.GET_INFORMATION_ACTION_START, null);
        // Blocks until the control reply arrives or the post fails; on failure nothing is parsed
        // and END carries false.
        resultInfo = GetInformationAct.postControlAction();
        if (resultInfo) {
            // The parsed SOAP reply is reached through the action node's user data. Its body holds
            // the response element, whose children are the result blocks matched below.
            Node node = GetInformationAct.getActionNode();
            ActionData userData = (ActionData)node.getUserData();
            ControlResponse response = userData.getControlResponse();
            Node rootNode = response.getBodyNode();
            // Walks two levels: i over the body's children, j over each of their children. Result
            // blocks nested any deeper are not seen.
            for(int i=0; rootNode.getNNodes()>i; i++ ) {
                Node cnode = rootNode.getNode(i);
                for(int j=0; cnode.getNNodes()>j; j++ ) {
                    Node ccnode = cnode.getNode(j);
                    // GETINFORMATIONRESULT holds one child per setting. Each child name is
                    // compared case-sensitively against the ActionNode constants, and an
                    // unrecognised child is skipped.
                    if (ccnode.getName().equals(ActionNode.GET_INFORMATION_RESULT)) {
                        for (int k = 0; ccnode.getNNodes() > k; k++) {
                            Node infoNode = ccnode.getNode(k);
                            if (infoNode.getName().equals(ActionNode.VERSION)) {
                                setVersion( infoNode.getValue() );
                            }
                            else if (infoNode.getName().equals(ActionNode.DIAL_MODE_VALUE)) {
                                // Clearing before filling makes a repeated call replace the list
                                // instead of appending to it; if the element has no Supports
                                // child, the list ends up empty.
                                getDialModeMenuItems().clear();
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node dialModeNode = infoNode.getNode(l);
                                    // Each child of Supports adds one menu value in document
                                    // order, so duplicates in the reply stay duplicated.
                                    if (dialModeNode.getName().equals("Supports")) {
                                        for ( int m = 0; dialModeNode.getNNodes() > m; m++ ) {
                                            Node dialModeSupportNode = dialModeNode.getNode(m);
                                            getDialModeMenuItems().add(dialModeSupportNode.getValue());
                                        }
                                    }
                                    else if (dialModeNode.getName().equals("Default")) {
                                        // The Default text is stored as given, without checking it
                                        // against the supported values just collected.
                                        setDialModeValue(dialModeNode.getValue());
                                    }
                                }
                            }
                            else if (infoNode.getName().equals(ActionNode.RESOLUTIONS)) {
                                // Only Resolution children become list entries; a Default child
                                // sets the default index from its text.
                                getResolutionMenuItems().clear();
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node resolutionsNode = infoNode.getNode(l);
                                    if (resolutionsNode.getName().equals("Resolution")) {
                                        // A fresh DSCResolution per Resolution element. It is
                                        // added even when some of Width, Height or Ratio are
                                        // absent, and then keeps whatever values the object starts
                                        // with.
                                        DSCResolution resolution = new DSCResolution();
                                        for (int m = 0; resolutionsNode.getNNodes() > m; m++) {
                                            Node resolutionNode = resolutionsNode.getNode(m);
                                            if (resolutionNode.getName().equals("Width")) {
                                                // Integer.parseInt throws NumberFormatException on
                                                // text such as "1920px" or an empty value. Nothing
                                                // here or in ActionManager.run catches it, so it
                                                // ends the worker thread and END is never sent.
                                                int value = Integer.parseInt(resolutionNode.getValue());
                                                resolution.setWidth(value);
                                            } else if (resolutionNode.getName().equals("Height")) {
                                                int value = Integer.parseInt(resolutionNode.getValue());
                                                resolution.setHeight(value);
                                            } else if (resolutionNode.getName().equals("Ratio")) {
                                                String value = resolutionNode.getValue();
                                                resolution.setRatio(value);
                                            }
                                        }
                                        getResolutionMenuItems().add(resolution);
                                    }
                                    else if (resolutionsNode.getName().equals("Default")) {
                                        // Stored as the raw string, so the index is not
                                        // range-checked against the list built above.
                                        setDefaultResolutionIndex(resolutionsNode.getValue());
                                    }
                                }
                            }
                            else if (infoNode.getName().equals(ActionNode.FLASH)) {
                                // Accepts two layouts: a Supports wrapper with value children, or
                                // flat Support children. The default may come under either
                                // Defaultflash or Default, and each default form also sets the
                                // current flash display to the same value.
                                getFlashMenuItems().clear();
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node flashNode = infoNode.getNode(l);
                                    if (flashNode.getName().equals("Supports") ) {
                                        for(int m=0; flashNode.getNNodes() > m; m++) {
                                            Node flashSupportNode = flashNode.getNode(m);
                                            getFlashMenuItems().add(flashSupportNode.getValue());
                                        }
                                    }
                                    else if (flashNode.getName().equals(ActionNode.DEFAULT_FLASH) ) {
                                        setDefaultFlash(flashNode.getValue());
                                        setCurrentFlashDisplay(flashNode.getValue());
                                    } else if ( flashNode.getName().equals("Support") ) {
                                        // Flat layout: each Support element adds its own text as
                                        // one menu value.
                                        getFlashMenuItems().add(flashNode.getValue());
                                    } else if ( flashNode.getName().equals("Default") ) {
                                        setDefaultFlash(flashNode.getValue());
                                        setCurrentFlashDisplay(flashNode.getValue());
                                    }
                                }
                            }
                            else if (infoNode.getName().equals(ActionNode.FLASH_DISPLAY)) {
                                // FlashDisplay can also set the current display, so between this
                                // element and a Flash default, whichever comes later in the reply
                                // decides the display value.
                                getFlashDisplayMenuItems().clear();
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node flashDisplayNode = infoNode.getNode(l);
                                    if (flashDisplayNode.getName().equals("Supports") ) {
                                        for(int m=0; flashDisplayNode.getNNodes() > m; m++) {
                                            Node flashDisplaySupportNode = flashDisplayNode.getNode(m);
                                            getFlashDisplayMenuItems().add(flashDisplaySupportNode.getValue());
                                        }
                                    }
                                    else if (flashDisplayNode.getName().equals(ActionNode.CURRENT_FLASH_DISPLAY)) {
                                        setCurrentFlashDisplay(flashDisplayNode.getValue());
                                    }
                                }
                            }
                            else if (infoNode.getName().equals(ActionNode.DEFAULT_FOCUS_STATE)) {
                                setDefaultFocusState(infoNode.getValue());
                            }
                            else if (infoNode.getName().equals(ActionNode.ZOOM_INFO)) {
                                // ZoomInfo clears nothing; it only overwrites the default and
                                // maximum zoom when their children are present. The default zoom
                                // is the same value the zoom actions later update from
                                // CURRENTZOOM.
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node zoomNode = infoNode.getNode(l);
                                    if (zoomNode.getName().equals(ActionNode.DEFAULT_ZOOM)) {
                                        setDefaultZoom(zoomNode.getValue());
                                    }
                                    else if (zoomNode.getName().equals(ActionNode.MAX_ZOOM)) {
                                        setMaxZoom(zoomNode.getValue());
                                    }
                                }

                            }
                            else if (infoNode.getName().equals(ActionNode.AUTO_FOCUS)) {
                                // Only the AFPriority child is read; other children of AutoFocus
                                // are ignored.
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node afNode = infoNode.getNode(l);
                                    if (afNode.getName().equals(ActionNode.AUTO_FOCUS_PRIORITY) ) {
                                        setAFPriority( afNode.getValue() );
                                    }
                                }
                            }
                            else if (infoNode.getName().equals(ActionNode.AVAILSHOTS)) {
                                // AVAILSHOTS is also refreshed by setResolutionAct and shotAct
                                // from their replies.
                                setAvailShots( infoNode.getValue() );
                            }
                            else if (infoNode.getName().equals(ActionNode.ROTATION)) {
                                setRotation( infoNode.getValue() );
                            }
                            else if (infoNode.getName().equals(ActionNode.EV_VALUE)) {
                                // EV, ISO, WB, metering, AF mode, AF area, drive, shutter speed
                                // and aperture all follow the dial-mode pattern. Each clears its
                                // list, adds every Supports child and stores the Default text.
                                getEVMenuItems().clear();
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node evNode = infoNode.getNode(l);
                                    if (evNode.getName().equals("Supports")) {
                                        for ( int m = 0; evNode.getNNodes() > m; m++ ) {
                                            Node evSupportNode = evNode.getNode(m);
                                            getEVMenuItems().add(evSupportNode.getValue());
                                        }
                                    }
                                    else if (evNode.getName().equals("Default")) {
                                        setEVValue(evNode.getValue());
                                    }
                                }
                            }
                            else if (infoNode.getName().equals(ActionNode.ISO_VALUE)) {
                                getISOMenuItems().clear();
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node isoNode = infoNode.getNode(l);
                                    if (isoNode.getName().equals("Supports")) {
                                        for ( int m = 0; isoNode.getNNodes() > m; m++ ) {
                                            Node isoSupportNode = isoNode.getNode(m);
                                            getISOMenuItems().add(isoSupportNode.getValue());
                                        }
                                    }
                                    else if (isoNode.getName().equals("Default")) {
                                        setISOValue(isoNode.getValue());
                                    }
                                }
                            }
                            else if (infoNode.getName().equals(ActionNode.WB_VALUE)) {
                                getWBMenuItems().clear();
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node wbNode = infoNode.getNode(l);
                                    if (wbNode.getName().equals("Supports")) {
                                        for ( int m = 0; wbNode.getNNodes() > m; m++ ) {
                                            Node wbSupportNode = wbNode.getNode(m);
                                            getWBMenuItems().add(wbSupportNode.getValue());
                                        }
                                    }
                                    else if (wbNode.getName().equals("Default")) {
                                        setWBValue(wbNode.getValue());
                                    }
                                }
                            }
                            else if (infoNode.getName().equals(ActionNode.METERING_VALUE)) {
                                getMeteringMenuItems().clear();
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node meteringNode = infoNode.getNode(l);
                                    if (meteringNode.getName().equals("Supports")) {
                                        for (int m = 0; meteringNode.getNNodes() > m; m++) {
                                            Node meteringSupportNode = meteringNode.getNode(m);
                                            getMeteringMenuItems().add(meteringSupportNode.getValue());
                                        }
                                    }
                                    else if (meteringNode.getName().equals("Default")) {
                                        setMeteringValue(meteringNode.getValue());
                                    }
                                }
                            }
                            else if (infoNode.getName().equals(ActionNode.AF_MODE_VALUE)) {
                                getAFModeMenuItems().clear();
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node afModeNode = infoNode.getNode(l);
                                    if (afModeNode.getName().equals("Supports")) {
                                        for (int m = 0; afModeNode.getNNodes() > m; m++) {
                                            Node afModeSupportNode = afModeNode.getNode(m);
                                            getAFModeMenuItems().add(afModeSupportNode.getValue());
                                        }
                                    }
                                    else if (afModeNode.getName().equals("Default")) {
                                        setAFModeValue(afModeNode.getValue());
                                    }
                                }
                            }
                            else if (infoNode.getName().equals(ActionNode.AF_AREA_VALUE)) {
                                getAFAreaMenuItems().clear();
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node afAreaNode = infoNode.getNode(l);
                                    if (afAreaNode.getName().equals("Supports")) {
                                        for (int m = 0; afAreaNode.getNNodes() > m; m++) {
                                            Node afAreaSupportNode = afAreaNode.getNode(m);
                                            getAFAreaMenuItems().add(afAreaSupportNode.getValue());
                                        }
                                    }
                                    else if (afAreaNode.getName().equals("Default")) {
                                        setAFAreaValue(afAreaNode.getValue());
                                    }
                                }
                            }
                            else if (infoNode.getName().equals(ActionNode.DRIVE_VALUE)) {
                                getDriveMenuItems().clear();
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node driveNode = infoNode.getNode(l);
                                    if (driveNode.getName().equals("Supports")) {
                                        for (int m = 0; driveNode.getNNodes() > m; m++) {
                                            Node driveSupportNode = driveNode.getNode(m);
                                            getDriveMenuItems().add(driveSupportNode.getValue());
                                        }
                                    }
                                    else if (driveNode.getName().equals("Default")) {
                                        setDriveValue(driveNode.getValue());
                                    }
                                }
                            }
                            else if (infoNode.getName().equals(ActionNode.SHUTTER_SPEED_VALUE)) {
                                getShutterSpeedMenuItems().clear();
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node shutterSpeedNode = infoNode.getNode(l);
                                    if (shutterSpeedNode.getName().equals("Supports")) {
                                        for (int m = 0; shutterSpeedNode.getNNodes() > m; m++) {
                                            Node shutterSpeedSupportNode = shutterSpeedNode.getNode(m);
                                            getShutterSpeedMenuItems().add(shutterSpeedSupportNode.getValue());
                                        }
                                    }
                                    else if (shutterSpeedNode.getName().equals("Default")) {
                                        setShutterSpeedValue(shutterSpeedNode.getValue());
                                    }
                                }
                            }
                            else if (infoNode.getName().equals(ActionNode.APERTURE_VALUE)) {
                                getApertureMenuItems().clear();
                                for(int l=0; infoNode.getNNodes()>l; l++ ) {
                                    Node apertureNode = infoNode.getNode(l);
                                    if (apertureNode.getName().equals("Supports")) {
                                        for (int m = 0; apertureNode.getNNodes() > m; m++) {
                                            Node apertureSupportNode = apertureNode.getNode(m);
                                            getApertureMenuItems().add(apertureSupportNode.getValue());
                                        }
                                    }
                                    else if (apertureNode.getName().equals("Default")) {
                                        setApertureValue(apertureNode.getValue());
                                    }
                                }
                            }
                        }
                    } else if ( ccnode.getName().equals(ActionNode.STREAMING_URLS) ) {
                        // StreamUrl is a sibling of GETINFORMATIONRESULT. Each child becomes a
                        // name and value pair, and setStreamQualityAct later searches those names
                        // for QualityLowUrl or QualityHighUrl.
                        getStreamUrlMenuItems().clear();
                        for(int k=0; ccnode.getNNodes()>k; k++ ) {
                            Node infoNode = ccnode.getNode(k);
                            DSCMenuItem streamUrl = new DSCMenuItem();
                            streamUrl.setName( infoNode.getName() );
                            streamUrl.setValue( infoNode.getValue() );
                            getStreamUrlMenuItems().add(streamUrl);
                        }

                        // The first URL in the reply becomes current. If StreamUrl has no
                        // children, get(0) throws IndexOutOfBoundsException, which is not caught
                        // and ends the worker thread before END is sent.
                        setCurrentStreamUrl( getStreamUrlMenuItems().get(0).getValue() );

                    } else if ( ccnode.getName().equals(ActionNode.GET_IP_RESULT) ) {
                        // GETIPRESULT replaces the URL list with a single entry named GETIPRESULT.
                        // A later setStreamQualityAct then finds neither quality name and keeps
                        // this URL as current.
                        getStreamUrlMenuItems().clear();
                        DSCMenuItem streamUrl = new DSCMenuItem();
                        streamUrl.setName( ccnode.getName() );
                        streamUrl.setValue( ccnode.getValue() );
                        getStreamUrlMenuItems().add(streamUrl);

                        setCurrentStreamUrl( getStreamUrlMenuItems().get(0).getValue() );
                    }
                }
            }
        }

        // Sent after all parsing, so a handler that reads the inherited state on END sees the
        // finished values. The Boolean is the post result, not a parse result.
        sendEvent(ActionStatus.GET_INFORMATION_ACTION_END, resultInfo);
    }

    /**
     * Sends the resolution string as RESOLUTION and, on success, updates the available shot count
     * from AVAILSHOTS in the reply. The resolution itself is not stored here, and END carries the
     * post result.
     */
    private void setResolutionAct ( String resolution ) {
        boolean resultSetResolution = false;

        SetResolutionAct.setArgumentValue("RESOLUTION", resolution);
        sendEvent(ActionStatus.SET_RESOLUTION_ACTION_START, null);
        resultSetResolution = SetResolutionAct.postControlAction();
        if ( resultSetResolution ) {
            Node node = SetResolutionAct.getActionNode();
            ActionData userData = (ActionData)node.getUserData();
            ControlResponse response = userData.getControlResponse();
            Node bodyNode = response.getBodyNode();
            // Same two-level walk as getInformationAct: body, then response element, then its
            // children.
            for(int i=0; bodyNode.getNNodes()>i;i++) {
                Node cnode = bodyNode.getNode(i);
                for (int j = 0; cnode.getNNodes() > j; j++) {
                    Node ccnode = cnode.getNode(j);
                    if (ccnode.getName().equals(ActionNode.AVAILSHOTS)) {
                        setAvailShots(ccnode.getValue());
                    }
                }
            }
        }

        sendEvent(ActionStatus.SET_RESOLUTION_ACTION_END, resultSetResolution);
    }

    /**
     * Posts the zoom-in step with no input. On success it stores the returned CURRENTZOOM output
     * argument through setDefaultZoom, so the default zoom tracks the current level after each
     * zoom action. zoomOUTAct, getZoomAct and setZoomAct read the reply the same way.
     */
    private void zoomINAct( ) {
        boolean isSuccess = false;

        sendEvent(ActionStatus.ZOOM_IN_ACTION_START, null);
        isSuccess = ZoomINAct.postControlAction();
        if ( isSuccess ) {
            // Output arguments are read from the action's argument list after the post, not from
            // the raw node tree that getInformationAct walks.
            ArgumentList outArgList = ZoomINAct.getOutputArgumentList();
            int nOutArgs = outArgList.size();
            for (int n = 0; nOutArgs > n; n++) {
                Argument outArg = outArgList.getArgument(n);
                String name = outArg.getName();
                String value = outArg.getValue();
                // Exact, case-sensitive name match; a reply without CURRENTZOOM leaves the stored
                // zoom unchanged.
                if (name.equals("CURRENTZOOM")) {
                    setDefaultZoom(value);
                }
            }
        }

        // END is sent even when the post failed, and then carries false.
        sendEvent(ActionStatus.ZOOM_IN_ACTION_END, isSuccess);
    }

    /**
     * Mirror of zoomINAct for the zoom-out action, with its own START and END codes.
     */
    private void zoomOUTAct( ) {
        boolean isSuccess = false;
        sendEvent(ActionStatus.ZOOM_OUT_ACTION_START, null);
        isSuccess = ZoomOUTAct.postControlAction();
        if ( isSuccess ) {
            ArgumentList outArgList = ZoomOUTAct.getOutputArgumentList();
            int nOutArgs = outArgList.size();
            for (int n = 0; nOutArgs > n; n++) {
                Argument outArg = outArgList.getArgument(n);
                String name = outArg.getName();
                String value = outArg.getValue();
                if (name.equals("CURRENTZOOM")) {
                    setDefaultZoom(value);
                }
            }
        }

        sendEvent(ActionStatus.ZOOM_OUT_ACTION_END, isSuccess);
    }

    /**
     * Queries the zoom level without changing it; only the stored zoom value is refreshed.
     */
    private void getZoomAct( ) {
        boolean isSuccess = false;

        sendEvent(ActionStatus.GET_ZOOM_ACTION_START, null);
        isSuccess = GetZoomAct.postControlAction();
        if ( isSuccess ) {
            ArgumentList outArgList = GetZoomAct.getOutputArgumentList();
            int nOutArgs = outArgList.size();
            for (int n = 0; nOutArgs > n; n++) {
                Argument outArg = outArgList.getArgument(n);
                String name = outArg.getName();
                String value = outArg.getValue();
                if (name.equals("CURRENTZOOM")) {
                    setDefaultZoom(value);
                }
            }
        }

        sendEvent(ActionStatus.GET_ZOOM_ACTION_END, isSuccess);
    }

    /**
     * Sends the requested level as ZOOMLEVEL. The stored value comes from the reply's CURRENTZOOM,
     * so it is whatever the camera reports, which can differ from zoomLevel.
     */
    private void setZoomAct( String zoomLevel ) {
        boolean isSuccess = false;

        SetZoomAct.setArgumentValue("ZOOMLEVEL", zoomLevel);

        sendEvent(ActionStatus.SET_ZOOM_ACTION_START, null);
        isSuccess = SetZoomAct.postControlAction();
        if ( isSuccess ) {
            ArgumentList outArgList = SetZoomAct.getOutputArgumentList();
            int nOutArgs = outArgList.size();
            for (int n = 0; nOutArgs > n; n++) {
                Argument outArg = outArgList.getArgument(n);
                String name = outArg.getName();
                String value = outArg.getValue();
                if (name.equals("CURRENTZOOM")) {
                    setDefaultZoom(value);
                }
            }
        }

        sendEvent(ActionStatus.SET_ZOOM_ACTION_END, isSuccess);
    }

    /**
     * Triggers single auto-focus with no input. Listeners learn only from END's Boolean whether
     * the post succeeded, and no focus result is stored.
     */
    private void afAct( ) {
        boolean isSuccess = false;

        sendEvent(ActionStatus.AUTO_FOCUS_ACTION_START, null);
        isSuccess = AFAct.postControlAction();
        if ( isSuccess ) {
            ArgumentList outArgList = AFAct.getOutputArgumentList();
            int nOutArgs = outArgList.size();
            for (int n = 0; nOutArgs > n; n++) {
                Argument outArg = outArgList.getArgument(n);
                String name = outArg.getName();
                String value = outArg.getValue();
                if (!name.equals("AF_MF") && !value.equals("3") && name.equals("AFSTATUS")) {
                    // the focus status is checked but not used
                    value.equals("0");
                }

            }
        }

        sendEvent(ActionStatus.AUTO_FOCUS_ACTION_END, isSuccess);
    }

    /**
     * Same flow as afAct for the multi-point focus action; the AFSTATUS output does not reach the
     * END message.
     */
    private void multiAFAct( ) {
        boolean isSuccess = false;

        sendEvent(ActionStatus.MULTI_AUTO_FOCUS_ACTION_START, null);
        isSuccess = MULTIAFAct.postControlAction();
        if ( isSuccess ) {
            ArgumentList outArgList = MULTIAFAct.getOutputArgumentList();
            int nOutArgs = outArgList.size();
            for (int n = 0; nOutArgs > n; n++) {
                Argument outArg = outArgList.getArgument(n);
                String name = outArg.getName();
                String value = outArg.getValue();
                if (!name.equals("AF_MF") && name.equals("AFSTATUS")) {
                    // the focus status is checked but not used
                    value.equals("AFFAIL");
                }

            }
        }

        sendEvent(ActionStatus.MULTI_AUTO_FOCUS_ACTION_END, isSuccess);
    }

    /**
     * Sends TOUCH_AF_OPTION and posts, but the post result is discarded: END carries null whether
     * or not the camera accepted it.
     */
    private void setTouchAFOptionAct( String touchAFMode ) {
        SetTouchAFOptionAct.setArgumentValue("TOUCH_AF_OPTION", touchAFMode);

        sendEvent(ActionStatus.SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_START, null);
        SetTouchAFOptionAct.postControlAction();
        sendEvent(ActionStatus.SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_END, null);

    }

    /**
     * Sends the touch position string as AFPOSITION. The post runs while the END call's arguments
     * are evaluated, so END is sent only after the round trip finishes and carries its Boolean.
     */
    private void touchAFAct( String touchPosition ) {
        TouchAFAct.setArgumentValue("AFPOSITION", touchPosition);

        sendEvent( ActionStatus.TOUCH_AUTO_FOCUS_ACTION_START, null );
        sendEvent(ActionStatus.TOUCH_AUTO_FOCUS_ACTION_END, TouchAFAct.postControlAction());

    }


    /**
     * Always sends the fixed string "0" as RELEASETIMER; requestAction passes no param in.
     */
    private void releaseSelfTimerAct( ) {
        String releaseTimer = "0";

        ReleaseSelfTimerAct.setArgumentValue("RELEASETIMER", releaseTimer);

        sendEvent(ActionStatus.RELEASE_SELF_TIMER_ACTION_START, null);
        sendEvent(ActionStatus.RELEASE_SELF_TIMER_ACTION_END, ReleaseSelfTimerAct.postControlAction());

    }

    /**
     * Sends REQUESTIMAGE and, on success, stores AFSHOTRESULT and AVAILSHOTS from the reply.
     */
    private void shotAct( String requestImage ) {
        boolean isSuccess = false;
        ShotAct.setArgumentValue("REQUESTIMAGE", requestImage);

        sendEvent(ActionStatus.SHOT_ACTION_START, null);

        // Cleared before the post, so a failed shot or a reply without AFSHOTRESULT leaves an
        // empty string instead of the previous shot's result.
        setAFShotResult("");
        isSuccess = ShotAct.postControlAction();
        if ( isSuccess ) {
            Node node = ShotAct.getActionNode();
            ActionData userData = (ActionData)node.getUserData();
            ControlResponse response = userData.getControlResponse();
            Node bodyNode = response.getBodyNode();
            for(int i=0; bodyNode.getNNodes()>i;i++) {
                Node cnode = bodyNode.getNode(i);
                for (int j = 0; cnode.getNNodes() > j; j++) {
                    Node ccnode = cnode.getNode(j);
                    if ( ccnode.getName().equals("AFSHOTRESULT") ) {
                        setAFShotResult(ccnode.getValue());
                    } else if ( ccnode.getName().equals(ActionNode.AVAILSHOTS) ) {
                        setAvailShots(ccnode.getValue());
                    }
                }
            }
        }

        sendEvent( ActionStatus.SHOT_ACTION_END, isSuccess );
    }

    /**
     * Posts with no input and sends END with null, so listeners cannot tell from the message
     * whether the post succeeded.
     */
    private void shotWithGPSAct( ) {
        sendEvent(ActionStatus.SHOT_WITH_GPS_ACTION_START, null);
        ShotWithGPSAct.postControlAction();

        sendEvent(ActionStatus.SHOT_WITH_GPS_ACTION_END, null);
    }

    /**
     * Sends ledMode as LEDTIME. Only on success does it store the LEDTIME value read back from the
     * action as the current LED time; on failure the stored time keeps its old value.
     */
    private void setLEDAct( String ledMode ) {
        boolean isSuccess = false;

        SetLEDAct.setArgumentValue("LEDTIME", ledMode);

        sendEvent(ActionStatus.SET_LED_ACTION_START, null);
        isSuccess = SetLEDAct.postControlAction();
        if ( isSuccess ) {
            setCurrentLEDTime(SetLEDAct.getArgumentValue("LEDTIME"));
        }

        sendEvent(ActionStatus.SET_LED_ACTION_END, isSuccess);
    }

    /**
     * Two steps run on success. First, the default flash and display are set from the requested
     * mode; then a CurrentFlashDisplay element in the reply overrides the display. For example,
     * requesting AUTO with a reply value of 0 leaves default flash "auto" and display "off".
     */
    private void setFlashAct( String flashMode ) {
        boolean isSuccess = false;

        SetFlashAct.setArgumentValue("FLASHMODE", flashMode);

        sendEvent(ActionStatus.SET_FLASH_ACTION_START, null);
        isSuccess = SetFlashAct.postControlAction();
        if ( isSuccess ) {

            // Case-sensitive compare with FlashMode.AUTO: "auto" or "Auto" takes the off branch,
            // and so does any other value, including OFF.
            if ( SetFlashAct.getArgumentValue("FLASHMODE").equals(FlashMode.AUTO) ) {
                setDefaultFlash("auto");
                setCurrentFlashDisplay("auto");
            }
            else {
                setDefaultFlash("off");
                setCurrentFlashDisplay("off");
            }

            Node node = SetFlashAct.getActionNode();
            ActionData userData = (ActionData)node.getUserData();
            ControlResponse response = userData.getControlResponse();
            Node rootNode = response.getBodyNode();
            for(int i=0; rootNode.getNNodes()>i; i++ ) {
                Node cnode = rootNode.getNode(i);
                for ( int j = 0; cnode.getNNodes() > j; j++ ) {
                    Node ccnode = cnode.getNode(j);
                    if ( ccnode.getName().equals(ActionNode.CURRENT_FLASH_DISPLAY) ) {
                        // Both word and digit forms are accepted: "auto" or "1" means auto; "off",
                        // "0" and any other text mean off.
                        if ( ccnode.getValue().equals("auto") || ccnode.getValue().equals("1") ) {
                            setCurrentFlashDisplay("auto");
                        } else if ( ccnode.getValue().equals("off") || ccnode.getValue().equals("0") ) {
                            setCurrentFlashDisplay("off");
                        } else {
                            setCurrentFlashDisplay("off");
                        }
                        // Leaves only the inner loop, so a CurrentFlashDisplay under another
                        // response element could still override the display again.
                        break;
                    }
                }
            }

        }

        sendEvent(ActionStatus.SET_FLASH_ACTION_END, isSuccess);
    }

    /**
     * Sends the quality and, on success, records it as the default stream quality. It then
     * switches the current stream URL to the matching entry gathered by getInformationAct.
     */
    private void setStreamQualityAct( String streamQuality ) {
        boolean resultInfo = false;

        SetStreamQualityAct.setArgumentValue("Quality", streamQuality);

        sendEvent(ActionStatus.SET_STREAM_QUALITY_ACTION_START, null);
        resultInfo = SetStreamQualityAct.postControlAction();
        if ( resultInfo ) {
            setDefaultStreamQuality(SetStreamQualityAct.getArgumentValue("Quality"));

            String streamUrlName = "";
            // Only the exact string "low" selects QualityLowUrl; anything else, such as "LOW" or
            // "high", selects QualityHighUrl.
            if ( getDefaultStreamQuality().equals("low") ) {
                streamUrlName = ActionNode.QUALITY_LOW_URL;
            } else {
                streamUrlName = ActionNode.QUALITY_HIGH_URL;
            }

            // Linear search by name. If no entry matches, for example after a GETIPRESULT reply,
            // the current URL stays as it was even though the default quality has changed.
            for ( int i=0; getStreamUrlMenuItems().size() > i; i++ ) {
                DSCMenuItem streamUrl = getStreamUrlMenuItems().get(i);
                if ( streamUrl.getName().equals(streamUrlName) ) {
                    setCurrentStreamUrl( streamUrl.getValue() );
                    break;
                }
            }
        }

        sendEvent(ActionStatus.SET_STREAM_QUALITY_ACTION_END, resultInfo);
    }


    /**
     * Sends the value under ShutterSpeedValue and reports the post result in END. Like the other
     * simple setters below, it stores nothing locally; in this class only getInformationAct sets
     * the stored shutter speed.
     */
    private void setShutterSpeedAct( String shutterSpeedValue ) {
        SetShutterSpeedAct.setArgumentValue("ShutterSpeedValue", shutterSpeedValue);
        sendEvent(ActionStatus.SET_SHUTTER_SPEED_ACTION_START, null);
        sendEvent(ActionStatus.SET_SHUTTER_SPEED_ACTION_END, SetShutterSpeedAct.postControlAction());

    }

    /**
     * Aperture counterpart of setShutterSpeedAct, using the ApertureValue argument.
     */
    private void setApertureAct( String apertureValue ) {
        SetApertureAct.setArgumentValue("ApertureValue", apertureValue);
        sendEvent(ActionStatus.SET_APERTURE_ACTION_START, null);
        sendEvent(ActionStatus.SET_APERTURE_ACTION_END, SetApertureAct.postControlAction());
    }

    /**
     * Sends EVValue; the stored EV value is not changed here.
     */
    private void setEVAct( String evValue ) {
        SetEVAct.setArgumentValue("EVValue", evValue);
        sendEvent(ActionStatus.SET_EV_ACTION_START, null);
        sendEvent(ActionStatus.SET_EV_ACTION_END, SetEVAct.postControlAction());

    }

    /**
     * Sends ISOValue; END carries the post result.
     */
    private void setISOAct( String isoValue ) {
        SetISOAct.setArgumentValue("ISOValue", isoValue);

        sendEvent(ActionStatus.SET_ISO_ACTION_START, null);
        sendEvent(ActionStatus.SET_ISO_ACTION_END, SetISOAct.postControlAction());

    }

    /**
     * Sends WBValue with the same START, post, END sequence.
     */
    private void setWBAct( String wbValue ) {
        SetWBAct.setArgumentValue("WBValue", wbValue);
        sendEvent(ActionStatus.SET_WB_ACTION_START, null);
        sendEvent(ActionStatus.SET_WB_ACTION_END, SetWBAct.postControlAction());

    }

    /**
     * Sends MeteringValue; no local state changes.
     */
    private void setMeteringAct( String meteringValue ) {
        SetMeteringAct.setArgumentValue("MeteringValue", meteringValue);
        sendEvent(ActionStatus.SET_METERING_ACTION_START, null);
        sendEvent(ActionStatus.SET_METERING_ACTION_END, SetMeteringAct.postControlAction());

    }

    /**
     * Sends AFModeValue; END carries the post result.
     */
    private void setAFModeAct( String afModeValue ) {
        SetAFModeAct.setArgumentValue("AFModeValue", afModeValue);
        sendEvent(ActionStatus.SET_AF_MODE_ACTION_START, null);
        sendEvent(ActionStatus.SET_AF_MODE_ACTION_END, SetAFModeAct.postControlAction());

    }

    /**
     * Sends AFAreaValue; END carries the post result.
     */
    private void setAFAreaAct( String afAreaValue ) {
        SetAFAreaAct.setArgumentValue("AFAreaValue", afAreaValue);
        sendEvent(ActionStatus.SET_AF_AREA_ACTION_START, null);
        sendEvent(ActionStatus.SET_AF_AREA_ACTION_END, SetAFAreaAct.postControlAction());

    }

    /**
     * Sends DriveValue; the same argument name is set by startShotAct and stopShotAct on their own
     * actions.
     */
    private void setDriveAct( String driveValue ) {
        SetDriveAct.setArgumentValue("DriveValue", driveValue);
        sendEvent(ActionStatus.SET_DRIVE_ACTION_START, null);
        sendEvent(ActionStatus.SET_DRIVE_ACTION_END, SetDriveAct.postControlAction());

    }

    /**
     * Puts timingValue into the StartShot action's DriveValue argument, then posts; END carries
     * the result.
     */
    private void startShotAct( String timingValue ) {
        StartShotAct.setArgumentValue("DriveValue", timingValue);
        sendEvent(ActionStatus.START_SHOT_ACTION_START, null);
        sendEvent(ActionStatus.START_SHOT_ACTION_END, StartShotAct.postControlAction());

    }

    /**
     * Stop counterpart of startShotAct, using the same DriveValue argument name on the StopShot
     * action.
     */
    private void stopShotAct( String timingValue ) {
        StopShotAct.setArgumentValue("DriveValue", timingValue);
        sendEvent(ActionStatus.STOP_SHOT_ACTION_START, null);
        sendEvent(ActionStatus.STOP_SHOT_ACTION_END, StopShotAct.postControlAction());

    }

    /**
     * Sends DialModeValue; in this class the stored dial mode is set only by getInformationAct.
     */
    private void setDialModeAct( String dialModeValue ) {
        SetDialModeAct.setArgumentValue("DialModeValue", dialModeValue);

        sendEvent(ActionStatus.SET_DIAL_MODE_ACTION_START, null);
        sendEvent(ActionStatus.SET_DIAL_MODE_ACTION_END, SetDialModeAct.postControlAction());

    }

    /**
     * Sends the mode as Light and reports on handler slot 1, not slot 0. On success the fill-light
     * display becomes "on" only when the value read back is exactly ON; any other value, such as
     * "on" or "OFF", gives "off".
     */
    private void fillLight( String fillLightMode ) {
        Log.e("sun", " -5- fillLight, param : " + fillLightMode);

        boolean isSuccess = false;

        FillLightAct.setArgumentValue("Light", fillLightMode);

        sendEvent(ActionStatus.FILL_LIGHT_ACTION_START, null, 1);
        isSuccess = FillLightAct.postControlAction();
        Log.e("sun", " -6- 보조광 결과 result: " + isSuccess);

        if ( isSuccess ) {
            if ( FillLightAct.getArgumentValue("Light").equals("ON")) {
                setCurrentFillLightDisplay("on");
            } else {
                setCurrentFillLightDisplay("off");
            }
        }

        sendEvent(ActionStatus.FILL_LIGHT_ACTION_END, isSuccess, 1);
    }

    /**
     * Posts with no input and reports START and END with the result on handler slot 1; the param
     * given to doAction is dropped.
     */
    private void pauseStream() {
        Log.e("sun", " -5- PauseStream");

        boolean isSuccess = false;

        sendEvent(ActionStatus.PAUSE_STREAM_ACTION_START, null, 1);
        isSuccess = PauseStreamAct.postControlAction();
        Log.e("sun", " -6- PauseStream result: " + isSuccess);

        sendEvent(ActionStatus.PAUSE_STREAM_ACTION_END, isSuccess, 1);
    }

    /**
     * Sends the duration string as Duration and reports on slot 0 like most actions; no local
     * state changes.
     */
    private void heartBeat( String duration ) {
        boolean isSuccess = false;
        LogUtil.i("DeviceController heartBeat() start");

        HeartBeatAct.setArgumentValue("Duration", duration);

        sendEvent(ActionStatus.HEART_BEAT_ACTION_START, null);
        isSuccess = HeartBeatAct.postControlAction();
        LogUtil.i("DeviceController heartBeat() result : " + isSuccess);

        sendEvent(ActionStatus.HEART_BEAT_ACTION_END, isSuccess);

        LogUtil.i("DeviceController heartBeat() end");
    }

    /**
     * Wraps the pending-command list. The Stack is used only as a list: push appends at the end
     * and the worker removes index 0, so commands run oldest first.
     */
    class ActionCommandsQueue {

        private Stack<DSCActionCommand> actionCommands = new Stack<DSCActionCommand>();

        /**
         * Removes only the oldest pending command with the given ID. The break also matters
         * because remove shifts later elements down, which would make the loop skip one. An ID
         * with nothing pending leaves the stack unchanged.
         */
        public void clean( int actionID ) {
            for (int i = 0; actionCommands.size() > i; i++) {
                if ( actionCommands.get(i).getActionID() == actionID ) {
                    actionCommands.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * The single consumer of the command stack. It runs every action, so the network calls never
     * happen on the thread that called doAction.
     */
    class ActionManager extends Thread{
        ActionManager() {

        }

        /**
         * Each pass waits while the stack is empty, then takes and runs at most one command.
         */
        public void run() {
            while ( true ) {

                // Only InterruptedException is caught; any runtime exception from requestAction
                // leaves run and ends the thread.
                try{
                    // wait() releases the lock and returns after queueActionCommand calls
                    // notifyAll. The size is checked under the lock, so a command queued just
                    // before cannot be missed.
                    synchronized (actionCommandsQueue.actionCommands) {
                        if(actionCommandsQueue.actionCommands.size()==0){
                            actionCommandsQueue.actionCommands.wait();
                        }
                    }

                    // Checked again because the wait above is guarded by an if, not a loop. A
                    // wakeup that finds nothing to do simply starts the next pass.
                    if(actionCommandsQueue.actionCommands.size()!=0){
                        final DSCActionCommand actionCommand;
                        synchronized (actionCommandsQueue.actionCommands) {
                            // remove(0) takes the oldest command, under the lock, so it cannot
                            // interleave with a push from queueActionCommand.
                            actionCommand = actionCommandsQueue.actionCommands.remove(0);
                        }

                        Log.e("sun", " -3- requestAction brefore [actionCommand.getActionID(): " + actionCommand.getActionID() + "] [actionCommand.getParam(): " + actionCommand.getParam() + "]");
                        // Runs outside the lock, so callers can keep queuing while a slow action
                        // is in flight.
                        requestAction(actionCommand.getActionID(), actionCommand.getParam());

                    }
                }catch ( InterruptedException e ) {
                    // wait throws InterruptedException when the thread is interrupted while
                    // waiting, or when it already carries an interrupt as wait is called. Either
                    // way, the loop ends and the thread finishes.
                    e.printStackTrace();
                    break;
                }

            }

        }
    }

    /**
     * Pushes under the stack's lock and wakes the worker, then starts the worker if it has never
     * run.
     */
    private void queueActionCommand(DSCActionCommand actionCommand) {
        synchronized (actionCommandsQueue.actionCommands){
            actionCommandsQueue.actionCommands.push(actionCommand);
            // notifyAll is called while the lock is held, as Object.notifyAll requires; the worker
            // wakes only after this block releases the lock.
            actionCommandsQueue.actionCommands.notifyAll();

        }

        // A Thread can be started only once, so this starts the worker on the first queued
        // command. After stopThread has ended it, the state is TERMINATED, and later commands stay
        // in the stack.
        if (actionManager.getState() == Thread.State.NEW) {
            actionManager.start();
        }
    }

    /**
     * Sets the worker's interrupt; the loop ends at its next wait, and the worker is never started
     * again.
     */
    public void stopThread(){
        actionManager.interrupt();
    }

    /**
     * Device action names matched by exact, case-sensitive HashMap lookup in setAction. Spelling
     * and case must match the device's list as given, such as GetInfomation and the lowercase
     * setTouchAFOption.
     */
    public static class ActionName {
        public static final String GET_INFOMATION_ACTION_NAME = "GetInfomation";
        public static final String GET_ZOOM_ACTION_NAME = "GetZoom";
        public static final String SET_RESOLUTION_ACTION_NAME = "SetResolution";
        public static final String ZOOM_IN_ACTION_NAME = "ZoomIN";
        public static final String ZOOM_OUT_ACTION_NAME = "ZoomOUT";
        public static final String AUTO_FOCUS_ACTION_NAME = "AF";
        public static final String MULTI_AUTO_FOCUS_ACTION_NAME = "MULTIAF";
        public static final String SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_NAME = "setTouchAFOption";
        public static final String TOUCH_AUTO_FOCUS_ACTION_NAME = "touchAF";
        public static final String RELEASE_SELF_TIMER_ACTION_NAME = "ReleaseSelfTimer";
        public static final String SHOT_ACTION_NAME = "Shot";
        public static final String SHOT_WITH_GPS_ACTION_NAME = "ShotWithGPS";

        public static final String SET_LED_ACTION_NAME = "SetLED";
        public static final String SET_FLASH_ACTION_NAME = "SetFlash";

        public static final String SET_STREAM_QUALITY_ACTION_NAME = "SetStreamQuality";
        public static final String SET_ZOOM_ACTION_NAME = "SetZoom";

        public static final String SET_SHUTTER_SPEED_ACTION_NAME = "SetShutterSpeed";
        public static final String SET_APERTURE_ACTION_NAME = "SetAperture";
        public static final String SET_EV_ACTION_NAME = "SetEV";
        public static final String SET_ISO_ACTION_NAME = "SetISO";
        public static final String SET_WB_ACTION_NAME = "SetWB";
        public static final String SET_METERING_ACTION_NAME = "SetMetering";
        public static final String SET_AF_MODE_ACTION_NAME = "SetAFMode";
        public static final String SET_AF_AREA_ACTION_NAME = "SetAFArea";
        public static final String SET_DRIVE_ACTION_NAME = "SetDrive";
        public static final String START_SHOT_ACTION_NAME = "StartShot";
        public static final String STOP_SHOT_ACTION_NAME = "StopShot";
        public static final String SET_DIAL_MODE_ACTION_NAME = "SetDialMode";

        public static final String FILL_LIGHT_ACTION_NAME = "FillLight";
        public static final String PAUSE_STREAM_ACTION_NAME = "PauseStream";
        public static final String HEART_BEAT_ACTION_NAME = "HeartBeat";
    }

    /**
     * Caller-facing command IDs 0 to 30, used by doAction, getAction and requestAction. They
     * differ from the actionMap indices only for the four zoom actions.
     */
    public static class ActionID {

        public static final int GET_INFOMATION_ACTION_ID = 0;
        public static final int SET_RESOLUTION_ACTION_ID = 1;
        public static final int ZOOM_IN_ACTION_ID = 2;
        public static final int ZOOM_OUT_ACTION_ID = 3;
        public static final int GET_ZOOM_ACTION_ID = 4;
        public static final int SET_ZOOM_ACTION_ID = 5;
        public static final int AUTO_FOCUS_ACTION_ID = 6;
        public static final int MULTI_AUTO_FOCUS_ACTION_ID = 7;
        public static final int SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_ID = 8;
        public static final int TOUCH_AUTO_FOCUS_ACTION_ID = 9;
        public static final int RELEASE_SELF_TIMER_ACTION_ID = 10;
        public static final int SHOT_ACTION_ID = 11;
        public static final int SHOT_WITH_GPS_ACTION_ID = 12;

        public static final int SET_LED_ACTION_ID = 13;
        public static final int SET_FLASH_ACTION_ID = 14;

        public static final int SET_STREAM_QUALITY_ACTION_ID = 15;

        public static final int SET_SHUTTER_SPEED_ACTION_ID = 16;
        public static final int SET_APERTURE_ACTION_ID = 17;
        public static final int SET_EV_ACTION_ID = 18;
        public static final int SET_ISO_ACTION_ID = 19;
        public static final int SET_WB_ACTION_ID = 20;
        public static final int SET_METERING_ACTION_ID = 21;
        public static final int SET_AF_MODE_ACTION_ID = 22;
        public static final int SET_AF_AREA_ACTION_ID = 23;
        public static final int SET_DRIVE_ACTION_ID = 24;
        public static final int START_SHOT_ACTION_ID = 25;
        public static final int STOP_SHOT_ACTION_ID = 26;
        public static final int SET_DIAL_MODE_ACTION_ID = 27;

        public static final int FILL_LIGHT_ID = 28;
        public static final int PAUSE_STREAM_ID = 29;
        public static final int HEART_BEAT_ID = 30;
    }


    /**
     * Codes sent as Message.what. Every action has a START and END pair, with START = 2 * ActionID
     * + 2 and END one higher; for example, SET_FLASH_ACTION_ID 14 gives 30 and 31.
     */
    public static class ActionStatus {

        /**
         * Named by actionStatusToString, but no method of this class sends these two codes.
         */
        public static final int	ACTION_STATUS_NONE = 0;
        public static final int	ACTION_STATUS_READY = 1;

        public static final int	GET_INFORMATION_ACTION_START = 2;
        public static final int	GET_INFORMATION_ACTION_END = 3;
        public static final int	SET_RESOLUTION_ACTION_START = 4;
        public static final int	SET_RESOLUTION_ACTION_END = 5;
        public static final int	ZOOM_IN_ACTION_START = 6;
        public static final int	ZOOM_IN_ACTION_END = 7;
        public static final int	ZOOM_OUT_ACTION_START = 8;
        public static final int	ZOOM_OUT_ACTION_END = 9;
        public static final int	GET_ZOOM_ACTION_START = 10;
        public static final int	GET_ZOOM_ACTION_END = 11;
        public static final int	SET_ZOOM_ACTION_START = 12;
        public static final int	SET_ZOOM_ACTION_END = 13;
        public static final int	AUTO_FOCUS_ACTION_START = 14;
        public static final int	AUTO_FOCUS_ACTION_END = 15;
        public static final int	MULTI_AUTO_FOCUS_ACTION_START = 16;
        public static final int	MULTI_AUTO_FOCUS_ACTION_END = 17;
        public static final int	SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_START = 18;
        public static final int	SET_TOUCH_AUTO_FOCUS_OPTION_ACTION_END = 19;
        public static final int	TOUCH_AUTO_FOCUS_ACTION_START = 20;
        public static final int	TOUCH_AUTO_FOCUS_ACTION_END = 21;
        public static final int	RELEASE_SELF_TIMER_ACTION_START = 22;
        public static final int	RELEASE_SELF_TIMER_ACTION_END = 23;
        public static final int	SHOT_ACTION_START = 24;
        public static final int	SHOT_ACTION_END = 25;
        public static final int	SHOT_WITH_GPS_ACTION_START = 26;
        public static final int	SHOT_WITH_GPS_ACTION_END = 27;

        public static final int SET_LED_ACTION_START = 28;
        public static final int SET_LED_ACTION_END = 29;

        public static final int SET_FLASH_ACTION_START = 30;
        public static final int SET_FLASH_ACTION_END = 31;

        public static final int SET_STREAM_QUALITY_ACTION_START = 32;
        public static final int SET_STREAM_QUALITY_ACTION_END = 33;

        public static final int SET_SHUTTER_SPEED_ACTION_START = 34;
        public static final int SET_SHUTTER_SPEED_ACTION_END = 35;
        public static final int SET_APERTURE_ACTION_START = 36;
        public static final int SET_APERTURE_ACTION_END = 37;
        public static final int SET_EV_ACTION_START = 38;
        public static final int SET_EV_ACTION_END = 39;
        public static final int SET_ISO_ACTION_START = 40;
        public static final int SET_ISO_ACTION_END = 41;

        public static final int SET_WB_ACTION_START = 42;
        public static final int SET_WB_ACTION_END = 43;

        public static final int SET_METERING_ACTION_START = 44;
        public static final int SET_METERING_ACTION_END = 45;
        public static final int SET_AF_MODE_ACTION_START = 46;
        public static final int SET_AF_MODE_ACTION_END = 47;
        public static final int SET_AF_AREA_ACTION_START = 48;
        public static final int SET_AF_AREA_ACTION_END = 49;
        public static final int SET_DRIVE_ACTION_START = 50;
        public static final int SET_DRIVE_ACTION_END = 51;
        public static final int START_SHOT_ACTION_START = 52;
        public static final int START_SHOT_ACTION_END = 53;
        public static final int STOP_SHOT_ACTION_START = 54;
        public static final int STOP_SHOT_ACTION_END = 55;
        public static final int SET_DIAL_MODE_ACTION_START = 56;
        public static final int SET_DIAL_MODE_ACTION_END = 57;

        public static final int FILL_LIGHT_ACTION_START = 58;
        public static final int FILL_LIGHT_ACTION_END = 59;
        public static final int PAUSE_STREAM_ACTION_START = 60;
        public static final int PAUSE_STREAM_ACTION_END = 61;
        public static final int HEART_BEAT_ACTION_START = 62;
        public static final int HEART_BEAT_ACTION_END = 63;

    }

    public static class ActionResult {

        public static final int SUCCESS = 1;
        public static final int FAIL = 0;

    }

    /**
     * Compared case-sensitively against the requested flash mode in setFlashAct; only AUTO is read
     * there.
     */
    public static class FlashMode {
        public static final String AUTO = "AUTO";
        public static final String OFF = "OFF";
    }


    /**
     * Element names in the control reply, compared with equals, so case matters. Defaultflash,
     * with a lowercase f, is distinct from the plain Default child that is also accepted under
     * Flash.
     */
    public static class ActionNode {
        public static final String GET_INFORMATION_RESULT = "GETINFORMATIONRESULT";

        public static final String VERSION = "Version";
        public static final String DIAL_MODE_VALUE = "DialModeValue";
        public static final String RESOLUTIONS = "Resolutions";
        public static final String FLASH = "Flash";
        public static final String FLASH_DISPLAY = "FlashDisplay";
        public static final String CURRENT_FLASH_DISPLAY = "CurrentFlashDisplay";
        public static final String DEFAULT_FLASH = "Defaultflash";
        public static final String DEFAULT_FOCUS_STATE = "DefaultFocusState";
        public static final String ZOOM_INFO = "ZoomInfo";
        public static final String DEFAULT_ZOOM = "DefaultZoom";
        public static final String MAX_ZOOM = "MaxZoom";
        public static final String AUTO_FOCUS = "AutoFocus";
        public static final String AUTO_FOCUS_PRIORITY = "AFPriority";
        public static final String AVAILSHOTS = "AVAILSHOTS";
        public static final String ROTATION = "ROTATION";
        public static final String EV_VALUE = "EVValue";
        public static final String ISO_VALUE = "ISOValue";
        public static final String WB_VALUE = "WBValue";

        public static final String METERING_VALUE = "MeteringValue";
        public static final String AF_MODE_VALUE = "AFModeValue";
        public static final String AF_AREA_VALUE = "AFAreaValue";
        public static final String DRIVE_VALUE = "DriveValue";
        public static final String SHUTTER_SPEED_VALUE = "ShutterSpeedValue";
        public static final String APERTURE_VALUE = "ApertureValue";

        /**
         * setStreamQualityAct looks up entries by the two quality names below among the children
         * collected from this element.
         */
        public static final String STREAMING_URLS = "StreamUrl";
        public static final String QUALITY_LOW_URL = "QualityLowUrl";
        public static final String QUALITY_HIGH_URL = "QualityHighUrl";
        public static final String GET_IP_RESULT = "GETIPRESULT";
    }

}
