/*
 * Asks for confirmation before a RAID change. It picks the wait message from the selected layout
 * and hands the positive button to ConfirmDialogClickListener, which reads this listener's page.
 */
package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;

class ConfirmSetClickListener implements View.OnClickListener {
	final RaidConfigSetPage page;

	ConfirmSetClickListener(RaidConfigSetPage page2) {
		super();
		page = page2;
	}

	@Override
	public void onClick(View v) {
		// The short-time message is the default. A JBOD apply picks the middle-time message and a
		// RAID1 recovery picks the long-time one.
		int msgId = R.string.raid_set_on_going_short_time;
		if (page.selectedLayoutId == R.id.jbod_apply_layout) {
			msgId = R.string.raid_set_on_going_middle_time;
		} else {
			if (page.selectedLayoutId == R.id.raid1_recovery_layout) {
				msgId = R.string.raid_set_on_going_long_time;
			}
		}
		ConfirmCancelDialogHelper dialogHelper = new ConfirmCancelDialogHelper(
				page, R.string.init_alert, msgId, R.string.confirm,
				R.string.cancel);
		dialogHelper.showWithPositiveListener(new ConfirmDialogClickListener(
				this, dialogHelper));
	}
}
