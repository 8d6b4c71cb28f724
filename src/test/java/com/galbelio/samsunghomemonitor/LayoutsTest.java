/*
 * Inflates each named layout under Robolectric and, for every id and class pair, checks that
 * findViewById finds a view of that class. A renamed id or a changed widget type therefore fails
 * here with the id's resource name instead of when a screen opens. The notification layout is
 * checked through RemoteViews, the way a notification applies it.
 */
package com.galbelio.samsunghomemonitor;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each layout the code names holds each view the code looks up in it, as the class it casts it to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void eachLayoutHoldsTheViewsTheCodeLooksUp() {
        has(R.layout.cm_dialog_init_guide, R.id.chk_cm_initguide_donotshowagain, CheckBox.class,
                R.id.btn_cm_initguide_confirm, Button.class);
        has(R.layout.cm_dialog_wait_connect, R.id.tv_cm_wait_dialog_text, TextView.class,
                R.id.btn_cm_waitconnect_close_wifisettings_link, Button.class, R.id.btn_cm_waitconnect_close, Button.class);
        has(R.layout.cm_dialog_wifisettings_guide, R.id.btn_cm_wifisettings_guide_link, Button.class,
                R.id.btn_cm_wifisettings_guide_quit, Button.class);
        has(R.layout.cm_dialog_retry_device_search, R.id.btn_cm_retry_device_search_wifisettings_link, Button.class,
                R.id.btn_cm_retry_msearch, Button.class, R.id.btn_cm_retry_device_search_quit, Button.class);
        has(R.layout.cm_dialog_appclose, R.id.btn_cm_app_close_ok, Button.class, R.id.btn_cm_app_close_cancel, Button.class);
        // Both disconnected layouts must hold the same confirm id, because
        // CMWifiDisconnectedDialog looks up that one id whichever layout it is given.
        has(R.layout.cm_dialog_wifi_disconnected, R.id.btn_cm_wifidisconnected_confirm, Button.class);
        has(R.layout.cm_dialog_camera_disconnected, R.id.tv_cm_cameradisconnected_desc, TextView.class,
                R.id.btn_cm_wifidisconnected_confirm, Button.class);
        has(R.layout.cm_toast, R.id.toast_layout_root, ViewGroup.class, R.id.cm_toast_message, TextView.class);
        // CustomDialog casts R.id.content to ViewGroup to add the caller's view, so it must be a
        // ViewGroup here.
        has(R.layout.dialog_custom, R.id.content, ViewGroup.class);
        has(R.layout.progress_layout, R.id.progressbar, ProgressBar.class);
        // With no pairs, these layouts only have to inflate without error.
        has(R.layout.cm_main);
        has(R.layout.cm_dialog_main);
        has(R.layout.baby_main_layout, R.id.bt_baby_sublight, Button.class, R.id.baby_surface, SurfaceView.class);
        has(R.layout.baby_main_layout_full, R.id.bt_baby_sublight, Button.class, R.id.baby_surface, SurfaceView.class);
        // Both screens share these ids and types, so they are checked in one loop before the ids
        // that only one of them holds.
        for (int layout : new int[] {R.layout.streamingviewer, R.layout.homemonitoring_main}) {
            View root = has(layout, R.id.surface_ffmpeg_player_layout, LinearLayout.class,
                    R.id.control_button_layout, LinearLayout.class, R.id.root_name_bar, View.class,
                    R.id.streaming_state_layout, View.class, R.id.btn_fill_light1, Button.class,
                    R.id.btn_app_close, Button.class);
            // the code sets RelativeLayout.LayoutParams on these
            assertTrue(root.findViewById(R.id.surface_ffmpeg_player_layout).getParent() instanceof RelativeLayout);
            assertTrue(root.findViewById(R.id.control_button_layout).getParent() instanceof RelativeLayout);
        }
        // Ids only the streaming viewer holds; here streaming_state_layout must be a LinearLayout,
        // stricter than the View the loop required.
        has(R.layout.streamingviewer, R.id.surface_ffmpeg_player, SurfaceView.class, R.id.btn_streaming_stop, Button.class,
                R.id.streaming_state_layout, LinearLayout.class, R.id.pbar_streaming_state, ProgressBar.class,
                R.id.iv_streaming_state, ImageView.class, R.id.control_button, LinearLayout.class);
        has(R.layout.homemonitoring_main, R.id.btn_streaming, Button.class);

        // RemoteViews.apply inflates the layout as a notification would, and the text set before
        // applying must show up in custom_noti_state.
        RemoteViews noti = new RemoteViews(RuntimeEnvironment.getApplication().getPackageName(), R.layout.cm_custom_noti);
        noti.setTextViewText(R.id.custom_noti_state, "state");
        noti.setTextViewText(R.id.custom_noti_date, "date");
        View applied = noti.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertTrue(((TextView) applied.findViewById(R.id.custom_noti_state)).getText().toString().equals("state"));
    }

    /**
     * Takes ids and classes alternately; an odd count throws ArrayIndexOutOfBoundsException, and a
     * missing id fails because isInstance(null) is false. Returns the root so callers can check
     * more.
     */
    private static View has(int layout, Object... idsAndClasses) {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
        for (int i = 0; i < idsAndClasses.length; i += 2) {
            View view = root.findViewById((Integer) idsAndClasses[i]);
            assertTrue(RuntimeEnvironment.getApplication().getResources().getResourceEntryName((Integer) idsAndClasses[i]),
                    ((Class<?>) idsAndClasses[i + 1]).isInstance(view));
        }
        return root;
    }
}
