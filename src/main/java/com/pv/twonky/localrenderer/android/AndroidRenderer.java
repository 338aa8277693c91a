/*
 * Plays one media resource at a time through an Android MediaPlayer and reports status, volume,
 * buffering and available actions through the inherited mutable state. setCurrentMediaItem resets
 * the player, sets the data source and starts asynchronous preparation. The listener objects then
 * read and write the package-visible fields (mPrepared, mDesiredStatus, mDesiredPosition, video
 * size) to start playback, apply a stored seek or report errors. mDesiredStatus holds what the
 * caller asked for while the reported status may still be transitioning, and a monitor thread
 * switches to PLAYING once the position advances. Volume is mapped between the music stream's
 * device range and a percentage, and ".kar" items are first downloaded to a temporary .mid file on
 * a separate thread.
 */
package com.pv.twonky.localrenderer.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.localrenderer.LocalRenderer.MutableState;
import com.pv.twonky.localrenderer.LocalRenderer.Resource;
import com.pv.twonky.localrenderer.LocalRendererState;
import com.pv.twonky.localrenderer.RendererAction;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.FileUtils;
import com.pv.util.Log;
import com.pv.util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Local renderer implementation for Android.
 */
class AndroidRenderer extends LocalRenderer implements SurfaceHolder.Callback {
    
    private static final String TAG = "LocalRenderer";
    
    /**
     * Set to null by onDestroyed; public methods and callbacks check for null before use, so calls
     * after destruction fail or do nothing instead of touching a released player.
     */
    MediaPlayer mPlayer = null;
    
    /**
     * The status the caller asked for, as opposed to the reported one. processCurrentMediaItem
     * uses it to choose the initial status, and PreparedListener starts playback only when it is
     * TRANSITIONING.
     */
    RendererStatus mDesiredStatus = RendererStatus.STOPPED;
    /**
     * Milliseconds to seek to once preparation finishes. It is stored only when delayed seeking is
     * enabled, and is reset to 0 by every new item and by the error listener; 0 means no pending
     * seek.
     */
    int mDesiredPosition;
    
    /**
     * True from onPrepared until the next reset or error. It gates start, seekTo and
     * getCurrentPosition, which the player only accepts after preparation.
     */
    boolean mPrepared;
    
    /**
     * When true, seeks before preparation are stored in mDesiredPosition instead of failing, and
     * the seek action is offered before preparation.
     */
    private boolean mSupportDelayedSeeking = false;
    /**
     * Loop flag of the play-start monitor thread; that thread clears it once playback progresses
     * or after its timeout.
     */
    boolean mStartingMonitor = false;
    
    /**
     * 0 means the size is unknown, for example for audio-only media; setVideoSize then leaves the
     * surface at screen size.
     */
    int mVideoWidth = 0;
    int mVideoHeight = 0;
    
    SurfaceHolder mSurface = null;
    /**
     * Null when the service is missing or the stream reports no positive maximum; setMuted and
     * setVolume then return FAILED and refreshVolume does nothing.
     */
    private AudioManager mAudioMgr;
    /**
     * Number of steps of the music stream; used as the divisor in getRealVolume, so it must be
     * positive.
     */
    private int mMaxVolume;
    
    Context mOwner = null;
    
    /**
     * Each listener holds a back-reference to this renderer and acts directly on its
     * package-visible fields.
     */
    private OnPreparedListener mPreparedListener = new PreparedListener(this);
    private OnVideoSizeChangedListener mSizeChangedListener = new VideoSizeListener(this);
    private OnCompletionListener mCompletionListener = new CompletionListener(this);
    
    private OnErrorListener mErrorListener = new ErrorListener(this);
    private OnBufferingUpdateListener mBufferingUpdateListener = new BufferingListener(this);
    private OnSeekCompleteListener mOnSeekCompleteListener = new SeekCompleteListener(this);
    private OnInfoListener mOnInfoListener = new InfoListener(this);
    
