/*
 * Loads an image from an http URL or a local path in a background AsyncTask, decodes it at a
 * sample size derived from the display, applies any EXIF rotation, and shows it in an
 * ImageSwitcher while telling registered DownloadListeners of success or an ImageLoadFailure. play
 * posts a DownloadBitmapTask to the UI thread. The task's background step holds mDownloadLock, so
 * one decode runs per manager at a time. It shares the temp file, decode buffer, BitmapFactory
 * options, imgBitmap and mLastError with the manager. The volatile mDownloadCancelled flag, set by
 * cleanup, stopDownload or a null switcher, is polled during download and decode, and a task still
 * cancelled when it finishes reports nothing. cleanup waits briefly for a running task to release
 * the lock, then deletes the temp file and drops the buffers, which setImageSwitcher rebuilds when
 * given a new switcher.
 */
package com.pv.twonky.localrenderer.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.pv.util.FileUtils;
import com.pv.util.Log;
import com.pv.util.NumberUtils;
import com.pv.util.ObserverSet;
import com.pv.util.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageViewManager {

    /**
     * Callbacks fired from onPostExecute on the UI thread; neither fires if mDownloadCancelled is
     * set by the time the task finishes.
     */
    public interface DownloadListener {
        void onImageLoadFailure(ImageLoadFailure failure);

        void onImageDownloaded(Bitmap b);
    }

    /**
     * Reason a load failed; the task stores it in mLastError and onPostExecute passes it to
     * onImageLoadFailure.
     */
    public enum ImageLoadFailure {
        UNKNOWN,
        DOWNLOAD_INTERRUPTED,
        BAD_IMAGE_DIMENSIONS,
        MALFORMED_URL,
        DOWNLOAD_CANCELLED,
        IO_ERROR,
        OUT_OF_MEMORY
    }
    
    /**
     * Set in the constructor from the argument or the default display; its width and height bound
     * the decode sample size.
     */
    Display mDisplay = null;
    
    /**
     * Last decoded bitmap, written by the background task and reused by setImageSwitcher to reshow
     * the image on a new switcher.
     */
    Bitmap imgBitmap = null;
    /**
     * 16 KB scratch buffer handed to BitmapFactory as inTempStorage; cleanup nulls it and
     * setImageSwitcher recreates it.
     */
    byte mByteArrayForBitmap[];
    /**
     * One options object reused by both decode passes of every task, so each decode resets the
     * fields it depends on.
     */
    BitmapFactory.Options mBfOpt;
    
    ImageSwitcher mImageSwitcher;
    
    /**
     * Held by DownloadBitmapTask for its whole download and decode, so tasks of one manager run
     * one after another and do not share the temp file, buffer and options at once; cleanup takes
     * and releases it to wait for a running task.
     */
    ReentrantLock mDownloadLock = new ReentrantLock();
    /**
     * Serializes pause, play and resume against each other.
     */
    private Object mRequestLock = new Object();

    private static final String TAG = "ImageViewManager";
    /**
     * volatile because caller or UI threads set it while the background task reads it in its
     * loops.
     */
    volatile boolean mDownloadCancelled = false;
    /**
     * Reset to UNKNOWN at the start of each task, written by the background task on failure and
     * read by onPostExecute.
     */
    ImageLoadFailure mLastError = ImageLoadFailure.UNKNOWN;
    
    private final int TRANSITION_DURATION = 500;
    
    private Context mContext = null;
    /**
     * Builds a path in the directory FileUtils gives for "twonky", named by this object's
     * hashCode, so each manager has one fixed download file that every task overwrites and then
     * deletes.
     */
    final String getTempFile()
    {
        return FileUtils.getTempDirectory(mContext, "twonky") + File.separator + this.hashCode();
    }
    
    /**
     * Blocks up to 3 seconds and returns true only if the latch reached zero in that time; a
     * timeout or an interrupt returns false.
     */
    private boolean waitForLatch(CountDownLatch latch)
    {
        Log.d(TAG, "waitForLatch");
        boolean result = false;
        try {
            if (!latch.await(3, TimeUnit.SECONDS))
            {
                Log.d(TAG, "waitForlatch timed out!");
            }
            else
            {
                result = true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }
    public ImageViewManager(Context context, ImageSwitcher imageSwitcher)
    {
        this(context, imageSwitcher, null);
    }
    /**
     * A null context throws NullPointerException at once; a null display falls back to the window
     * manager's default display.
     */
    public ImageViewManager(Context context, ImageSwitcher imageSwitcher, Display display) {
        if(context == null)
        {
            throw new NullPointerException();
        }
        mContext = context;
        mDisplay = ( display == null ? ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() : display);
        
        mImageSwitcher = imageSwitcher;
        mByteArrayForBitmap = new byte[16384];		//Hardcoded temp storage space for the bitmap
        mBfOpt = new BitmapFactory.Options();
        Log.d(TAG, "new ImageViewManager");
    }
    
    /**
     * Copies the stream to the file in 4 KB chunks until read returns 0 or less. After each chunk
     * it checks mDownloadCancelled and throws IOException("cancelled"), which the task reports as
     * IO_ERROR. The output stream is closed on both paths; the input stream is not closed here.
     */
    final void writeFile(InputStream is, String PathToSave) throws IOException 
    {
        OutputStream os = null;
        try {
            byte[] buffer = new byte[4096];

            os = new FileOutputStream(PathToSave);
    
            while (true) {
                int count = is.read(buffer);
                if (count <= 0) {
                    break;
                } 
                else {
                    os.write(buffer, 0, count);
                }
                if(mDownloadCancelled)
                {
                    throw new IOException("cancelled");
                }
            }
            os.close();
        }catch (IOException e) {
            try {
                os.close();
            } catch (Exception e2) {
            }
            
            throw e;
        }

    }

    ObserverSet mListeners = new ObserverSet(DownloadListener.class);
    /**
     * Listeners added here are notified through mListeners.proxy() cast to DownloadListener.
     */
    public void addDownloadListener(DownloadListener listener) {
        mListeners.add(listener);
    }

    /**
     * Sets the cancel flag first so a running task stops at its next check, then waits up to 3
     * seconds to take and release mDownloadLock, which means the task has left its locked section;
     * after a timeout it continues without the lock.
     */
    public void cleanup()
    {
        Log.d(TAG, "cleanup");
        mDownloadCancelled = true;
        try {
            if ( mDownloadLock.tryLock(3, TimeUnit.SECONDS) ){
                mDownloadLock.unlock();
            }
        } catch (InterruptedException e) {
        }

        //DELETE the temp file
        File file = new File(getTempFile()); 
        try{
            file.delete();
        }catch(Exception e){
             
        }
        
        // Drops the bitmap and decode buffers; a later setImageSwitcher with a non-null switcher
        // recreates the buffer and options.
        imgBitmap = null;
        mByteArrayForBitmap = null;
        mBfOpt = null;
        System.gc();
    }


    /**
     * Waits up to 3 seconds for the UI thread to run a runnable that only counts down a latch; the
     * wait's result is ignored.
     */
    public void disablePlayback()
    {
        Log.d(TAG, "disablePlayback");
        
        final CountDownLatch latch = new CountDownLatch(1);
                
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                latch.countDown();
            }
        });
        
        waitForLatch(latch);
        
    }
    
    public ImageSwitcher getImageSwitcher() {
        return mImageSwitcher;
    }
    /**
     * Same UI-thread round trip as disablePlayback, done under mRequestLock; returns 0 in every
     * case.
     */
    public int pause() {
        Log.d(TAG, "pause");
        synchronized(mRequestLock)
        {
            final CountDownLatch latch = new CountDownLatch(1);
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    latch.countDown();
                    
                }
            });
            waitForLatch(latch);
            

            
            return 0;
        }
    }

    /**
     * Clears the cancel flag, then posts task creation to the UI thread, where AsyncTask expects
     * execute to be called. It returns 0 before the task runs, so the outcome arrives only through
     * the switcher and listeners.
     */
    public int play(final String imageUrl) {
        mDownloadCancelled = false;
        Log.d(TAG, "play");
        synchronized(mRequestLock)
        {
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Each call creates its own task; overlapping tasks take mDownloadLock one
                    // after another.
                    new DownloadBitmapTask(ImageViewManager.this).execute(imageUrl);
                    
                }
            });
            

            
            return 0;
        }
    }

    public void removeDownloadListener(DownloadListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Clears the cancel flag so a later task is not cut short, then does the same UI-thread round
     * trip as pause; returns 0.
     */
    public int resume() {
        mDownloadCancelled = false;
        Log.d(TAG, "resume");
        synchronized(mRequestLock)
        {
            final CountDownLatch latch = new CountDownLatch(1);
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    latch.countDown();
                    
                }
            });
            waitForLatch(latch);

            
            return 0;
        }
    }
    /**
     * A non-null switcher clears the cancel flag, recreates any buffer or options that cleanup
     * dropped, and reshows the last bitmap on the UI thread; a null switcher runs cleanup.
     */
    public void setImageSwitcher(ImageSwitcher imageSwitcher) {
        mImageSwitcher = imageSwitcher;
        
        if(mImageSwitcher != null)
        {
            mDownloadCancelled = false;
            
            if(mByteArrayForBitmap == null)
            {
                mByteArrayForBitmap = new byte[16384];      //Hardcoded temp storage space for the bitmap
            }
            if(mBfOpt == null)
            {
                mBfOpt = new BitmapFactory.Options();
            }
            if(imgBitmap != null)
            {
                ThreadUtils.runOnUiThread(new Runnable() {
    
                    @Override
                    public void run() {
                
                        
                        if(mImageSwitcher != null)
                        {
                            //can be null if called on another thread
                            //but posted to UI thread and in the interim mImageSwitcher was cleared 
                            
                            BitmapDrawable ob = new BitmapDrawable(imgBitmap);                      
                            mImageSwitcher.setImageDrawable(ob);
                            mImageSwitcher.setVisibility(View.VISIBLE);
                        }
                    }
                    
                });
            }
            
        }else
        {
            cleanup();
        }
        
        Log.d(TAG, "setImageView");

    }
    /**
     * Only runs disablePlayback; it leaves the cancel flag as it is, so a running download
     * continues.
     */
    public int stop() {
        Log.d(TAG, "stop");
        disablePlayback();

        return 0;
    }
    
    /**
     * true makes a running task return at its next check and suppresses its callbacks; false lets
     * later tasks run normally.
     */
    public void stopDownload(boolean stop) {
        mDownloadCancelled = stop;
        Log.d(TAG, "stopDownload");
    }

    /**
     * Static nested task that keeps an explicit manager reference and reads and writes the
     * manager's fields directly.
     */
    static class DownloadBitmapTask extends AsyncTask<String, Void, Bitmap> {

        final ImageViewManager manager; 
        
        DownloadBitmapTask(ImageViewManager manager) {
            this.manager = manager;
        }
        
        /**
         * Returns the decoded bitmap or null; every catch below also clears imgBitmap so that null
         * is what is returned.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Log.d(TAG, "doInBackground");

            manager.mLastError = ImageLoadFailure.UNKNOWN;
            // Tries for mDownloadLock one second at a time, so a cancel requested while another
            // task holds the lock ends this task within about a second. These early returns come
            // before the outer try, so its unlocking finally does not run while the lock is not
            // held.
            while (true) {
                //Try to acquire lock.
                try {
                    boolean result = manager.mDownloadLock.tryLock(1, TimeUnit.SECONDS);
                    if(result)
                    {
                        break;
                    }
                } catch (InterruptedException e) {
                    manager.mLastError = ImageLoadFailure.DOWNLOAD_INTERRUPTED;
                    return null;
                }
                
                //If lock is not acquired for 1 sec, check again if cancel ordered for this thread, and exit 
                if (manager.mDownloadCancelled) {
                    return null;
                }
                
                //Try again after 1 sec
            }

            try
            {
                // Exactly one URL argument is accepted; none or several count as MALFORMED_URL.
                if(params.length != 1)
                {
                    Log.e(TAG, "Invalid argument passed to DownloadBitmapTask");
                    manager.mLastError = ImageLoadFailure.MALFORMED_URL;
                    return null;
                }
                String imageUrl = params[0];
                
                if(TextUtils.isEmpty(imageUrl))
                {
                    Log.e(TAG, "URL is empty");
                    manager.mLastError = ImageLoadFailure.MALFORMED_URL;
                    return null;
                }

                InputStream bitmapIs = null;
                try
                {
                    // local path of the image, the temp file when downloaded over http
                    String filePath = imageUrl;
                    // Only a string starting with "http:" is fetched; any other string is opened
                    // as a local file path.
                    if (imageUrl.startsWith("http:")) {
                        HttpGet httpRequest = null;
                        httpRequest = new HttpGet(imageUrl);
                        HttpClient httpclient = new DefaultHttpClient();
                        try {
                            HttpResponse response = (HttpResponse) httpclient.execute(httpRequest);
                            
                            HttpEntity entity = response.getEntity();
                            manager.writeFile(entity.getContent(), manager.getTempFile());
                        } finally {
                            // Shuts down the client's connections whether or not the copy
                            // succeeded.
                            httpclient.getConnectionManager().shutdown();
                        }
                        filePath = manager.getTempFile();
                    }
                    
                    bitmapIs = new FileInputStream(filePath);
                    
                    System.gc();
                    
                    if(manager.mDownloadCancelled)
                    {
                        manager.mLastError = ImageLoadFailure.DOWNLOAD_CANCELLED;
                        return null;
                    }
                    
                    // The bounds pass uses sample size 1 and zeroed sizes, so outWidth stays 0
                    // when the stream cannot be decoded.
                    manager.mBfOpt.inTempStorage = manager.mByteArrayForBitmap;
                    int sampleSize = 1;
                    manager.mBfOpt.inSampleSize = sampleSize;
                    manager.mBfOpt.outHeight = manager.mBfOpt.outWidth = 0;
                    manager.mBfOpt.inJustDecodeBounds = true;
                    // With inJustDecodeBounds true this returns null and only fills outWidth and
                    // outHeight.
                    manager.imgBitmap = BitmapFactory.decodeStream(bitmapIs, null, manager.mBfOpt); // just get width and height 
                    
                    if(manager.mBfOpt.outWidth <= 0)
                    {
                        manager.mLastError = ImageLoadFailure.BAD_IMAGE_DIMENSIONS;
                        throw new IOException("Could not decode image dimensions for " + imageUrl);
                    }
                    
                    if(manager.mDownloadCancelled)
                    {
                        return null;
                    }

                    //Now decode using sample sizes in inSampleSize so that we don't get out of memory errors
                    sampleSize = 1;
                    // Sample size is the larger of the width and height ratios to the display. If
                    // roundUpDivide rounds up, a 4000x3000 image on a 1280x720 display gives 4 and
                    // 5, so 5 is used. A display size of zero or below keeps 1.
                    if (manager.mDisplay != null){
                        int width = manager.mDisplay.getWidth();
                        int height = manager.mDisplay.getHeight();
                        
                        if(width > 0 && height > 0)
                        {
                            int ratioWidth	= NumberUtils.roundUpDivide(manager.mBfOpt.outWidth, width);
                            int ratioHeight = NumberUtils.roundUpDivide(manager.mBfOpt.outHeight, height);

                            sampleSize = (ratioWidth > ratioHeight ? ratioWidth : ratioHeight);
                        }
                    }
                    
                    
                    manager.mBfOpt.inSampleSize = sampleSize;
                    manager.mBfOpt.inJustDecodeBounds = false;
                    
                    // The bounds pass consumed the stream, so the file is reopened for the real
                    // decode.
                    bitmapIs.close();
                    bitmapIs = new FileInputStream(filePath);
                    manager.imgBitmap = BitmapFactory.decodeStream(bitmapIs, null, manager.mBfOpt); 

                    
                    // EXIF rotation is read only on SDK 5 and above. A positive angle replaces the
                    // bitmap with a rotated copy, and postScale(1, 1) leaves the scale unchanged.
                    if(Integer.parseInt(Build.VERSION.SDK) >= 5)
                    {
                        ExifInterfaceWrapper exif = new ExifInterfaceWrapper(filePath);
                        int rotateDegrees = exif.GetRotationAmount();
                        if(rotateDegrees > 0)
                        {
                            Matrix matrix = new Matrix();
                            matrix.postScale(1, 1);
                            matrix.postRotate(rotateDegrees);
            
                            Log.d(TAG, "Rotated image by " + rotateDegrees +" degrees");
                            manager.imgBitmap = Bitmap.createBitmap(manager.imgBitmap, 0, 0, manager.imgBitmap.getWidth(), manager.imgBitmap.getHeight(), matrix, true);
                        }
                    }
            
                    
                }catch(MalformedURLException me) {
                    Log.e(TAG, me.toString());
                    manager.mLastError = ImageLoadFailure.MALFORMED_URL; 
                    manager.imgBitmap = null;
                }catch(IOException ie) {
                    Log.e(TAG, ie.toString());
                    manager.mLastError = ImageLoadFailure.IO_ERROR;
                    manager.imgBitmap = null;
                }
                catch(OutOfMemoryError oome) {
                    Log.e(TAG, oome.toString());
                    manager.mLastError = ImageLoadFailure.OUT_OF_MEMORY;
                    manager.imgBitmap = null;
                }
                catch(Exception e) {
                    Log.e(TAG, e.toString());
                    manager.mLastError = ImageLoadFailure.UNKNOWN;
                    manager.imgBitmap = null;
                } finally {
                if (bitmapIs != null) {
                    try {
                        bitmapIs.close();
                    } catch (IOException ie) {
                        Log.e(TAG, ie.toString());
                    }
                }
                
                // The temp file is deleted after every task, including one that decoded a local
                // path and wrote no temp file.
                File file = new File(manager.getTempFile()); 
                try{
                    file.delete();
                }catch(Exception e){
                     
                }
                }

                // Returns the shared field, so setImageSwitcher can later reshow the same bitmap.
                return manager.imgBitmap;
            }
            finally
            {
                // Reached only after the loop above took the lock, since every earlier return lies
                // outside this try.
                manager.mDownloadLock.unlock();
            }
          }


          
          /**
           * Runs on the UI thread. A cancel set by now suppresses all callbacks. Without a
           * switcher, listeners still hear the outcome. Otherwise a failure hides the switcher,
           * and a success goes into the next view and showNext switches to it.
           */
          protected void onPostExecute(Bitmap imgBitmap) {
              Log.d(TAG, "onPostExecute");
              

              if(manager.mDownloadCancelled)
              {
                  Log.d(TAG, "Image download cancelled");
                  return;
              }
              
              if (manager.mImageSwitcher == null) {
                  Log.d(TAG, "No imageview found");
                  if (imgBitmap==null)
                  {
                      Log.d(TAG, "Bitmap could not be downloaded");
                      ((DownloadListener) manager.mListeners.proxy()).onImageLoadFailure(manager.mLastError);
                  }else
                  {
                      ((DownloadListener) manager.mListeners.proxy()).onImageDownloaded(imgBitmap);                  
                  }
                  return;
              }
              if (imgBitmap == null) {
                  manager.mImageSwitcher.setVisibility(View.INVISIBLE);
                  ((DownloadListener) manager.mListeners.proxy()).onImageLoadFailure(manager.mLastError);
                  return;
              }

              manager.mImageSwitcher.setVisibility(View.VISIBLE);
              
              ((ImageView)manager.mImageSwitcher.getNextView()).setImageBitmap(imgBitmap);
              manager.mImageSwitcher.showNext();
              
              ((DownloadListener) manager.mListeners.proxy()).onImageDownloaded(imgBitmap);
          }
      
    }

}
