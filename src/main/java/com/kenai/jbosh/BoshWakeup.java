/*
 * Owns the wake locks, alarms and handler thread behind the BOSH heartbeat, as one shared
 * instance. register starts a handler thread and sets up a receiver and two PendingIntents. ping
 * and pong schedule RTC_WAKEUP alarms some seconds ahead. When either alarm fires, the receiver
 * takes a wake lock and posts a message, so the handler thread sends an empty request, resets the
 * wait to 180 and releases that lock. wakeup holds a separate lock for a given time, and acquire
 * and release manage a third lock for callers.
 */
package com.kenai.jbosh;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.debugger.Logger;
import org.jivesoftware.smack.util.LumsSmackLogWrite;

/**
 * 底层唤醒机制
 * 心跳时间的精确控制
 * Bosh的协议的唤醒
 * 1，后台保持Bosh持续
 */
class BoshWakeup {
    public static final String TAG = Logger.makeTag(BoshMonitor.class);
    public static final LumsSmackLogWrite mLogWrite = new LumsSmackLogWrite(TAG);

    /**
     * Both actions go to the same receiver and are handled identically.
     */
    public static final String BOSH_PING_ALARM = "com.lenovo.lums.BOSH_PING_ALARM";
    public static final String BOSH_PONG_ALARM = "com.lenovo.lums.BOSH_PONG_ALARM";

    private BOSHClient mBOSHClient;

    /**
     * Message codes dispatched by onHandleMessage.
     */
    private final int MSG_SEND_HEART_BEAT = 0;
    private final int MSG_BOSH_KEEP_WAKEUP = 1;//保持唤醒

    private Context mContext;
    private AlarmManager mAlarmManager;
    private PendingIntent mBoshPingPendIntent;
    private PendingIntent mBoshPongPendIntent;
    private PowerManager pm;
    private Thread keepThread;//保持唤醒线程

    //发送心跳、保持唤醒与外部调用所用的WakeLock
    private PowerManager.WakeLock wakeLock, acquire;
    /**
     * Taken by wakeup and released by the keep-awake thread once its timeout passes.
     */
    PowerManager.WakeLock lock;

    //自定义handler中转
    volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;

