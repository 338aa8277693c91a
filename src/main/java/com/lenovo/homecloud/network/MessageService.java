/*
 * Android service that turns "sendMessage" broadcasts into system-window dialogs, one at a time,
 * and reconnects the push socket when connectivity changes. Incoming intents queue in
 * pendingIntents: the head's dialog is shown, and processNextMessage drops the head and shows the
 * next one. onStart sends a disk-count SOAP request and keeps it in asyncTasks. onDestroy cancels
 * those requests, dismisses dialogs, cancels the alarm and unregisters the receiver. scheduleAlarm
 * makes a delayed message with id 101 that triggers a RAID config request.
 */
package com.lenovo.homecloud.network;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.FileLog;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.BackPressDialog;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.dialog.NotificationDialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MessageService extends Service
{
    /**
     * One listener is attached to every dialog this service shows.
     */
    DialogInterface.OnDismissListener dismissListener = new ServiceDismissListener(this);
    /**
     * Receives SOAP results; it is set to null in onDestroy before the tasks are cancelled.
     */
    RequestListener callback = new MessageStatusListener(this);
    private final String sendMessageAction = "sendMessage";
    /**
     * FIFO queue; index 0 is the message currently shown or being handled.
     */
    List<Intent> pendingIntents = new ArrayList<Intent>();
    private BroadcastReceiver receiver = new ServiceReceiver(this);
    /**
     * Incremented each time a message with id 101 is handled.
     */
    int rescheduleCount = 0;

    BackPressDialog dialog;
    ConfirmCancelDialogHelper mBeaconRebootDialog;
    ConfirmCancelDialogHelper mSystemUpdateDialog;
    ConfirmCancelDialogHelper mFindNewDiskDialog;
    NotificationDialogHelper mNoDiskDialog;

    /**
     * Maps message code (Integer) to the SoapRequestTask started for it; onDestroy casts entries
     * on that basis.
     */
    HashMap asyncTasks;
    private int messageId;

    /**
     * Only the four dialog fields are checked; each one is dismissed only if it is showing.
     */
    private void dismissDialogs()
    {
        if ((mBeaconRebootDialog != null) && (mBeaconRebootDialog.isDialogShowing()))
        {
            FileLog.error("Service", "mBeaconRebootDialog dismiss");
            mBeaconRebootDialog.dismissDialog();
        }
        if ((mSystemUpdateDialog != null) && (mSystemUpdateDialog.isDialogShowing()))
        {
            FileLog.error("Service", "mSystemUpdateDialog dismiss");
            mSystemUpdateDialog.dismissDialog();
        }
        if ((mFindNewDiskDialog != null) && (mFindNewDiskDialog.isDialogShowing()))
        {
            FileLog.error("Service", "mFindNewDiskDialog dismiss");
            mFindNewDiskDialog.dismissDialog();
        }
        if ((mNoDiskDialog != null) && (mNoDiskDialog.isDialogShowing()))
        {
            FileLog.error("Service", "mNoDiskDialog dismiss");
            mNoDiskDialog.dismissDialog();
        }
    }

    /**
     * A connectivity change reconnects the push socket only if it is not ready, using the system
     * property homecloud.push.port, or 9475 by default.
     */
    void handleIntent(Intent intent)
    {
        String action = intent.getAction();
        if (action.equals("sendMessage"))
        {
            // "true" queues silently, "false" re-shows the current head without queuing this
            // intent, and a missing or other value queues the intent and shows it if nothing else
            // is waiting.
            String isBackground = intent.getExtras().getString("isBackground");
            if (isBackground != null) {
                if (isBackground.equals("true")) {
                    pendingIntents.add(intent);
                    return;
                }
                if (isBackground.equals("false")) {
                    if (pendingIntents.size() > 0)
                        showDialogForMessage(pendingIntents.get(0));
                    return;
                }
            }
            pendingIntents.add(intent);
            // Example: three messages arrive quickly; only the first is shown, and the other two
            // wait until processNextMessage advances the queue.
            if (pendingIntents.size() == 1)
                showDialogForMessage(intent);
        }
        else if ((action.equals("android.net.conn.CONNECTIVITY_CHANGE")) && (!SocketClient.getInstance(this).isReady()))
            SocketClient.getInstance(this).connect(SoapClient.getHost(), Integer.getInteger("homecloud.push.port", 9475));
    }

    /**
     * getInt returns 0 for a missing msgId, which matches no case.
     */
    private void showDialogForMessage(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        this.messageId = bundle.getInt("msgId");
        switch (messageId) {
            case 1:
                mFindNewDiskDialog = new ConfirmCancelDialogHelper(this,
                        R.string.discover_new_hard_drive,
                        R.string.discover_new_hard_drive_format_detail,
                        R.string.setting, R.string.cancel);
                mFindNewDiskDialog.setSystemWindowType();
                mFindNewDiskDialog.getDialog().setOnDismissListener(dismissListener);
                // The positive button is enabled only when the session's user group is "admin".
                mFindNewDiskDialog.showWithPositiveEnabled(new RaidConfigClick(this),
                        SessionState.getUserGroup().equals("admin"));
                break;
            case 2:
                mBeaconRebootDialog = new ConfirmCancelDialogHelper(this,
                        R.string.change_the_hard_drive, R.string.change_the_hard_drive_reboot_detail,
                        R.string.beacon_reboot, R.string.cancel);
                mBeaconRebootDialog.setSystemWindowType();
                mBeaconRebootDialog.getDialog().setOnDismissListener(dismissListener);
                mBeaconRebootDialog.showWithPositiveListener(new RebootClick(this));
                break;
            case 3:
                NotificationDialogHelper dialog = new NotificationDialogHelper(this,
                        R.string.change_the_hard_drive,
                        R.string.change_the_hard_drive_detail,
                        R.string.i_see);
                dialog.setSystemWindowType();
                dialog.getDialog().setOnDismissListener(dismissListener);
                dialog.showWithListener(new DialogDismissClick(this, dialog));
                break;
            // No dialog is shown, so no dismissal will advance the queue; it is advanced here
            // directly after sending the request.
            case 101:
                rescheduleCount++;
                ServiceRequestFactory.getInstance().raidConfigGet(this.callback);
                processNextMessage();
                break;
            case 4: {
                mSystemUpdateDialog = new ConfirmCancelDialogHelper(this,
                        R.string.system_update,
                        R.string.system_update_prompt_detail,
                        R.string.update, R.string.cancel);
                mSystemUpdateDialog.setSystemWindowType();
                mSystemUpdateDialog.getDialog().setOnDismissListener(dismissListener);
                mSystemUpdateDialog.showWithPositiveEnabled(new SystemUpdateClick(this),
                        SessionState.getUserGroup().equals("admin"));
                break;
            }
            case 5:
                NotificationDialogHelper dialog1 = new NotificationDialogHelper(this,
                        R.string.init_alert,
                        R.string.raid_set_on_going_long_time,
                        R.string.i_see);
                dialog1.setSystemWindowType();
                dialog1.getDialog().setOnDismissListener(dismissListener);
                dialog1.showWithListener(new GenericDismissClick(this, dialog1));
                break;
        }
    }

    /**
     * Must be called only while a message is queued; removing from an empty list throws
     * IndexOutOfBoundsException.
     */
    final void processNextMessage()
    {
        this.pendingIntents.remove(0);
        if (this.pendingIntents.size() != 0)
            showDialogForMessage(pendingIntents.get(0));
    }

    final void returnToFindDevice()
    {
        ((BeaconApplication)getApplication()).backToFindDevice();
    }

    /**
     * One receiver handles both actions that handleIntent distinguishes.
     */
    public void registerMessageReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("sendMessage");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(this.receiver, filter);
    }

    /**
     * PendingIntent matching ignores extras, so this extras-free intent with the same action and
     * request code 1234 matches the one built by scheduleAlarm.
     */
    public void cancelAlarm(Context context)
    {
        PendingIntent sender = PendingIntent.getBroadcast(context, 1234,
                new Intent("sendMessage"), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
        alarmManager.cancel(sender);
    }

    /**
     * FLAG_CANCEL_CURRENT replaces a pending alarm with the same request code. Example: a delay of
     * 5000 fires the broadcast 5 s after now by wall clock, waking the device if needed.
     */
    public void scheduleAlarm(Context context, long delayMs)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
        Intent intent = new Intent("sendMessage");
        intent.putExtra("msgId", 101);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 1234, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long triggerAtMillis = Calendar.getInstance().getTimeInMillis() + delayMs;
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, broadcast);
    }

    public void unregisterMessageReceiver()
    {
        unregisterReceiver(this.receiver);
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    public IBinder onBind(Intent intent)
    {
        FileLog.verbose("Service", "MessageService onBind");
        return null;
    }

    @Override
    public void onCreate() {
        FileLog.verbose("Service", "MessageService onCreate");
        super.onCreate();
        registerMessageReceiver();
        asyncTasks = new HashMap();
    }

    @Override
    public void onDestroy() {
        FileLog.verbose("Service", "MessageService onDestroy");
        callback = null;
        dismissDialogs();
        Iterator iterator = asyncTasks.entrySet().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                cancelAlarm(this);
                unregisterMessageReceiver();
                super.onDestroy();
                return;
            }
            Map.Entry next = (Map.Entry)iterator.next();
            FileLog.error("Service", "destroy" + MessageCodes.getName((Integer) next.getKey()));
            ((SoapRequestTask)next.getValue()).cancel(true);
        }
    }

    /**
     * The base onStartCommand calls onStart, so every start command sends a new request; put under
     * key 82 replaces the earlier entry, leaving only the newest one to be cancelled.
     */
    public void onStart(Intent intent, int i) {
        FileLog.verbose("Service", "MessageService onStart");
        asyncTasks.put(82, ServiceRequestFactory.getInstance().raidHardDiskCount(this.callback));
        super.onStart(intent, i);
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i1) {
        FileLog.verbose("Service", "MessageService onStartCommand");
        return super.onStartCommand(intent, i, i1);
    }
}
