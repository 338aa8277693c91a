/*
 * Plays media items on the local device through a PCS player while keeping the LocalRenderer state
 * (status, error, volume, actions, buffering) up to date for listeners. The constructor advertises
 * resources and UPnP protocol strings according to the audio and video switches and DTCP support,
 * then creates the player and installs its listeners. An item flows from setCurrentMediaItem into
 * processCurrentMediaItem, which resets the player, fills a settings Bundle and prepares
 * asynchronously; karaoke items are first downloaded on a worker thread. Play, pause and seek
 * requests made before preparation are kept in mDesiredStatus and mDesiredPosition and applied by
 * onPrepared. Volume is converted between percent and STREAM_MUSIC steps and polled on each state
 * query.
 */
package com.pv.twonky.localrenderer.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.pv.pvpcsplayer.PVPCSPlayer;
import com.pv.pvpcsplayer.PlayerInterface;
import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.localrenderer.LocalRendererState;
import com.pv.twonky.localrenderer.RendererAction;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.impl.PlatformUtils;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.FileUtils;
import com.pv.util.Log;
import com.pv.util.TextUtils;
import com.pv.util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Local renderer that plays media through the PCS player.
 */
public class PCSRenderer extends LocalRenderer implements SurfaceHolder.Callback {
    private static final String TAG = "PCSRenderer";
    /**
     * Pending seek target in milliseconds, applied once the player is prepared; zero means no
     * pending seek, so a seek to position zero is never deferred.
     */
    int mDesiredPosition;
    /**
     * True from onPrepared until the next reset in processCurrentMediaItem or onError; gates
     * start, immediate seeks and position reads.
     */
    boolean mPrepared;
    /**
     * Created in the constructor and cleared in onDestroyed; play, setPaused and
     * setCurrentMediaItem return FAILED once it is null.
     */
    PlayerInterface mPlayer = null;

    /**
     * What was requested rather than what the player is doing; TRANSITIONING means play was asked
     * for before preparation, which tells onPrepared to start playback.
     */
    RendererStatus mDesiredStatus = RendererStatus.STOPPED;
    /**
     * When true, a seek before preparation is stored in mDesiredPosition instead of failing, and
     * updateAvailableActions offers seeking even while unprepared.
     */
    private boolean mSupportDelayedSeeking = true;
    /**
     * Loop flag of the thread from startPlayStartMonitor; that thread clears it when playback
     * progresses or after a minute.
     */
    boolean mStartingMonitor = false;

    /**
     * Sent to the player under the IsPDL_Int key with every data source.
     */
    private int mPlayMode = 0;

    /**
     * Rebuilt for each item in processCurrentMediaItem, which replaces anything set through
     * setProtocol or setRes.
     */
    private String mProtocol = "";
    private String mRes = "";

    /**
     * Set in surfaceCreated, with notifyAll under the renderer lock, and cleared in
     * surfaceDestroyed.
     */
    boolean surfaceReady;
    Context mOwner = null;
    /**
     * Decoded video size and sample aspect ratio from the player; setVideoSize reads them on the
     * UI thread to fit the surface, and a SAR whose parts multiply to zero or less is ignored.
     */
    int mVideoWidth = 0;
    int mVideoHeight = 0;
    int mSARVideoWidth = 0;
    int mSARVideoHeight = 0;
    // error status reported with the next state change
    RendererErrorStatus mLDMRErrorStatus = RendererErrorStatus.OK;
    /**
     * Null when the service is missing or reports no volume steps; every volume path then returns
     * early or FAILED, so mMaxVolume is never used as a zero divisor.
     */
    private AudioManager mAudioMgr;
    private int mMaxVolume;
    SurfaceHolder mSurface = null;

    /*
     * Keys of the player settings bundle carrying the UPnP protocol info and res attributes.
     */
    public static final String Upnp_ProtocolInfo_String = "PlayerSettingKey.UpnpProtocol_String";
    public static final String Upnp_ResInfo_String = "PlayerSettingKey.UpnpRes_String";

    /**
     * Decides whether the DTCP content formats are added to the advertised protocols.
     */
    private boolean mDTCPSupported = false;

    /**
     * When set, surfaceCreated hands the view itself to the player instead of the holder.
     */
    private SurfaceView mSurfaceView = null;

