// Stand-in for the phone around the app: the two places where Robolectric's Android differs from a phone's in time and in process death.
package standin.host;

import android.app.ActivityManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedSystemClock;

/** Registered in robolectric.properties. */
public class HostShadows {

    /** Set by the Phone once the app has killed its own process. */
    static volatile boolean processDead = false;

    /** SystemClock.sleep blocks for real off the main thread, as on a phone. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(ms);
                return;
            }
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** After the process is killed its other threads run no further. */
    @Implements(value = ActivityManager.class, isInAndroidSdk = false)
    public static class DyingActivityManager extends ShadowActivityManager {
        @Implementation
        @Override
        protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
            while (processDead && Looper.myLooper() != Looper.getMainLooper()) {
                LockSupport.park();
            }
            return super.getRunningAppProcesses();
        }
    }
}
