/*
 * Shows and saves the album backup settings of the current user and device. On creation the
 * settings row matched by username and deviceUuid is read, the toggles and radio buttons are set
 * from it, and only then are listeners attached. Each later change writes one column of that row
 * through the content resolver and copies the same value into a SessionState flag. Stored values
 * are strings: for the three toggles "0" means checked and "1" unchecked, while the file type is
 * "0", "1" or "2". Turning automatic backup or the private folder option on can also trigger
 * checkBackup on SessionState.taskService.
 */
package com.lenovo.homecloud;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lenovo.homecloud.data.SettingColumns;
import com.lenovo.homecloud.data.SessionState;

/**
 * Registers itself both for the toggles and for the radio group, so the two onCheckedChanged
 * overloads below receive every change the user makes.
 */
public class SettingHCCAlbumBackupActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,RadioGroup.OnCheckedChangeListener{
	private ToggleButton automaticBackupToggle;
	private RelativeLayout deleteLocalLayout;
	private ToggleButton deleteLocalToggle;
	private RelativeLayout privateFolderLayout;
	private ToggleButton privateFolderToggle;
	private ScrollView scrollView;
	private TextView backupFileTypesText;
	private RadioGroup backupFileGroup;
	private RadioButton allFileTypesButton;
	private RadioButton picFileTypesButton;
	private RadioButton videoFileTypesButton;
	private RelativeLayout backupFileTypesLayout;
	/**
	 * Raw strings from the last loaded settings row; loadSettings assigns them and then reads them
	 * back to set the controls.
	 */
	String automaticBackup;
	String deleteLocalAfterBackup;
	String backToPrivateFolder;
	String username;
	String backupFileType;
	/**
	 * Binds every view first, because loadSettings and the listener registration below both need
	 * the bound fields.
	 */
	private void initViews(){
		
		scrollView = (ScrollView) findViewById(R.id.setting_hcc_album_backup_scroll);
		automaticBackupToggle = (ToggleButton) findViewById(R.id.automatic_backup_local_picture_togglebutton);
		deleteLocalLayout = (RelativeLayout)findViewById(R.id.dellocal_after_backup_layout);
		deleteLocalToggle = (ToggleButton) findViewById(R.id.delete_local_image_after_backup_togglebutton);
		privateFolderLayout = (RelativeLayout)findViewById(R.id.backup_to_private_folder_layout);
		privateFolderToggle = (ToggleButton) findViewById(R.id.backup_to_private_folder_togglebutton);
		backupFileTypesText = (TextView) findViewById(R.id.backup_file_types);
		backupFileGroup = (RadioGroup)findViewById(R.id.backup_file_group);
		allFileTypesButton = (RadioButton)findViewById(R.id.all_file_types);
		picFileTypesButton = (RadioButton)findViewById(R.id.pic_file_types);
		videoFileTypesButton = (RadioButton)findViewById(R.id.video_file_types);
		backupFileTypesLayout = (RelativeLayout) findViewById(R.id.backup_file_types_layout);
		// loadSettings runs before any listener is attached, so the setChecked calls it makes do
		// not reach onCheckedChanged, do not write the same values back and do not start a backup
		// check.
		loadSettings();
		backupFileGroup.setOnCheckedChangeListener(this);
		allFileTypesButton.setOnCheckedChangeListener(this);
		automaticBackupToggle.setOnCheckedChangeListener(this);
		deleteLocalToggle.setOnCheckedChangeListener(this);
		privateFolderToggle.setOnCheckedChangeListener(this);
		
	}
	
	/**
	 * Checked stores "0" and unchecked stores "1", and SessionState.backupToPrivateFolderFlag is set to
	 * the same value. Turning the option on also starts the task service when its state is 0.
	 */
	private synchronized void saveBackToPrivateFolder() {
		ContentResolver cr = getContentResolver();
		ContentValues cv = new ContentValues();
		
		if (this.privateFolderToggle.isChecked()) {
			// save to private folder
			cv.put("BacktoPrivateFloder", "0");
			SessionState.backupToPrivateFolderFlag="0";
			if(SessionState.taskService.getBackupStatus()==0){
				SessionState.taskService.checkBackup();
			}
		} else {
			cv.put("BacktoPrivateFloder", "1");
			SessionState.backupToPrivateFolderFlag="1";
		}
		// The same where clause and arguments are used throughout this activity, so updates touch
		// only the row of the signed-in user on this device; update inserts nothing when no row
		// matches.
		String where = "username=? and deviceUuid=?";

		String[] selectionArgs = {
				SessionState.getUserName(),
				((BeaconApplication) getApplication()).getDeviceId_2() };
		cr.update(SettingColumns.CONTENT_URI, cv, where,
				selectionArgs);
		
	}

