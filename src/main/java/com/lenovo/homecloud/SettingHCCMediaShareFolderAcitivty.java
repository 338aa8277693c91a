/*
 * Hosts a ShareFolderView as the whole content under the common custom title. Activity results,
 * resume and stop are forwarded to the view, with onStop calling its onPause. Any text the view
 * reports as selected closes the screen with a slide-out animation.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lenovo.homecloud.view.OnTextSelectedListener;
import com.lenovo.homecloud.view.ShareFolderView;

public class SettingHCCMediaShareFolderAcitivty extends BaseActivity implements
	OnTextSelectedListener {
    private ShareFolderView shareFolderView;

    @Override
    public void onTextSelected(String selectedText) {
	this.finish();
	overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	shareFolderView.onActivityResult(requestCode, resultCode, data);
	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The custom title feature must be requested before setContentView is called.
	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	shareFolderView = new ShareFolderView(this, this, 1);
	setContentView(shareFolderView);
	getWindow()
		.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);

	setupTitleBar(getString(R.string.media_library_share_settings),
			R.drawable.back_button_selector, 0);
    }

    @Override
    public void onResume() {
	shareFolderView.onResume();
	super.onResume();
    }

    @Override
    public void onStop() {
	shareFolderView.onPause();
	super.onStop();
    }

}
