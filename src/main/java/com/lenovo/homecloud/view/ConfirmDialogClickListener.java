/*
 * Handles the positive button of the confirm dialog that ConfirmSetClickListener shows. It sends
 * the RAID request that matches the page's selected layout, with the reply going to
 * page.statusListener, and then closes the dialog.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class ConfirmDialogClickListener implements View.OnClickListener {
	private final ConfirmCancelDialogHelper dialogHelper;
	final ConfirmSetClickListener listener;

	ConfirmDialogClickListener(ConfirmSetClickListener listener,
			ConfirmCancelDialogHelper dialogHelper) {
		super();
		this.listener = listener;
		this.dialogHelper = dialogHelper;
	}

	@Override
	public void onClick(View v) {
		// A JBOD apply sends "J" and a RAID1 recovery sends "1", each with previousMode. Any other
		// layout falls through to raidConfigSet with raidMode.
		if (listener.page.selectedLayoutId == R.id.jbod_apply_layout) {
			ServiceRequestFactory.getInstance().raidConfigApply("J",listener.page.previousMode, listener.page.statusListener);
		} else {
			if (listener.page.selectedLayoutId == R.id.raid1_recovery_layout) {
				ServiceRequestFactory.getInstance().raidConfigApply("1",listener.page.previousMode, listener.page.statusListener);
			} else {
				ServiceRequestFactory.getInstance().raidConfigSet(listener.page.raidMode, listener.page.statusListener);// 将选择的模式告知Service
			}
		}
		dialogHelper.dismissDialog();
	}
}
