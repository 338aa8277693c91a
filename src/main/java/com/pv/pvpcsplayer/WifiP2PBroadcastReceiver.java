/*
 * Reports Wi-Fi P2P connection changes to the player's native layer as the MIRACAST mirroring
 * type. The player registers it in start() and unregisters it in pause() and reset().
 */
package com.pv.pvpcsplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

/**
 * Handles the Wifi P2P state to report to the player.
 */
class WifiP2PBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Intent extra key that holds the NetworkInfo for this action.
	 */
	private static final String WifiP2PExtraNetworkInfo = "networkInfo";
	private static final String WifiP2PType = "WIFI_P2P";
	final PVPCSPlayer player;
	/**
	 * Recomputed from scratch for each broadcast; it keeps no history between events.
	 */
	private boolean mWifiP2PConnected;
	
	WifiP2PBroadcastReceiver( final PVPCSPlayer pvpcsplayer )
	{
		super( );

		player = pvpcsplayer;
	}

	@Override 
	public void onReceive( final Context context, final Intent intent )
	{
		if( intent != null )
		{
			PVPCSPlayer.LOG( "onReceive, intent=" + intent.toString() );
			final String kAction = intent.getAction( );
			if( "android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals( kAction ) )
			{
				PVPCSPlayer.LOG( "onReceive, WifiP2PConnectionStateChangeAction" );
				final NetworkInfo kNetworkInfo = intent.getParcelableExtra( WifiP2PExtraNetworkInfo );
				// Starts as false; if the intent has no NetworkInfo, the native layer is not
				// updated at all.
				mWifiP2PConnected = false;
				if( kNetworkInfo != null )
				{
					PVPCSPlayer.LOG( "onReceive, WifiP2PConnectionStateChangeAction, networkInfo:" + kNetworkInfo.toString() );
					// Connecting counts as connected, so the native layer hears about a link
					// before it is fully established.
					if( WifiP2PType.equals( kNetworkInfo.getTypeName( ) ) && kNetworkInfo.isConnectedOrConnecting( ) )
					{
						mWifiP2PConnected = true;
					}
					player.nativeupdatemirroringconnectionstatus( PVPCSPlayer.MIRACAST, mWifiP2PConnected );
				}
			}
		}
	}
}
