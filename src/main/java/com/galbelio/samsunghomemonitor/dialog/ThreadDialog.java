/*
 * Shows a transparent, non-cancelable progress spinner in a separate dialog built by
 * CustomDialog.Builder, and also serves as its own Runnable. create() builds and shows that inner
 * dialog and finds the progress bar. process() starts a thread on run(), which posts
 * MESSAGE_PROCESS_DONE with obj true to the handler and closes the inner dialog. create() must run
 * before process() or processDone(), because both use fields that it sets.
 */
package com.galbelio.samsunghomemonitor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.galbelio.samsunghomemonitor.R;

public class ThreadDialog extends Dialog implements Runnable {

	private Context context;
	/**
	 * The receiving handler matches this value (200) on msg.what to detect completion.
	 */
	private static final int MESSAGE_PROCESS_DONE = 200;
	
	private ProgressBar progressBar;
	
	private Dialog dialog;
	public Handler handler;
	private int jobId;
	
	public ThreadDialog(Context context, Handler handler, int jobId) {
		super(context);

		this.context = context;
		this.handler = handler;
		this.jobId = jobId;		
	}
	
	@Override
	public void create() {
		
		View layout = getLayoutInflater().inflate(R.layout.progress_layout, null);
		// drawing progress circle
		progressBar = (ProgressBar)layout.findViewById(R.id.progressbar);
		
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setContentView(layout);
		
		dialog = builder.create();
		
		if(dialog != null) {
			// for transparency
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Because the inner dialog is not cancelable, back does not close the spinner. Only
			// processDone, run or onStop dismisses it.
			dialog.setCancelable( false );
			dialog.show();
		}
	}
	
	public void process() {
		// start thread
		Thread thread = new Thread( this );
		thread.start();
		
		// progressBar is set only in create(), so calling this first fails.
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public void processDone() {
		progressBar.setVisibility(View.INVISIBLE);
		
        // The isShowing check keeps a second dismiss from acting on a dialog that run() or onStop
        // has already closed.
        if(dialog.isShowing()) {
            dialog.dismiss();
        }
	}
	
	@Override
	public void run() {
		// Message.obtain takes a pooled message that is already targeted at the handler, with the
		// Boolean true in obj.
		Message message = Message.obtain(handler, MESSAGE_PROCESS_DONE, true);
		handler.sendMessage(message);
		
        if(dialog.isShowing()) {
            dialog.dismiss();
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// The inner dialog is dismissed only if create() has built it.
		if( dialog != null )
			dialog.dismiss();		
	}
}
