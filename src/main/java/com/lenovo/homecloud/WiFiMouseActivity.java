package com.lenovo.homecloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Connects to the device given by the "connectIp" extra. On success it opens MouseRunningActivity
 * with the device address and name and finishes itself.
 */
public class WiFiMouseActivity extends Activity {

	String connectIp;
	private WiFiMouseThread connectThread;
	private String deviceName;
	private ProgressDialog progressDialog;
	Handler handler;

	/**
	 * State codes for handleState; any other value is ignored.
	 */
	private final int stateConnected = 1;
	private final int stateFailed = 2;
	private final int stateLoading = 3;
	
	private void startConnection() {
		// The loading state is queued here, on this thread, so that it reaches the handler before
		// the connect thread's result; only the WiFiMouseThread is kept in a field.
		new WiFiMouseRunnable(this).run();
		connectThread = new WiFiMouseThread(this);
		connectThread.start();
	}

	/**
	 * progressDialog is created only by the loading state. Connected and failed dismiss it;
	 * startConnection queues loading first.
	 */
	final void handleState(int state) {
		if (state == stateConnected) {
			progressDialog.dismiss();
			Intent intent = new Intent(WiFiMouseActivity.this, MouseRunningActivity.class);
			intent.putExtra("connectIp", connectIp);
			intent.putExtra("device_name", deviceName);
			startActivity(intent);
			this.finish();
		} else if (state == stateFailed) {
			progressDialog.dismiss();
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.service_connect_fail).setMessage(R.string.service_connect_warm)
					.setPositiveButton(R.string.confirm, new WiFiMouseFinishClickListener(this)).show();
		} else if (state == stateLoading) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("");
			progressDialog.setMessage(getString(R.string.service_connect_loading));
			progressDialog.setButton(getString(R.string.cancel), new CancelClickListener(this));
			progressDialog.show();
		}
	}

	private void initHandler() {
		handler = new WiFiMouseHandler(this);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.login);
		initHandler();

		connectIp = getIntent().getStringExtra("connectIp");
		deviceName = getIntent().getStringExtra("device_name");
		startConnection();

	}
}
