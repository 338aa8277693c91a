/*
 * Searches the local network for home cloud devices and lists them in a gallery. When the user
 * picks a device, it points SoapClient at that device, either directly or through a local P2P
 * relay port, and sends an SSL status request. Devices reach the activity through three paths:
 * DeviceSearch callbacks (onDeviceAdded and onDeviceRemoved) and the SDK device path
 * (onMeplusDeviceFound). All three post message 5 carrying an HCCDeviceData to eventHandler. Each
 * search runs alongside a 10-second SearchTimeoutTask. onDestroy stops the relay servers opened by
 * onItemClick, P2P, the device search and the SDK listeners.
 */
package com.lenovo.homecloud;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.androidp2p.P2PInit;
import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.content.HCCDeviceData;
import com.lenovo.homecloud.data.AutoLoginColumns;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SettingColumns;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.network.DeviceListener;
import com.lenovo.homecloud.network.DeviceSearch;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.network.SoapClient;
import com.lenovo.homecloud.view.CustomGallery;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.meplus.deviceservice.IMeplus;
import com.lenovo.meplus.deviceservice.MeplusDevice;
import com.lenovo.meplus.deviceservice.MeplusRuntime;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FindDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener,DeviceListener {
    TextView errorInfoText;
    public CheckBox dontRemindCheckBox;
    private CustomGallery deviceGallery;
    DeviceAdapter deviceAdapter;
    /**
     * Raw list of HCCDeviceData that onCreate hands to deviceAdapter, so clearing or editing it
     * changes what the adapter holds. onItemClick reads entries by gallery position.
     */
    ArrayList deviceList;
    HashMap pendingRequests;
    int selectedDeviceIndex;
    /**
     * Gates relay use in onItemClick and shutdown in onDestroy; nothing shown here sets it to
     * true.
     */
    boolean p2pStarted;
    /**
     * True while P2PInit has a relay server open on SoapClient.getHttpPort(). It lets onItemClick
     * and onDestroy stop that server exactly once.
     */
    boolean httpRelayStarted;
    boolean httpsRelayStarted;
    boolean twonkyRelayStarted;
    private static final String TAG = "FindDeviceActivity";
    private LinearLayout loginLayout;
    /**
     * Set only by initUserSettings when no settings row existed; openMainActivity passes it on as
     * the "first_login" extra.
     */
    private boolean firstLogin;
    /**
     * Set when the account page is opened from onClick, and consumed once by the next onResume.
     */
    private boolean pendingLogin;
    Dialog faqDialog;
    Dialog lenovoIdAlertDialog;
    private LinearLayout lenovoIdLoginLayout;
    String loginUser, loginPassword;
    private TextView beaconHintText;
    private ImageView refreshButton;
    /**
     * The single pending search timeout; startSearchTimer cancels the previous one before
     * replacing it, so only the latest search can time out.
     */
    private TimerTask searchTimeoutTask;
    private TextView promptText;
    private TextView remoteAccessText;
    int initStep;
    /**
     * Receives the result of the sslStatusGet request that onItemClick sends.
     */
    RequestListener requestCallback = new FindDeviceCallback(this);
    SoapRequestTask requestTask;
    CircleProgressDialog waitDialog;
    /**
     * Target of every what=5 device message from the three discovery paths.
     */
    Handler eventHandler = new EventHandler(this);
    /**
     * These four SDK listeners are registered by initSdk; unregisterMeplusListeners removes the
     * message, xmpp and device listeners by reference.
     */
    private IMeplus.IRequestListener requestListener = new MeplusRequestListener(this);
    private IMeplus.IXmppListener xmppListener = new MeplusXmppListener(this);
    private IMeplus.IDeviceListener deviceListener = new MeplusDeviceListener(this);
    private IMeplus.IMessageListener messageListener = new MeplusMessageListener(this);
    private ImageView loadingImage;
	private MeplusServiceListener serviceListener;
	ProgressBar loadingProgressBar;
    
    /**
     * Maps the initStepGet reply code to the init step: "0" and "9995" give -1, "9996" and "9997"
     * give 0, "9994" gives 1, and "9998" and "9999" give 2. Anything else gives 3, including null,
     * because the literal is the receiver of equals.
     */
    int toInitStep(String errorCode) {
        if ("0".equals(errorCode) || "9995".equals(errorCode)) {
            return -1;
        } else if ("9996".equals(errorCode) || "9997".equals(errorCode)) {
            return 0;
        } else if ("9994".equals(errorCode)) {
            return 1;
        } else if ("9998".equals(errorCode) || "9999".equals(errorCode)) {
            return 2;
        }
        return 3;
    }

    /**
     * Static and null-tolerant: a null activity returns without touching views. State 1 shows the
     * result view with a device count of 0. State 2 shows the search-error view. Any other state
     * changes nothing.
     */
    public static void updateViewState(int state, FindDeviceActivity activity) {
        if (activity == null)
            return;
        switch (state) {
            case 1:
                activity.loadingProgressBar.setVisibility(View.INVISIBLE);
                activity.loadingImage.setVisibility(View.INVISIBLE);
                activity.promptText.setVisibility(View.INVISIBLE);
                activity.deviceGallery.setVisibility(View.VISIBLE);
                activity.refreshButton.setVisibility(View.VISIBLE);
                activity.loginLayout.setVisibility(View.VISIBLE);
                activity.errorInfoText.setVisibility(View.VISIBLE);
                activity.errorInfoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // The count argument is the literal 0 in this state, not the size of deviceList.
                activity.errorInfoText.setText(activity.getString(R.string.device_count, 0));
                activity.errorInfoText.setOnClickListener(null);
                break;
            case 2:
                activity.loadingProgressBar.setVisibility(View.INVISIBLE);
                activity.loadingImage.setVisibility(View.VISIBLE);
                activity.loadingImage.setImageResource(R.drawable.search_error_face);
                activity.promptText.setVisibility(View.VISIBLE);
                activity.promptText.setText(activity.getString(R.string.find_device_error_info));
                activity.errorInfoText.setVisibility(View.VISIBLE);
                activity.errorInfoText.setText(activity.getString(R.string.find_none));
                activity.errorInfoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_icon, 0);
                // With the activity as the listener, a tap reaches onClick under R.id.error_info,
                // which opens the FAQ dialog. State 1 clears this listener again.
                activity.errorInfoText.setOnClickListener(activity);
                activity.refreshButton.setVisibility(View.VISIBLE);
                activity.loginLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Each call starts a new AuthThread; the listener passed in decides what happens with the
     * authentication result.
     */
    private void checkAccountLogin(Context ctx, PsAuthenServiceL.OnAuthenListener listener) {
        AuthThread loginTokenThread = new AuthThread(this, ctx, listener);
        loginTokenThread.start();
    }
    /**
     * Synchronized on the activity, like updateDeviceList. Only devices of type HCC are converted;
     * other device types are dropped without a message.
     */
    synchronized void onMeplusDeviceFound(MeplusDevice rd) {
        if (MeplusDevice.MeplusDeviceType.HCC == rd.getDeviceType()) {
            HCCDeviceData data = new HCCDeviceData();
            data.setDeviceId(rd.getDeviceId());
            // The SDK device name is stored in the IP field, and mode 0 marks the device as one
            // reached through the P2P relay branch of onItemClick.
            data.setIp(rd.getDeviceName());
            data.setMode(0);
            data.setName(rd.getDeviceType().toString());
            // OFFLINE passes 0 to setState, and every other status passes 1.
            if (rd.getDeviceStatus() == MeplusRuntime.MeplusEntityStatus.OFFLINE) {
                data.setState(0);
            } else {
                data.setState(1);
            }
            
            // Same message code 5 as onDeviceAdded, so SDK-found and LAN-found devices share one
            // handler path.
            Message msg = new Message();
            msg.what = 5;
            msg.obj = data;
            eventHandler.sendMessage(msg);
        }
    }
    /**
     * Binding a UDP socket to port 0 makes the OS choose a free ephemeral port, which is read and
     * then released. On IOException the method returns 0.
     */
    public static int findFreePort() {
	int port = 0;
	DatagramSocket server = null;
	try {
	    server = new DatagramSocket(0);
	    port = server.getLocalPort();
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    if (server != null) {
		server.close();
	    }
	}
	return port;
    }
    /**
     * Compares deviceData with every entry whose getDeviceId() equals its getDeviceId(). A match
     * where deviceData.getState() is 0 and the entry's getMode() is 0 returns 1 at once. A match
     * where the entry's getMode() is 0 and deviceData.getMode() is 1 marks that entry for removal
     * and leaves the result unchanged. Any other match sets the result to 2. No match returns 0.
     */
    final synchronized int updateDeviceList(HCCDeviceData deviceData) {
        // Worked case: the list holds {id A, mode 0}. An incoming {A, state 0} returns 1. An
        // incoming {A, mode 1, state 1} marks the list entry, removes it and returns 0. An
        // incoming {A, mode 1} when the list entry has mode 1 returns 2.
        int ret = 0;
        HCCDeviceData toBeRemoved = null;
        for (HCCDeviceData data2 : (ArrayList<HCCDeviceData>) deviceList) {
            // Each list entry must have a non-null device id, because equals is called on the list
            // entry's id.
            if (data2.getDeviceId().equals(deviceData.getDeviceId())) {
                if (deviceData.getState() == 0 && data2.getMode() == 0) {
                    ret = 1;
                    break;
                } else if (data2.getMode() == 0 && deviceData.getMode() == 1) {
                    toBeRemoved = data2;
                } else {
                    ret = 2;
                }
            }
        }
        // Removal happens after the loop because removing inside the for-each would throw
        // ConcurrentModificationException. If several entries are marked, only the last one marked
        // is removed.
        if (!(toBeRemoved == null || deviceList == null)) {
            deviceList.remove(toBeRemoved);
        }
        return ret;
    }
    /**
     * Must run after setContentView and after deviceAdapter exists, which onCreate ensures. It
     * also starts the first search timer and device search, so searching begins as soon as the
     * views are wired.
     */
    private void initViews() {
        this.refreshButton = (ImageView)findViewById(R.id.find_device_refresh);
        this.loadingImage = (ImageView)findViewById(R.id.find_loading);
        this.errorInfoText = (TextView)findViewById(R.id.error_info);
        this.loadingProgressBar = (ProgressBar) findViewById(R.id.loading_process_progressBar);
        this.beaconHintText = (TextView)findViewById(R.id.understand_of_beacon);
        this.beaconHintText.setOnClickListener(this);
        this.loginLayout = (LinearLayout)findViewById(R.id.login_linerlayout);
        remoteAccessText = (TextView)findViewById(R.id.remote_access_text);
        // A signed-in account gets a radio icon and a "+" prefix on the remote-access label;
        // onResume repeats this check and also clears the icon when signed out.
        if (PsAuthenServiceL.getUserName(this) != null) {
            remoteAccessText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.setting_radio_button, 0);
            remoteAccessText.setText("+"+getResources().getString(R.string.remote_access));
        } else {
            remoteAccessText.setText(getResources().getString(R.string.remote_access));
        }
        this.promptText = (TextView)findViewById(R.id.find_device_prompt);
        this.lenovoIdLoginLayout = (LinearLayout)findViewById(R.id.lenovo_id_login);
        deviceGallery = (CustomGallery)findViewById(R.id.device_gallery);
        deviceGallery.setAdapter(deviceAdapter);
        deviceGallery.setOnItemSelectedListener(new GallerySelectionListener(this));
        deviceGallery.setOnItemClickListener(this);
        this.refreshButton.setOnClickListener(this);
        this.lenovoIdLoginLayout.setOnClickListener(this);
        startSearchTimer();
        DeviceSearch.getInstance().start(this);
        // waitDialog is created here once and used later by onItemClick and openMainActivity, so
        // an item click must not come before initViews.
        waitDialog = CircleProgressDialog.createCircleProgressDialog(this);
        if (PsAuthenServiceL.getUserName(this) != null) {
            checkAccountLogin(this, new FindDeviceAuthListener(this));
        }
        ((BeaconApplication)getApplication()).registBatteryReceiver();
    }
   
    /**
     * Reads the auto-login row for getDeviceId_2() and takes user and password from its first row.
     * It returns true only when the password is non-empty. loginUser is filled even when the
     * password is empty. A null or empty cursor leaves both fields unchanged and returns false.
     */
    final boolean loadAccountCredentials() {
        ContentResolver cr = getContentResolver();
        String selection = "deviceUuid=?";
        Cursor cursor = cr.query(AutoLoginColumns.CONTENT_URI, null, selection, new String[] { ((BeaconApplication)getApplication()).getDeviceId_2() }, null);
        boolean isExist = false;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            this.loginUser = cursor.getString(cursor.getColumnIndex("user"));
            this.loginPassword = cursor.getString(cursor.getColumnIndex("password"));
            if (!TextUtils.isEmpty(this.loginPassword)) {
                isExist = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return isExist;
    }

   
    /**
     * Rewrites this device's auto-login row with the current loginUser and an empty password, so a
     * later loadAccountCredentials returns false.
     */
    final void clearPassword() {
        ContentResolver cr = getContentResolver();
        ContentValues values = new ContentValues();
        values.put("deviceUuid", ((BeaconApplication)getApplication()).getDeviceId_2());
        values.put("user", this.loginUser);
        values.put("password", "");
        String where = "deviceUuid=?";
        cr.update(AutoLoginColumns.CONTENT_URI, values, where, new String[] { ((BeaconApplication)getApplication()).getDeviceId_2() });
    }

   
    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task. onCreate cancels the
     * TimeoutBroadcastReceiver alarm, and this method starts it again when leaving for
     * MainActivity.
     */
    final void openMainActivity() {
        FileLog.error(TAG, "++++++++++++++++end++++++++++++++++");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("first_login", firstLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        TimeoutBroadcastReceiver.start(getApplicationContext());
    }

    /**
     * Puts the screen back into its loading state, empties the device list, restarts the timeout
     * and the search, and may show the account login hint.
     */
    final void startSearch() {
        this.loadingImage.setVisibility(View.VISIBLE);
        this.loadingProgressBar.setVisibility(View.VISIBLE);
        this.promptText.setVisibility(View.VISIBLE);
        this.promptText.setText(R.string.find_device_loading);
        deviceGallery.setVisibility(View.INVISIBLE);
        errorInfoText.setVisibility(View.INVISIBLE);
        refreshButton.setVisibility(View.INVISIBLE);
        loginLayout.setVisibility(View.INVISIBLE);
        this.loadingImage.setImageResource(R.drawable.searching_device_bg_icon);
        // deviceList is the adapter's list, so clearing it empties the gallery data as well.
        if (deviceList != null) {
            deviceList.clear();
        }
        startSearchTimer();
        DeviceSearch.getInstance().restart();
        // The hint appears only when an account is signed in and SharedPrefsHelper says the alert
        // is still wanted; DontRemindClickListener in that dialog presumably governs the flag.
        if (PsAuthenServiceL.getUserName(this) != null && SharedPrefsHelper.isAlertLenovoIdLogin()) {
            showLenovoIdLoginAlert();
        }
    }

    /**
     * A new dialog replaces faqDialog on each call. Its button shares R.id.dialog_button with the
     * onClick case that dismisses faqDialog.
     */
    private void showFaqDialog() {
        faqDialog = new Dialog(this, R.style.common_dialog_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.terms_of_service_dialog_view, null);
        ((TextView)view.findViewById(R.id.dialog_title)).setText(R.string.frequently_asked_questions);
        ((TextView)view.findViewById(R.id.dialog_text)).setText(R.string.frequently_asked_questions_content);
        faqDialog.setContentView(view);
        Button button = (Button)view.findViewById(R.id.dialog_button);
        button.setText(R.string.shut_down);
        button.setOnClickListener(this);
        faqDialog.show();
    }

    /**
     * Each call creates a new daemon Timer, so a pending timer never keeps the process alive. The
     * task fires after 10000 ms on the timer's own thread, not on the UI thread.
     */
    private void startSearchTimer() {
        if (searchTimeoutTask != null) {
            searchTimeoutTask.cancel();
        }
        FileLog.error(TAG, "setTimer");
        searchTimeoutTask = new SearchTimeoutTask(this);
        Timer timer = new Timer(true);
        timer.schedule(searchTimeoutTask, 10000L);
    }

    /**
     * Keeps the cancelled task reference; cancelling a TimerTask again has no further effect, so
     * repeated calls do nothing more.
     */
    final void cancelSearchTimer() {
        if (searchTimeoutTask != null) {
            FileLog.error(TAG, "cancelTimer");
            searchTimeoutTask.cancel();
        }
    }

    /**
     * Does nothing until registerMeplusApp has stored an IMeplus on the application. Listeners are
     * registered first and SdkInitRunnable then runs on its own thread, off the UI thread.
     */
    final void initSdk() {
        Log.d(TAG, "initializing sdk...");
        if (((BeaconApplication)getApplication()).getMeplus() != null) {
            ((BeaconApplication)getApplication()).getMeplus().registerService("service1name","service1type","service1id",true,requestListener);
            ((BeaconApplication)getApplication()).getMeplus().registerDeviceListener(deviceListener);
            ((BeaconApplication)getApplication()).getMeplus().registerXmppListener(xmppListener);
            ((BeaconApplication)getApplication()).getMeplus().registerMessageListener(messageListener);
            Thread executingThread = new Thread(new SdkInitRunnable(this));
            executingThread.start();
        }
    }

     /**
      * Registers with MeplusRuntime only when the application holds no IMeplus yet. It stores the
      * result on the application, where initSdk and unregisterMeplusListeners read it.
      */
     final void registerMeplusApp() {
         if (((BeaconApplication)getApplication()).getMeplus() == null) {           
            Log.d(TAG, "launchApp() registerApp...");
            serviceListener = new MeplusServiceListener(this);
            MeplusRuntime.getInstance().registerServiceListener(serviceListener);
            MeplusRuntime.getInstance().setAppLimitation(true, true, true);
            IMeplus iMeplus = MeplusRuntime.getInstance().registerApp(this,"YOUR_APP_ID","appSignature","YOUR_APP_ID");
            ((BeaconApplication)getApplication()).setMeplus(iMeplus);
         }
    }

     /**
      * Unregisters the listeners and the app, then sets the stored IMeplus to null so a later
      * registerMeplusApp registers again. The service listener is removed from the runtime whether
      * or not an IMeplus existed.
      */
     final void unregisterMeplusListeners() {
        if (((BeaconApplication)getApplication()).getMeplus() != null) {
            ((BeaconApplication)getApplication()).getMeplus().unregisterMessageListener(messageListener);
            ((BeaconApplication)getApplication()).getMeplus().unregisterXmppListener(xmppListener);
            ((BeaconApplication)getApplication()).getMeplus().unregisterDeviceListener(deviceListener);
            ((BeaconApplication)getApplication()).getMeplus().unregisterApplication();
            ((BeaconApplication)getApplication()).setMeplus(null);
        }
        MeplusRuntime.getInstance().unregisterServiceListener(serviceListener);
     }

     /**
      * Both button listeners receive the dialog helper together with the activity.
      */
     public void showInitAlert(){
         ConfirmCancelDialogHelper confirmCancelDialogHelper = new ConfirmCancelDialogHelper(this, R.string.init_alert, R.string.init_info);
         confirmCancelDialogHelper.showWithListeners(new InitAlertOkListener(this, confirmCancelDialogHelper), 
             new InitAlertCancelListener(this, confirmCancelDialogHelper));
     }

    /**
     * obtainMessage takes a pooled Message with what=5 and the device as obj, the same form the
     * other discovery paths send.
     */
    @Override
    public void onDeviceAdded(HCCDeviceData deviceData) {
        FileLog.error(TAG, "addHccDeviceEvent " + deviceData.getIp());
        Message msg = eventHandler.obtainMessage(5, deviceData);
        eventHandler.sendMessage(msg);
    }
	/**
	 * Loads the settings row keyed by getUserName() and the device id into SessionState. If
	 * no row exists, it inserts defaults, copies the same defaults into SessionState and sets
	 * firstLogin, which openMainActivity passes on as "first_login".
	 */
	public void initUserSettings(){
		ContentResolver contentResolver = getContentResolver();
		String selection = "username=? and deviceUuid=?";
		Cursor userSettingCursor = contentResolver.query(SettingColumns.CONTENT_URI, null, selection, new String[]{SessionState.getUserName(),((BeaconApplication)getApplication()).getDeviceId_2()}, null);
		// The cursor was opened before the insert, so for a first login it stays empty. The loop
		// below then does not run, and SessionState keeps the defaults assigned here.
		if(userSettingCursor.getCount()==0){
    		ContentValues insertUserSettingValues = new ContentValues();
			insertUserSettingValues.put("username", SessionState.getUserName());
			insertUserSettingValues.put("deviceUuid",((BeaconApplication)getApplication()).getDeviceId_2());
			insertUserSettingValues.put("transmissionDataInWiFi", "0");
			insertUserSettingValues.put("automaticBackupLocalAlbum", "1");
			insertUserSettingValues.put("delLocalPicAfterUpload", "1");
			insertUserSettingValues.put("BacktoPrivateFloder", "1");
			insertUserSettingValues.put("backupFileType", "0");
			insertUserSettingValues.put("syscTime", "0");
			insertUserSettingValues.put("syscRule", "0");
			// Each stored position starts with "|" followed by File.separator and the folder name
			// from AppPaths.
			insertUserSettingValues.put("picture_position", "|" + File.separator + AppPaths.getPhotoType());
			insertUserSettingValues.put("music_position", "|" + File.separator +AppPaths.getMusicType());
			insertUserSettingValues.put("video_position", "|" + File.separator +AppPaths.getVideoType());
			insertUserSettingValues.put("file_position", "|" + File.separator +"Public/Document");
			Log.i("devlog", "AccountLogin --" +insertUserSettingValues);

			contentResolver.insert(SettingColumns.CONTENT_URI, insertUserSettingValues);
			SessionState.transmissionInWifiFlag = "0";
			SessionState.automaticBackupFlag = "1";
			SessionState.deleteLocalAfterUploadFlag = "1";
			SessionState.backupToPrivateFolderFlag = "1";
			SessionState.backupFileTypeFlag = "0";
			SessionState.syncFrequencyFlag = "0";
			SessionState.syncRuleFlag = "0";
			firstLogin = true;
			}
		if(userSettingCursor!=null&&userSettingCursor.getCount()>0)
			while (userSettingCursor.moveToNext()) {
				SessionState.transmissionInWifiFlag = userSettingCursor.getString(userSettingCursor.getColumnIndex("transmissionDataInWiFi"));
				SessionState.automaticBackupFlag = userSettingCursor.getString(userSettingCursor.getColumnIndex("automaticBackupLocalAlbum"));
				SessionState.deleteLocalAfterUploadFlag = userSettingCursor.getString(userSettingCursor.getColumnIndex("delLocalPicAfterUpload"));
				SessionState.backupToPrivateFolderFlag = userSettingCursor.getString(userSettingCursor.getColumnIndex("BacktoPrivateFloder"));
				SessionState.backupFileTypeFlag = userSettingCursor.getString(userSettingCursor.getColumnIndex("backupFileType"));
				SessionState.syncFrequencyFlag = userSettingCursor.getString(userSettingCursor.getColumnIndex("syscTime"));
				SessionState.syncRuleFlag = userSettingCursor.getString(userSettingCursor.getColumnIndex("syscRule"));
			}
		if(userSettingCursor!=null)
			userSettingCursor.close();
	}
    @Override
    public void onDeviceRemoved(HCCDeviceData deviceData) {
        // The caller's HCCDeviceData object itself is modified before being posted.
        FileLog.error(TAG, "removeHccDeviceEvent " + deviceData.getIp());
        // Gone from the LAN: an offline mode-0 device is the one that updateDeviceList removes.
        deviceData.setMode(0);
        deviceData.setState(0);
        Message msg = eventHandler.obtainMessage(5, deviceData);
        eventHandler.sendMessage(msg);
    }
    /**
     * Reuses the delete-account dialog layout, relabelling its checkbox as a do-not-show-again
     * option. dontRemindCheckBox is kept as a field so the button listener can read it.
     */
    public void showLenovoIdLoginAlert() {
        lenovoIdAlertDialog = new Dialog(this, R.style.common_dialog_style);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.setting_delete_account_dialog, null);
        lenovoIdAlertDialog.setContentView(view);
        dontRemindCheckBox = (CheckBox)view.findViewById(R.id.delete_user_data_checkbox);
        dontRemindCheckBox.setText(getResources().getString(R.string.next_to_no_longer_appear));
        TextView title = (TextView)view.findViewById(R.id.dialog_title);
        title.setText(getResources().getString(R.string.init_alert));
        TextView text = (TextView)view.findViewById(R.id.dialog_text);
        text.setText(getResources().getString(R.string.click_on_icon_to_log_device));
        Button greenbtn = (Button)view.findViewById(R.id.dialog_button1);
        // The setOnClickListener calls after show() replace both of these. Clicks therefore go to
        // DialogDismissListener and DontRemindClickListener, not to onClick.
        greenbtn.setOnClickListener(this);
        Button redbtn = (Button)view.findViewById(R.id.dialog_button2);
        redbtn.setOnClickListener(this);
        lenovoIdAlertDialog.show();
        greenbtn.setOnClickListener(new DialogDismissListener(this));
        redbtn.setOnClickListener(new DontRemindClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    default:
                        return;
                }
            default:
        }
    }
    @Override
    public void onBackPressed() {
        if(loadingProgressBar.getVisibility() == View.VISIBLE){
            cancelSearchTimer();
            DeviceSearch.getInstance().stop();
            updateViewState(2, this);
        }else{
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.error_info:
                showFaqDialog();
                break;
            case R.id.understand_of_beacon:
                intent = new Intent();
                intent.setClass(this, DescriptionTabActivity.class);
                startActivity(intent);
                break;
            case R.id.find_device_refresh:
                startSearch();
                // Refresh restarts the search first, and, when signed in, also runs an auth check
                // with AuthLogoutListener.
                if (PsAuthenServiceL.getUserName(this) != null) {
                    checkAccountLogin(this, new AuthLogoutListener(this));
                }
                break;
            case R.id.lenovo_id_login:
                if (PsAuthenServiceL.getUserName(FindDeviceActivity.this) == null) {
                    checkAccountLogin(this, new AuthRefreshListener(this));//非登陆状态下，点击登陆
                } else {
                    // The account page is another screen, so the check happens on return: onResume
                    // sees pendingLogin and runs the auth check only if the user ended up signed
                    // out.
                    pendingLogin = true;
                    PsAuthenServiceL.showAccountPage(this, "realm.example");
                }
                break;
            // The FAQ dialog's close button; with no showing faqDialog the click does nothing.
            case R.id.dialog_button:
                if (faqDialog != null && faqDialog.isShowing()) {
                    faqDialog.dismiss();
                    break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_device);
        TimeoutBroadcastReceiver.cancelAlarm(getApplicationContext());
        this.deviceList = new ArrayList();
        deviceAdapter = new DeviceAdapter(this, deviceList);
        this.pendingLogin = false;
        this.firstLogin = false;
        this.p2pStarted = false;
        this.httpRelayStarted = false;
        this.httpsRelayStarted = false;
        this.pendingRequests = new HashMap();
        SharedPrefsHelper.initPreferences(getApplicationContext());
        initViews();
    }

    @Override
    protected void onDestroy() {
        FileLog.error(TAG, "onDestroy");
        if (p2pStarted) {
            // stop relay servers
            if (httpRelayStarted) {
                P2PInit.stopServer(SoapClient.getHttpPort());
                FileLog.error("relay", "stop server: " + SoapClient.getHttpPort());
                httpRelayStarted = false;
            }
            if (httpsRelayStarted) {
                P2PInit.stopServer(SoapClient.getHttpsPort());
                FileLog.error("relay", "stop server: " + SoapClient.getHttpsPort());
                httpsRelayStarted = false;
            }
            if (twonkyRelayStarted) {
                P2PInit.stopServer(SoapClient.getTwonkyPort());
                FileLog.error("relay", "stop server: " + SoapClient.getTwonkyPort());
                twonkyRelayStarted = false;
            }
            FileLog.error(TAG, "P2PInit.stop");
            P2PInit.stop(this);
            p2pStarted = false;
        }
        DeviceSearch.getInstance().release();
        unregisterMeplusListeners();
        ((BeaconApplication)getApplication()).unregistBatteryReceiver();
        super.onDestroy();
    }
    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        if (i < deviceList.size()) {
            FileLog.error(TAG, "++++++++++++++++start++++++++++++++++");
            DeviceSearch.getInstance().stop();
            ((BeaconApplication)getApplication()).setHccDevice((HCCDeviceData)deviceList.get(i));
            SoapClient.setTransportMode("0000");
            if (((HCCDeviceData)deviceList.get(i)).getMode() == 0) {
                if (p2pStarted) {
                    SoapClient.setHost("127.0.0.1");
                    // stop relay servers
                    if (httpRelayStarted) {
                        P2PInit.stopServer(SoapClient.getHttpPort());
                        httpRelayStarted = false;
                    }
                    if (httpsRelayStarted) {
                        P2PInit.stopServer(SoapClient.getHttpsPort());
                        httpsRelayStarted = false;
                    }
                    // add relay servers
                    SoapClient.setHttpPort(findFreePort());
                    FileLog.error("relay", "P2PInit.addServer(WSClient.getPort(), 80) before+" + httpRelayStarted);
                    FileLog.error("relay", "P2PInit try to add server: " + SoapClient.getHttpPort() + ":80");
                    // The addServer result becomes httpRelayStarted, so only a successful relay is
                    // stopped later by the next click or by onDestroy.
                    httpRelayStarted = P2PInit.addServer(SoapClient.getHttpPort(), 80, ((HCCDeviceData)deviceList.get(i)).getDeviceId());
                    FileLog.error("relay", "P2PInit try to add server: " + SoapClient.getHttpPort() + ":80" + "ret=" + httpRelayStarted);
                    FileLog.error("relay", "P2PInit.addServer(WSClient.getPort(), 80) after:" + httpRelayStarted);
                    FileLog.error("relay", "port :" + SoapClient.getHttpPort());
                    if (!httpRelayStarted) {
                        Toast.makeText(getApplicationContext(), R.string.relay_add_server_fail, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.relay_start_fail, Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                SoapClient.setHost(((HCCDeviceData)deviceList.get(i)).getExtra());
                SoapClient.setHttpPort(Integer.getInteger("homecloud.soap.port", 80));
            }
            // The SSL status request is sent whether or not the relay step succeeded. Cancelling
            // waitDialog hands control to FindDeviceCancelListener.
            requestTask = ServiceRequestFactory.getInstance().sslStatusGet(this.requestCallback);
            waitDialog.setCancelable(true);
            waitDialog.setOnCancelListener(new FindDeviceCancelListener(this));
        }
    }
    @Override
    protected void onResume() {
        if (pendingLogin) {
            pendingLogin = false;
            if (PsAuthenServiceL.getUserName(FindDeviceActivity.this) == null) {
                checkAccountLogin(this, new ResumeLoginListener(this));
            }
        }
        // Refreshes the remote-access label on every resume so it follows sign-ins or sign-outs
        // made on other screens; the signed-out branch also removes the icon.
        if (PsAuthenServiceL.getUserName(this) != null) {
            remoteAccessText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.setting_radio_button, 0);
            remoteAccessText.setText("+"+getResources().getString(R.string.remote_access));
        } else {
            remoteAccessText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            remoteAccessText.setText(getResources().getString(R.string.remote_access));
        }

        super.onResume();
    }



}
