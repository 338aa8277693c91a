/*
 * Shows and edits the folder sync frequency and conflict rule stored for the current user and
 * device. initViews binds the views, shows the sync address and calls loadSettings, which reads
 * syscTime and syscRule from the settings provider and marks the matching radio button and rule
 * image; only after that are the listeners attached. onCheckedChanged writes a new syscTime,
 * copies it into SessionState.syncFrequencyFlag and calls taskService.applySyncFrequency, while
 * onClick writes syscRule and SessionState.syncRuleFlag. Each change updates the provider row, the
 * session flag and the on-screen selection together.
 */
package com.lenovo.homecloud;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SettingColumns;

/**
 * Folder sync settings: a frequency radio group and three mutually exclusive conflict rules. Each
 * is stored as "0", "1" or "2" in the settings row matched by username (given
 * SessionState.getUserName()) and device UUID.
 */
public class SettingHCCSyscFolderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRadioGroup;
	private RadioButton mRealTimeRadioButton;
	private RadioButton mEveryDayRadioButton;
	private RadioButton mEveryHourRadioButton;
	private RelativeLayout mModifyTimeRelativeLayout;
	private RelativeLayout mClientPriorityRelativeLayout;
	private RelativeLayout mHccPriorityRelativeLayout;
	private ImageView mModifyTimeRulesCheckBox;
	private ImageView mClientRulesCheckBox;
	private ImageView mHccRulesCheckBox;
	/**
	 * Values read by loadSettings. They stay null when no settings row matches, and then no
	 * frequency button or rule image is marked.
	 */
	String mSyscTime;
	String mSyscRule;
	private TextView mSyncAddressTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_hcc_sysc_folder);
		setupTitleBar(getString(R.string.sync_folder), R.drawable.back_button_selector, 0);
		initViews();
	}
	
	private void initViews() {
		mRadioGroup = (RadioGroup)findViewById(R.id.sysc_frequency_group);
        mRealTimeRadioButton = (RadioButton)findViewById(R.id.sysc_real_time);
        mEveryDayRadioButton = (RadioButton)findViewById(R.id.sysc_every_day);
        mEveryHourRadioButton = (RadioButton)findViewById(R.id.sysc_every_hour);
        mModifyTimeRelativeLayout = (RelativeLayout)findViewById(R.id.sysc_rules_modify_time_priority_layout);
        mClientPriorityRelativeLayout = (RelativeLayout)findViewById(R.id.sysc_rules_client_priority_layout);
        mHccPriorityRelativeLayout = (RelativeLayout)findViewById(R.id.sysc_rules_hcc_priority_layout);
        mModifyTimeRulesCheckBox  = (ImageView)findViewById(R.id.sysc_rules_modify_time_priority_checkbox);
        mClientRulesCheckBox  = (ImageView)findViewById(R.id.sysc_rules_client_priority_checkbox);
        mHccRulesCheckBox  = (ImageView)findViewById(R.id.sysc_rules_hcc_priority_checkbox);
        mSyncAddressTextView = (TextView)findViewById(R.id.sync_address);
		// The IP of the device held by the application object becomes the first half of the sync
		// address.
		String mFtpAddress = ((BeaconApplication)this.getApplication()).getHccDevice().getIp();
		String userName = SessionState.getUserName();
		// The box address and the user name are joined with ">" and passed as the
		// single argument of R.string.sysc_address.
		mSyncAddressTextView.setText(getString(R.string.sysc_address, mFtpAddress + ">"+userName));
        // loadSettings runs before the listener is attached because it calls setChecked. With the
        // listener already in place, that would fire onCheckedChanged, rewrite the same syscTime
        // and call applySyncFrequency just from opening the screen.
        loadSettings();
        mRadioGroup.setOnCheckedChangeListener(this);
        // Clicks on the three rule rows, like the title bar's left_button, arrive in onClick,
        // which picks the action by view id.
        mModifyTimeRelativeLayout.setOnClickListener(this);
        mClientPriorityRelativeLayout.setOnClickListener(this);
        mHccPriorityRelativeLayout.setOnClickListener(this);
	}
	
	/**
	 * Queries the rows whose username and deviceUuid match the session user and the device id. If
	 * several rows match, the loop keeps the values of the last one. An empty or null cursor
	 * leaves both fields as they were. A value other than "0", "1" or "2" changes nothing on
	 * screen.
	 */
	public void loadSettings() {
		ContentResolver mContentResolver = this.getContentResolver();
		String[] SYNC_SETTING_PROJECTION = new String[] {
				"syscRule",
				"syscTime",
		};
		String selection = "username=? and deviceUuid=?";
		String[] selectionArgs = new String[] {SessionState.getUserName(), ((BeaconApplication) getApplication()).getDeviceId_2()};
		Cursor mCursor = mContentResolver.query(SettingColumns.CONTENT_URI, SYNC_SETTING_PROJECTION, selection, selectionArgs, null );
		if(mCursor != null && mCursor.getCount() > 0) {
			while(mCursor.moveToNext()) {
				mSyscTime = mCursor.getString(mCursor.getColumnIndex("syscTime"));
				mSyscRule = mCursor.getString(mCursor.getColumnIndex("syscRule"));
			}
		}
		if (mCursor != null) {
			mCursor.close();
		}
		// Only the matched button gets the indicator drawable here. Clearing it from the other two
		// happens in onCheckedChanged when the choice changes.
		if("0".equals(mSyscTime)){
			mRealTimeRadioButton.setChecked(true);
			mRealTimeRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.setting_radio_button, 0);
		}else if("1".equals(mSyscTime)){
			mEveryDayRadioButton.setChecked(true);
			mEveryDayRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.setting_radio_button, 0);
		}else if("2".equals(mSyscTime)){
			mEveryHourRadioButton.setChecked(true);
			mEveryHourRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.setting_radio_button, 0);
		}
		// Each branch sets all three images, so exactly one rule shows as selected; onClick uses
		// the same pattern.
		if("0".equals(mSyscRule)){
			mModifyTimeRulesCheckBox.setSelected(true);
			mClientRulesCheckBox.setSelected(false);
			mHccRulesCheckBox.setSelected(false);
		}else if("1".equals(mSyscRule)){
			mModifyTimeRulesCheckBox.setSelected(false);
			mClientRulesCheckBox.setSelected(true);
			mHccRulesCheckBox.setSelected(false);
		}else if("2".equals(mSyscRule)){
			mModifyTimeRulesCheckBox.setSelected(false);
			mClientRulesCheckBox.setSelected(false);
			mHccRulesCheckBox.setSelected(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		ContentResolver mContentResolver = this.getContentResolver();
		ContentValues mValues = null;
		String where = "username=? and deviceUuid=?";
		switch (checkedId) {
		case R.id.sysc_real_time:
			mValues = new ContentValues();
			mValues.put("syscTime", "0");
			mContentResolver.update(SettingColumns.CONTENT_URI, mValues, where,
					new String[] {SessionState.getUserName(), ((BeaconApplication) getApplication()).getDeviceId_2()});
			SessionState.syncFrequencyFlag = "0";
			mRealTimeRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.setting_radio_button, 0);
			mEveryDayRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, 0);
			mEveryHourRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, 0);
			// Called after syncFrequencyFlag is set, so the flag already holds the new code when
			// the task service is asked to apply it.
			SessionState.taskService.applySyncFrequency();
			break;
		case R.id.sysc_every_day:
			mValues = new ContentValues();
			mValues.put("syscTime", "1");
			mContentResolver.update(SettingColumns.CONTENT_URI, mValues, where,
					new String[] {SessionState.getUserName(), ((BeaconApplication) getApplication()).getDeviceId_2()});
			SessionState.syncFrequencyFlag = "1";
			mEveryDayRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.setting_radio_button, 0);
			mRealTimeRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, 0);
			mEveryHourRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, 0);
			SessionState.taskService.applySyncFrequency();
			break;
		case R.id.sysc_every_hour:
			mValues = new ContentValues();
			mValues.put("syscTime", "2");
			mContentResolver.update(SettingColumns.CONTENT_URI, mValues, where,
					new String[] {SessionState.getUserName(), ((BeaconApplication) getApplication()).getDeviceId_2()});
			SessionState.syncFrequencyFlag = "2";
			mEveryHourRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.setting_radio_button, 0);
			mEveryDayRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, 0);
			mRealTimeRadioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, 0);
			SessionState.taskService.applySyncFrequency();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		ContentResolver mContentResolver = this.getContentResolver();
		ContentValues mValues = null;
		String where = "username=? and deviceUuid=?";
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		case R.id.sysc_rules_modify_time_priority_layout:
			mValues = new ContentValues();
			mValues.put("syscRule", "0");
			mContentResolver.update(SettingColumns.CONTENT_URI, mValues, where,
					new String[] {SessionState.getUserName(), ((BeaconApplication) getApplication()).getDeviceId_2()});
			SessionState.syncRuleFlag = "0";
			mModifyTimeRulesCheckBox.setSelected(true);
			mClientRulesCheckBox.setSelected(false);
			mHccRulesCheckBox.setSelected(false);
			break;
		case R.id.sysc_rules_client_priority_layout:
			mValues = new ContentValues();
			mValues.put("syscRule", "1");
			mContentResolver.update(SettingColumns.CONTENT_URI, mValues, where,
					new String[] {SessionState.getUserName(), ((BeaconApplication) getApplication()).getDeviceId_2()});
			SessionState.syncRuleFlag = "1";
			mModifyTimeRulesCheckBox.setSelected(false);
			mClientRulesCheckBox.setSelected(true);
			mHccRulesCheckBox.setSelected(false);
			break;
		case R.id.sysc_rules_hcc_priority_layout:
			mValues = new ContentValues();
			mValues.put("syscRule", "2");
			mContentResolver.update(SettingColumns.CONTENT_URI, mValues, where,
					new String[] {SessionState.getUserName(), ((BeaconApplication) getApplication()).getDeviceId_2()});
			SessionState.syncRuleFlag = "2";
			mModifyTimeRulesCheckBox.setSelected(false);
			mClientRulesCheckBox.setSelected(false);
			mHccRulesCheckBox.setSelected(true);
			break;
		default:
			break;
		}
	}
	
	
}