	/**
	 * Reads the settings row for the current user and device into the string fields and applies
	 * them to the controls. If several rows match, the loop leaves the values of the last one.
	 */
	public void loadSettings() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(
				SettingColumns.CONTENT_URI,
				null,
				"username=? and deviceUuid=?",
				new String[] {
						SessionState.getUserName(),
						((BeaconApplication) getApplication()).getDeviceId_2() },
				null);
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					username = cursor.getString(cursor
							.getColumnIndex("username"));
					automaticBackup = cursor
							.getString(cursor
									.getColumnIndex("automaticBackupLocalAlbum"));
					deleteLocalAfterBackup = cursor
							.getString(cursor
									.getColumnIndex("delLocalPicAfterUpload"));
					backToPrivateFolder = cursor
							.getString(cursor
									.getColumnIndex("BacktoPrivateFloder"));
					backupFileType = cursor
							.getString(cursor
									.getColumnIndex("backupFileType"));
				}
			}
		}
		// Closed after the loop, so the cursor is released whether or not a row was read.
		if (null != cursor) {
			cursor.close();
		}
		// "1" means automatic backup is off, so the toggle is cleared and every dependent control
		// is hidden; with any other value only the toggle is checked and no visibility is changed
		// here.
		if(automaticBackup.equals("1")){
			automaticBackupToggle.setChecked(false);
			deleteLocalLayout.setVisibility(View.GONE);
			privateFolderLayout.setVisibility(View.GONE);
			backupFileTypesLayout.setVisibility(View.GONE);
			backupFileTypesText.setVisibility(View.GONE);
			backupFileGroup.setVisibility(View.GONE);
		}else{
			automaticBackupToggle.setChecked(true);
		}
		
		// The delete and private folder toggles use the same inversion: "0" checks the toggle and
		// any other value clears it.
		if(deleteLocalAfterBackup.equals("0")){
			deleteLocalToggle.setChecked(true);
		}else{
			deleteLocalToggle.setChecked(false);
		}
		if(backToPrivateFolder.equals("0")){
			privateFolderToggle.setChecked(true);
		}else{
			privateFolderToggle.setChecked(false);
		}
		// Checks the radio button for the stored type and places the setting_radio_button drawable
		// on its right edge as the selection mark; a value other than "0", "1" or "2" leaves all
		// three buttons as they are.
		if(backupFileType.equals("0")){
			allFileTypesButton.setChecked(true);
			allFileTypesButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.setting_radio_button, 0);
		}else if(backupFileType.equals("1")){
			picFileTypesButton.setChecked(true);
			picFileTypesButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.setting_radio_button, 0);
		}else if(backupFileType.equals("2")){
			videoFileTypesButton.setChecked(true);
			videoFileTypesButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.setting_radio_button, 0);
		}
		
	}

	/**
	 * Handles the three toggles. The private folder toggle is passed to saveBackToPrivateFolder,
	 * and the other two write their column directly.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ContentResolver cr = getContentResolver();

		switch (buttonView.getId()) {
		case R.id.automatic_backup_local_picture_togglebutton: {
			// Turning backup off stores "1" and hides every dependent control;
			// SessionState.automaticBackupFlag gets the same value.
			if (!this.automaticBackupToggle.isChecked()) {
				deleteLocalLayout.setVisibility(View.GONE);
				privateFolderLayout.setVisibility(View.GONE);
				backupFileTypesLayout.setVisibility(View.GONE);
				backupFileTypesText.setVisibility(View.GONE);
				backupFileTypesText.setVisibility(View.GONE);
				backupFileGroup.setVisibility(View.GONE);
				ContentValues cv = new ContentValues();
				cv.put("automaticBackupLocalAlbum", "1");
				String where = "username=? and deviceUuid=?";
				String[] selectionArgs = {
						SessionState.getUserName(),
						((BeaconApplication) getApplication())
								.getDeviceId_2() };
				cr.update(SettingColumns.CONTENT_URI, cv, where,
						selectionArgs);
				SessionState.automaticBackupFlag = "1";
				break;
			} else {
				// Turning backup on shows the dependent controls again, stores "0", and, as
				// saveBackToPrivateFolder does, calls checkBackup only when the backup status is
				// 0.
				deleteLocalLayout.setVisibility(View.VISIBLE);
				privateFolderLayout.setVisibility(View.VISIBLE);
				backupFileTypesText.setVisibility(View.VISIBLE);
				backupFileTypesLayout.setVisibility(View.VISIBLE);
				backupFileGroup.setVisibility(View.VISIBLE);
				ContentValues cv = new ContentValues();
				cv.put("automaticBackupLocalAlbum", "0");
				String where = "username=? and deviceUuid=?";
				String[] selectionArgs = {
						SessionState.getUserName(),
						((BeaconApplication) getApplication())
								.getDeviceId_2() };
				cr.update(SettingColumns.CONTENT_URI, cv, where,
						selectionArgs);
				SessionState.automaticBackupFlag = "0";
				if(SessionState.taskService.getBackupStatus()==0){
					SessionState.taskService.checkBackup();
				}
				break;
			}

		}
		case R.id.delete_local_image_after_backup_togglebutton: {
			ContentValues cv = new ContentValues();
			// Same inversion as the other toggles: checked stores "0".
			// SessionState.deleteLocalAfterUploadFlag mirrors the stored value.
			if (this.deleteLocalToggle.isChecked()) {
				cv.put("delLocalPicAfterUpload", "0");
				SessionState.deleteLocalAfterUploadFlag="0";
			} else {
				cv.put("delLocalPicAfterUpload", "1");
				SessionState.deleteLocalAfterUploadFlag="1";
			}

			String where = "username=? and deviceUuid=?";
			String[] selectionArgs = {
					SessionState.getUserName(),
					((BeaconApplication) getApplication()).getDeviceId_2() };
			cr.update(SettingColumns.CONTENT_URI, cv, where,
					selectionArgs);
			break;
		}
		case R.id.backup_to_private_folder_togglebutton:
			saveBackToPrivateFolder();
			break;
		}
	}

	/**
	 * Saves the chosen file type: "0" for all_file_types, "1" for pic_file_types and "2" for
	 * video_file_types. Each case also sets SessionState.backupFileTypeFlag to that code, then
	 * moves the drawable mark to the chosen button and clears it from the other two. The
	 * RadioGroup changes only the checked state, not these drawables.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		ContentResolver cr = getContentResolver();
		// An id not listed here, such as -1 when the group is cleared, matches no case, so nothing
		// is written.
		switch (checkedId) {
		case R.id.all_file_types:{
			ContentValues cv = new ContentValues();
			cv.put("backupFileType", "0");
			String where = "username=? and deviceUuid=?";
			String[] selectionArgs = {
					SessionState.getUserName(),
					((BeaconApplication) getApplication()).getDeviceId_2() };
			cr.update(SettingColumns.CONTENT_URI, cv, where,
					selectionArgs);
			SessionState.backupFileTypeFlag="0";
			Log.i("setting","position1:  2131428024");
			allFileTypesButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.setting_radio_button, 0);
			picFileTypesButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
			videoFileTypesButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
			break;}
		case R.id.pic_file_types:{
			ContentValues cv = new ContentValues();
			cv.put("backupFileType", "1");
			String where = "username=? and deviceUuid=?";
			String[] selectionArgs = {
					SessionState.getUserName(),
					((BeaconApplication) getApplication()).getDeviceId_2() };
			cr.update(SettingColumns.CONTENT_URI, cv, where,
					selectionArgs);
			
			SessionState.backupFileTypeFlag="1";
			Log.i("setting","position1:  2131428025");
			picFileTypesButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.setting_radio_button, 0);
			allFileTypesButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
			videoFileTypesButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
			break;}
		case R.id.video_file_types:{
			ContentValues cv = new ContentValues();
			cv.put("backupFileType", "2");
			String where = "username=? and deviceUuid=?";
			String[] selectionArgs = {
					SessionState.getUserName(),
					((BeaconApplication) getApplication()).getDeviceId_2() };
			cr.update(SettingColumns.CONTENT_URI, cv, where,
					selectionArgs);
			SessionState.backupFileTypeFlag="2";
			Log.i("setting","position1:  2131428026");
			videoFileTypesButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.setting_radio_button, 0);
			picFileTypesButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
			allFileTypesButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
			break;}
		}
	}
	
	/**
	 * Only the title bar's left button is handled here, and it closes the activity; other ids are
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_button:
			finish();
			break;
		}
	}

	

	/**
	 * The content view must be set before initViews; otherwise its findViewById calls return null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_hcc_album_backup);
		setupTitleBar(getString(R.string.album_backup), R.drawable.back_button_selector, 0);
		
		initViews();
		
	}

}
