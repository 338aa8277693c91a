/*
 * Switches the button screen between its text field and its soft keyboard button as the keyboard
 * state changes.
 */
package com.lenovo.homecloud;

import android.graphics.Color;
import android.view.View;

import com.lenovo.homecloud.view.OnKeyboardStateChangedListener;

class ButtonInputModeListener implements OnKeyboardStateChangedListener {
	final MouseRunningActivityButton button;

	ButtonInputModeListener(MouseRunningActivityButton button) {
		this.button = button;
	}

	@Override
	public void onInputModeChanged(int mode) {
		switch (mode) {
		// Mode -3 shows the text field with its box background and hides the keyboard button.
		// INVISIBLE keeps the button's space in the layout.
		case -3:
			button.inputText.setBackgroundResource(R.drawable.input_box_bg);
			button.inputText.setVisibility(View.VISIBLE);
			button.softBroadButton.setVisibility(View.INVISIBLE);
			break;
		// Mode -2 blacks out and hides the field and shows the keyboard button. Any other mode
		// changes nothing.
		case -2:
			button.inputText.setBackgroundColor(Color.BLACK);
			button.inputText.setVisibility(View.INVISIBLE);
			button.softBroadButton.setVisibility(View.VISIBLE);
			break;
		default:

		}
	}
}
