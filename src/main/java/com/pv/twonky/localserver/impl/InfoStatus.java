/*
 * Holds the music, picture and video counts and the scanning flag taken from an info_status RPC
 * response, which parseStatus reads with one regular expression per key. ScanMonitor keeps one
 * instance across its polls, while the share-count getters of TwonkyLocalServer build a fresh one
 * for each call.
 */
package com.pv.twonky.localserver.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class InfoStatus {
    private boolean mScanning = false;

    private int mMusic = 0;
    
    private int mPictures = 0;
    
    private int mVideos = 0;
    
    /**
     * The starting flag matters to ScanMonitor, which passes true so its loop reaches the first
     * poll before any response has been parsed.
     */
    public InfoStatus(boolean scanning) {
        mScanning = scanning;
    }
    
    public int getMusicShares() {
        return mMusic;
    }
    
    public int getPictureShares() {
        return mPictures;
    }
    
    public int getVideoShares() {
        return mVideos;
    }
    
    public boolean isScanning() {
        return mScanning;
    }
    
    /**
     * Each key is found by its first occurrence anywhere in the text. A key that is absent, or a
     * null response, leaves the previous value. For example "dbupdate|scanning...\nmusictracks|12"
     * sets scanning to true and music to 12, and keeps pictures and videos as they were.
     */
    public void parseStatus(String infoStatusResponse) {
        if (infoStatusResponse != null) {
            String v;

            // parse scanning status
            Pattern p = Pattern.compile("dbupdate\\|([^\\r\\n]*)");
            Matcher m = p.matcher(infoStatusResponse);
            if (m.find())
            {
                v = m.group(1);
                if (v.contains("..."))
                    mScanning = true;
                else
                    mScanning = false;
            }
            
            // count music shares
            p = Pattern.compile("musictracks\\|([0-9]*)");
            m = p.matcher(infoStatusResponse);
            if (m.find())
            {
                v = m.group(1);
                mMusic = Integer.valueOf(v);
            }         
            
            // count pictures
            p = Pattern.compile("pictures\\|([0-9]*)");
            m = p.matcher(infoStatusResponse);
            if (m.find())
            {
                v = m.group(1);
                mPictures = Integer.valueOf(v);
            } 
            
            // count videos
            p = Pattern.compile("videos\\|([0-9]*)");
            m = p.matcher(infoStatusResponse);
            if (m.find())
            {
                v = m.group(1);
                mVideos = Integer.valueOf(v);
            } 
        }
    }
    
    public String toString() {
        return "{ music="+mMusic+", videos="+mVideos+", pictures="+mPictures+", scanning="+mScanning+" }";
    }
}
