/*
 * Tracks HDMI cable plug and unplug broadcasts and passes the connection state to the player. A
 * plug event also runs the player's HDMI security check, and every plug or unplug event is
 * reported to the native layer as the HDMI mirroring type.
 */
package com.pv.pvpcsplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 
 * Handles the action "android.intent.action.HDMI_AUDIO_PLUG"
 */
class HDMIBroadcastReceiver extends BroadcastReceiver{    		
	final PVPCSPlayer player;
	
	HDMIBroadcastReceiver(PVPCSPlayer pvpcsplayer)
	{
		super();
		
		player = pvpcsplayer;
	}
	
	@Override 
	public void onReceive(Context context, Intent intent) {
		String str = intent.getAction();
 
		PVPCSPlayer.LOG("HDMIBroadcastReceiver: action received is = " + str);
		// Other actions are ignored; the player registers this receiver only for this action.
		if(str.compareTo("android.intent.action.HDMI_AUDIO_PLUG") == 0)
		{
			// A missing extra defaults to 0, so only the value 1 counts as plugged.
			int kState = intent.getIntExtra("state", 0);
			PVPCSPlayer.LOG("HDMIBroadcastReceiver onReceive: state=" + kState + " name=" + intent.getStringExtra( "name" ));
 
			if(kState == 1){
				PVPCSPlayer.LOG("HDMIBroadcastReceiver HDMI cable is plugged");
				player.mHDMIPlugged = true;
				// Sets the player's fatal-error flag when the item is marked DTCP; the returned
				// value is not used here.
				player.HDMISecurityCheck();
			}
			else{
				PVPCSPlayer.LOG("HDMIBroadcastReceiver HDMI cable is un-plugged");
				player.mHDMIPlugged = false;
			}
		
			// The native layer is told the new state for both plug and unplug.
			player.nativeupdatemirroringconnectionstatus(PVPCSPlayer.HDMI, player.mHDMIPlugged);
		}
	}
}
