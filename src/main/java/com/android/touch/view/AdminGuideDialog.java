/*
 * A dialog with close, cancel and confirm controls, each of which dismisses the dialog before
 * calling its matching callback method. setCallback must run before the user can press any
 * control, because the listeners call the callback without checking it.
 */
package com.android.touch.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.eosmobi.assistive.touch.R;

/**
 * Explains why device admin is needed for the lock. Each control dismisses the dialog and then
 * reports to the callback.
 */
public class AdminGuideDialog extends Dialog {
	private AdminGuideCallback callback;

	public AdminGuideDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_admin_guide);
		findViewById(R.id.admin_guide_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				callback.onClose();
			}
		});
		findViewById(R.id.admin_guide_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				callback.onCancel();
			}
		});
		findViewById(R.id.admin_guide_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				callback.onConfirm();
			}
		});
	}

	/**
	 * Returns this, so it can be chained after the constructor, as in new
	 * AdminGuideDialog(c).setCallback(cb).show().
	 */
	public AdminGuideDialog setCallback(AdminGuideCallback callback) {
		this.callback = callback;
		return this;
	}

	public interface AdminGuideCallback {
		void onCancel();

		void onClose();

		void onConfirm();
	}
}
