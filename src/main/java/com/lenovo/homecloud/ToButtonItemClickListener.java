/*
 * Menu item handler on the mouse screen. Item 1 opens the button screen, passing on the connectIp
 * and device_name extras, and finishes this screen. Every click, whatever its position, dismisses
 * the menu popup.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ToButtonItemClickListener implements AdapterView.OnItemClickListener {
	final MouseRunningActivity activity;

	ToButtonItemClickListener(MouseRunningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 1:
			Intent intent = new Intent(activity, MouseRunningActivityButton.class);      //跳转activity
			intent.putExtra("connectIp", activity.getIntent().getStringExtra("connectIp"));
			intent.putExtra("device_name", activity.getIntent().getStringExtra("device_name"));
            activity.startActivity(intent);
            activity.finish();
            // Calling this right after startActivity and finish makes the slide animation apply to
            // this screen switch.
            activity.overridePendingTransition(R.anim.right_in,
            		R.anim.left_out);
			break;
		}
		activity.mouseMenuPopup.dismiss();
	}
}