    /**
     * Create a new renderer.
     * @param audio whether to enable support for audio
     * @param video whether to enable support for video
     */
    public AndroidRenderer(boolean audio, boolean video, Context owner, SurfaceHolder surface) {
        
        super();
        
        mSurface = surface;
        mOwner = owner;
        
        // Volume control is optional: everything below tolerates a null manager.
        mAudioMgr = (AudioManager) mOwner.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioMgr != null) {
            
            mMaxVolume = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // A zero maximum would divide by zero in getRealVolume, so volume control is disabled.
            if (mMaxVolume <= 0) {
                mAudioMgr = null;
            }
        }
        
        // Entries use the UPnP protocolInfo form protocol:network:mime:extra, with wildcards for
        // network and extra fields.
        if (audio) {
            resources().add(Resource.AUDIO);
            
            protocols().add("http-get:*:audio/x-aac:*");
            protocols().add("http-get:*:audio/aac:*");
            protocols().add("http-get:*:audio/mp3:*");
            protocols().add("http-get:*:audio/mp4:*");
            protocols().add("http-get:*:audio/mpeg:*");
            protocols().add("http-get:*:audio/x-aiff:*");
            protocols().add("http-get:*:audio/x-flac:*");
            protocols().add("http-get:*:audio/x-mpegurl:*");
            protocols().add("http-get:*:audio/x-ms-wma:*");
            protocols().add("http-get:*:audio/x-quicktime:*");
            protocols().add("http-get:*:audio/x-wav:*");
            protocols().add("http-get:*:audio/wav:*");
            protocols().add("http-get:*:x-music/x-midi:*");
            protocols().add("http-get:*:audio/midi:*");
            protocols().add("http-get:*:audio/x-midi:*");
            protocols().add("http-get:*:audio/x-m4a:*");
            protocols().add("http-get:*:audio/3gpp:*");
            protocols().add("http-get:*:application/x-ogg:*");
            protocols().add("http-get:*:application/ogg:*");
        }
        if (video) {
            resources().add(Resource.SCREEN);
            
            protocols().add("http-get:*:video/avi:*");
            protocols().add("http-get:*:video/dvd:*");
            protocols().add("http-get:*:video/mpeg:*");
            protocols().add("http-get:*:video/mpeg2:*");
            protocols().add("http-get:*:video/mpeg3:*");
            protocols().add("http-get:*:video/mpeg4:*");
            protocols().add("http-get:*:video/mp4:*");
            protocols().add("http-get:*:video/3gpp:*");
            protocols().add("http-get:*:video/x-ms-asf:*");
            protocols().add("http-get:*:video/x-msvideo:*");
            protocols().add("http-get:*:video/x-ms-wmv:*");
            protocols().add("http-get:*:video/x-ms-wvx:*");
            protocols().add("http-get:*:video/x-motion-jpeg:*");
            protocols().add("http-get:*:video/quicktime:*");
            protocols().add("http-get:*:video/x-matroska:*");
            protocols().add("http-get:*:video/x-m4v:*");
        }
        
        // Listeners are attached once here; the same player is reused for every item through
        // reset(), so they stay registered until release.
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(mPreparedListener);
        mPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
        mPlayer.setOnCompletionListener(mCompletionListener);
        mPlayer.setOnErrorListener(mErrorListener);
        mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mPlayer.setOnInfoListener(mOnInfoListener);
        mPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        
        if (surface != null) {
            
            // surfaceCreated then attaches this holder as the player's display once the surface
            // exists.
            surface.addCallback(this);
            
            surface.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        
        // Seeds the state with the device's current volume and mute status so the first getState
        // is already correct.
        refreshVolume();
    }
    
    private int getRealVolume() {
        
        // Ceiling division from device steps to percent, e.g. max 15 and stream 7 gives (700 + 14)
        // / 15 = 47. Requires a non-null mAudioMgr.
        int vol = (mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 + mMaxVolume - 1) / mMaxVolume;
        if (vol <= 0) {
            
            // keep the last known volume while the stream volume is zero
            vol = mutableState().getVolume();
        }
        return vol;
    }
    
    final String getTempFile(String extension) {
        // The file name comes from this instance's hash code, so every download of this renderer
        // reuses and overwrites the same file.
        return FileUtils.getTempDirectory(mOwner, "twonky") + File.separator + hashCode() + extension;
    }
    
    private boolean isActuallyMuted() {
        return mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }
    
