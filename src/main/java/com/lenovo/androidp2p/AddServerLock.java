package com.lenovo.androidp2p;

/**
 * 添加服务时等待绑定结果的锁: addServer waits on it, and the LocalRequestServer sets ret and
 * notifies once its bind has succeeded or failed.
 */
public class AddServerLock {
	public boolean ret = false;
}
