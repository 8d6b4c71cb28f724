/*
 * Puts a caller's view inside a shared dialog frame. The Builder collects an optional content
 * view, and create() inflates dialog_custom, adds the view to its content container and builds the
 * dialog in the Dialog style.
 */
package com.galbelio.samsunghomemonitor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galbelio.samsunghomemonitor.R;

/**
 * A dialog in the app's Dialog style whose content area holds the view given to its Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = View.inflate(context, R.layout.dialog_custom, null);
			// Without a content view the frame shows an empty content area. addView throws if the
			// view already has a parent, so a second create() on the same Builder with the same
			// view fails.
			if (contentView != null) {
				((ViewGroup) layout.findViewById(R.id.content)).addView(contentView);
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
