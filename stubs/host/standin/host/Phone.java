// Stand-in for the phone around the app: what Android does beside the app and Robolectric leaves out (starting screens and services, tasks, Wi-Fi, battery, calls, surfaces, real time).
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone: one task for the app, with the home screen or the Wi-Fi settings standing on top of
 * it as other apps. Call it on the main (test) thread only. Settings: phone.ssid (the access
 * point's SSID), phone.battery (the battery level), phone.wifi (off: Wi-Fi starts off) and
 * phone.ap (out: the access point starts out of range).
 */
public class Phone {
    public static final String HOME = "home screen";
    public static final String WIFI_SETTINGS = "Wi-Fi settings";

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ConnectivityManager connectivity =
            (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final NotificationManager notificationManager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private final String ssid = System.getProperty("phone.ssid", "HomeCam_AP");
    private final List<Screen> task = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private String otherApp = null;
    private boolean inRecents = false;
    private boolean wifiEnabled;
    private boolean accessPointInRange = !"out".equals(System.getProperty("phone.ap"));
    private boolean dead = false;
    private int startId = 0;
    private int toastsSeen = 0;
    private int screenshots = 0;
    private long lastPumpNanos = System.nanoTime();

    /** An activity of the app's task, with what the phone knows of its state. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final boolean noHistory;
        boolean resumed = false;
        boolean stopped = false;
        int orientation;
        final Set<SurfaceView> surfaces = new LinkedHashSet<>();

        Screen(ActivityController<? extends Activity> controller, Intent intent) {
            this.controller = controller;
            this.activity = controller.get();
            this.noHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0;
        }
    }

    /** A phone with Wi-Fi on and joined to the access point, and its battery charged, unless the settings say otherwise. */
    public Phone() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("phone.battery", 80));
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        wifiEnabled = !"off".equals(System.getProperty("phone.wifi"));
        wifi.setWifiEnabled(wifiEnabled);
        if (wifiEnabled && accessPointInRange) {
            joinAccessPoint(false);
        } else {
            leaveAccessPoint(wifiEnabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
        }
        updateActivityManager();
    }

    // ---- the user's side

    /** The launcher starts the app, as a tap on its icon does. */
    public void launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A launch while the app's task already has screens pushes a new instance of the launcher
        // activity on top. On Android, a tap on the icon brings the existing task forward without
        // starting a new instance.
        launchActivity(intent);
        pump();
    }

    /** An explicit intent for one of the app's activities, as `am start` sends it. */
    public void startActivity(String className) {
        String name = className.startsWith(app.getPackageName()) ? className
                : app.getPackageName() + "." + className.replaceFirst("^\\.", "");
        Intent intent = new Intent().setClassName(app.getPackageName(), name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
        pump();
    }

    public void back() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (otherApp != null) {
            // Back from either other app returns to the app's task whenever it still has screens.
            // On Android, back on the home screen leaves the home screen where it is.
            otherApp = task.isEmpty() ? HOME : null;
            resumeTop();
        } else if (top() != null) {
            top().activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        pump();
    }

    public void home() {
        cover(HOME, true);
        pump();
    }

    /** Taps the button or check box showing this text, in the dialog on top or else the screen. */
    public boolean tap(String text) {
        View view = null;
        Dialog dialog = topDialog();
        if (dialog != null) {
            view = findText(dialog.getWindow().getDecorView(), text);
        }
        if (view == null && dialog == null && front() != null) {
            view = findText(front().activity.getWindow().getDecorView(), text);
        }
        if (view == null) {
            return false;
        }
        // performClick runs the click listener directly, with no touch events. Touch listeners and
        // pressed states never see the tap, as they would with a real tap.
        view.performClick();
        pump();
        return true;
    }

    /** Turns the phone between portrait and landscape. */
    public void rotate() {
        boolean portrait = app.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
        if (front() != null) {
            deliverConfiguration(front());
        }
        pump();
    }

    public void locale(String tag) {
        // Only the locale broadcast goes out, and no screen gets a configuration change, not even
        // on resume. Android reconfigures or recreates its activities when the locale changes.
        RuntimeEnvironment.setQualifiers("+" + tag);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        pump();
    }

    public void wifiOff() {
        wifi.setWifiEnabled(false);
        pump();
    }

    public void wifiOn() {
        wifi.setWifiEnabled(true);
        pump();
    }

    /** The access point comes in range (Wi-Fi on joins it) or goes (Wi-Fi on loses it). */
    public void accessPoint(boolean inRange) {
        accessPointInRange = inRange;
        if (wifiEnabled && inRange) {
            joinAccessPoint(true);
        } else if (wifiEnabled) {
            leaveAccessPoint(WifiManager.WIFI_STATE_ENABLED);
        }
        pump();
    }

    /** An incoming call rings. */
    public void call() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "01012345678");
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        app.sendBroadcast(intent);
        pump();
    }

    /** The app's task is swiped out of the recent tasks: its screens go, its service stays. */
    public void swipe() {
        inRecents = false;
        // Removing the task destroys the screens but never calls onTaskRemoved on a running
        // service. Android calls it on the app's started services when the user removes their
        // task.
        for (Screen s : new ArrayList<>(task)) {
            finishNow(s);
        }
        otherApp = HOME;
        pump();
    }

    public void broadcast(String action, Map<String, String> extras) {
        Intent intent = new Intent(action);
        for (Map.Entry<String, String> e : extras.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        app.sendBroadcast(intent);
        pump();
    }

    /** Taps the n-th (from 1) notification in the shade. */
    public boolean tapNotification(int n) {
        StatusBarNotification[] shown = notificationManager.getActiveNotifications();
        if (n < 1 || n > shown.length) {
            return false;
        }
        Notification note = shown[n - 1].getNotification();
        if ((note.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            notificationManager.cancel(shown[n - 1].getTag(), shown[n - 1].getId());
        }
        try {
            note.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
        pump();
        return true;
    }

    // ---- time

    /** Lets real time pass while the phone keeps working. */
    public void run(long millis) {
        waitFor(() -> false, millis);
    }

    /** Lets time pass until the condition holds; false if it did not within the time. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (dead || System.currentTimeMillis() >= end) {
                return false;
            }
            sleepQuietly(10);
        }
    }

    /**
     * Runs the main looper up to now (real time), then starts, stops and lays out what the app
     * asked for, until nothing is left to do.
     */
    public void pump() {
        if (dead) {
            return;
        }
        long now = System.nanoTime();
        long due = (now - lastPumpNanos) / 1_000_000;
        lastPumpNanos += due * 1_000_000;
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(due));
        // A pump runs at most 50 rounds. Work the app keeps adding beyond that waits for the next
        // pump, whereas Android keeps running it.
        for (int round = 0; round < 50 && !dead; round++) {
            ShadowLooper.shadowMainLooper().idle();
            boolean changed = handleComponents();
            checkDeath();
            updateActivityManager();
            if (!changed) {
                break;
            }
        }
    }

    // ---- what the phone shows

    public boolean isDead() {
        return dead;
    }

    /** The app's activity on top and in front, or null when another app stands there. */
    public Activity topActivity() {
        return front() == null ? null : front().activity;
    }

    /** The name of what is on top: the activity's simple name, or the other app. */
    public String topName() {
        if (front() != null) {
            return front().activity.getClass().getSimpleName();
        }
        return otherApp == null ? HOME : otherApp;
    }

    /** The app's dialog showing on the screen in front, or null. */
    public Dialog topDialog() {
        if (front() == null) {
            return null;
        }
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(shown);
        for (Dialog d : shown) {
            if (d.isShowing() && activityOf(d.getContext()) == front().activity) {
                return d;
            }
        }
        return null;
    }

    /** The texts of the views showing in the dialog on top, or else on the screen. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), out);
        } else if (front() != null) {
            collect(front().activity.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** Toasts shown since the last call. */
    public List<String> newToasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        List<String> out = new ArrayList<>();
        for (int i = toastsSeen; i < shown.size(); i++) {
            out.add(toastText(shown.get(i)));
        }
        toastsSeen = shown.size();
        return out;
    }

    /** The texts of the posted notifications, in the shade's order. */
    public List<String> notifications() {
        List<String> out = new ArrayList<>();
        for (StatusBarNotification sbn : notificationManager.getActiveNotifications()) {
            Notification note = sbn.getNotification();
            String text = String.valueOf(note.tickerText);
            if (note.contentView != null) {
                List<String> views = new ArrayList<>();
                collect(note.contentView.apply(app, new FrameLayout(app)), views);
                text = String.join(" ", views);
            }
            out.add(text);
        }
        return out;
    }

    /** What a person sees, as text. */
    public String look() {
        StringBuilder sb = new StringBuilder();
        sb.append("screen: ").append(topName()).append('\n');
        Dialog dialog = topDialog();
        if (dialog != null) {
            sb.append("dialog: ").append(String.join(" | ", texts())).append('\n');
        } else if (front() != null) {
            sb.append("shows: ").append(String.join(" | ", texts())).append('\n');
        }
        for (String toast : newToasts()) {
            sb.append("toast: ").append(toast).append('\n');
        }
        int n = 1;
        for (String note : notifications()) {
            sb.append("notification ").append(n++).append(": ").append(note).append('\n');
        }
        return sb.toString();
    }

    /** A PNG of the screen in front and its dialog; the path of the file. */
    public File screenshot(File dir) throws IOException {
        dir.mkdirs();
        File file = new File(dir, "screen-" + (++screenshots) + ".png");
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(front() == null ? Color.DKGRAY : Color.WHITE);
        if (front() != null) {
            draw(front().activity.getWindow().getDecorView(), canvas, width, height, false);
            Dialog dialog = topDialog();
            if (dialog != null) {
                canvas.drawColor(0x80000000);
                draw(dialog.getWindow().getDecorView(), canvas, width, height, true);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // ---- components

    private boolean handleComponents() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopService(intent);
            changed = true;
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
            changed = true;
        }
        for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                services.remove(e.getKey());
                e.getValue().destroy();
                changed = true;
            }
        }
        // the app's calls have happened already: a start and then a move to the back leave it behind
        boolean movedToBack = false;
        for (Screen s : task) {
            if (shadowOf(s.activity).isTaskMovedToBack()) {
                ReflectionHelpers.setField(shadowOf(s.activity), "isTaskMovedToBack", false);
                movedToBack = true;
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            launchActivity(intent);
            changed = true;
        }
        for (Screen s : new ArrayList<>(task)) {
            if (s.activity.isFinishing()) {
                finishNow(s);
                changed = true;
            }
        }
        if (movedToBack) {
            cover(HOME, false);
            changed = true;
        }
        if (changed) {
            resumeTop();
        }
        if (wifi.isWifiEnabled() != wifiEnabled) {
            wifiEnabled = wifi.isWifiEnabled();
            if (wifiEnabled && accessPointInRange) {
                joinAccessPoint(true);
            } else if (wifiEnabled) {
                app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                        .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
            } else {
                leaveAccessPoint(WifiManager.WIFI_STATE_DISABLED);
            }
            changed = true;
        }
        if (front() != null) {
            giveSurfaces(front());
        }
        return changed;
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass(name), intent);
            services.put(name, controller);
            controller.create();
        }
        // Start ids come from one counter shared by every service, and the flags are always 0. On
        // Android each service counts its own start ids, and a redelivered or retried start sets
        // flags.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private void stopService(Intent intent) {
        ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
        if (controller != null) {
            controller.destroy();
        }
    }

    private void launchActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        // Implicit intents other than the Wi-Fi settings action and the home category are dropped
        // without error. Android would start whatever matches them or throw
        // ActivityNotFoundException.
        if (component == null) {
            if (Settings.ACTION_WIFI_SETTINGS.equals(intent.getAction())) {
                cover(WIFI_SETTINGS, false);
            } else if (intent.hasCategory(Intent.CATEGORY_HOME)) {
                cover(HOME, true);
            }
            return;
        }
        // Only the intent's flags steer whether a screen is reused. A launchMode declared in the
        // manifest, such as singleTop or singleTask, is ignored here, unlike on Android.
        Class<? extends Activity> cls = activityClass(component.getClassName());
        int flags = intent.getFlags();
        Screen existing = null;
        for (Screen s : task) {
            if (s.activity.getClass() == cls && !s.activity.isFinishing()) {
                existing = s;
            }
        }
        if (existing != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (Screen s : new ArrayList<>(task.subList(task.indexOf(existing) + 1, task.size()))) {
                finishNow(s);
            }
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                otherApp = null;
                existing.controller.newIntent(intent);
                resumeTop();
                return;
            }
            finishNow(existing);
        } else if (existing != null && existing == top() && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            otherApp = null;
            existing.controller.newIntent(intent);
            resumeTop();
            return;
        }
        Screen previous = front();
        if (previous != null) {
            pause(previous);
        }
        otherApp = null;
        inRecents = true;
        updateActivityManager();
        Screen screen = new Screen(Robolectric.buildActivity(cls, intent), intent);
        task.add(screen);
        screen.orientation = app.getResources().getConfiguration().orientation;
        screen.controller.create();
        if (screen.activity.isFinishing()) {
            finishNow(screen);
            resumeTop();
            return;
        }
        screen.controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        screen.resumed = true;
        if (previous != null && task.contains(previous)) {
            stop(previous);
        }
    }

    /** Another app comes on top of the app's task. */
    private void cover(String other, boolean userLeaving) {
        Screen screen = front();
        otherApp = other;
        if (screen != null) {
            if (userLeaving) {
                screen.controller.userLeaving();
            }
            stop(screen);
        }
    }

    private void resumeTop() {
        if (otherApp != null || dead) {
            return;
        }
        Screen screen = top();
        if (screen == null) {
            otherApp = HOME;
            return;
        }
        if (screen.resumed) {
            return;
        }
        if (screen.stopped) {
            screen.controller.restart();
            screen.stopped = false;
        }
        // Only a change of orientation is caught up on resume. Android delivers any configuration
        // change that happened while the screen was stopped.
        if (screen.orientation != app.getResources().getConfiguration().orientation) {
            deliverConfiguration(screen);
        }
        screen.controller.resume().windowFocusChanged(true);
        screen.resumed = true;
    }

    private void pause(Screen s) {
        if (s.resumed) {
            s.controller.windowFocusChanged(false).pause();
            s.resumed = false;
        }
    }

    private void stop(Screen s) {
        pause(s);
        if (!s.stopped) {
            s.stopped = true;
            for (SurfaceView view : s.surfaces) {
                SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceDestroyed(holder);
                }
            }
            s.surfaces.clear();
            s.controller.stop();
            if (s.noHistory && !s.activity.isFinishing()) {
                s.activity.finish();
            }
        }
    }

    private void finishNow(Screen s) {
        if (!task.remove(s)) {
            return;
        }
        stop(s);
        s.controller.destroy();
    }

    private void deliverConfiguration(Screen s) {
        s.orientation = app.getResources().getConfiguration().orientation;
        s.controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
    }

    /** Gives each new SurfaceView of the screen in front its surface. */
    private void giveSurfaces(Screen s) {
        // A surface is given only when a pump finds the view in the front screen, with the view's
        // current size, which may still be 0 by 0, and always in RGBA_8888 format. Android creates
        // the surface once the window is laid out and reports its real size.
        for (SurfaceView view : find(s.activity.getWindow().getDecorView(), SurfaceView.class)) {
            if (s.surfaces.add(view)) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            }
        }
    }

    private Screen top() {
        return task.isEmpty() ? null : task.get(task.size() - 1);
    }

    private Screen front() {
        return otherApp == null ? top() : null;
    }

    private void checkDeath() {
        // Once the process is killed the phone stays dead and nothing restarts, whereas Android
        // may bring the process back, for example for a sticky service.
        if (!dead && ShadowProcess.wasKilled(Process.myPid())) {
            dead = true;
            HostShadows.processDead = true;
        }
    }

    /** What ActivityManager tells the app about tasks and processes, as they stand now. */
    private void updateActivityManager() {
        ActivityManager.RunningTaskInfo running = new ActivityManager.RunningTaskInfo();
        if (front() != null) {
            running.topActivity = front().activity.getComponentName();
        } else if (WIFI_SETTINGS.equals(otherApp)) {
            // The Wi-Fi settings and the launcher are reported under fixed component names, where
            // a real device reports its own settings and launcher packages.
            running.topActivity = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
        } else {
            running.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        }
        // Only one running task is ever listed, so other apps' tasks never show here.
        HostShadows.tasks = Collections.singletonList(running);

        List<ActivityManager.RecentTaskInfo> recents = new ArrayList<>();
        if (inRecents) {
            ActivityManager.RecentTaskInfo recent = new ActivityManager.RecentTaskInfo();
            recent.baseIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            recents.add(recent);
        }
        HostShadows.recentTasks = recents;

        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        if (!dead) {
            processes.add(new ActivityManager.RunningAppProcessInfo(app.getApplicationInfo().processName,
                    Process.myPid(), new String[] {app.getPackageName()}));
        }
        HostShadows.processes = processes;
    }

    // ---- Wi-Fi

    private void joinAccessPoint(boolean broadcast) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The access point always has this same fixed BSSID.
        shadowOf(info).setBSSID("02:00:00:00:01:00");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = wifiNetwork(true);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        if (broadcast) {
            sendWifiBroadcasts(WifiManager.WIFI_STATE_ENABLED, true, network);
        }
    }

    private void leaveAccessPoint(int wifiState) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NetworkInfo network = wifiNetwork(false);
        sendWifiBroadcasts(wifiState, false, network);
    }

    private static NetworkInfo wifiNetwork(boolean connected) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        return network;
    }

    private void sendWifiBroadcasts(int wifiState, boolean connected, NetworkInfo network) {
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, wifiState));
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, connected));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
    }

    // ---- views

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static boolean shown(View view) {
        return view.isShown() || view.getVisibility() == View.VISIBLE && !(view.getParent() instanceof View);
    }

    private static View findText(View view, String text) {
        if (!shown(view)) {
            return null;
        }
        if (view instanceof TextView && view.isEnabled() && view.isClickable()
                && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && view.getResources() != null ? idName(view) : "";
        if (view instanceof CompoundButton) {
            out.add("[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText());
        } else if (view instanceof TextView && view.isClickable()) {
            String state = !view.isEnabled() ? " (disabled)" : view.isSelected() ? " (selected)" : "";
            out.add("[" + ((TextView) view).getText() + "]" + state);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ProgressBar) {
            out.add("(spinner " + id + ")");
        } else if (view instanceof ImageView && !id.isEmpty()) {
            out.add("(icon " + id + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    private static String toastText(Toast toast) {
        if (toast.getView() != null) {
            List<String> texts = new ArrayList<>();
            collect(toast.getView(), texts);
            if (!texts.isEmpty()) {
                return String.join(" ", texts);
            }
        }
        return String.valueOf((Object) ReflectionHelpers.getField(shadowOf(toast), "text"));
    }

    private static void draw(View view, Canvas canvas, int width, int height, boolean centered) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, centered ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, centered ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        canvas.save();
        if (centered) {
            canvas.translate((width - view.getWidth()) / 2f, (height - view.getHeight()) / 2f);
        }
        view.draw(canvas);
        canvas.restore();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no activity " + name, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no service " + name, e);
        }
    }

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
