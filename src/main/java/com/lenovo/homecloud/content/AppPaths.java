/*
 * Central constants for the app's storage directories and broadcast action names, plus fixed
 * media-type labels. Every directory is built from beaconDir, so changing that one string moves
 * all of them.
 */
package com.lenovo.homecloud.content;

import android.os.Environment;

import java.net.URI;

public class AppPaths {
        /**
         * Resolved once when the class loads. For example, a storage root of /sdcard gives
         * /sdcard/Beacon here and /sdcard/Beacon/download for downloadDir.
         */
        public static final String beaconDir = Environment.
                getExternalStorageDirectory().getPath() + "/Beacon";
        public static final String downloadDir = beaconDir + "/download";
        public static final String autoSyncDir = beaconDir + "/Auto Sync";
        public static final String shareCacheDir = beaconDir + "/share_cache";
        public static final String logDir = beaconDir + "/Log";
        public static final String cacheDir = beaconDir + "/cache";
        public static final String tempDir = beaconDir + "/temp";
        /**
         * Unlike the other directories, this one ends with a slash, so callers append a name
         * without adding one.
         */
        public static final String webdavDir = beaconDir + "/webdav/";
        public static URI serverUri = URI.create("http://10.1.14.102/hcc/");
        
        public static String musicRefreshAction = "media.music.refresh.action";
        public static String videoRefreshAction = "media.video.refresh.action";
        public static String pictureRefreshAction = "media.picture.refresh.action";
        public static String dataRefreshAction = "media.data.refresh.action";

        public static String getMusicType(){
        	return "Music";
        }
        
        public static String getVideoType(){
        	return "Video";
        }
     
        public static String getPhotoType(){
        	return "Photo";
        }
}