    /**
     * Creates a new instance of the renderer. It will support the rendering of the resources specified by the switches.
     * 
     * @param hasAudio
     *            true if the renderer should support the rendering of audio
     * @param hasVideo
     *            true if the renderer should support the rendering of videos
     * @param owner
     *            context owning the renderer
     * @param tempSurface
     *            surface holder used for video output, may be null
     */
    public PCSRenderer(boolean hasAudio, boolean hasVideo, Context owner, SurfaceHolder tempSurface) {
        this.mSurface = tempSurface;
        mOwner = owner;

        // The maximum step count of STREAM_MUSIC, e.g. 15, becomes the divisor for percent
        // conversion; a non-positive maximum disables volume control entirely.
        mAudioMgr = (AudioManager)mOwner.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioMgr != null) {
            mMaxVolume = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (mMaxVolume <= 0) {
                mAudioMgr = null;
            }
        }

        PlatformUtils pu = PlatformUtils.instance();
        mDTCPSupported = pu.packageHasDtcp();

        if (mDTCPSupported) {
            Log.d(TAG, "DTCP Rendering Supported");
        } else {
            Log.d(TAG, "DTCP Rendering NOT Supported!!");
        }

        // Each entry follows the UPnP protocolInfo form
        // protocol:network:contentFormat:additionalInfo, with * as a wildcard.
        if (hasAudio) {
            resources().add(Resource.AUDIO);

            protocols().add("http-get:*:audio/mp4:*");
            protocols().add("http-get:*:audio/mpeg:*");
            protocols().add("http-get:*:audio/x-mpegurl:*");
        }
        if (hasVideo) {

            resources().add(Resource.SCREEN);

            protocols().add("http-get:*:video/mpeg4:*");
            protocols().add("http-get:*:video/3gpp:*");
            protocols().add("http-get:*:video/MP2T:*");

            // DTCP-protected formats are advertised only when the package reports DTCP support.
            if (mDTCPSupported) {

                protocols()
                        .add("http-get:*:application/x-dtcp1;CONTENTFORMAT=video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=DTCP_AVC_TS_MP_HD_AAC_LTP_T");

                protocols()
                        .add("http-get:*:application/x-dtcp1;CONTENTFORMAT=video/vnd.dlna.mpeg-tts:SONY.COM_PN=DTCP_AVC_TS_BP_720p_30_AAC_T");

                protocols()
                        .add("http-get:*:application/x-dtcp1;CONTENTFORMAT=video/vnd.dlna.mpeg-tts:SONY.COM_PN=DTCP_AVC_TS_SD_30_JP_AAC_T");

                protocols().add(
                        "http-get:*:application/x-dtcp1;CONTENTFORMAT=video/vnd.dlna.mpeg-tts:*");

                protocols().add("http-get:*:application/x-dtcp1;CONTENTFORMAT=video/mpeg:*");

                protocols().add(
                        "http-get:*:application/x-dtcp1;CONTENTFORMAT=video/vnd.dlna.mpeg-tts:*");

                protocols().add("http-get:*:application/x-dtcp1;CONTENTFORMAT=video/mp4:*");
            }

            protocols().add("http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520");

            protocols().add(
                    "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=AVC_TS_MP_HD_AAC_LTP_T");

            protocols().add("http-get:*:video/vnd.dlna.mpeg-tts:*");

            protocols().add("http-get:*:video/mpeg:*");

            protocols().add("http-get:*:video/mp4:*");

            // For HLS playback
            protocols().add("http-get:*:application/x-mpegURL:*");
            protocols().add("http-get:*:text/xml:*");
            protocols().add("http-get:*:application/vnd.apple.mpegurl:*");

        }

