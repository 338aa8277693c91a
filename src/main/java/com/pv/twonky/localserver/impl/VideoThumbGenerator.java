/*
 * Background thread that reads the id and file path of every video in the external MediaStore and
 * fetches each one's micro thumbnail. Each thumbnail is written as a JPEG into the server's album
 * art directory, named after the video's file name, and thumbnails that already exist are skipped.
 * Interruption is checked between rows and between videos. After the work, or after a failure, run
 * closes the cursor and then tells the server it is done.
 */
package com.pv.twonky.localserver.impl;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;

import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Create it with the server and call start; to stop it, use the server's stopThumbGenerator.
 */
public class VideoThumbGenerator extends Thread {
    private static final String TAG = "VideoThumbGenerator";

    private TwonkyLocalServerImpl mMediaServer;
    /**
     * Holds VideoElement entries; built by populateListOfVideos and emptied by cleanUp.
     */
    private ArrayList mTotalVideoList;
    private Cursor mCursor;
    private String mAlbumArtDirectory;
    
    public VideoThumbGenerator(TwonkyLocalServerImpl server) {
        mMediaServer = server;
        // The album art directory is read once at construction and given a trailing separator for
        // building paths.
        mAlbumArtDirectory = mMediaServer.getOption(LocalServerOption.ALBUM_ART_DIRECTORY) + File.separator;
    }

    /**
     * Each resource is released only if it was created, so this is safe to run after any failure.
     */
    private void cleanUp() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        // The list is still null if populateListOfVideos failed before creating it.
        if (mTotalVideoList != null) {
            mTotalVideoList.clear();
            mTotalVideoList = null;
        }
    }
    
    private Integer createThumbnails() {
        int  numberOfCreatedFiles = 0;
        FileOutputStream fileOut = null;
        File outputFile;
        Bitmap bmp;
        for (Iterator it = mTotalVideoList.iterator(); it.hasNext();) {
        // Checked before each video, so after an interrupt the thread finishes the current file
        // and then stops.
        if (isInterrupted())
            break;
        
        VideoElement ele = (VideoElement) it.next();
        // A null bitmap means no thumbnail was available or retrieval failed; that video is
        // skipped.
        bmp = getImage(ele.id);
        
        try {
            if (bmp != null) {
                // The last extension is replaced, so "/v/my.clip.mp4" becomes the album art
                // directory plus "my.clip.jpg". A name without a dot makes substring throw; the
                // catch below reports it and the loop moves on.
                File file = new File(ele.filePath);
                // replace the file extension with ".jpg"
                String albumArtFilePath = mAlbumArtDirectory
                        + file.getName().substring(0, file.getName().lastIndexOf('.')) + ".jpg";
                // Writing happens only when fileDoesNotExist returned true.
                if (fileDoesNotExist(albumArtFilePath)) {
                    Log.d(TAG, "Video thumb generator: creating " + albumArtFilePath );
                    outputFile = new File(albumArtFilePath);
                    // false means an existing file is truncated rather than appended to.
                    fileOut = new FileOutputStream(outputFile, false);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOut); // last parameter: quality hint between 0 and 100, with 100 being highest quality
                    numberOfCreatedFiles++;
                }
                else {
                    Log.d(TAG, "Video thumb generator: thumbnail \"" + albumArtFilePath + "\" already exists."); 
                }
            }
            }
        catch(Exception ex) {
            // A failure for one video is reported to the server and the loop moves on to the next.
            mMediaServer.setError(MediaControlResult.FAILED, "Video thumb generator: error creating thumbnail file.");
            Log.e(TAG, "Video thumb generator: error creating thumbnail file.", ex);
            }
        finally {
            if(fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException ioe) { 
                    mMediaServer.setError(MediaControlResult.FAILED, "Video thumb generator: error closing thnumbnail file.");
                }
            }
        }
        }
        return numberOfCreatedFiles;
    }

    // See if file exists; creates the parent directory if it does not
    private boolean fileDoesNotExist(String filename) {
        boolean dirCreated = false;
        File albumArtDestFile = new File(filename);
        // The parent is only made when the file is missing and the path has a '/' after its first
        // character; for example "/t/c.jpg" qualifies but "/c.jpg" does not and gives false. The
        // mkdirs result is not checked, so a failed mkdirs still returns true.
        if (! albumArtDestFile.exists() && filename.indexOf('/', 1) >= 1)
        {
            // get parent file and create it
            File parentFile = albumArtDestFile.getParentFile();
            parentFile.mkdirs();
            dirCreated = true;
        } 
        // Will return false if it already exists or if no proper folder exists
        return dirCreated;
    }

    private Bitmap getImage(int id) {
        Bitmap bm;
        
        bm = loadBitmapFromStore(id);

        return bm;
    }

    private Bitmap loadBitmapFromStore(int id) {
        Bitmap bm = null;
        // Build.VERSION.SDK is the API level as a string; thumbnails are used only at level 7 or
        // higher.
        if( Integer.parseInt(Build.VERSION.SDK) >= 7 ) {
            try {
                // Asks the MediaStore for the MICRO_KIND thumbnail with no decode options.
                bm = MediaStore.Video.Thumbnails.getThumbnail(mMediaServer.getContext().getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
            }
            catch(Exception ex ) {
                mMediaServer.setError(MediaControlResult.FAILED, "Video thumb generator: error retrieving thumbnail.");
            }
        }
        else
            Log.d(TAG, "Video thumb generator: SDK does not support thumbnails.");
        return bm;
    }

    private void populateListOfVideos() {
        String[] videoCols = new String[] {
                MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.MIME_TYPE};
        // Queries every external video with no selection or sort order.
        mCursor = mMediaServer.getContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoCols, null, null, null);
        // The list is created even when the cursor is null, so createThumbnails then loops over an
        // empty list.
        mTotalVideoList = new ArrayList();
        if(mCursor != null && ! isInterrupted()) {
            for(boolean hasNext = mCursor.moveToFirst(); hasNext && ! isInterrupted(); hasNext = mCursor.moveToNext()) {
                VideoElement ele = new VideoElement();
                ele.id = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                ele.filePath = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                mTotalVideoList.add(ele);
            }
            Log.d(TAG, "Video thumb generator: found " + mTotalVideoList.size() + " videos.");
        }
    }

    @Override
    public void run() {
        // Order matters. onThumbGeneratorDone comes last, after the cursor is closed, even when an
        // earlier step throws.
        try {
            // Must come first: createThumbnails reads the list built here.
            populateListOfVideos();
            createThumbnails();
        } finally {
            cleanUp();
            // Clears the server's reference so that a later scan can start a new generator.
            mMediaServer.onThumbGeneratorDone();
        }
    }

    /**
     * Media store id and file path of a video.
     */
    private static class VideoElement
    {
        String filePath;
        /**
         * The MediaStore _ID, boxed; it is unboxed when passed to getImage.
         */
        Integer id;
    }
}
