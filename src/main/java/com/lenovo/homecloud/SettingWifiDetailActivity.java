/*
 * Shows wifi connection details in a list, with one button that unregisters the device. initData
 * runs first: it starts a wifiState request, reads window_style and builds the adapter, so
 * initViews can pick the layout and attach that adapter. Both the state and the unregister
 * requests report to WifiDetailCallback, which receives this activity. Leaving through back or the
 * title button sets RESULT_OK unless connectionState equals "connected", ignoring case.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.util.ArrayList;

public class SettingWifiDetailActivity extends BaseActivity{
	private ListView listView;
	Button actionButton;
	ArrayList items = new ArrayList();
	WifiDetailAdapter adapter;
	CircleProgressDialog loadingDialog;
	int windowStyle;
	String ssid;
	String hwaddr;
	String connectionState;
	
	private int[] layouts = {R.layout.setting_wifi_detail_activity,
			R.layout.setting_wifi_detail_activity_dark};
	
	RequestListener callback = new WifiDetailCallback(this);
	
	private void initData(){
		loadingDialog = new CircleProgressDialog(this);
		ServiceRequestFactory.getInstance().wifiState(callback);
		Intent intent = getIntent();
		windowStyle = intent.getIntExtra("window_style", 0);
		adapter = new WifiDetailAdapter(this);
	}
	
	private void initViews() {
		setContentView(layouts[windowStyle]);
		setupTitleBar(getString(R.string.setting_wifi_detail_title), R.drawable.back_button_selector, 0);
		listView = (ListView) findViewById(R.id.list);
		actionButton = (Button) findViewById(R.id.button);
		listView.setAdapter(adapter);
		actionButton.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// Calling equalsIgnoreCase on the literal means a null connectionState, for example before
		// any state reply, counts as not connected and yields RESULT_OK.
		if(!"connected".equalsIgnoreCase(connectionState)){
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.left_button:
			if(!"connected".equalsIgnoreCase(connectionState)){
				setResult(Activity.RESULT_OK);
			}
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.button:
			// This class never assigns hwaddr itself; the request gets whatever the field holds at
			// the time of the click.
			ServiceRequestFactory.getInstance().wifiUnregister(hwaddr, callback);
			break;
		default:
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
}
