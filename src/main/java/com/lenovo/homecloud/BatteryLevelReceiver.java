/*
 * Keeps the battery charge as a whole percentage, updated from each battery broadcast it receives.
 */
package com.lenovo.homecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryLevelReceiver extends BroadcastReceiver {
	
	private int level = 0;

	public int getLevel() {
		return level;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		int bl = intent.getIntExtra("level", -1);
		int bs = intent.getIntExtra("scale", -1);
		// A missing extra reads as -1 and a zero scale would divide by zero, so either case keeps
		// the previous level.
		if(bl<0||bs<=0){
			return;
		}
		// The result is truncated, not rounded: level 45 of scale 60 gives 0.75 * 100 = 75.
		level = (int) (((float)bl / bs) * 100);
	}
}