    /**
     * Status, error flag and actions are all updated before stateChanged fires, so observers never
     * see a half-updated state.
     */
    final void notifyChanged(RendererStatus status, boolean failed) {
        
        mutableState().setStatus(status);
        mutableState().setError(failed);
        
        updateAvailableActions();
        stateChanged();
    }
    
    private void notifyVolume(boolean muted, int volume) {
        
        MutableState ms = mutableState();
        // Fires only on a real change, so the refresh done on every getState call does not flood
        // observers with notifications.
        if (volume != ms.getVolume() || muted != ms.isMuted()) {
            
            mutableState().setVolume(volume);
            mutableState().setMuted(muted);
            stateChanged();
        }
    }
    
    /**
     * Synchronized with the download thread, the monitor thread and the surface callbacks, which
     * all touch mPlayer. Passing a null url stops the player. Otherwise the player is reset, the
     * URL is loaded and preparation starts; the call returns before preparation finishes, and
     * PreparedListener does the rest. Any exception is routed through the error listener and
     * returns FAILED.
     */
    final synchronized MediaControlResult processCurrentMediaItem(MediaResource media, String url) {
        
        MediaControlResult result;
        
        try {
            
            Log.d(TAG, "mPlayer.reset()");
            mPlayer.reset();
            
            // A reset player is no longer prepared; clearing the flag keeps play, seek and
            // getPositionMillis from using it until onPrepared runs again.
            mPrepared = false;
            mDesiredPosition = 0;
            
            if (url == null) {
                mDesiredStatus = RendererStatus.STOPPED;
                mutableState().setStatus(RendererStatus.STOPPED);
                mutableState().setError(false);
                
            } else {
                
                Log.d(TAG, "setDataSource(" + url + ")");
                
                // The reported status depends on what was requested. PLAYING becomes TRANSITIONING
                // because the media is not ready yet; PAUSED_PLAYBACK and STOPPED are reported as
                // they are; any other desired status, e.g. TRANSITIONING set by play, leaves the
                // current status unchanged.
                switch (mDesiredStatus) {
                
                case PLAYING:
                    mutableState().setStatus(RendererStatus.TRANSITIONING);
                    mutableState().setError(false);
                    break;
                case PAUSED_PLAYBACK:
                case STOPPED:
                    
                    mutableState().setStatus(mDesiredStatus);
                    mutableState().setError(false);
                    break;
                default:
                    break;
                }
                
                mPlayer.setDataSource(url);
                // prepareAsync returns at once; PreparedListener later seeks, starts playback if
                // requested and reports the desired status.
                mPlayer.prepareAsync();
                
                // Detects when playback actually progresses, which can be later than onPrepared,
                // e.g. while the stream buffers.
                startPlayStartMonitor();
            }
            updateAvailableActions();
            stateChanged();
            
            result = MediaControlResult.SUCCESS;
            
        } catch (Exception ex) {
            
            Log.e(TAG, "error setting data source", ex);
            // The error listener resets the player and reports STOPPED with the error flag; 0, 0
            // stand for "no MediaPlayer error code".
            mErrorListener.onError(mPlayer, 0, 0);
            
            result = MediaControlResult.FAILED;
        }
        
        return result;
    }
    
    /**
     * Only the "kar" extension is handled. It downloads the whole resource to a local .mid file on
     * a background thread and plays that file. Other extensions do nothing, and failures are
     * printed and reported as a stopped error state.
     */
    private void processDownloadable(final MediaResource resource, final String extension) {
        
        new Thread() {
            @Override
            public void run() {
                
                if (extension.equalsIgnoreCase("kar")) {
                    
                    try {
                        String midiFile = getTempFile(".mid");
                        
                        // The whole resource is fetched before playback starts, so a large file
                        // delays playback by its full download time.
                        InputStream is = new URL(resource.getUrl()).openStream();
                        try {
                            FileOutputStream fos = new FileOutputStream(midiFile);
                            try {
                                byte[] buf = new byte[4096];
                                int n = 0;
                                // read returns -1 at end of stream; a 0-byte read just loops
                                // again.
                                while ((n = is.read(buf)) >= 0) {
                                    fos.write(buf, 0, n);
                                }
                            } finally {
                                fos.close();
                            }
                        } finally {
                            is.close();
                        }
                        
                        // Both the lock and the identity check make sure a download that finishes
                        // after the user switched items does not replace the newer item.
                        synchronized (AndroidRenderer.this) {
                            if (mutableState().getCurrentItem() == resource) {
                                // The local file path is passed as the data source in place of the
                                // resource's own URL.
                                processCurrentMediaItem(resource, midiFile);
                            }
                        }
                        
                        new File(midiFile).delete();
                        
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        // Errors are reported only while this resource is still current, so a
                        // stale download cannot mark a newer item as failed.
                        if (mutableState().getCurrentItem() == resource) {
                            notifyChanged(RendererStatus.STOPPED, true);
                        }
                        
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (mutableState().getCurrentItem() == resource) {
                            notifyChanged(RendererStatus.STOPPED, true);
                        }
                    }
                }
            }
        }.start();
    }
    
