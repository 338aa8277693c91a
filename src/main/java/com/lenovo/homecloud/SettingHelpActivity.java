/*
 * Lists help entries from the help_list string array through HelpListAdapter, hands item clicks to
 * HelpItemClickListener, and closes when the title bar's left button is pressed.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class SettingHelpActivity extends BaseActivity {

	private ListView mSettingHelpListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_hcc_help_list);
		setupTitleBar(getString(R.string.setting_help), R.drawable.back_button_selector,0);
		initList();
	}

	private void initList() {
		mSettingHelpListView = (ListView) findViewById(R.id.setting_help_listview);
		HelpListAdapter mHelpListAdapter = new HelpListAdapter(this, this, this.getResources().getStringArray(R.array.help_list));
		mSettingHelpListView.setAdapter(mHelpListAdapter);
		Intent i = getIntent();
		mSettingHelpListView.setOnItemClickListener(new HelpItemClickListener(this));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		default:
			break;
		}
	}
}
