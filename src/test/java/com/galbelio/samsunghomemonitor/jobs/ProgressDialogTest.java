/*
 * Uses ThreadDialog directly, the way a caller on the main screen does. A Handler on the main
 * looper records each message it gets as its what and obj. create() must put a transparent dialog
 * holding only a spinner on top, and process() must close it and send the caller one message. It
 * needs no camera, so it does not extend JobTest.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galbelio.samsunghomemonitor.dialog.ThreadDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Phone;

/** The progress dialog (dialog.ThreadDialog), as a caller on the main screen uses it. */
@RunWith(RobolectricTestRunner.class)
public class ProgressDialogTest {

    @Test
    public void createShowsTheProgressAndProcessReportsDoneAndCloses() {
        Phone phone = new Phone();
        phone.launch();
        List<String> got = new ArrayList<>();
        Handler caller = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what + " " + msg.obj);
            }
        };
        ThreadDialog progress = new ThreadDialog(phone.topActivity(), caller, 1);

        progress.create();
        Dialog shown = phone.topDialog();
        assertEquals("[(spinner progressbar)]", phone.texts().toString());
        // The decor view's background must report TRANSPARENT opacity, meaning none of the
        // dialog's window background is drawn.
        assertEquals("transparent", PixelFormat.TRANSPARENT, shown.getWindow().getDecorView().getBackground().getOpacity());

        progress.process();
        assertTrue("the dialog closes", phone.waitFor(() -> !shown.isShowing(), 3000));
        // By the time the dialog closed, exactly one message had arrived: what 200 and obj true.
        assertEquals("[200 true]", got.toString());
    }
}
