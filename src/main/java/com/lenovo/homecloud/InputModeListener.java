/*
 * Switches the activity between its input field and its soft keyboard button as the keyboard state
 * changes.
 */
package com.lenovo.homecloud;

import android.graphics.Color;
import android.view.View;

import com.lenovo.homecloud.view.OnKeyboardStateChangedListener;

class InputModeListener implements OnKeyboardStateChangedListener {
	final MouseRunningActivity activity;

	InputModeListener(MouseRunningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInputModeChanged(int mode) {
		switch (mode) {
		// Mode -3 shows the input field with its box background and hides the keyboard button.
		// INVISIBLE keeps the button's space.
		case -3:
			activity.inputEdit.setBackgroundResource(R.drawable.input_box_bg);
			activity.inputEdit.setVisibility(View.VISIBLE);
			activity.softKeyboardButton.setVisibility(View.INVISIBLE);
			break;
		// Mode -2 blacks out and hides the field and shows the keyboard button. Any other mode
		// leaves the views unchanged.
		case -2:
			activity.inputEdit.setBackgroundColor(Color.BLACK);
			activity.inputEdit.setVisibility(View.INVISIBLE);
			activity.softKeyboardButton.setVisibility(View.VISIBLE);
			break;
		default:

		}
	}
}