    /**
     * Needs the Android context from SmackAndroid when getInstance is first used. The three locks
     * are separate objects with the same tag, so each is acquired and released on its own.
     */
    BoshWakeup() {
        mContext = SmackAndroid.getAndroidContext();
        pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
        lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getCanonicalName());
        acquire = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
    }

    /**
     * 获取发送心跳用的WakeLock
     */
    final void acquireWakeLock() {
        if (wakeLock != null)
            wakeLock.acquire();
    }

    public static BoshWakeup getInstance() {
        return BoshWakeupHolder.boshWakeup;
    }

    //处理激活之后的操作,判断心跳时间初始化设置
    final void onHandleMessage(final Message msg) {
        // Runs on the handler thread started by register.
        switch (msg.what) {
            case MSG_SEND_HEART_BEAT:

                // Without a client the lock is still released below, so a fired alarm does not
                // leave the device held awake.
                if (mBOSHClient != null){
                	//发送空白包
                    mBOSHClient.sendEmptyRequest();
                    //重新设置心跳时间
                    mBOSHClient.sendWait(180);
                }
                releaseWakeLock();
                mLogWrite.write(TAG,"post next heartbeat end:~");
                break;

            case MSG_BOSH_KEEP_WAKEUP:
                // Holds milliseconds, because wakeup stores timeout * 1000.
                final long longValue = (Long) msg.obj;

                keepThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Waits on the Runnable itself. Nothing notifies it, so it ends after
                        // longValue ms, or earlier if interrupted.
                        synchronized (this) {
                            try {
                                this.wait(longValue);
                            } catch (InterruptedException e) {
                            }
                        }
	                    // Every wakeup call starts its own thread, and each thread releases the
	                    // lock once when it finishes waiting.
	                    if (lock != null && lock.isHeld())
	                        lock.release();
	
	                    mLogWrite.write(TAG,"wakeup " + longValue + "s end");
                    }
                });
                keepThread.start();
                break;
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void acquire() {
        if (acquire != null)
            acquire.acquire();
    }

    /**
     * 关闭ping
     */
    public void closePing() {
        if (mAlarmManager != null && mBoshPingPendIntent != null) {
            // Synchronizing on the PendingIntent keeps this cancel from overlapping ping's set of
            // the same alarm.
            synchronized (mBoshPingPendIntent) {
                mAlarmManager.cancel(mBoshPingPendIntent);
                mLogWrite.write(TAG,"closePing");
            }
        }
    }

    /**
     * 关闭pong
     */
    public void closePong() {
        if (mAlarmManager != null && mBoshPongPendIntent != null) {
            synchronized (mBoshPongPendIntent) {
                mAlarmManager.cancel(mBoshPongPendIntent);
                mLogWrite.write(TAG,"closePong");
            }
        }
    }

    public BOSHClient getBOSHClient() {
        return mBOSHClient;
    }

    public synchronized boolean isScreenOff() {
        return !pm.isScreenOn();
    }

    /**
     * 开启ping检测
     *
     * @param timeout (秒)
     */
    public void ping(long timeout) {
        if (mContext != null && mBoshPingPendIntent != null) {
            synchronized (mBoshPingPendIntent) {
                // Setting the same PendingIntent again replaces any earlier pending ping alarm. A
                // timeout of 190 fires 190000 ms from now.
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeout * 1000, mBoshPingPendIntent);
                mLogWrite.write(TAG,"ping timeout:" + timeout*1000);
            }
        }
    }

    /**
     * 开启pong检测
     *
     * @param timeout (秒)
     */
    public void pong(long timeout) {
        if (mContext != null && mBoshPongPendIntent != null) {
            synchronized (mBoshPongPendIntent) {
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeout * 1000, mBoshPongPendIntent);
                mLogWrite.write(TAG,"pong timeout:" + timeout*1000);
            }
        }
    }

    public void register() {
        HandlerThread thread = new HandlerThread("BoshWakeup");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(this, mServiceLooper);

        if (mContext != null) {
            // One receiver instance serves both actions.
            mContext.registerReceiver(mBoshAlarmReceiver, new IntentFilter(BOSH_PING_ALARM));
            mContext.registerReceiver(mBoshAlarmReceiver, new IntentFilter(BOSH_PONG_ALARM));

            // Both use request code 0 but different actions, so they are distinct PendingIntents
            // that can be cancelled separately.
            mBoshPingPendIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, new Intent(BOSH_PING_ALARM), PendingIntent.FLAG_UPDATE_CURRENT);
            mBoshPongPendIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, new Intent(BOSH_PONG_ALARM), PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        }
    }

    public void release() {
        if (acquire != null && acquire.isHeld())
            acquire.release();
    }

    public void setBOSHClient(BOSHClient client) {
        this.mBOSHClient = client;
    }

    public void unregister() {
        // Stops the handler thread, and register creates a fresh one.
        if (mServiceLooper != null)
            mServiceLooper.quit();
        
         if (mContext != null){
	        try {
	
	            // unregisterReceiver throws if the receiver is not registered, and that exception
	            // is ignored.
	            mContext.unregisterReceiver(mBoshAlarmReceiver);
	        }catch (Exception e){
	           
	        }
         }
        // Once these are cleared, later calls to ping, pong, closePing and closePong do nothing
        // until register runs again.
        mAlarmManager = null;
        mBoshPingPendIntent = null;
        mBoshPongPendIntent = null;
        mServiceHandler =null;
    }

    /**
     * 唤醒设备保持唤醒状态
     *
     * @param timeout (秒)
     */
    public void wakeup(long timeout) {
        // Taken here and released by the thread started for MSG_BOSH_KEEP_WAKEUP.
        if (lock != null)
            lock.acquire();

        Message msg = new Message();
        msg.what = MSG_BOSH_KEEP_WAKEUP;
        // Stored as a Long, which onHandleMessage unboxes, so a timeout of 1 becomes 1000.
        msg.obj = timeout * 1000;
        mServiceHandler.sendMessage(msg);
    }

    
    /**
     * 广播接收Bosh 的 PongAlarm 与 PingAlarm
     * 注册监听
     */
    private BroadcastReceiver mBoshAlarmReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (BOSH_PING_ALARM.equals(action) || BOSH_PONG_ALARM.equals(action)) {
                    mLogWrite.write(TAG,"receive bosh alarm action" + action);
                    // Holds the device awake across the handoff to the handler thread, which
                    // releases the lock after sending the heartbeat.
                    acquireWakeLock();
                    mServiceHandler.sendEmptyMessage(MSG_SEND_HEART_BEAT);
                }
            }
        }
    };

}
