/*
 * Dialog with two checkboxes that show and edit per-user, per-device transfer settings stored
 * through a content provider. onCreate sets the layout and calls initViews, which finds the views,
 * registers this class as the change listener and loads the stored values with loadSettings. Each
 * checkbox change writes its column through ContentResolver.update and mirrors the value in a
 * SessionState flag. A stored "0" maps to checked, and any other value, or no matching row, maps
 * to unchecked.
 */
package com.lenovo.homecloud.dialog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SettingColumns;

public class TransportSettingsDialog extends Dialog implements CompoundButton.OnCheckedChangeListener{

    private CheckBox automaticBackupCheckBox;
    /**
     * Last value read for the backup column; null until a matching row is read.
     */
    private String automaticBackupLocalAlbum;
    private CheckBox transmissionCheckBox;
    private String transmissionInWiFi;
    private Button confirmButton;

    /**
     * Stored by showWithDismissListener and registered only when initViews runs.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public TransportSettingsDialog(Context context) {
        this(context, R.style.common_dialog_style);
    }

    public TransportSettingsDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Requires setContentView first, because findViewById looks in the inflated layout; onCreate
     * calls this after setting the layout.
     */
    public void initViews(){
        //自动上传选项
        automaticBackupCheckBox = (CheckBox)findViewById(R.id.automatic_backup_photo_checkbox);
        automaticBackupCheckBox.setOnCheckedChangeListener(this);
        //仅WiFi传输选项
        transmissionCheckBox = (CheckBox)findViewById(R.id.transmission_inWiFi_layout_checkbox);
        transmissionCheckBox.setOnCheckedChangeListener(this);
        confirmButton = (Button)findViewById(R.id.dialog_button2);
        // The listener is applied only here, during creation; calling showWithDismissListener on
        // an already created dialog stores it without registering it.
        if (dismissListener != null) {
            setOnDismissListener(dismissListener);
        }
        confirmButton.setOnClickListener(new TransportSettingsCloseListener(this));
        // Runs after the listeners are attached, so setChecked(true) for a stored "0" fires
        // onCheckedChanged, which writes "0" back and sets the SessionState flag;
        // setChecked(false) on a fresh unchecked box changes nothing and fires nothing.
        loadSettings();
    }

    /**
     * Stores the listener, then show() creates the dialog on first use, which runs onCreate and
     * initViews.
     */
    public void showWithDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        this.show();
    }




    /**
     * Selects the rows for the session user name and the device id from the application object.
     */
    public void loadSettings() {
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(SettingColumns.CONTENT_URI, null, "username=? and deviceUuid=?",
                new String[] { SessionState.getUserName(),
                ((BeaconApplication)getContext().getApplicationContext()).getDeviceId_2() }, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // When several rows match, the last row's values win.
                while (cursor.moveToNext()) {
                    automaticBackupLocalAlbum = cursor.getString(cursor.getColumnIndex("automaticBackupLocalAlbum"));
                    transmissionInWiFi = cursor.getString(cursor.getColumnIndex("transmissionDataInWiFi"));

                }
            }
        }
        // Closed after reading; the fields keep their values for the checkbox step below.
        if (cursor != null) {
            cursor.close();
        }
        // Example: backup "0" and WiFi "1" give a checked backup box and an unchecked WiFi box;
        // null from no row also gives unchecked.
        if("0".equals(automaticBackupLocalAlbum)){
            automaticBackupCheckBox.setChecked(true);
        }else{
            automaticBackupCheckBox.setChecked(false);

        }

        if("0".equals(transmissionInWiFi)){
            transmissionCheckBox.setChecked(true);
        }else{
            transmissionCheckBox.setChecked(false);
        }
    }

    /**
     * Reads the state from the checkbox fields rather than the argument, which hold the same state
     * for these two ids; the SessionState flag is set even when update matches no row, so memory
     * and storage can differ then.
     */
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        ContentResolver cr = getContext().getContentResolver();
        switch(buttonView.getId()){
        case R.id.automatic_backup_photo_checkbox:
            if(automaticBackupCheckBox.isChecked()){
                ContentValues options = new ContentValues();
                options.put("automaticBackupLocalAlbum", "0");
                cr.update(SettingColumns.CONTENT_URI, options,
                        "username=? and deviceUuid=?",
                        new String[] { SessionState.getUserName(),
                        ((BeaconApplication)getContext().getApplicationContext()).getDeviceId_2() });
                // This checkbox drives SessionState.automaticBackupFlag.
                SessionState.automaticBackupFlag = "0";
            }else{
                ContentValues options = new ContentValues();
                options.put("automaticBackupLocalAlbum", "1");
                cr.update(SettingColumns.CONTENT_URI, options,
                        "username=? and deviceUuid=?",
                        new String[] { SessionState.getUserName(),
                        ((BeaconApplication)getContext().getApplicationContext()).getDeviceId_2() });
                SessionState.automaticBackupFlag = "1";
            }
            break;

        // One ContentValues is filled for either state and written by a single update after the
        // branch.
        case R.id.transmission_inWiFi_layout_checkbox:
            ContentValues options = new ContentValues();
            if(transmissionCheckBox.isChecked()){
                options.put("transmissionDataInWiFi", "0");
                // This checkbox drives SessionState.transmissionInWifiFlag.
                SessionState.transmissionInWifiFlag = "0";
            }else{
                options.put("transmissionDataInWiFi", "1");
                SessionState.transmissionInWifiFlag = "1";
            }
            cr.update(SettingColumns.CONTENT_URI, options,
                    "username=? and deviceUuid=?",
                    new String[] { SessionState.getUserName(),
                    ((BeaconApplication)getContext().getApplicationContext()).getDeviceId_2() });
            break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up views in it.
        setContentView(R.layout.init_transport_settings_dialog);
        initViews();
    }
}
