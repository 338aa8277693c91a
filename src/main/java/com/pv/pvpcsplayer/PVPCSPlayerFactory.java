/*
 * Wraps both PVPCSPlayer.CreatePlayer variants so that a RuntimeException thrown during creation
 * is logged under the PVPCSPlayerFactory tag and becomes a null return instead of propagating.
 */
package com.pv.pvpcsplayer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class PVPCSPlayerFactory {
    public static PlayerInterface CreatePlayer()
    {
        // Callers must null-check the result, because a failed creation is reported only through
        // the log.
        PlayerInterface player=null;
            try {
                player = PVPCSPlayer.CreatePlayer();
            } catch (RuntimeException e) {
                Log.e("PVPCSPlayerFactory", e.toString());
            }
        return player;
    }

    public static PlayerInterface CreatePlayer(Context context, Activity foregroundActivity)
    {
        PlayerInterface player=null;
        try {
            player = PVPCSPlayer.CreatePlayer(context, foregroundActivity);
        } catch (RuntimeException e) {
            Log.e("PVPCSPlayerFactory", e.toString());
        }
        return player;
    }


}
