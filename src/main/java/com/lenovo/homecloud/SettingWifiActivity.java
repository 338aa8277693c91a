/*
 * Hosts the wifi settings page, a custom view from the layout, and relays to it: onCreate sets the
 * layout before initViews finds the page, results for request codes 1 and 2 go to the page before
 * base handling, and onDestroy calls the page's onPause.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Bundle;

import com.lenovo.homecloud.view.SettingWifiPage;

public class SettingWifiActivity extends BaseActivity{

	private SettingWifiPage wifiPage;
	
	private void initViews(){
		setupTitleBar(getString(R.string.setting_wifi_title), R.drawable.back_button_selector, 0);
		wifiPage = (SettingWifiPage)findViewById(R.id.setting_wifi_Page);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
		// request codes forwarded to the wifi page
		case 1:
		case 2:
			wifiPage.onActivityResult(requestCode,resultCode,data);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_wifi_activity);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		// wifiPage is only assigned in initViews, so the check covers teardown when that lookup
		// never ran.
		if(wifiPage!=null){
			wifiPage.onPause();
		}
		super.onDestroy();
	}
}
