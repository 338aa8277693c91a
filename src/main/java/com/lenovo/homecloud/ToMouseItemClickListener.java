/*
 * Menu item handler on the button screen. Item 1 opens the mouse screen, passing on the connectIp
 * and device_name extras, and finishes this screen. Every click, whatever its position, dismisses
 * the popup.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ToMouseItemClickListener implements AdapterView.OnItemClickListener {
	final MouseRunningActivityButton button;

	ToMouseItemClickListener(MouseRunningActivityButton button) {
		this.button = button;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 1:
			Intent intent = new Intent(button, MouseRunningActivity.class);      //跳转activity
			intent.putExtra("connectIp", button.getIntent().getStringExtra("connectIp"));
			intent.putExtra("device_name", button.getIntent().getStringExtra("device_name"));
            button.startActivity(intent);
            button.finish();
            // Called right after startActivity and finish, so the slide animation applies to this
            // switch.
            button.overridePendingTransition(R.anim.right_in,
            		R.anim.left_out);
			break;
		}
		button.popupWindow.dismiss();
	}
}
