/*
 * Logs a user in to a device and prepares that user's per-device session settings. connect() hands
 * the username and password to a login request built with a listener that holds this helper.
 * initSettings() loads the settings row for this user and device, or creates one with default
 * values, and copies the values into static SessionState flags. Creating a row also forces
 * firstLogin to true, which openMainActivity() passes to MainActivity, so that effect only shows
 * if initSettings() runs first. The context must be an Activity whose application context is a
 * BeaconApplication, because the methods cast it both ways.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.data.AutoLoginColumns;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SettingColumns;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.io.File;
import java.util.HashMap;

public class DeviceLoginHelper {
    /**
     * Must be an Activity, because openMainActivity casts it to finish it. Its application context
     * must be a BeaconApplication, which supplies getDeviceId_2().
     */
    Context context;
    String username;
    String password;
    /**
     * Starts as the constructor argument and is set to true by initSettings when it inserts a new
     * settings row. It is read only when openMainActivity builds its Intent.
     */
    private boolean firstLogin;
    RequestListener connectListener;
    CircleProgressDialog progressDialog;
    HashMap pendingRequests;
    /**
     * Holds the task returned by connect(). The login outcome goes to connectListener rather than
     * back through connect().
     */
    SoapRequestTask connectTask;

    public DeviceLoginHelper(Context context, String username, String password, boolean firstLogin){
        // The listener receives this helper itself, so it sees the field values as they are when
        // it runs, not as they were during construction.
        connectListener = new LoginResponseListener(this);
        this.context = context;
        this.username = username;
        this.password = password;
        this.firstLogin = firstLogin;
        // Created here but never shown by this class; openMainActivity only dismisses it when it
        // is showing.
        progressDialog = CircleProgressDialog.createCircleProgressDialog(this.context);
        pendingRequests = new HashMap<String, Object>();
    }

    /**
     * Only updates existing rows and never inserts one. Auto-login rows whose deviceUuid matches
     * this device get user set to this.username and password set to the empty string. If no row
     * matches, nothing changes.
     */
    final void clearPassword(){

        ContentResolver contentresolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("deviceUuid", ((BeaconApplication) context.getApplicationContext()).getDeviceId_2());
        values.put("user", this.username);
        values.put("password", "");
        contentresolver.update(AutoLoginColumns.CONTENT_URI, values,
                "deviceUuid=?", new String[] { (((BeaconApplication) context.getApplicationContext()).getDeviceId_2())});
    }

    final void openMainActivity(){
        Intent intent = new Intent(context, MainActivity.class);

        intent.putExtra("first_login",this.firstLogin);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // closed instead of a second MainActivity being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).finish();
        // Any failure to dismiss the dialog is printed and ignored, so the timeout receiver below
        // still starts.
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing() && !((Activity) context).isFinishing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes the application context, which outlives the Activity finished above.
        TimeoutBroadcastReceiver.start(context.getApplicationContext());
    }

    public void connect(){
        connectTask = ServiceRequestFactory.getInstance()
                .userLogin(username, password, this.connectListener);
    }

    /**
     * Settings rows are keyed by SessionState.getUserName() as "username" together with the
     * device id.
     */
    public void initSettings() {
        Cursor cursor;
        ContentResolver resolver = this.context.getContentResolver();
        // The query filters on SessionState.getUserName(), not this.username, so the session user
        // must already be set. Otherwise the lookup and any insert use whatever name SessionState
        // holds.
        cursor = resolver.query(SettingColumns.CONTENT_URI, null,
                "username=? and deviceUuid=?",
                new String[]{SessionState.getUserName(), ((BeaconApplication) context.getApplicationContext()).getDeviceId_2()}, null);

        // When no row matches, one row of defaults is inserted for this user and device.
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("username", SessionState.getUserName());
            values.put("deviceUuid", ((BeaconApplication) context.getApplicationContext()).getDeviceId_2());
            values.put("transmissionDataInWiFi", "0");
            values.put("automaticBackupLocalAlbum", "1");
            values.put("delLocalPicAfterUpload", "1");
            values.put("BacktoPrivateFloder", "1");
            values.put("backupFileType", "0");
            values.put("syscTime", "0");
            values.put("syscRule", "0");
            // Each position value is "|" followed by File.separator and a folder. With "/" as the
            // separator, file_position becomes "|/Public/Document".
            values.put("picture_position", "|" + File.separator+ AppPaths.getPhotoType());
            values.put("music_position", "|" + File.separator + AppPaths.getMusicType());
            values.put("video_position", "|" + File.separator+ AppPaths.getVideoType());
            values.put("file_position", "|" + File.separator + "Public/Document");

            Log.i("devlog", "FindDeviceActivity --" + values);
            resolver.insert(SettingColumns.CONTENT_URI, values);

            // Each flag takes the value of the column inserted at the same position above, e.g.
            // transmissionInWifiFlag from transmissionDataInWiFi.
            SessionState.transmissionInWifiFlag = "0";
            SessionState.automaticBackupFlag = "1";
            SessionState.deleteLocalAfterUploadFlag = "1";
            SessionState.backupToPrivateFolderFlag = "1";

            SessionState.backupFileTypeFlag = "0";
            SessionState.syncFrequencyFlag = "0";
            SessionState.syncRuleFlag = "0";
            this.firstLogin = true;
        }
        // The cursor was queried before any insert, so after an insert its count is still 0 and
        // this block is skipped, leaving the default flags set above. If several rows match, the
        // loop leaves the last row's values in SessionState.
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                SessionState.transmissionInWifiFlag = cursor
                        .getString(cursor.getColumnIndex("transmissionDataInWiFi"));
                SessionState.automaticBackupFlag = cursor
                        .getString(cursor.getColumnIndex("automaticBackupLocalAlbum"));
                SessionState.deleteLocalAfterUploadFlag = cursor
                        .getString(cursor.getColumnIndex("delLocalPicAfterUpload"));
                SessionState.backupToPrivateFolderFlag = cursor
                        .getString(cursor.getColumnIndex("BacktoPrivateFloder"));

                SessionState.backupFileTypeFlag = cursor
                        .getString(cursor.getColumnIndex("backupFileType"));
                SessionState.syncFrequencyFlag = cursor
                        .getString(cursor.getColumnIndex("syscTime"));
                SessionState.syncRuleFlag = cursor
                        .getString(cursor.getColumnIndex("syscRule"));
            }
        }
        // The cursor is closed on both paths, whether or not a row was inserted.
        if (cursor != null) {
            cursor.close();
        }
    }

}
