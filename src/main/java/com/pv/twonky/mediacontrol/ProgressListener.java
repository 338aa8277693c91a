package com.pv.twonky.mediacontrol;

/**
 * Told when a context's operation times out. The answer tells the native side whether to go on.
 */
public interface ProgressListener {
	public boolean onTimeout(int context);
}
