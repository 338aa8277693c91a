/*
 * Abstract scroll view base for settings pages, which subclasses must show and hide.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.widget.ScrollView;

public abstract class SettingScrollView extends ScrollView {

	public SettingScrollView(Context context) {
		super(context);
	}

	public abstract void show();

	public abstract void hide();

}