    private void refreshVolume() {
        if (mAudioMgr == null) {
            return;
        }
        // Pushes the device's current level into the state; notifyVolume fires only if something
        // changed.
        notifyVolume(isActuallyMuted(), getRealVolume());
    }
    
    /**
     * Resizes the surface on the UI thread. It first sizes it to the full screen, then, once the
     * video dimensions are known, shrinks one side to keep the aspect ratio.
     */
    final void setVideoSize() {
        
        ThreadUtils.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                WindowManager wm = (WindowManager) mOwner.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                
                int screen_width = metrics.widthPixels;
                int screen_height = metrics.heightPixels;
                int width = screen_width, height = screen_height;
                if (mSurface != null) {
                    // Screen size is applied first, so the surface stays full-screen when the
                    // video size is still unknown.
                    mSurface.setFixedSize(width, height);
                }
                
                //get the dimensions of the video
                mVideoWidth = mPlayer.getVideoWidth();
                mVideoHeight = mPlayer.getVideoHeight();
                
                // Both dimensions are 0 until the player knows them, e.g. before preparation or
                // for audio.
                if (mVideoWidth == 0 || mVideoHeight == 0) {
                    return;
                }
                
                //fit the video into the screen, keeping its aspect ratio and even dimensions
                if (mVideoWidth * height > width * mVideoHeight) {
                    width++;
                    // Increment then clear the low bit rounds an odd value up to even and leaves
                    // an even value unchanged: 1079 becomes 1080, 1080 stays 1080.
                    width = width & ~1;
                    height = (mVideoHeight * width / mVideoWidth + 1) & ~1;
                } else {
                    height = height + 1;
                    height = height & ~1;
                    width = (mVideoWidth * height / mVideoHeight + 1) & ~1;
                }
                
                if (mSurface != null) {
                    mSurface.setFixedSize(width, height);
                }
            }
        });
    }
    
    private void setVolume(boolean muted, int volume) {
        
        // Ceiling conversion from percent to device steps, e.g. max 15 and 50% gives (750 + 99) /
        // 100 = 8. When muted the stream is set to 0 while the state keeps the requested
        // percentage, and flag 0 asks Android to show no volume UI.
        int vol = (mMaxVolume * volume + 99) / 100;
        mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, (muted) ? 0 : vol, 0);
        
        notifyVolume(muted, volume);
    }
    
    private void startPlayStartMonitor() {
        
        // Each call starts its own polling thread; the shared flag is what stops them.
        mStartingMonitor = true;
        final long start = System.currentTimeMillis();
        
        new Thread() {
            
            @Override
            public void run() {
                
                // Polls every 500 ms for up to 60 seconds. It checks under the renderer lock that
                // the player exists, is playing and has a position above 0, then reports PLAYING.
                while (mStartingMonitor) {
                    
                    // a positive offset indicates that the renderer is progressing, stop monitoring
                    boolean progressing;
                    synchronized (AndroidRenderer.this) {
                        progressing = mPlayer != null && mPlayer.isPlaying() && mPlayer.getCurrentPosition() > 0;
                    }
                    if (progressing) {
                        
                        mStartingMonitor = false;
                        mDesiredStatus = RendererStatus.PLAYING;
                        notifyChanged(mDesiredStatus, false);
                        break;
                    }
                    
                    // timeout
                    if (System.currentTimeMillis() - start > 60 * 1000) {
                        
                        // On timeout the monitor stops without changing the status; errors and
                        // completion are reported by their own listeners.
                        mStartingMonitor = false;
                        break;
                    }
                    
                    // Interruption ends monitoring without changing the status.
                    try { sleep(500); } catch (InterruptedException ie) { break; }
                }
            }
            
        }.start();
    }
    
    private void updateAvailableActions() {
        
        // Seeking is offered once the player is prepared, or at any time when seeks can be stored
        // for later.
        boolean canSeek = mSupportDelayedSeeking || mPrepared;
        mutableState().updateAvailableActions(canSeek, false);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public long getPositionMillis() {
        // Returns 0 before preparation and after destruction, because the player cannot give a
        // position then.
        return (mPrepared && mPlayer != null) ? mPlayer.getCurrentPosition() : 0;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public LocalRendererState getState() {
        // check for external volume modifications
        refreshVolume();
        return super.getState();
    }
    
    public int getVideoHeight() {
        return mVideoHeight;
    }
    
    public int getVideoWidth() {
        return mVideoWidth;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void onDestroyed() {
        // After release every later call sees a null player: play and setCurrentMediaItem return
        // FAILED.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public MediaControlResult play() {
        
        // If the player is not prepared yet, the request is stored as TRANSITIONING so
        // PreparedListener starts playback when ready. If it is prepared, the player starts at
        // once and PLAYING is reported. mDesiredStatus stays TRANSITIONING in both cases until the
        // monitor or completion changes it.
        MediaControlResult result;
        
        if (mutableState().getCurrentItem() == null) {
            Log.e(TAG, "no current item");
            result = MediaControlResult.INVALID_PARAM;
            
        } else if (mPlayer == null) {
            Log.e(TAG, "mPlayer is null");
            result = MediaControlResult.FAILED;
            
        } else {
            mDesiredStatus = RendererStatus.TRANSITIONING;
            
            RendererStatus status = RendererStatus.TRANSITIONING;
            if (mPrepared) {
                Log.d(TAG, "mPlayer.start()");
                mPlayer.start();
                
                status = RendererStatus.PLAYING;
                mutableState().setStatus(RendererStatus.PLAYING);
            }
            notifyChanged(status, false);
            
            result = MediaControlResult.SUCCESS;
        }
        
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public MediaControlResult seekMillis(long pos) {
        
        // If the player is prepared, it seeks at once. If not, the seek is stored for onPrepared
        // when delayed seeking is enabled; otherwise it returns FAILED without changing any state.
        // The long position is cast to int milliseconds.
        MediaControlResult result;
        
        try {
            
            if (mSupportDelayedSeeking) {
                mDesiredPosition = (int) pos;
            }
            
            if (mPrepared) {
                Log.d(TAG, "mPlayer.seekTo(" + pos + ")");
                mPlayer.seekTo((int) pos);
                
            } else if (!mSupportDelayedSeeking) {
                return MediaControlResult.FAILED;
            }
            
            result = MediaControlResult.SUCCESS;
            
        } catch (Exception ex) {
            
            Log.e(TAG, "error seeking", ex);
            // A seek exception is treated like a playback error: the player is reset and STOPPED
            // with error is reported.
            mErrorListener.onError(mPlayer, 0, 0);
            
            result = MediaControlResult.FAILED;
        }
        
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized MediaControlResult setCurrentMediaItem(MediaResource media) {
        
        // The current item is stored before any processing, so the download thread's identity
        // check and the error paths compare against it.
        Log.d(TAG, "setCurrentMediaItem(" + media + ")");
        MediaControlResult result;
        
        if (mPlayer == null) {
            Log.e(TAG, "mPlayer is null");
            result = MediaControlResult.FAILED;
            
        } else {
            mutableState().setCurrentItem(media);
            
            if (media != null) {
                String ext = (String) media.getMediaObjectMetadata().get(MediaItemMetadata.EXTENSION);
                // Only the lower-case extension is caught here, so "KAR" skips the download path
                // even though processDownloadable would accept it.
                if (ext != null && ext.equals("kar")) {
                    
                    processDownloadable(media, ext);
                    // SUCCESS is returned before the download even starts; failures show up later
                    // as a stopped error state.
                    return MediaControlResult.SUCCESS;
                }
            }
            
            // A null item clears the player and reports STOPPED.
            result = processCurrentMediaItem(media, (media != null) ? media.getUrl() : null);
        }
        
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public MediaControlResult setMuted(boolean muted) {
        
        MediaControlResult result;
        
        if (mAudioMgr == null) {
            result = MediaControlResult.FAILED;
            
        } else {
            
            // If the stream already matches the requested mute state, only the state is refreshed.
            // Unmuting writes back the last known percentage, because getRealVolume returns the
            // stored value while the stream is 0.
            if (isActuallyMuted() == muted) {
                refreshVolume();
                
            } else {
                setVolume(muted, getRealVolume());
            }
            
            result = MediaControlResult.SUCCESS;
        }
        
        return result;
    }
    
    @Override
    public MediaControlResult setNextMediaItem(MediaResource media) {
        
        // only notify when the presence of a next item changes
        boolean transition = (media == null) != (mutableState().getNextItem() == null);
        
        mutableState().setNextItem(media);
        if (transition) {
            
            if (media == null) {
                mutableState().removeAvailableActions(RendererAction.NEXT);
            } else {
                mutableState().addAvailableActions(RendererAction.NEXT);
            }
            
            stateChanged();
        }
        
        return MediaControlResult.SUCCESS;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public MediaControlResult setPaused(boolean paused) {
        
        // Unpausing delegates to play. Pausing is allowed before preparation. mDesiredStatus
        // changes only from PLAYING, so if play was requested during preparation it stays
        // TRANSITIONING and PreparedListener still starts playback.
        MediaControlResult result;
        
        if (!paused) {
            result = play();
            
        } else if (mutableState().getCurrentItem() == null) {
            Log.e(TAG, "no current item");
            result = MediaControlResult.INVALID_PARAM;
            
        } else if (mPlayer == null) {
            Log.e(TAG, "mPlayer is null");
            result = MediaControlResult.FAILED;
            
        } else if (mutableState().hasError()) {
            Log.e(TAG, "cannot pause while in error state");
            result = MediaControlResult.FAILED;
            
        } else {
            if (mDesiredStatus == RendererStatus.PLAYING) {
                mDesiredStatus = RendererStatus.PAUSED_PLAYBACK;
            }
            
            // pause is only called while actually playing, so an unprepared or idle player is left
            // untouched.
            if (mPlayer.isPlaying()) {
                Log.d(TAG, "mPlayer.pause()");
                mPlayer.pause();
            }
            notifyChanged(RendererStatus.PAUSED_PLAYBACK, false);
            
            result = MediaControlResult.SUCCESS;
        }
        
        return result;
    }
    
    /**
     * Set the video surface that should be used for video playback (only valid for video files).
     * @param surface the video surface.
     */
    public void setSurface(SurfaceView surface) {
        
        // A non-null holder is registered so surfaceCreated attaches it to the player; a null
        // surface detaches the display under the renderer lock.
        SurfaceHolder h = (surface != null) ? surface.getHolder() : null;
        if (h != null) {
            
            h.addCallback(this);
            h.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mSurface = h;
            
        } else {
            mSurface = null;
            synchronized (this) {
                if (mPlayer != null) {
                    mPlayer.setDisplay(null);
                }
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public MediaControlResult setVolume(int volume) {
        
        // Clamps to 1..100, e.g. 0 becomes 1 and 150 becomes 100, and keeps the current mute state
        // of the stream.
        int v = (volume <= 0) ? 1 : (volume > 100) ? 100 : volume;
        
        MediaControlResult result;
        
        if (mAudioMgr == null) {
            result = MediaControlResult.FAILED;
            
        } else {
            
            setVolume(isActuallyMuted(), v);
            result = MediaControlResult.SUCCESS;
        }
        
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public MediaControlResult stop() {
        // Clearing the current item resets the player and reports STOPPED through
        // processCurrentMediaItem.
        return setCurrentMediaItem(null);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        
        Log.d(TAG, "surface created");
        if (mPlayer != null) {
            // The display can only be set once the surface exists, which is why it is attached
            // here and not in setSurface.
            mPlayer.setDisplay(holder);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}
}
