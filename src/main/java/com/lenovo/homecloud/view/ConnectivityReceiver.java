/*
 * Receives broadcasts for PlayControl and acts on only one of them: a connectivity change calls
 * its updateWifiButton(), while "action_add_play_to" and every other action are ignored.
 */
package com.lenovo.homecloud.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ConnectivityReceiver extends BroadcastReceiver {
    final PlayControl playControl;

    ConnectivityReceiver(PlayControl playControl) {
        this.playControl = playControl;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("PlayControl", "BroadcastReceiver action = " + action);
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            this.playControl.updateWifiButton();
        } else if (action.equals("action_add_play_to")) {
        }
    }
}
