/*
 * Mirrors edits in the activity's input field to the remote side. Each new text is compared with
 * activity.lastText, and the difference is queued on mouseHandler as DEL and code-16 text
 * messages. When inputActive is set, exactly one change is skipped and the flag is cleared. A
 * single space in lastText marks a reset, set when the field empties or grows past 30 characters.
 */
package com.lenovo.homecloud;

import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;

class InputTextWatcher implements TextWatcher {
	final MouseRunningActivity activity;

	InputTextWatcher(MouseRunningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {             //输入发生改变之后的回调				
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {  //输入发生改变之前的回调
	}

	@Override

	public void onTextChanged(CharSequence s, int start, int before, int count) {      //输入发生改变的回调
		String curText = String.valueOf(s);
		int curLength = curText.length();                           //获取要输入的长度
		int lastLength = activity.lastText.length();                // 获取发送之前内容的长度
		// A set flag swallows only this change, then clears itself.
		if (activity.inputActive) {
			activity.inputActive = false;
		} else {
			// Deleting two or more characters at once sends nothing and keeps lastText.
			if (!curText.equals(activity.lastText)
					&& curLength >= lastLength - 1) {                //当要输入的内容不等于第textview里面的内容和 获取发送之前内容的长度发送改变
				// Text exactly one character shorter counts as one backspace, e.g. "ab" to "a"
				// sends a single DEL.
				if (curLength == lastLength - 1) {
					Message msg = new Message();
					msg.what = KeyEvent.KEYCODE_DEL;
					activity.mouseHandler.sendMessage(msg);
					activity.lastText = curText;

					// Storing a space makes the next typed text skip the prefix diff and go out
					// whole.
					if (curLength == 0)
						activity.lastText = " ";
				} else {
					if (!activity.lastText.equals(" ")
							&& curLength >= lastLength) {
						// For rewritten text, e.g. lastText "cat" and new text "cup!", the common
						// prefix is 1. That sends 3 - 1 = 2 DELs, then "up!".
						int prefixLength = activity.commonPrefixLength(
								curText, activity.lastText);
						if (prefixLength != activity.lastText.length()) {           //如果要输出的内容的长度不等于等于第textview里面的内容
							for (int i = 0; i < lastLength - prefixLength; i++) {
								Message msg = new Message();
								msg.what = KeyEvent.KEYCODE_DEL;
								activity.mouseHandler.sendMessage(msg);
							}
						}
						curText = curText.substring(prefixLength);
					}
					Message msg = new Message();
					msg.what = 16;
					msg.obj = curText;
					activity.mouseHandler.sendMessage(msg);
					activity.lastText = s.toString();

					// Past 30 characters the field is reset to a space with the cursor at its end.
					// The nested change this triggers equals lastText, so nothing is sent.
					if (activity.lastText.length() > 30) {
						activity.lastText = " ";
						activity.inputEdit.setText(" ");
						Selection.setSelection(activity.inputEdit.getText(),
								activity.inputEdit.length());
					}
				}
			}
		}
	}
}
