/*
 * Keeps, per id, the toast and the uptime at which it was shown, in two sparse arrays. show
 * records both, isShowing compares elapsed uptime with a fixed window, and unregister cancels the
 * toast and forgets the id. Every id shows the same exit-prompt text.
 */
package com.galbelio.samsunghomemonitor.util;

import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseLongArray;
import android.widget.Toast;

import com.galbelio.samsunghomemonitor.R;
import com.galbelio.samsunghomemonitor.activity.CMMainActivity;

/**
 * Toasts known by an id, so a caller can ask whether the one it showed is still up. Id 5 is the
 * "press Back again to exit" toast. Toasts show through CMMainActivity.mContext.
 */
public class ExToastUtil {
    /**
     * Taken as how long a short toast stays up; isShowing relies on this figure and never asks the
     * toast itself.
     */
    private static final long SHORT_DURATION_MS = 2000;
    private static ExToastUtil s_obj = null;

    private final SparseArray<Toast> mToasts = new SparseArray<Toast>();
    private final SparseLongArray mShownAt = new SparseLongArray();

    public static synchronized ExToastUtil getInstance() {
        if (s_obj == null) {
            s_obj = new ExToastUtil();
        }
        return s_obj;
    }

    public void show(int id) {
        // Without a main-activity context nothing is shown or recorded, so isShowing for this id
        // stays false.
        if (CMMainActivity.mContext == null) {
            return;
        }
        Toast toast = Toast.makeText(CMMainActivity.mContext, R.string.cm_backbutton_exit_toast_desc, Toast.LENGTH_SHORT);
        mToasts.put(id, toast);
        mShownAt.put(id, SystemClock.uptimeMillis());
        toast.show();
    }

    public boolean isShowing(int id) {
        // A toast shown at 10000 ms uptime reads true at 11500 (1500 < 2000) and false at 12000;
        // an id that was never shown is false because it has no toast.
        return mToasts.get(id) != null && SystemClock.uptimeMillis() - mShownAt.get(id) < SHORT_DURATION_MS;
    }

    /**
     * An unknown id does nothing.
     */
    public void unregister(int id) {
        Toast toast = mToasts.get(id);
        if (toast != null) {
            toast.cancel();
            mToasts.remove(id);
            mShownAt.delete(id);
        }
    }
}
