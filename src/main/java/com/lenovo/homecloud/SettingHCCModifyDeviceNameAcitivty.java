/*
 * Hosts a ModifyDeviceNamePage, started with the name from the "HccName" extra, under the common
 * custom title. When the page reports a selected text, it is returned to the caller as the
 * "deviceName" extra with RESULT_OK, and the screen closes with a slide animation. Destroy, resume
 * and stop are forwarded to the page, with stop calling its onPause.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lenovo.homecloud.view.ModifyDeviceNamePage;
import com.lenovo.homecloud.view.OnTextSelectedListener;

public class SettingHCCModifyDeviceNameAcitivty extends BaseActivity implements
	OnTextSelectedListener {
    private ModifyDeviceNamePage page;

    @Override
    public void onTextSelected(String selectedText) {

    	Intent intent = new Intent();
    	intent.putExtra("deviceName", selectedText);
    	setResult(RESULT_OK, intent);
    	finish();
    	overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	// This is null when the caller sends no "HccName" extra; the page receives it as given.
	String HccName = getIntent().getStringExtra("HccName");
	page = new ModifyDeviceNamePage(this, this, HccName);
	setContentView(page);
	getWindow()
		.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
	setupTitleBar(getString(R.string.device_name), R.drawable.back_button_selector, 0);
    }

    @Override
	protected void onDestroy() {
    	page.onDestroy();
		super.onDestroy();
	}
    
    @Override
    public void onResume() {
	page.onResume();
	super.onResume();
    }

    @Override
    public void onStop() {
	page.onPause();
	super.onStop();
    }

}
