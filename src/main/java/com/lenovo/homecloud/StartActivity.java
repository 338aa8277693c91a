/*
 * Shows a splash logo; after 4000 ms, StartHandler takes over through message 0. If the "crush"
 * extra equals 1, a toast is shown first. When a result with request code 24 returns RESULT_OK,
 * the agreement panel appears with its text and its confirm and cancel listeners. Back and
 * onDestroy both remove pending message 0, so the delayed step does not run after the screen is
 * left.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class StartActivity extends BaseActivity{

	private ImageView logoView;
	final private int delayMillis = 4000;
			
	Handler handler = new StartHandler(this);
	
	private LinearLayout agreementLayout;
	
	private void showAgreement() {
		agreementLayout = (LinearLayout) findViewById(R.id.lenovo_ageement_layout);
		Button confirmButton = (Button) findViewById(R.id.confirm_button);
		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		TextView agreementView = (TextView)findViewById(R.id.lenovo_user_agreement);
		
		confirmButton.setOnClickListener(new AgreeClickListener(this));
		cancelButton.setOnClickListener(new FinishClickListener(this));
		// The agreement text comes from a static loader on another activity and is loaded fresh
		// each time the panel is shown.
		agreementView.setText(SettingHCCUserAgreementActivity.loadAgreement(this));
		agreementLayout.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode){
				// agreement request
				case 24:
				{
					showAgreement();
					break;
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (handler != null) {
			handler.removeMessages(0);
		}
		// While the agreement panel is visible, finish is called directly, and super.onBackPressed
		// still runs afterwards.
		if (agreementLayout != null && agreementLayout.getVisibility() == View.VISIBLE) {
			finish();
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		logoView = (ImageView)findViewById(R.id.start_logo);
		
		// With the extra missing, the default -1 means no toast.
		int crush_exit = getIntent().getIntExtra("crush", -1);
		if(crush_exit == 1) {
			Toast.makeText(this, getResources().getString(R.string.exception), Toast.LENGTH_SHORT).show();
		}
		
		handler.sendEmptyMessageDelayed(0, delayMillis);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the background drops the logo's drawable before the activity goes away.
		logoView.setBackgroundDrawable(null);
		handler.removeMessages(0);
		super.onDestroy();
	}
}