        // The player is created after the protocol lists, with getActivity cast to Activity, and
        // every listener is installed before any data source can be set.
        mPlayer = PVPCSPlayer.CreatePlayer(mOwner, (Activity)getActivity());
        mPlayer.setOnPreparedListener(mPreparedListener);
        mPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
        mPlayer.setOnCompletionListener(mCompletionListener);
        mPlayer.setOnErrorListener(mErrorListener);
        mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mPlayer.setOnInfoListener(mOnInfoListener);
        mPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);

        // A holder given here gets the same callback registration as one from setSurface, so
        // surfaceCreated attaches it to the player.
        if (tempSurface != null) {
            tempSurface.addCallback(this);
            tempSurface.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Seeds the stored volume and mute flag from the current stream volume.
        refreshVolume();
    }

    /**
     * Converts stream steps to a percent rounding up: with mMaxVolume 15 and stream volume 1, (100
     * + 14) / 15 = 7. A stream volume of 0 gives 0, and then the last stored volume is returned so
     * unmuting restores it. Callers must have a non-null mAudioMgr.
     */
    private int getRealVolume() {
        int volume = ((mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) + mMaxVolume - 1) / mMaxVolume;
        if (volume <= 0) {
            /*
             * consider that we cannot have setVolume = 0, only getVolume = 0 for mute
             */
            MutableState ms = mutableState();
            volume = ms.getVolume();
        }
        return volume;
    }

    /**
     * Temp directory plus this object's hashCode plus the extension, so each instance has one
     * fixed name per extension; processDownloadable and onDestroyed both use .mid and reach the
     * same file.
     */
    final String getTempFile(String extension) {
        String tmpDir = FileUtils.getTempDirectory(mOwner, "twonky").getPath();
        return tmpDir + File.separator + hashCode() + extension;
    }

    /**
     * A stream volume of zero counts as muted; no separate mute flag is read.
     */
    private boolean isActuallyMuted() {
        return 0 == mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Called whenever the state of the renderer changes. Updates the state and notifies the listeners.
     * 
     * @param status
     *            current status
     * @param error
     *            indicates if an error occurred
     * @param errorStatus
     *            detailed error status
     */
    final void notifyChanged(RendererStatus status, boolean error,
            RendererErrorStatus errorStatus) {
        mutableState().setStatus(status);
        mutableState().setError(error);
        mutableState().setErrorStatus(errorStatus);
        // Actions are recomputed before listeners are told, so they match the new status and
        // mPrepared.
        updateAvailableActions();
        stateChanged();
    }

    /**
     * Must be called whenever the volume changes, to notify the listeners
     * 
     * @param muted
     *            indicates if the renderer is currently muted
     * @param volume
     *            current volume percent
     */
    private void notifyVolume(boolean muted, int volume) {
        MutableState ms = mutableState();
        // Only a real change is published, so the polling in getState does not send repeated
        // identical states.
        if (volume != ms.getVolume() || muted != ms.isMuted()) {
            mutableState().setVolume(volume);
            mutableState().setMuted(muted);
            stateChanged();
        }
    }

    /**
     * Synchronized like play, setPaused and onPrepared, so loading an item cannot interleave with
     * them. A null ref stops and clears; otherwise the reset player gets a new data source and
     * prepares asynchronously. Any exception goes through mErrorListener, which resets the player
     * and publishes STOPPED with an error, and FAILED is returned.
     */
    final synchronized MediaControlResult processCurrentMediaItem(MediaResource directMedia,
            String ref) {
        String finalRef = ref;
        try {
            Log.d(TAG, "mPlayer.reset()");
            // Reset comes first so the player accepts a new source; the prepared flag and pending
            // seek belonged to the previous item and are dropped.
            mPlayer.reset();
            mPrepared = false;
            mDesiredPosition = 0;
            if (finalRef == null) {
                mDesiredStatus = RendererStatus.STOPPED;
                mutableState().setStatus(RendererStatus.STOPPED);
                mutableState().setError(false);
            } else {

                Log.d(TAG, "setDataSource(" + finalRef + ")");

                // Carries the requested status over to the new item: if playing, it shows
                // TRANSITIONING until the monitor or onPrepared reports PLAYING; paused and
                // stopped carry over as is. A TRANSITIONING intent matches neither branch and
                // leaves the stored status unchanged.
                if (mDesiredStatus == RendererStatus.PLAYING) {
                    mutableState().setStatus(RendererStatus.TRANSITIONING);
                    mutableState().setError(false);
                } else if (mDesiredStatus == RendererStatus.PAUSED_PLAYBACK
                        || mDesiredStatus == RendererStatus.STOPPED) {
                    mutableState().setStatus(mDesiredStatus);
                    mutableState().setError(false);
                }

                // Resolve the persistent bookmark to the item's local path and prefer it as data source
                String localPathofContent = null;
                boolean getting_LocalItemPath = false;
                String persistentBookmarkString = directMedia.getMediaObjectMetadata()
                        .getPersistentBookmarkString();
                if (persistentBookmarkString != null) {
                    ServerContext sc = MediaControl.createServerContext();
                    Bookmark persistentBookmark = Bookmark.toBookmark(persistentBookmarkString);
                    if (sc.goBookmark(persistentBookmark)) {
                        localPathofContent = sc.getItemPath();
                        if (localPathofContent != null) {
                            getting_LocalItemPath = true;
                        }
                    }
                    // The server context is closed whether or not the bookmark resolves to a path.
                    sc.close();
                } else {
                    Log.d(TAG, "Error in fetching persistent_bookmark");
                }

                Bundle bundlePlayerSetSting = new Bundle();
                // A resolved local path replaces ref as the source; a null bookmark, a failed
                // lookup or a null path leaves ref in use.
                if (getting_LocalItemPath) {
                    Log.d(TAG, "localpathofContent: " + localPathofContent);
                    bundlePlayerSetSting.putString("PlayerSettingKey.URI_String", localPathofContent);
                } else {
                    Log.d(TAG, "url: " + finalRef);
                    bundlePlayerSetSting.putString("PlayerSettingKey.URI_String", finalRef);
                }
                bundlePlayerSetSting.putInt("PlayerSettingKey.IsPDL_Int", mPlayMode);

                mProtocol = directMedia.getProtocolInfo();
                bundlePlayerSetSting.putString(Upnp_ProtocolInfo_String, mProtocol);

                // Builds attribute text such as protocolInfo="P" duration="D"; with an empty
                // protocol only the duration part remains, beginning with a space, and with
                // neither it stays empty.
                if (!TextUtils.isEmpty(mProtocol)) {
                    mRes = "protocolInfo=\"" + directMedia.getProtocolInfo() + "\"";
                } else {
                    mRes = "";
                }

                String duration = directMedia.getDurationStr();
                if (!TextUtils.isEmpty(duration)) {
                    mRes += " duration=\"" + duration + "\"";
                }

                bundlePlayerSetSting.putString(Upnp_ResInfo_String, mRes);

                // prepareAsync returns at once; mPreparedListener finishes the load, while the
                // monitor thread watches separately for the position to advance.
                mPlayer.setDataSource(bundlePlayerSetSting);
                Log.d(TAG, "mPlayer.prepareAsync()");
                mPlayer.prepareAsync();
                startPlayStartMonitor();
            }
            // Listeners are informed on the stop path too, where ref is null.
            updateAvailableActions();
            stateChanged();
            return MediaControlResult.SUCCESS;
        } catch (final Exception e) {

            Log.e(TAG, "error setting data source", e);
            mErrorListener.onError(mPlayer, 0, 0);
            return MediaControlResult.FAILED;
        }
    }

    /**
     * Downloads on a separate thread into a per-instance temp file with a .mid extension. That
     * local file is handed to processCurrentMediaItem while its item is current, and deleted if
     * that call fails, otherwise when the renderer is destroyed.
     */
    private void processDownloadable(final MediaResource media, final String fromExtension) {
        new Thread() {
            public void run() {

                // Only MIDI supported as of now!
                if (fromExtension.equalsIgnoreCase("kar")) {
                    // Only kar triggers a download; any other extension ends the thread with
                    // nothing loaded or reported.
                    try {
                        String downloadedFileName;
                        downloadedFileName = getTempFile(".mid");
                        // The labelled block only scopes the streams; each is closed in its own
                        // finally, the output before the input.
                        downloaded: {
                            URL url = new URL(media.getUrl());
                            InputStream is = url.openStream();
                            try {
                                FileOutputStream out;
                                out = new FileOutputStream(downloadedFileName);
                                try {
                                    byte[] buf = new byte[4096];
                                    int n;
                                    // Copies in 4096-byte chunks until read returns -1 at end of
                                    // stream.
                                    while ((n = is.read(buf)) >= 0) {
                                        out.write(buf, 0, n);
                                    }
                                } finally {
                                    out.close();
                                }
                            } finally {
                                is.close();
                            }
                        }
                        // Takes the renderer lock like setCurrentMediaItem and loads the file only
                        // if this item is still current, so a download finishing after the user
                        // moved on is not loaded. A failed load deletes the file; a successful one
                        // leaves it for the player until onDestroyed.
                        synchronized (PCSRenderer.this) {
                            if (mutableState().getCurrentItem() == media
                                    && processCurrentMediaItem(media, downloadedFileName) != MediaControlResult.SUCCESS) {
                                new File(downloadedFileName).delete();
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        // Download errors are reported through the error listener only while the
                        // item is still current.
                        if (mutableState().getCurrentItem() == media) {
                            mErrorListener.onError(mPlayer, 0, 0);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (mutableState().getCurrentItem() == media) {
                            mErrorListener.onError(mPlayer, 0, 0);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Used by the constructor, getState and setMuted; without an AudioManager nothing changes.
     */
    private void refreshVolume() {
        if (mAudioMgr == null) {
            return;
        }
        notifyVolume(isActuallyMuted(), getRealVolume());
    }

    /**
     * Runs on the UI thread via ThreadUtils: first sizes the surface to the whole display, then,
     * once the video size is known, shrinks one side to keep the video's aspect ratio.
     */
    final void setVideoSize() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /* Get the size of the display */
                WindowManager wm = (WindowManager)mOwner.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                int visibleWidth = dm.widthPixels;
                int visibleHeight = dm.heightPixels;

                if (mSurface != null) {
                    mSurface.setFixedSize(visibleWidth, visibleHeight);
                }

                /* Get the dimensions of the video */
                int videoWidth = mVideoWidth;
                int videoHeight = mVideoHeight;

                // Applies the sample aspect ratio when its parts multiply to a positive value:
                // portrait video scales its height, otherwise its width. E.g. 720x576 with SAR
                // 16:15 gives width 720 * 16 / 15 = 768.
                if (mSARVideoWidth * mSARVideoHeight > 0) {
                    if (mVideoHeight > mVideoWidth)
                        videoHeight = mVideoHeight * mSARVideoHeight / mSARVideoWidth;
                    else
                        videoWidth = mVideoWidth * mSARVideoWidth / mSARVideoHeight;

                }

                // Until the player reports a nonzero size, the surface stays at display size.
                if (mVideoWidth != 0 && mVideoHeight != 0) {
                    int sw;
                    int sh;

                    // compute the aspect ratio
                    if (videoWidth * visibleHeight > videoHeight * visibleWidth) {
                        // width
                        sw = (visibleWidth + 1) & ~1;
                        sh = ((videoHeight * sw / videoWidth) + 1) & ~1;
                    } else {
                        // height
                        sh = (visibleHeight + 1) & ~1;
                        sw = ((videoWidth * sh / videoHeight) + 1) & ~1;
                    }

                    // set size
                    if (mSurface != null) {
                        mSurface.setFixedSize(sw, sh);
                    }
                }
            }
        });
    }

    /**
     * Converts percent to steps rounding up: with mMaxVolume 15, 1% gives (15 + 99) / 100 = 1 and
     * 100% gives 15, so any nonzero percent keeps the stream above zero and is not taken as mute.
     * Muting writes 0 to the stream but stores the unmuted percent.
     */
    private void setVolume(boolean muted, int volume) {

        int scaledVolume = (mMaxVolume * volume + 99) / 100;
        mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, (muted ? 0 : scaledVolume),
                0 /* flags */);

        notifyVolume(muted, volume);
    }

    /**
     * Called after each prepareAsync. Polls every 500 ms, under the renderer lock, until the
     * player is playing with a position above zero, then publishes PLAYING; it stops without
     * reporting after 60000 ms or on interrupt.
     */
    private void startPlayStartMonitor() {
        mStartingMonitor = true;
        final long tStart = System.currentTimeMillis();
        new Thread() {
            public void run() {
                while (mStartingMonitor) {
                    boolean progressing;
                    synchronized (PCSRenderer.this) {
                        progressing = mPlayer != null && mPlayer.isPlaying() && mPlayer.getCurrentPosition() > 0;
                    }
                    if (progressing) {
                        mStartingMonitor = false;
                        mDesiredStatus = RendererStatus.PLAYING;
                        notifyChanged(mDesiredStatus, false, mLDMRErrorStatus);
                        return;
                    }
                    long current = System.currentTimeMillis();
                    if (current - tStart > 60000) {
                        // A minute is overwhelming
                        mStartingMonitor = false;
                        return;
                    }
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    /**
     * Updates the available actions subject to the state of the renderer.
     */
    private void updateAvailableActions() {
        // Seeking is offered when deferred seeks are allowed or the player is prepared.
        final boolean seekable = mSupportDelayedSeeking || mPrepared;
        mutableState().updateAvailableActions(seekable, false);

    }

    @Override
    public long getPositionMillis() {
        // Returns 0 before preparation and after destruction instead of querying the player.
        return mPrepared && mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    // volume changes from hardware buttons don't trigger state changes,
    // so poll the real volume whenever the state is queried
    @Override
    public LocalRendererState getState() {
        refreshVolume();
        return super.getState();
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public synchronized void onDestroyed() {
        // Clearing mPlayer under the lock makes later calls fail early; the .mid download shares
        // this instance's temp name and is removed here.
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer = null;
        }
        new File(getTempFile(".mid")).delete();
    }

    @Override
    public synchronized MediaControlResult play() {
        try {
            LocalRenderer.MutableState ms = mutableState();
            if (ms.getCurrentItem() == null) {
                Log.e(TAG, "no current item");
                return MediaControlResult.INVALID_PARAM;
            }

            if (mPlayer == null) {
                Log.e(TAG, "mPlayer is null");
                return MediaControlResult.FAILED;
            }

            // Set before checking mPrepared: an unprepared player is started later by onPrepared,
            // which looks for exactly this value, and the call still returns SUCCESS with status
            // TRANSITIONING.
            mDesiredStatus = RendererStatus.TRANSITIONING;
            RendererStatus retStatus = RendererStatus.TRANSITIONING;
            if (mPrepared) {
                Log.d(TAG, "mPlayer.start()");
                mPlayer.start();
                retStatus = RendererStatus.PLAYING;
                mutableState().setStatus(RendererStatus.PLAYING);
                // The pending seek is applied after start; a failed seek is only logged and does
                // not fail play.
                if (mDesiredPosition != 0) {
                    try {
                        Log.d(TAG, "mPlayer.seekTo(" + mDesiredPosition + ")");
                        mPlayer.seekto(mDesiredPosition);
                    } catch (final Exception e) {
                        Log.d(TAG, "error seeking", e);
                    }
                    mDesiredPosition = 0;
                }
            }
            notifyChanged(retStatus, false, mLDMRErrorStatus);
            return MediaControlResult.SUCCESS;
        } catch (Exception e) {
            Log.d(TAG, "mPlayer.start() throw exception");
            return MediaControlResult.FAILED;
        }

    }

    @Override
    public MediaControlResult seekMillis(long millis) {
        try {
            if (mSupportDelayedSeeking)
                mDesiredPosition = (int)millis;
            if (mPrepared) {
                Log.d(TAG, "mPlayer.seekTo(" + millis + ")");
                mPlayer.seekto((int)millis);
                mDesiredPosition = 0;
            } else if (!mSupportDelayedSeeking) {
                return MediaControlResult.FAILED;
            }
            return MediaControlResult.SUCCESS;
        } catch (Exception e) {
            Log.e(TAG, "error seeking", e);
            mDesiredPosition = 0;
            return MediaControlResult.FAILED;
        }
    }

    @Override
    public void setActivity(Object a) {
        Log.d(TAG, "setActivity()");
        // The argument must be an Activity or the cast throws ClassCastException; it is set on the
        // player class, not on this instance's player.
        PVPCSPlayer.setPlayerActivity((Activity)a);
    }

    /**
     * Sets directMedia as current resource. This method will be invoked with directMedia == null to remove the
     * current resource.
     * 
     * @param directMedia
     *            resource
     */
    @Override
    public synchronized MediaControlResult setCurrentMediaItem(final MediaResource directMedia) {
        Log.d(TAG, "setCurrentMediaItem(" + String.valueOf(directMedia) + ")");
        if (mPlayer == null) {
            Log.e(TAG, "mPlayer is null");
            return MediaControlResult.FAILED;
        }

        // Recorded before loading so the download thread and its error paths can compare against
        // it.
        mutableState().setCurrentItem(directMedia);

        if (directMedia != null) {
            String extension = (String)directMedia.getMediaObjectMetadata().get(
                    MediaItemMetadata.EXTENSION);
            // Karaoke items load asynchronously; SUCCESS here only means the download thread
            // started, and failures surface later through the error listener.
            if (extension != null && extension.equalsIgnoreCase("kar")) {
                processDownloadable(directMedia, extension);
                return MediaControlResult.SUCCESS;
            }
        }

        // A null item takes the stop path of processCurrentMediaItem.
        String uri = directMedia != null ? directMedia.getUrl() : null;
        return processCurrentMediaItem(directMedia, uri);
    }

    @Override
    public MediaControlResult setMuted(final boolean muted) {

        if (mAudioMgr == null) {
            return MediaControlResult.FAILED;
        }

        // Compares against the stream itself: if it already matches, only the stored state is
        // refreshed; otherwise the stream is set to 0 or back to the percent from getRealVolume,
        // which falls back to the last stored volume while muted.
        if (isActuallyMuted() == muted) {
            // nothing to do, just update our state to be on safe side anyway...
            refreshVolume();
        } else {
            setVolume(muted, getRealVolume());
        }
        return MediaControlResult.SUCCESS;

    }

    /**
     * Sets directMedia to be the next resource. This method will be invoked with directMedia == null to remove a next item.
     * 
     * @param directMedia
     *            resource
     * @return result of the operation
     */
    @Override
    public MediaControlResult setNextMediaItem(MediaResource directMedia) {
        // XOR is true only when a next item appears or disappears; replacing one next item with
        // another leaves actions as they were and publishes nothing.
        final boolean invalidate = directMedia == null ^ mutableState().getNextItem() == null;
        mutableState().setNextItem(directMedia);
        if (invalidate) {
            // if we add/remove a next media, available actions change
            if (directMedia == null) {
                mutableState().removeAvailableActions(RendererAction.NEXT);
            } else {
                mutableState().addAvailableActions(RendererAction.NEXT);
            }
            stateChanged();
        }

        return MediaControlResult.SUCCESS;

    }

    @Override
    public synchronized MediaControlResult setPaused(final boolean paused) {

        if (!paused) {

            return play();

        } else {
            if (mutableState().getCurrentItem() == null) {
                Log.e(TAG, "no current item");
                return MediaControlResult.INVALID_PARAM;
            }

            if (mPlayer == null) {
                Log.e(TAG, "mPlayer is null");
                return MediaControlResult.FAILED;
            }

            if (mutableState().hasError()) {
                Log.e(TAG, "cannot pause while in error state");
                return MediaControlResult.FAILED;
            }

            // Only a wanted playback becomes PAUSED_PLAYBACK, so onPrepared will not start a
            // player paused during preparation; a STOPPED intent stays STOPPED even though
            // PAUSED_PLAYBACK is published below.
            if (mDesiredStatus == RendererStatus.PLAYING
                    || mDesiredStatus == RendererStatus.TRANSITIONING) {
                mDesiredStatus = RendererStatus.PAUSED_PLAYBACK;
            }
            // A player that is not playing, e.g. still preparing, is not paused.
            if (mPlayer.isPlaying()) {
                Log.d(TAG, "mPlayer.pause()");
                mPlayer.pause();
            }

            notifyChanged(RendererStatus.PAUSED_PLAYBACK, false, mLDMRErrorStatus);
            return MediaControlResult.SUCCESS;
        }

    }

    public void setProtocol(String mProtocol) {
        this.mProtocol = mProtocol;
    }

    public void setRes(String mRes) {
        this.mRes = mRes;
    }

    public void setSurface(SurfaceView sv) {
        Log.d(TAG, "setSurface()");

        mSurfaceView = sv;
        // A null view or holder clears mSurface so setVideoSize stops resizing; a holder's
        // callbacks lead surfaceCreated to pass the view itself to the player.
        SurfaceHolder sh = mSurfaceView != null ? mSurfaceView.getHolder() : null;
        if (sh != null) {
            sh.addCallback(this);
            sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mSurface = sh;
        } else {
            mSurface = null;
        }
    }

    /**
     * Sets the volume, in percents
     * 
     * @param percent
     *            volume to set
     */
    @Override
    public MediaControlResult setVolume(int percent) {
        // Clamps into 1..100 before the AudioManager check, e.g. 0 becomes 1 and 150 becomes 100.
        // The current mute state is kept, so a muted renderer only stores the new percent.
        if (percent <= 0) {
            percent = 1; // see getRealVolume(), we need it +1 when putting to the setStreamVolume
                         // to prevent from getVol set to zero
        } else if (percent > 100) {
            percent = 100;
        }

        if (mAudioMgr == null) {
            return MediaControlResult.FAILED;
        }

        setVolume(isActuallyMuted(), percent);
        return MediaControlResult.SUCCESS;
    }

    /**
     * Stops playback of the current item by removing it.
     */
    @Override
    public MediaControlResult stop() {
        // Clearing the current item means a later play returns INVALID_PARAM until a new item is
        // set.
        return setCurrentMediaItem(null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder sh) {
        // Runs under the renderer lock and calls notifyAll so anything waiting on this renderer
        // for surfaceReady can continue; with no player the flag stays false.
        Log.d(TAG, "surface created");
        if (mPlayer != null)
        {
            // A holder given to the constructor comes with no view, so the player draws to it.
            if (mSurfaceView != null) {
                mPlayer.setDisplay(mSurfaceView);
            } else {
                mPlayer.setDisplay(sh);
            }
            surfaceReady = true;
            notifyAll();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder sh) {
        // Only the flag changes; no call is made on the player.
        surfaceReady = false;
    }

    // //////////////////////////////////////////////////////////////////////
    // various event listeners called in error conditions etc.
    // //////////////////////////////////////////////////////////////////////

    private PlayerInterface.OnPreparedListener mPreparedListener = new PlayerInterface.OnPreparedListener() {
        // The body locks the renderer, as play() and setPaused() do.
        public void onPrepared(PlayerInterface mp, boolean swRendererNeeded) {
            synchronized (PCSRenderer.this) {
                Log.d(TAG, "onPrepared()");
                // Records the prepared size, resets buffering to 0 and stores the new duration.
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                mutableState().setBufferPercent(0);
                mutableState().setDuration(mp.getDuration());

                mPrepared = true;
                // Only a pending play starts playback; a paused or stopped intent leaves the
                // prepared player idle, and that intent is what gets published.
                if (mDesiredStatus == RendererStatus.TRANSITIONING) {
                    // now we can actually start playback.
                    Log.d(TAG, "mPlayer.start()");
                    mPlayer.start();
                    mDesiredStatus = RendererStatus.PLAYING;
                    if (mDesiredPosition != 0) {
                        try {
                            Log.d(TAG, "mPlayer.seekTo(" + mDesiredPosition + ")");
                            mPlayer.seekto(mDesiredPosition);
                        } catch (final Exception e) {
                            Log.d(TAG, "error seeking", e);
                        }
                        mDesiredPosition = 0;
                    }
                }
                notifyChanged(mDesiredStatus, false, mLDMRErrorStatus);
                // Fits the surface once the prepared size is known; later size changes repeat this
                // through mSizeChangedListener.
                setVideoSize();
            }
        }
    };

    private PlayerInterface.OnVideoSizeChangedListener mSizeChangedListener = new PlayerInterface.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(PlayerInterface mp, int width, int height, int sarWidth,
                int sarHeight) {
            // Stores size and sample aspect ratio, then refits the surface.
            mVideoWidth = width;
            mVideoHeight = height;
            mSARVideoWidth = sarWidth;
            mSARVideoHeight = sarHeight;
            setVideoSize();
        }
    };

    private PlayerInterface.OnCompletionListener mCompletionListener = new PlayerInterface.OnCompletionListener() {
        // synchronized here locks the listener object, not the renderer. End of media sets the
        // intent to STOPPED; mPrepared stays true, so a later play calls start on the player
        // directly.
        public synchronized void onCompletion(PlayerInterface mp) {
            Log.d(TAG, "onCompletion()");
            mDesiredStatus = RendererStatus.STOPPED;
            notifyChanged(mDesiredStatus, false, mLDMRErrorStatus);
        }
    };

    private PlayerInterface.OnErrorListener mErrorListener = new PlayerInterface.OnErrorListener() {
        public synchronized boolean onError(PlayerInterface mp, int what, int extra) {
            Log.e(TAG, "onError() what=" + what + ", extra=" + extra);
            // Returns the renderer to a stopped, unprepared state with no pending seek before the
            // error is published.
            mDesiredStatus = RendererStatus.STOPPED;
            mDesiredPosition = 0;
            mPrepared = false;
            if (mPlayer != null) {
                mPlayer.reset();
            }

            // Maps the player's extra code to a renderer error; codes without a specific case fall
            // back to ERROR_OCCURRED.
            PCSErrorMap errorStatus1 = PCSErrorMap.getPCSErrorMap(extra);
            switch (errorStatus1) {
                case PCS_ERROR_Failure:
                    mLDMRErrorStatus = RendererErrorStatus.ERROR_OCCURRED;
                    break;
                case PCS_ERROR_MIRRORING_DETECTED:
                    mLDMRErrorStatus = RendererErrorStatus.ERROR_HDMI_MIRRORING_DETECTED;
                    break;
                case PCS_ERROR_CONTEXT_ACTIVITY_REQUIRED:
                    mLDMRErrorStatus = RendererErrorStatus.ERROR_CONTEXT_ACTIVITY_REQUIRED;
                    break;
                default:
                    mLDMRErrorStatus = RendererErrorStatus.ERROR_OCCURRED;
                    break;
            }

            notifyChanged(RendererStatus.STOPPED, true, mLDMRErrorStatus);

            // Restored to OK after publishing so the error status is reported with this change
            // only.
            mLDMRErrorStatus = RendererErrorStatus.OK;
            return false;
        }
    };

    private PlayerInterface.OnBufferingUpdateListener mBufferingUpdateListener = new PlayerInterface.OnBufferingUpdateListener() {
        public void onBufferingUpdate(PlayerInterface mp, int percent) {
            // Each update is published at once, outside the renderer lock.
            mutableState().setBufferPercent(percent);
            stateChanged();
        }
    };

    private PlayerInterface.OnSeekCompleteListener mOnSeekCompleteListener = new PlayerInterface.OnSeekCompleteListener() {

        // Seek completion changes no state; position is read on demand through getPositionMillis.
        @Override
        public void onSeekComplete(PlayerInterface mp) {
        }

    };

    private PlayerInterface.OnInfoListener mOnInfoListener = new PlayerInterface.OnInfoListener() {

        @Override
        public boolean onInfo(PlayerInterface mp, int what, int extra) {
            Log.d(TAG, "onInfo() what=" + what + ", extra=" + extra);
            // Only the code handled below changes state; every other code is logged and ignored,
            // and true is returned for all.
            switch (what) {
                case 10: // parental rating info, rating passed in extra
                    mutableState().setParentalRating(extra);
                    stateChanged();
                    break;
                default:
                    break;
            }

            return true;
        }

    };
}
