/*
 * Tunes the heartbeat wait, in seconds, between 180 and 540 in 30-second steps, and pushes each
 * new value to the BOSH client held by the shared BoshWakeup. While the screen is off, start(key)
 * opens a Beat under a key and stop(key) closes it. Once two beats of adequate length are present,
 * their lengths decide whether the wait shrinks, resets to the minimum or grows. start and stop
 * are synchronized on the instance, so they never interleave on the beat map.
 */
package com.kenai.jbosh;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jivesoftware.smack.debugger.Logger;
import org.jivesoftware.smack.util.LumsSmackLogWrite;

/**
 * 心跳时间的调节(默认为180秒)
 * 步步为营算法,一步步的加减心跳,直到找到合适的时间为止
 */
class BoshHeartBeat {
	public static final String TAG = Logger.makeTag(BoshHeartBeat.class);
	public static final LumsSmackLogWrite mLogWrite = new LumsSmackLogWrite(TAG);
	public static final long minWait = 180;
	public static final long maxWait = 540;

	private long wait = minWait;
	private BoshWakeup mWakeup = BoshWakeup.getInstance();
	/**
	 * Maps each key string to its Beat, where an open beat has stopTime -1.
	 */
	private ConcurrentMap beats = new ConcurrentHashMap();

	/**
	 * 水平变化，调节心跳时间
	 * @param i -1 减少, 0 发送默认值, 1 增加
	 */
	private void change(int i) {
		// Steps of -1 and 1 move wait by 30 only while it is inside the bounds, and 0 resets it.
		// Nothing is sent at a bound or when the wait is already at the minimum, so from 180 six
		// raises reach exactly 540 and a seventh does nothing.
		switch (i) {
			case -1:
				if (wait > minWait) {
					wait = wait - 30;
					sendWait(wait);
					mLogWrite.write(TAG, "change -- level:" + wait);
				}
				break;
			case 0:
				if (wait != minWait) {
					wait = minWait;
					sendWait(minWait);
					mLogWrite.write(TAG, "change default level:" + minWait);
				}
				break;
			case 1:
				if (wait < maxWait) {
					wait = wait + 30;
					sendWait(wait);
					mLogWrite.write(TAG, "change ++ level:" + wait);
				}
				break;
		}
	}

	public long getWait() {
		return wait;
	}

	public void sendMinWait(){
		sendWait(minWait);
	}
	
	/**
	 * 发送心跳包间隔
	 */
	public void sendWait(long wait) {
		// Does nothing until a client has been set on the shared BoshWakeup.
		BOSHClient client = mWakeup.getBOSHClient();
		if (client != null)
			client.sendWait(wait);
	}

	public void setMinWait() {
		wait = minWait;
	}

	/**
	 * 白名单心跳检测
	 *
	 * @param key 不同的线程控制不同的白名单
	 */
	public synchronized void start(String key) {
		if (mWakeup.isScreenOff()) {
			// Discards any beat still open from an earlier start, so the map keeps only closed
			// beats plus the one added below.
			if (beats.size() != 0) {
				Iterator<Map.Entry<String, Beat>> iter = (Iterator<Map.Entry<String, Beat>>) beats.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Beat> entry = iter.next();
					long stopTime = entry.getValue().getStopTime();
					if (stopTime == -1) {
						iter.remove();
						mLogWrite.write(TAG, "Remove iter..");
					}
				}
			}
			// Replaces any earlier beat under the same key. Nothing is recorded while the screen
			// is on.
			beats.put(key, new Beat(System.currentTimeMillis(), -1));
		}
	}

	/**
	 * 结束白名单心跳检测,并根据结果调节心跳时间
	 */
	public synchronized void stop(String key) {
		if (mWakeup.isScreenOff()) {
			Beat b = (Beat) beats.get(key);
			if (b != null) {
				b.setStopTime(System.currentTimeMillis());
				// A beat shorter than wait/10 seconds clears the whole map, this beat included. At
				// a wait of 180 that threshold is 18 seconds.
				beats.replace(key, b);
				//如果心跳时间小于设置值的1/10以下,刷新当前的
				if ((b.getStopTime() - b.getStartTime()) / 1000 < wait / 10)
					beats.clear();
				//当有两个线程的心跳时间符合标准,就进行尝试性的扩大心跳时间
				if (beats.size() == 2) {
					// A step 2 to 10 seconds past wait lowers the level, one further past resets it; either
					// returns, keeping the map. Otherwise the level is raised and the map is cleared.
					Iterator<Map.Entry<String, Beat>> iterator = (Iterator<Map.Entry<String, Beat>>) beats.entrySet().iterator();
					for (; iterator.hasNext(); ) {
						Beat beats = iterator.next().getValue();
						long setp = beats.getSetp();
						// With wait 210, a step of 215 lowers the wait to 180 and a step of 221
						// resets it to 180. A step of 212 or less lets the loop go on.
						if (setp > wait + 2 && setp <= wait + 10) {
							change(-1);
							return;
						} else if (setp > wait + 10) {
							change(0);
							return;
						}
					}
					// Raising the wait clears the map, so two fresh qualifying beats are needed
					// before the next change. For example, 180 becomes 210.
					change(1);
					beats.clear();
				}
			}
		}
	}
}
