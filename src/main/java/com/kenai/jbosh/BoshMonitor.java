/*
 * Acts as the single shared entry point that, once registered, arms wake-up alarms around each
 * BOSH exchange and can feed the heartbeat tuner. lock schedules the ping alarm and starts a beat
 * for sends. unlock takes a wake lock, schedules the pong alarm and stops the beat under the same
 * key for receives. Both do nothing before register or after unregister.
 */
package com.kenai.jbosh;

import org.jivesoftware.smack.debugger.Logger;
import org.jivesoftware.smack.util.LumsSmackLogWrite;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 进行实际的心跳维持
 * 在空闲时,唤醒cpu进行心跳发送,维持Bosh心跳
 */

public class BoshMonitor {
	public static final String TAG = Logger.makeTag(BoshMonitor.class);
	public static final LumsSmackLogWrite mLogWrite = new LumsSmackLogWrite(TAG);
	private boolean register;
	private boolean stepEnabled;//控制步步为营
	private BoshWakeup mWakeup = BoshWakeup.getInstance();
	private BoshHeartBeat mBeat = new BoshHeartBeat();//心跳时间的调节

	BoshMonitor() {
	}

	public static BoshMonitor getInstance() {
		return BoshMonitorHolder.boshMonitor;
	}

	//通过步步为营，以上一次心跳情况延后时间
	private long getWait(long waitBefore) {
		// At a wait of 180, lock arms the ping 190 seconds ahead and unlock arms the pong 185
		// seconds ahead.
		return mBeat.getWait() + waitBefore;
	}

	public boolean isHeartBeat(AbstractBody body) {
		return (body instanceof ComposableBody) && ((ComposableBody) body).isHeartBeat();
	}

	public boolean isStepEnabled() {
		return stepEnabled;
	}

	public void lock(boolean isSend, String key) {
		if (register) {
			// Keeps the device awake for about one second through a timer thread, then cancels any
			// pending pong alarm before arming the ping.
			mWakeup.wakeup(1);
			mWakeup.closePong();
			mWakeup.ping(getWait(10));
			if (isSend && stepEnabled)
				mBeat.start(key);
			// Releases the wake lock taken in unlock.
			mWakeup.release();
		}
	}

	public String randomString() {
		return StringUtils.randomString(5);
	}

	public void register() {
		// Prevents a second handler thread from starting and the receiver from being registered
		// twice.
		if (!register) {
			mWakeup.register();
		}
		register = true;
		mLogWrite.write(TAG, "BoshMonitor already been registered.");
	}

	public void setBOSHClient(BOSHClient client) {
		mWakeup.setBOSHClient(client);
	}

	public void setStepEnabled(boolean stepEnabled) {
		this.stepEnabled = stepEnabled;
	}

	public void unlock(boolean isReceive, String key) {
		if (register) {
			mWakeup.wakeup(1);
			// This lock stays held until the next lock or unregister releases it.
			mWakeup.acquire();
			mWakeup.closePing();
			mWakeup.pong(getWait(5));
			if (isReceive && stepEnabled)
				mBeat.stop(key);
		}
	}

	public void unregister() {
		if (register) {
			mWakeup.unregister();
			// Releases any wake lock still held from unlock.
			mWakeup.release();
			// Returns the tuned wait to 180 so that a later registration starts from the minimum.
			mBeat.setMinWait();
		}
		register = false;
		mLogWrite.write(TAG, "BoshMonitor has been canceled.");
	}
}
