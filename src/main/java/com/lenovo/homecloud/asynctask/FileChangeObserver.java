/*
 * Watches a path and triggers a backup check when a file written there is closed. Events matching
 * a listed constant are only logged, except CLOSE_WRITE. While SessionState.automaticBackupFlag is
 * "0", CLOSE_WRITE either starts taskService.checkBackup or marks a recheck as pending. The
 * one-argument constructor uses the ALL_EVENTS mask, and no event arrives until startWatching is
 * called.
 */
package com.lenovo.homecloud.asynctask;

import android.os.FileObserver;
import android.util.Log;

import com.lenovo.homecloud.data.SessionState;

public class FileChangeObserver extends FileObserver {
    public FileChangeObserver(String path){
        super(path);
    }
    /**
     * FileObserver calls this on its own background thread, not the main thread, so taskService is
     * reached from that thread.
     */
    @Override
    public void onEvent(int event, String path) {
            // The switch matches whole values only, so an event value equal to none of the
            // constants falls to default and is ignored.
            switch(event){
            case FileObserver.ALL_EVENTS:
                    Log.e("jdoe","ALL_EVENTS");
                    break;
            case FileObserver.ATTRIB:
                    Log.e("jdoe","ATTRIB");
                    break;
            case FileObserver.CLOSE_NOWRITE:
                    Log.e("jdoe","CLOSE_NOWRITE");
                    break;
            // CLOSE_WRITE comes when a file opened for writing is closed, so backup waits for a
            // finished write rather than reacting to each MODIFY.
            case FileObserver.CLOSE_WRITE:
                    
                    Log.e("jdoe","CLOSE_WRITE");
                    // Acts only when automaticBackupFlag is "0". Both automaticBackupFlag and taskService must
                    // be non-null here.
                    if(SessionState.automaticBackupFlag.equals("0"))
                    {
                    
                    // Backup status 0 starts a backup check; any other status asks for a recheck when it ends.
                    if(SessionState.taskService.getBackupStatus() == 0){
                    	SessionState.taskService.checkBackup();
                    }else{
                    	SessionState.taskService.setBackupRecheckPending(true);
                    }
                    }
                    break;
            case FileObserver.CREATE:
                    Log.e("jdoe","CREATE");
                    break;
            case FileObserver.DELETE:
                    Log.e("jdoe","DELETE");
                    break;
            case FileObserver.DELETE_SELF:
                    Log.e("jdoe","DELETE_SELF");
                    break;
            case FileObserver.MODIFY:
                    Log.e("jdoe","MODIFY");
                    break;
            case FileObserver.MOVED_FROM:
                    Log.e("jdoe","MOVED_FROM");
                    break;
            case FileObserver.MOVED_TO:
                    Log.e("jdoe","MOVED_TO");
                    break;
            case FileObserver.MOVE_SELF:
                    Log.e("jdoe","MOVE_SELF");
                    break;
            case FileObserver.OPEN:
                    Log.e("jdoe","OPEN");
                    break;
            default:
                    break;
            }
    }
}
