package com.pv.twonky.localrenderer;

import com.pv.twonky.mediacontrol.IconInfo;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.metadata.RendererMetadata;
import com.pv.util.AbstractStateManager;
import com.pv.util.AbstractStateManager.NotificationScheme;
import com.pv.util.Log;
import com.pv.util.NumberUtils;
import com.pv.util.ObjectUtils;
import com.pv.util.StateManager;
import com.pv.util.TextUtils;
import com.pv.util.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * <p/>
 * <b>IMPORTANT</b>: The derived class must implement at least the following methods:
 * <ul>
 * <li>{@link #setNextMediaItem(MediaResource)}</li>
 * <li>{@link #setCurrentMediaItem(MediaResource)}</li>
 * <li>{@link #setPaused(boolean)}</li>
 * <li>{@link #play()}</li>
 * <li>{@link #stop()}</li>
 * </ul>
 * <p/>
 * <b>NOTE: </b>The derived class must maintain the player state using the {@link com.pv.twonky.localrenderer.LocalRenderer.MutableState mutableState()} methods. To keep
 * the derived class state in sync call {@link #stateChanged()}<br/>
 * <br/>
 * <br/>
 * Usage:
 * <ol>
 * <li>Create the renderer using new</li>
 * <li>Register a callback listener with {@link #addRendererListener(LocalRendererListener)}</li>
 * <li>Create the UPnP registration with {@link Registration}</li>
 * <li>Call {@link Registration#enable()} to enable the renderer</li>
 * <li>When done, call {@link Registration#destroy()}</li>
 */
public abstract class LocalRenderer
{
    private static final String TAG = "LocalRenderer";

    public static enum Resource {
        AUDIO,
        SCREEN
    }

    /**
     * Turns the replacement of a whole state object into one onStateChanged call followed by one
     * callback per changed field.
     */
    static class LocalRendererStateManager extends AbstractStateManager<LocalRendererState, LocalRendererListener> {

        private LocalRenderer mRenderer;

        public LocalRendererStateManager(LocalRenderer renderer , NotificationScheme scheme, LocalRendererState state) {
            super(scheme, state);
            this.mRenderer = renderer;
        }

        @Override
        protected void notifyStateChanged(LocalRendererListener listener, LocalRendererState oldState, LocalRendererState newState) {

            // if new and old state is the same; only set initial state or null state
            // below
            if( oldState == newState || newState == null )
                return;

            // A first state with no predecessor is diffed against NullState, so every field that
            // differs from NullState is reported.
            if( oldState == null )
                oldState = LocalRendererState.NullState;

            // if old and new state is the same ignore
            if( oldState.equals(newState) )
                return;

            // onStateChanged must fire before the per-field callbacks. NativeRenderer takes
            // mPlayState from it, and every event it sends afterwards carries that play state. If
            // it fired later, those events would carry the previous status.
            listener.onStateChanged(mRenderer, oldState, newState);

            // compare each field
            if( oldState.status != newState.status )
                listener.onStatusChanged(mRenderer, oldState.status, newState.status);

            // Fires only when the error flag flips. A change of error status alone, with the flag
            // unchanged, notifies no one.
            if( oldState.error != newState.error )
                listener.onErrorStateChanged(mRenderer, newState.getErrorStatus());

            if( !ObjectUtils.equal(oldState.mCurrentItem, newState.mCurrentItem) )
                listener.onCurrentItemChanged(mRenderer, oldState.mCurrentItem, newState.mCurrentItem);

            if( !ObjectUtils.equal(oldState.mNextItem, newState.mNextItem) )
                listener.onNextItemChanged(mRenderer, oldState.mNextItem, newState.mNextItem);

            if( !ObjectUtils.equal(oldState.availableActionsEnumSet, newState.availableActionsEnumSet) )
                listener.onAvailableActionsChanged(mRenderer, oldState.readOnlyAvailableActions, newState.readOnlyAvailableActions);

            if( oldState.duration != newState.duration )
                listener.onDurationChanged(mRenderer, oldState.duration, newState.duration);

            if( oldState.contentLength != newState.contentLength )
                listener.onContentLengthChanged(mRenderer, oldState.contentLength, newState.contentLength);

            if( oldState.parentalRating != newState.parentalRating )
                listener.onParentalRatingChanged(mRenderer, oldState.parentalRating, newState.parentalRating);

            if( oldState.volume != newState.volume )
                listener.onVolumeChanged(mRenderer, oldState.volume, newState.volume);

            if( oldState.muted != newState.muted )
                listener.onMuteChanged(mRenderer, oldState.muted, newState.muted);

            if( oldState.contrast != newState.contrast )
                listener.onContrastChanged(mRenderer, oldState.contrast, newState.contrast);

            if( oldState.brightness != newState.brightness )
                listener.onBrightnessChanged(mRenderer, oldState.brightness, newState.brightness);

            if( oldState.loudness != newState.loudness )
                listener.onLoudnessChanged(mRenderer, oldState.loudness, newState.loudness);

            if( oldState.bufferpercent != newState.bufferpercent )
                listener.onBufferingChanged(mRenderer, oldState.bufferpercent, newState.bufferpercent);
        }

        @Override
        protected void onListenerAdded(LocalRendererListener listener, LocalRendererState current) {
            // A listener added late receives the current state as a set of changes from NullState,
            // so it does not miss state published before it joined.
            notifyStateChanged(listener, LocalRendererState.NullState, current);
        }
    }

    static public class MutableState extends LocalRendererState
    {
        private static final long serialVersionUID = 1L;

        // not serialized; last seen hash of the available actions
        private transient int mActionsHashcode;

        MutableState() {
        }

        public void addAvailableActions(RendererAction... actions) {
            final int len = (null == actions) ? 0 : actions.length;
            for (int i = 0; i < len; i++)
                availableActionsEnumSet.add(actions[i]);
        }

        /**
         * Returns the live set, so changes made through it change this state.
         */
        @Override
        public Set<RendererAction> getAvailableActions() {
            return availableActionsEnumSet;
        }

        /**
         * The action set is edited in place, so its hash is checked on every call. When it differs
         * from the last one seen, mHashCode is reset to 0 before the superclass computes the hash.
         */
        @Override
        public int hashCode() {
            int hashcode = this.availableActionsEnumSet.hashCode();
            if (mActionsHashcode != hashcode) {
                mActionsHashcode = hashcode;
                mHashCode = 0;
            }
            return super.hashCode();
        }

        public void removeAvailableActions(RendererAction... actions) {
            final int len = (null == actions) ? 0 : actions.length;
            for (int i = 0; i < len; i++)
                availableActionsEnumSet.remove(actions[i]);
        }

        public void setAvailableActions(RendererAction... actions) {
            availableActionsEnumSet.clear();
            final int len = (null == actions) ? 0 : actions.length;
            for (int i = 0; i < len; i++)
                availableActionsEnumSet.add(actions[i]);
        }

        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

        public void setBufferPercent(int percent) {
            this.bufferpercent = percent;
        }

        public void setContentLength(long contentLength) {
            this.contentLength = contentLength;
        }

        public void setContrast(int contrast) {
            this.contrast = contrast;
        }

        public void setCurrentItem(MediaResource currentItem) {
            this.mCurrentItem = currentItem;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        /**
         * Clearing the flag also resets the status to OK. Setting it leaves the status untouched,
         * so set the status separately with setErrorStatus.
         */
        public void setError(boolean error) {
            this.error = error;
            if (!error)
                this.mErrorStatus = RendererErrorStatus.OK;
        }

        public void setErrorStatus(RendererErrorStatus errorstatus) {
            this.mErrorStatus = errorstatus;
        }

        public void setLoudness(boolean loudness) {
            this.loudness = loudness;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }

        public void setNextItem(MediaResource nextItem) {
            this.mNextItem = nextItem;
        }

        public void setParentalRating(int parentalRating) {
            this.parentalRating = parentalRating;
        }

        public void setStatus(RendererStatus status) {
            this.status = status;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }

        /**
         * Update available action according to the current status.
         * <p/>
         * <dl>
         * <dt>{@link RendererStatus#PLAYING}</dt>
         * <dd>{@link RendererAction#PAUSE}, {@link RendererAction#STOP}</dd>
         * <dt>{@link RendererStatus#PAUSED_PLAYBACK}</dt>
         * <dd>{@link RendererAction#PLAY}, {@link RendererAction#STOP}</dd>
         * <dt>{@link RendererStatus#STOPPED}</dt>
         * <dd>{@link RendererAction#PLAY}</dd>
         * <dt>{@link RendererStatus#TRANSITIONING}</dt>
         * <dd>{@link RendererAction#PAUSE}, {@link RendererAction#STOP}</dd>
         * </dl>
         * {@link RendererAction#NEXT} is added when a next item is set.
         */
        public void updateAvailableActions(boolean seekMillis, boolean seekBytes) {
            // The set is cleared first, so actions from the previous status never survive. The
            // seek flags say which seek modes the player supports.
            final Set<RendererAction> actions = this.availableActionsEnumSet;
            actions.clear();

            boolean canSkipNext = (null != mNextItem); // can skip next
            if (canSkipNext)
                actions.add(RendererAction.NEXT);

            boolean canPauseResumePlay = true; // can pause/resume
            switch (status) {
                case PLAYING:
                case TRANSITIONING:
                    actions.add(RendererAction.PAUSE);
                    actions.add(RendererAction.STOP);
                    break;

                case PAUSED_PLAYBACK:
                    actions.add(RendererAction.PLAY);
                    actions.add(RendererAction.STOP);
                    break;

                case STOPPED:
                    actions.add(RendererAction.PLAY);
                    break;

                default:
                    // Any other status allows no play, pause or stop action and therefore no seek;
                    // NEXT can still be present.
                    canPauseResumePlay = false;
                    break;
            }

            // seek time/byte should be available if we are at least
            // able to play/resume, otherwise seek is not useful.
            if (canPauseResumePlay && seekMillis)
                actions.add(RendererAction.SEEK_MILLIS);

            if (canPauseResumePlay && seekBytes)
                actions.add(RendererAction.SEEK_BYTES);
        }
    }

    /**
     * UPnP registration of a local renderer.
     */
    public static class Registration
    {
        /**
         * The native renderer implementation.
         * Represents a UPnP device and service for a renderer.
         */
        class NativeRenderer
            extends
                com.pv.nmc.LDMR2
            implements
                LocalRendererListener
        {
            private static final String TAG = "NativeRenderer";
            final Registration registration;

            /**
             * The model name and UDN are fixed at construction, which is why changing either one
             * recreates this object.
             */
            NativeRenderer(Registration registration) {
                super(registration.mModelName, registration.mUdn);
                this.registration = registration;
            }

            private void append(StringBuilder sb, String key, String value) {
                sb.append('<').append(key).append('>')
                    .append(escapeXml(value)).append("</").append(key).append('>');
            }

            private String escapeXml(String value) {
                if (null == value)
                    return null;
                return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            }

            /**
             * A null item gives two empty strings. Metadata is sent only when the media type is
             * known; otherwise it is an empty string.
             */
            private String[] toPlayinfo(MediaResource item) {
                String url = (null == item) ? "" : item.getUrl();
                String metadata = ((item != null) && (item.getMediaType() != MediaType.UNKNOWN) ?
                        item.getMediaObjectMetadata().toXML() : "");
                return new String[] { url, metadata };
            }

            @Override
            public long getContentLength() {
                return registration.mRenderer.getState().getContentLength();
            }

            @Override
            public String getDeviceInfo() {
                // The friendly name falls back to the model name and then to the default. The
                // model description falls back to the model name, so with the default empty
                // description it repeats the model name.
                String friendlyName =
                    !TextUtils.isEmpty(registration.mFriendlyName) ? registration.mFriendlyName :
                    !TextUtils.isEmpty(registration.mModelName) ? registration.mModelName :
                    DEFAULT_FRIENDLY_NAME;
                String modelName = (!TextUtils.isEmpty(registration.mModelName)) ? registration.mModelName : DEFAULT_MODEL_NAME;
                String modelDescription =
                    !TextUtils.isEmpty(registration.mModelDescription) ? registration.mModelDescription : modelName;
                String modelNumber = (!TextUtils.isEmpty(registration.mModelNumber)) ? registration.mModelNumber : DEFAULT_MODEL_NUMBER;
                String manufacturer = (!TextUtils.isEmpty(registration.mManufacturer)) ? registration.mManufacturer : DEFAULT_MANUFACTURER;

                StringBuilder sb = new StringBuilder();
                append(sb, "friendlyName", friendlyName);
                append(sb, "manufacturer", manufacturer);
                append(sb, "modelName", modelName);
                append(sb, "modelNumber", modelNumber);
                append(sb, "modelDescription", modelDescription);
                append(sb, "dlnaVersion", DLNA_VERSION);
                append(sb, "upnpVersion", UPNP_VERSION);
                // The UDN element is omitted entirely when no UDN is set.
                if (!TextUtils.isEmpty(registration.mUdn))
                    append(sb, "UDN", registration.mUdn);
                append(sb, "isLocalDevice", "true");
                return sb.toString();
            }

            @Override
            public long getDurationMs() {
                return registration.mRenderer.getState().getDuration();
            }

            /**
             * Only local file paths are read and returned as bytes. http and https icons are
             * exposed through getIconUrl instead, and for them, or when the file cannot be found
             * or read, null is returned. The index must be below getIconCount().
             */
            @Override
            public byte[] getIcon(int index, int requirements) {

                //TODO Optimize w/o requiring local copy of file.
                //TODO: Choose proper (?) size according to requirements?
                IconInfo iconinfo = registration.mIcons.get(index);
                if ((!TextUtils.isEmpty(iconinfo.url)) && (!iconinfo.url.startsWith("http://") && !iconinfo.url.startsWith("https://"))) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        FileInputStream fis = new FileInputStream(new File(iconinfo.url));
                        try {
                            byte[] buf = new byte[1024];
                            int nread;
                            while ((nread = fis.read(buf)) > 0)
                                baos.write(buf, 0, nread);
                        } finally {
                            fis.close();
                        }
                        return baos.toByteArray();

                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "RendererProxy icon path invalid.");
                        return null;
                    } catch (IOException ioExc) {
                        Log.e(TAG, "Unable to read RendererProxy icon file.");
                    }
                }
                return null;
            }

            @Override
            public int getIconCount() {
                return registration.mIcons.size();
            }

            @Override
            public int getIconHeight(int index) {
                return registration.mIcons.get(index).height;
            }

            @Override
            public String getIconMimeType(int index) {
                return registration.mIcons.get(index).mimeType;
            }

            @Override
            public String getIconUrl(int index) {
                // Since this is a local device, if the url is not http then we return empty string
                IconInfo iconinfo = registration.mIcons.get(index);
                // The reverse of getIcon: only http or https URLs are returned, and a local path
                // gives an empty string.
                String icon = ((iconinfo.url.startsWith("http://") || iconinfo.url.startsWith("https://")) ? iconinfo.url : "");
                return icon;
            }

            @Override
            public int getIconWidth(int index) {
                return registration.mIcons.get(index).width;
            }

            @Override
            public int getMaxVolumeDb() {
                return MAX_VOLUME_DB;
            }

            @Override
            public int getMinVolumeDb() {
                return MIN_VOLUME_DB;
            }

            @Override
            public boolean getMute() {
                return registration.mRenderer.getState().isMuted();
            }

            @Override
            public String[] getNextPlayinfo() {
                MediaResource item = registration.mRenderer.getState().getNextItem();
                return toPlayinfo(item);
            }

            @Override
            public int getParentalRating() {
                return registration.mRenderer.getState().getParentalRating();
            }

            @Override
            public int getPlayState() {
                return registration.mRenderer.getState().getStatus().getCode();
            }

            @Override
            public String[] getPlayinfo() {
                MediaResource item = registration.mRenderer.getState().getCurrentItem();
                return toPlayinfo(item);
            }

            @Override
            public long getPositionBytes() {
                return registration.mRenderer.getPositionBytes();
            }

            @Override
            public long getPositionMs() {
                return registration.mRenderer.getPositionMillis();
            }

            @Override
            public String getProperty(String key, int options) {
                return registration.mRenderer.properties().getValue(key, options);
            }

            @Override
            public String getProtocolInfo() {
                return registration.mRenderer.getProtocolsString();
            }

            @Override
            public int getVolumeDb() {
                return toDb(registration.mRenderer.getState().getVolume());
            }

            @Override
            public int getVolumePercent() {
                return registration.mRenderer.getState().getVolume();
            }

            @Override
            public String ioctl(String json) {
                return registration.mRenderer.ioctl(json);
            }

            @Override
            public void onAvailableActionsChanged(LocalRenderer renderer, Set<RendererAction> oldActions, Set<RendererAction> newActions) {
                eventAvailableActionsBitfield(mPlayState, RendererAction.toBits(newActions));
            }

            @Override
            public void onBrightnessChanged(LocalRenderer renderer, int oldBrightness, int newBrightness) {
                eventBrightness(mPlayState, newBrightness);
            }

            @Override
            public void onBufferingChanged(LocalRenderer renderer, int oldPercent, int newPercent) {
            }

            @Override
            public void onContentLengthChanged(LocalRenderer renderer, long oldLength, long newLength) {
            }

            @Override
            public void onContrastChanged(LocalRenderer renderer, int oldContrast, int newContrast) {
                eventContrast(mPlayState, newContrast);
            }

            @Override
            public void onCurrentItemChanged(LocalRenderer renderer, MediaResource oldItem, MediaResource newItem) {
                String url = "";
                String metadata = "";
                if (null != newItem) {
                    url = TextUtils.toEmptyIfNull(newItem.getUrl());
                    metadata = newItem.getMediaObjectMetadata().toString();
                }
                eventPlayinfo(mPlayState, url, metadata);
            }

            @Override
            public void onDurationChanged(LocalRenderer renderer, long oldDuration, long newDuration) {
                eventDuration(mPlayState, newDuration);
            }

            @Override
            public void onErrorStateChanged(LocalRenderer renderer, RendererErrorStatus errorStatus) {
                eventStatus(mPlayState, errorStatus.getStringCode());
            }

            @Override
            public void onLoudnessChanged(LocalRenderer renderer, boolean oldLoudness, boolean newLoudness) {
                eventLoudness(mPlayState, newLoudness);
            }

            @Override
            public void onMuteChanged(LocalRenderer renderer, boolean oldMuted, boolean newMuted) {
                eventMute(mPlayState, newMuted);
            }

            @Override
            public void onNextItemChanged(LocalRenderer renderer, MediaResource oldItem, MediaResource newItem) {
                String url = "";
                String metadata = "";
                if (null != newItem) {
                    url = TextUtils.toEmptyIfNull(newItem.getUrl());
                    metadata = newItem.getMediaObjectMetadata().toString();
                }
                eventNextPlayinfo(mPlayState, url, metadata);
            }

            @Override
            public void onParentalRatingChanged(LocalRenderer renderer, int oldRating, int newRating) {
                eventParentalRating(mPlayState, newRating);
            }

            /**
             * Holds the STOPPED code until the first onStateChanged arrives; every event below
             * passes this value.
             */
            private int mPlayState = RendererStatus.STOPPED.getCode();

            @Override
            public void onStateChanged(LocalRenderer renderer, LocalRendererState oldState, LocalRendererState newState) {
                mPlayState = newState.getStatus().getCode();
            }

            @Override
            public void onStatusChanged(LocalRenderer renderer, RendererStatus oldStatus, RendererStatus newStatus) {
                eventState(mPlayState);
            }

            @Override
            public void onVolumeChanged(LocalRenderer renderer, int oldVolume, int newVolume) {
                eventVolume(mPlayState, newVolume, toDb(newVolume));
            }

            @Override
            public int play() {
                return registration.mRenderer.play().getResultCode();
            }

            @Override
            public int seekBytes(long bytes) {
                return registration.mRenderer.seekBytes(bytes).getResultCode();
            }

            @Override
            public int seekTime(long ms) {
                return registration.mRenderer.seekMillis(ms).getResultCode();
            }

            @Override
            public int setMute(boolean muted) {
                return registration.mRenderer.setMuted(muted).getResultCode();
            }

            @Override
            public int setNextPlayinfo(String url, String metadata) {
                // Both null is rejected. Both empty succeeds without touching the renderer.
                // Anything else builds an item, and an IllegalArgumentException while building it
                // is reported as INVALID_PARAM.
                if (null == url && null == metadata)
                    return MediaControlResult.INVALID_PARAM.getResultCode();

                int res = MediaControlResult.INVALID_PARAM.getResultCode();

                // Nothing to set when both url and metadata are empty
                if (TextUtils.isEmpty(url) && TextUtils.isEmpty(metadata)) {
                    res = MediaControlResult.SUCCESS.getResultCode();
                } else {
                    try {
                        MediaResource item = MediaResource.newMediaItem(url, metadata);
                        res = registration.mRenderer.setNextMediaItem(item).getResultCode();
                    } catch (IllegalArgumentException ex) {
                        res = MediaControlResult.INVALID_PARAM.getResultCode();
                    }
                }
                return res;
            }

            @Override
            public int setPause(boolean paused) {
                return registration.mRenderer.setPaused(paused).getResultCode();
            }

            @Override
            public int setPlayinfo(String url, String metadata) {
                MediaResource item = null;
                try {
                    item = MediaResource.newMediaItem(url, metadata);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                // When the item cannot be built, the error is only logged and null is passed on,
                // so setCurrentMediaItem implementations must accept null.
                return registration.mRenderer.setCurrentMediaItem(item).getResultCode();
            }

            @Override
            public int setProperty(String key, int options, String property) {
                return registration.mRenderer.setProperty(key, options, property).getResultCode();
            }

            @Override
            public int setVolumeDb(int volumeDb) {
                // Accepts -10240..0, the range of toDb over 0..100.
                if (MAX_VOLUME_DB < volumeDb || volumeDb < MIN_VOLUME_DB)
                    return MediaControlResult.INVALID_ARGS_RESPONSE.getResultCode();
                return registration.mRenderer.setVolume(toPercent(volumeDb)).getResultCode();
            }

            @Override
            public int setVolumePercent(int percent) {
                // Accepts 0..100 inclusive.
                if( 100 < percent || percent < 0 )
                    return MediaControlResult.INVALID_ARGS_RESPONSE.getResultCode();
                return registration.mRenderer.setVolume(percent).getResultCode();
            }

            /**
             * Disables the registration unless it is already destroyed. An IllegalStateException
             * from a destroy racing this call is ignored, and SUCCESS is always returned.
             */
            @Override
            public int shutdown() {
                // try to disable this LDMR2
                try { if( !registration.isDestroyed() ) disable(); } catch( IllegalStateException e ) {}
                return MediaControlResult.SUCCESS.getResultCode();
            }

            @Override
            public int skipToNext() {
                return registration.mRenderer.skipToNext().getResultCode();
            }

            @Override
            public int skipToPrev() {
                return registration.mRenderer.skipToPrev().getResultCode();
            }

            @Override
            public int stop() {
                return registration.mRenderer.stop().getResultCode();
            }
        }

        /** UPnP registration state constants */
        enum RegistrationState {
            /**
             * The declaration order is significant: the worker loop and isEnabled compare
             * ordinals, and a step is taken as the ordinal plus or minus one.
             */
            DESTROYED,
            DISABLED,
            ENABLED,
            REGISTERED
        }

        private static final String DEFAULT_FRIENDLY_NAME = "Android Renderer Device";
        private static final String DEFAULT_MANUFACTURER = "Example Media";
        private static final String DEFAULT_MODEL_DESCRIPTION = "";
        private static final String DEFAULT_MODEL_NAME = "Android Renderer Device";
        private static final String DEFAULT_MODEL_NUMBER = "1.0";
        private static final String DLNA_VERSION = "DMR-1.50";
        private static final String UPNP_VERSION = "1.0";

        /**
         * Evaluates to -10240 (-40 dB); with MAX_VOLUME_DB, 0, this is the range accepted by
         * setVolumeDb.
         */
        static final int MIN_VOLUME_DB = toDb(0);
        static final int MAX_VOLUME_DB = toDb(100);

        /**
         * Maps linear volume 0..100 to 1/256 dB using dB = 10*log10(V) - 20, truncated to whole dB
         * before scaling, so steps are 256 apart. Examples: 100 gives 0, 50 gives -3 dB or -768,
         * 30 gives -5 dB or -1280, and 0 is clipped to 0.01, giving -40 dB or -10240.
         */
        static int toDb(int volume) {
            // Convert [0..100] linear volume to 1/256 dB units
            // using dB = 10*log10(V) - 20, so volume 100 maps to 0dB.
            volume = (int) (Math.log10(NumberUtils.clip(volume, 0.01, 100.0)) * 10.0 - 20.0);
            return volume * 256;
        }

        /**
         * Inverse of toDb. Examples: -768 gives 10^1.7, about 50.1, so 50; -1280 gives 10^1.5,
         * about 31.6, so 31, meaning 30 does not round-trip; 0 gives 100 and -10240 gives 0.
         */
        static final int toPercent(int volumeDb) {
            // Convert 1/256 dB units back to [0..100] linear volume
            // using V = 10^(dB/10 + 2), clipped to [0..100].
            volumeDb = (int) Math.pow(10.0, volumeDb / 2560.0 + 2.0);
            return NumberUtils.clip(volumeDb, 0, 100);
        }

        /** friendly name */
        String mFriendlyName = DEFAULT_FRIENDLY_NAME;
        /** model name */
        String mModelName = DEFAULT_MODEL_NAME;
        /** model number */
        String mModelNumber = DEFAULT_MODEL_NUMBER;
        /** model description */
        String mModelDescription = DEFAULT_MODEL_DESCRIPTION;
        /** manufacturer */
        String mManufacturer = DEFAULT_MANUFACTURER;
        /** UDN */
        String mUdn = null;

        /** native renderer implementation */
        NativeRenderer mNative;
        /** renderer implementation */
        LocalRenderer mRenderer;
        /** list of DMR icons */
        final List<IconInfo> mIcons = new ArrayList<IconInfo>(1);
        /** registration state manager */
        StateManager mStateManager;
        /** registration mutex */
        Object mLock = new Object();
        /** is public */
        private boolean mPublic = false;

        /** actual registration state */
        RegistrationState mActualRegState = RegistrationState.DISABLED;
        /** desired registration state */
        RegistrationState mDesiredRegState = RegistrationState.DISABLED;
        /** required registration state */
        RegistrationState mRequiredRegState = RegistrationState.DISABLED;
        /** listener that wakes the worker thread on renderer state changes */
        private LocalRendererListener mWakeListener;




        /**
         * Instantiates a new registration.
         * 
         */
        Registration(LocalRenderer renderer) {
            this.mRenderer = renderer;
            // A second state manager, separate from the renderer's own, holds the state last
            // published to the native side. Only the worker thread advances it, so native events
            // follow the renderer's listeners with a delay.
            this.mStateManager = new LocalRendererStateManager(renderer, NotificationScheme.LATEST, LocalRendererState.NullState);

            // This listener only wakes the worker thread, so each renderer state change gets
            // copied into the registration's state manager.
            this.mRenderer.addRendererListener(mWakeListener = new LocalRendererListener() {
                @Override
                public void onAvailableActionsChanged(LocalRenderer renderer, Set<RendererAction> oldActions, Set<RendererAction> newActions) { }
                @Override
                public void onBrightnessChanged(LocalRenderer renderer, int oldBrightness, int newBrightness) { }
                @Override
                public void onBufferingChanged(LocalRenderer renderer, int oldPercent, int newPercent) { }
                @Override
                public void onContentLengthChanged(LocalRenderer renderer, long oldLength, long newLength) { }
                @Override
                public void onContrastChanged(LocalRenderer renderer, int oldContrast, int newContrast) { }
                @Override
                public void onCurrentItemChanged(LocalRenderer renderer, MediaResource oldItem, MediaResource newItem) { }
                @Override
                public void onDurationChanged(LocalRenderer renderer, long oldDuration, long newDuration) { }
                @Override
                public void onErrorStateChanged(LocalRenderer renderer, RendererErrorStatus errorstatus) { }
                @Override
                public void onLoudnessChanged(LocalRenderer renderer, boolean oldLoudness, boolean newLoudness) { }
                @Override
                public void onMuteChanged(LocalRenderer renderer, boolean oldMuted, boolean newMuted) { }
                @Override
                public void onNextItemChanged(LocalRenderer renderer, MediaResource oldItem, MediaResource newItem) { }
                @Override
                public void onParentalRatingChanged(LocalRenderer renderer, int oldPR, int newPR) { }
                @Override
                public void onStateChanged(LocalRenderer renderer, LocalRendererState oldState, LocalRendererState newState) {
                    synchronized (mLock) { mLock.notifyAll(); }
                }
                @Override
                public void onStatusChanged(LocalRenderer renderer, RendererStatus oldStatus, RendererStatus newStatus) { }
                @Override
                public void onVolumeChanged(LocalRenderer renderer, int oldVolume, int newVolume) { }
            });

            // One thread per registration is started here. It exits only once the actual state
            // reaches DESTROYED, so destroy() must be called to end it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while( mActualRegState != RegistrationState.DESTROYED ) {
                        LocalRendererState state = null;
                        RegistrationState singleTransition;
                        synchronized (mLock) {
                            // The states are ordered DESTROYED < DISABLED < ENABLED < REGISTERED,
                            // and the thread moves one step per pass. It steps down while the
                            // actual state is above either the required or the desired state. It
                            // steps up while below the desired state. Otherwise it only
                            // republishes renderer state. Example: a REGISTERED renderer whose
                            // model name changes has required set to DISABLED, so it goes
                            // REGISTERED, ENABLED, DISABLED and then climbs back to ENABLED and
                            // REGISTERED.
                            if( mActualRegState.ordinal() > mRequiredRegState.ordinal() || mActualRegState.ordinal() > mDesiredRegState.ordinal() )
                                singleTransition = RegistrationState.values()[mActualRegState.ordinal()-1];
                            else if( mActualRegState.ordinal() < mDesiredRegState.ordinal() )
                                singleTransition = mRequiredRegState = RegistrationState.values()[mActualRegState.ordinal()+1];
                            else
                            {
                                singleTransition = mActualRegState; // forced to remain the same
                                state = mRenderer.getState();

                                // nothing to publish: wait for the next change
                                if( mNative == null || state.equals(mStateManager.getState()) )
                                {
                                    ThreadUtils.wait(mLock);
                                    continue;
                                }
                            }
                        }
                        // The transition runs after mLock is released. Callers of enable, disable,
                        // destroy and the setters only record the target and return; the LDMR2
                        // work happens on this thread, one step per loop pass.
                        if( singleTransition != mActualRegState ) // advancing registration state
                            singleTransition(singleTransition);
                        else if( mNative != null ) // equal state but possible state change
                            mStateManager.setState(state);
                    }
                }
            }).start();
        }

        private void checkDestroyed() {
            if( isDestroyed() )
                throw new IllegalStateException("destroyed");
        }

        /**
         * With model true, required drops to DISABLED, so the LDMR2 is deleted and recreated. With
         * model false, only a REGISTERED renderer drops to ENABLED, which turns UPnP off and back
         * on while keeping the LDMR2. Throws IllegalStateException after destroy().
         */
        private void restart(boolean model) {
            synchronized (mLock) {

                try {
                    checkDestroyed();
                    if( model ) // significant changes to device model?
                        mRequiredRegState = RegistrationState.DISABLED; // need to destroy and recreate
                    else if( mRequiredRegState.ordinal() > RegistrationState.ENABLED.ordinal() )
                        mRequiredRegState = RegistrationState.ENABLED; // restart UPnP only (not the LDMR2)
                }
                finally {
                    mLock.notifyAll();
                }
            }
        }

        /**
         * Performs exactly one step and only then records it in mActualRegState. Reaching DISABLED
         * deletes the LDMR2, so a DISABLED step from ENABLED relies on mNative being set.
         */
        final void singleTransition(RegistrationState next)
        {
            switch (next) {
                case DESTROYED:
                    mRenderer.removeRendererListener(mWakeListener);
                    mRenderer.onDestroyed();
                    break;
                    
                case DISABLED: // destroy LDMR2?
                    mNative.delete();
                    // The listener is unsubscribed and the field nulled, so the worker loop stops
                    // publishing until a new LDMR2 exists.
                    mStateManager.removeStateListener(mNative);
                    mNative = null;
                    break;

                case ENABLED: 
                    // ENABLED has two meanings depending on the direction. Climbing from DISABLED
                    // creates the LDMR2, subscribes it to state and enables it. Descending from
                    // REGISTERED only disables UPnP.
                    if( mActualRegState == RegistrationState.DISABLED ) // from disabled this means create LDMR2
                    {
                        mNative = new NativeRenderer(this);
                        mStateManager.addStateListener(mNative);
                        mNative.enable();
                    }
                    else if( mNative != null ) // going into enabled also means disable UPnP (if LDMR2 exists)
                        mNative.disableLdmrAsUpnp();
                    break;

                case REGISTERED:
                    mNative.enableLdmrAsUpnp();
                    break;
            }
            
            mActualRegState = next;
        }

        /**
         * Destroy this registration.
         */
        public void destroy() {
            synchronized (mLock) {
                try {
                    checkDestroyed();
                    // Both targets go to DESTROYED. The thread steps down through DISABLED,
                    // deleting any LDMR2, and then calls onDestroyed.
                    mRequiredRegState = mDesiredRegState = RegistrationState.DESTROYED;
                }
                finally {
                    mLock.notifyAll();
                }
            }
        }

        /**
         * Disable this renderer and remove from network.
         */
        public void disable() {
            synchronized (mLock) {
                try {
                    checkDestroyed();
                    mDesiredRegState = RegistrationState.DISABLED;
                    // Lowering required too makes the thread step down even if required had been
                    // raised during a climb.
                    if( mRequiredRegState.ordinal() > RegistrationState.DISABLED.ordinal() )
                        mRequiredRegState = RegistrationState.DISABLED;
                }
                finally {
                    mLock.notifyAll();
                }
            }
        }

        /**
         * (Re)enable this renderer and make visible on the network.
         */
        public void enable() {
            synchronized (mLock) {
                try {
                    checkDestroyed();
                    // The target depends on mPublic: a public renderer climbs on to REGISTERED, a
                    // private one stops at ENABLED.
                    mDesiredRegState = mPublic ?
                        RegistrationState.REGISTERED : // automatically create UPnP service for public
                        RegistrationState.ENABLED;
                }
                finally {
                    mLock.notifyAll();
                }
            }
        }

        /**
         * Gets the friendly name.
         * 
         * @return the friendly name
         */
        public String getFriendlyName() {
            return mFriendlyName;
        }

        /**
         * Gets the manufacturer.
         * 
         * @return the manufacturer
         */
        public String getManufacturer() {
            return mManufacturer;
        }

        /**
         * Gets the model description.
         * 
         * @return the model description
         */
        public String getModelDescription() {
            return mModelDescription;
        }

        /**
         * Gets the model name.
         * 
         * @return the model name
         */
        public String getModelName() {
            return mModelName;
        }

        /**
         * Gets the model number.
         * 
         * @return the model number
         */
        public String getModelNumber() {
            return mModelNumber;
        }

        /**
         * Gets the renderer.
         * 
         * @return the renderer
         */
        public LocalRenderer getRenderer() {
            return mRenderer;
        }

        /**
         * Gets the UDN.
         * 
         * @return the UDN
         */
        public String getUdn() {
            return mUdn;
        }

        /**
         * Icons.
         * 
         * @return the dmr icons
         */
        public List<IconInfo> icons() {
            return mIcons;
        }

        /**
         * Is destroyed.
         * 
         * @return true, if is destroyed
         */
        public boolean isDestroyed() {
            // Tied to the desired state, so this is true as soon as destroy() returns, before the
            // worker thread has torn anything down.
            return mDesiredRegState == RegistrationState.DESTROYED;
        }

        /**
         * Is enabled.
         * 
         * @return true, if is enabled
         */
        public boolean isEnabled() {
            return mDesiredRegState.ordinal() >= RegistrationState.ENABLED.ordinal();
        }

        /**
         * Is public.
         * 
         * @return true, if is public
         */
        public boolean isPublic() {
            return mPublic;
        }

        /**
         * Sets the friendly name.
         * 
         * @param friendlyName
         *            the new friendly name
         */
        public void setFriendlyName(String friendlyName) {
            if (!TextUtils.areEqual(mFriendlyName, friendlyName)) {
                // The field is stored before restart runs checkDestroyed, so after destroy() the
                // value is still kept even though the call throws.
                mFriendlyName = TextUtils.toEmptyIfNull(friendlyName);
                restart(false);
            }
        }

        /**
         * Sets the manufacturer.
         * 
         * @param manufacturer
         *            the new manufacturer
         */
        public void setManufacturer(String manufacturer) {
            if (!TextUtils.areEqual(mManufacturer, manufacturer)) {
                mManufacturer = TextUtils.toEmptyIfNull(manufacturer);
                restart(false);
            }
        }

        /**
         * Sets the model description.
         * 
         * @param modelDescription
         *            the new model description
         */
        public void setModelDescription(String modelDescription) {
            if (!TextUtils.areEqual(mModelDescription, modelDescription)) {
                mModelDescription = TextUtils.toEmptyIfNull(modelDescription);
                restart(false);
            }
        }

        /**
         * Sets the model name.
         * 
         * @param modelName
         *            the new model name
         */
        public void setModelName(String modelName) {
            if (!TextUtils.areEqual(mModelName, modelName)) {
                mModelName = TextUtils.toEmptyIfNull(modelName);
                // The model name and UDN are LDMR2 constructor arguments, so changing either needs
                // a full recreate. The other fields are read through getDeviceInfo and need only a
                // UPnP restart.
                restart(true);
            }
        }

        /**
         * Sets the model number.
         * 
         * @param modelNumber
         *            the new model number
         */
        public void setModelNumber(String modelNumber) {
            if (!TextUtils.areEqual(mModelNumber, modelNumber)) {
                mModelNumber = TextUtils.toEmptyIfNull(modelNumber);
                restart(false);
            }
        }

        /**
         * Sets the public flag. An enabled public renderer is also
         * registered as a UPnP device.
         * 
         * @param enable
         *            the new public flag
         */
        public void setPublic(boolean enable) {
            synchronized( mLock )
            {
                try
                {
                    checkDestroyed();
                    if( mPublic != enable )
                    {
                        mPublic = enable;
                        // Only an enabled target is adjusted here; a DISABLED or DESTROYED target
                        // stays as it is.
                        if( mPublic ) {
                            if( mDesiredRegState == RegistrationState.ENABLED )
                                mDesiredRegState = RegistrationState.REGISTERED;
                        }
                        else {
                            if( mDesiredRegState == RegistrationState.REGISTERED )
                                mDesiredRegState = RegistrationState.ENABLED;
                            
                            // Lowering required as well makes the thread take a REGISTERED
                            // renderer down to ENABLED, dropping UPnP but keeping the LDMR2.
                            if( mRequiredRegState.ordinal() > RegistrationState.ENABLED.ordinal() )
                                mRequiredRegState = RegistrationState.ENABLED; // restart UPnP only (not the LDMR2)
                        }
                    }
                }
                finally {
                    mLock.notifyAll();
                }
            }
        }

        /**
         * Sets the UDN.
         * 
         * @param udn
         *            the new UDN
         */
        public void setUdn(String udn) {
            // Normalizes to a "uuid:" prefix, so "1234" becomes "uuid:1234". An empty string
            // becomes "uuid:" and is then stored as null.
            if (null != udn) {
                if (!udn.startsWith("uuid:"))
                    udn = "uuid:" + udn;
                if (udn.equals("uuid:"))
                    udn = null;
            }
            if (!TextUtils.areEqual(mUdn, udn)) {
                mUdn = udn;
                restart(true);
            }
        }
    }

    /**
     * Compares a protocolInfo pattern with an input field by field on ':'. A pattern field of "*"
     * matches anything; otherwise every ';' token of the pattern field must appear in the input
     * field, in any order. Example: "http-get:*:audio/mpeg:*" matches
     * "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3". Quotes are stripped first, and null on either side
     * never matches.
     */
    private static boolean matches(String protocol, String pi) {
        if (null == protocol || null == pi)
            return false;
        // Will trim any quotes
        protocol = protocol.replaceAll("\"", "").trim();
        pi = pi.replaceAll("\"", "").trim();
        String[] patternSplit = protocol.split(":");
        String[] inputSplit = pi.split(":");
        // Input fields beyond the pattern's length are not compared.
        int len = patternSplit.length;
        // For one pattern that doesn't have the last 'additional info' field (usually something like '*')
        if (patternSplit.length > inputSplit.length) {
            // Checking to be sure its a 'Valid' pattern
            len = patternSplit.length - 1;
            // A pattern with more fields than the input matches only if its last field is "*".
            // Only the input's fields are then compared.
            if (!patternSplit[len].equals("*"))
                return false;
            // Setting the length of comparison to the input split length
            len = inputSplit.length;
        }
        for (int i = 0; i < len; i++) {
            if (!patternSplit[i].equals("*")) { // We can ignore "*"
                if (!matchesWithSplitField(patternSplit[i], inputSplit[i]))
                    return false;
            }
        }
        return true;
    }

    private static boolean matchesWithSplitField(String patternSplit, String inputSplit) {
        Set<String> protocolPatternSet = new HashSet<String>(Arrays.asList(patternSplit.split(";")));
        Set<String> inputSplitSet = new HashSet<String>(Arrays.asList(inputSplit.split(";")));
        // The pattern tokens must be a subset of the input tokens. Example: "DLNA.ORG_PN=MP3"
        // matches "DLNA.ORG_OP=01;DLNA.ORG_PN=MP3".
        return inputSplitSet.containsAll(protocolPatternSet);
    }

    static public abstract class Factory {

        private static LocalRenderer mRenderer = null;
        private static Factory singleton = null;
        /* This function can be polled continuously, till a non-null value is returned */
        public static LocalRenderer createLocalRenderer(Object context, boolean isDMP, boolean isRemoteControlEnable, boolean isRemoteViewEnable, String serviceType) {

            // Can be polled: while the implementation returns null, each call tries to create the
            // renderer again. Once it succeeds, the same instance is returned until
            // destroyLocalRenderer.
            if( null == mRenderer )
                mRenderer = getInstance().createLocalRendererImpl(context, isDMP, isRemoteControlEnable, isRemoteViewEnable, serviceType);
            return mRenderer;
        }

        public static void destroyLocalRenderer() {

            // The reference is cleared even when nothing was created.
            if( null != mRenderer )
                getInstance().destroyLocalRendererImpl(mRenderer);
            mRenderer = null;
        }

        private static Factory getInstance() {

            if( null == singleton )
                singleton = new LocalRendererFactory();
            return singleton;
        }

        public static LocalRenderer getLocalRenderer() {
            return mRenderer;
        }

        /**
         * Compares against the static udn field of Factory, not against any registration.
         */
        public static boolean isLocalRenderer(String udn) {

            return TextUtils.areEqual(Factory.udn, udn);
        }

        protected static String deviceName = null;

        protected static String udn = null;

        protected abstract LocalRenderer createLocalRendererImpl(Object activity, boolean isDMP, boolean isRemoteControlEnable, boolean isRemoteViewEnable, String serviceType);

        protected abstract void destroyLocalRendererImpl(LocalRenderer renderer);
    }

    
    /** registered activity */
    private Object mActivity = null;

    /** extra protocols */
    private final Set<String> mProtocols = new LinkedHashSet<String>();

    /** properties to pass to control point */
    private RendererMetadata mProperties = new RendererMetadata(null);

    /** player state model */
    private MutableState mMutableState = new MutableState();

    /** player state manager */
    private StateManager mStateManager;
    
    private final Set<Resource> mResources = EnumSet.noneOf(Resource.class);

    /**
     * A null array is allowed. Duplicate resources collapse in the EnumSet. The state manager
     * starts from a fresh LocalRendererState, not NullState.
     */
    protected LocalRenderer(Resource ... resources)
    {
        if( resources != null )
            for( Resource r : resources )
                mResources.add(r);
        mStateManager = new LocalRendererStateManager(this, NotificationScheme.LATEST, new LocalRendererState());
    }

    /**
     * Add a state listener for this renderer.
     * 
     * @param listener
     *            renderer state listener
     */
    public void addRendererListener(LocalRendererListener listener)
    {
        mStateManager.addStateListener(listener);
    }

    /**
     * Can play mime.
     * 
     * @param resource
     *            the media resource
     * @return true, if successful
     */
    public boolean canPlay(MediaResource resource) {
        String protocolInfo = resource.getProtocolInfo();
        if (protocolInfo != null)
        {
            // Entries are matched as stored, without the http-get expansion that
            // getProtocolsString applies. An empty protocol set matches nothing.
            for (String fmt : mProtocols)
            {
                if (matches(fmt, protocolInfo))
                    return true;
            }
            return false;
        }
        // Without protocol info, nothing is considered playable.
        Log.w(TAG, "No protocol info for item: " + resource);
        return false;
    }

    /**
     * Creates the (default) UPnP registration (for this renderer).
     * 
     * @return the registration
     */
    public Registration createRegistration() {
        return new Registration(this);
    }

    /**
     * Gets the activity.
     * 
     * @return the activity
     */
    public Object getActivity() {
        return mActivity;
    }

    /**
     * Gets the position in bytes.
     * 
     * @return the position in bytes
     * 
     * @see #seekBytes(long)
     */
    public long getPositionBytes() {
        // Default for players that cannot report a byte position; overrides back
        // NativeRenderer.getPositionBytes.
        return 0;
    }

    /**
     * Gets the position in milliseconds.
     * 
     * @return the position in milliseconds
     * 
     * @see #seekMillis(long)
     */
    public long getPositionMillis() {
        return 0;
    }

    /**
     * Gets protocol infos as comma separated string.
     * 
     * @return the formats
     */
    public String getProtocolsString() {
        final StringBuilder sb = new StringBuilder();
        {
            boolean first = true;
            for (String mimeType : protocols())
            {
                if (!first)
                    sb.append(',');
                first = false;
                // An entry without ':' is taken as a bare mime type and expanded. Example:
                // "audio/mpeg" becomes "http-get:*:audio/mpeg:*". Entries keep insertion order and
                // are joined with commas.
                if (mimeType.indexOf(':') >= 0)
                    sb.append(mimeType);
                else
                    sb.append("http-get:*:").append(mimeType).append(":*");
            }
        }
        return sb.toString();
    }

    /**
     * Returns the published state, which lags mutableState() until stateChanged() is called.
     */
    public LocalRendererState getState() {
        return (LocalRendererState) mStateManager.getState();
    }

    /**
     * Send an I/O control command to the renderer.
     * 
     * @param json
     *            the json message
     * @return the json response
     */
    public String ioctl(String json) {
        return null;
    }

    /**
     * Returns the mutable state for this renderer.
     * 
     * @return the state
     */
    public MutableState mutableState() {
        return mMutableState;
    }

    /**
     * Called when the registration reaches the destroyed state.
     */
    protected void onDestroyed() { }

    /**
     * Call only when mutable state changed.
     */
    public void stateChanged() {
        // Edits to MutableState reach no listener until this is called. Call it once after each
        // batch of edits, and only when something changed.
        mStateManager.setState(LocalRendererState.getImmutableState(mMutableState));
    }
    /**
     * Starts playing the current item.
     * 
     * @return the media control result
     */
    public abstract MediaControlResult play();

    /**
     * Gets the custom properties (metadata) for this renderer.
     * 
     * @return the properties
     */
    public RendererMetadata properties() {
        return mProperties;
    }

    /**
     * Gets the extra protocols supported by this renderer.
     * 
     * @return the formats set
     */
    public Set<String> protocols() {
        return mProtocols;
    }
    
    public Set<Resource> resources()
    {
        return mResources;
    }

    /**
     * Removes a state listener from this renderer.
     * 
     * @param listener
     *            renderer state listener
     */
    public void removeRendererListener(LocalRendererListener listener)
    {
        mStateManager.removeStateListener(listener);
    }

    /**
     * Seek to the specified position by bytes.
     * 
     * @param bytes
     *            byte position
     * @return the media control result
     * 
     * @see #getPositionBytes()
     */
    public MediaControlResult seekBytes(long bytes) {
        // Default for players without byte seeking; keep it consistent with the seekBytes flag
        // given to updateAvailableActions.
        return MediaControlResult.SEEK_MODE_NOT_SUPPORTED;
    }

    /**
     * Seek to the specified position by time.
     * 
     * @param millis
     *            time position
     * @return the media control result
     */
     public MediaControlResult seekMillis(long millis) {
         return MediaControlResult.SEEK_MODE_NOT_SUPPORTED;
     }

    /**
     * Sets the activity that is registered with this renderer.
     * 
     * @param activity
     *            the new activity
     */
    public void setActivity(Object activity) {
        this.mActivity = activity;
    }

    /**
     * Sets the current item for playing.
     * 
     * @param item
     *            the new current item
     * @return the media control result
     * 
     * @see MutableState#setCurrentItem(MediaResource)
     */
    public abstract MediaControlResult setCurrentMediaItem(MediaResource item);

    /**
     * Mute/unmute the audio.
     * 
     * @param muted
     *            flag
     * @return the media control result
     */
    public MediaControlResult setMuted(boolean muted) {
        return MediaControlResult.NOT_IMPLEMENTED;
    }

    /**
     * Sets the next item.
     * 
     * @param item
     *            the new next item
     * @return the media control result
     * 
     * @see MutableState#setNextItem(MediaResource)
     */
    public abstract MediaControlResult setNextMediaItem(MediaResource item);

    /**
     * Pause/resume methods
     *
     * Call back for the control point to tell us to pause or resume
     * playing.
     *
     * @param status true if the playing should be paused, false otherwise.
     * @return the media control result
     */
    public abstract MediaControlResult setPaused(boolean status);

    /**
     * Sets the renderer property.
     * 
     * @param key
     *            the property key
     * @param options
     *            the property options
     * @param property
     *            the property value
     * @return the media control result
     */
    public MediaControlResult setProperty(String key, int options, String property) {
        // Values stored here are what NativeRenderer.getProperty returns to the control point.
        mProperties.setValue(key, options, property);
        return MediaControlResult.SUCCESS;
    }

    /**
     * Sets the volume.
     * 
     * @param percentage
     *            [0..100]
     * @return the media control result
     */
    public MediaControlResult setVolume(int percentage) {
        return MediaControlResult.NOT_IMPLEMENTED;
    }

    /**
     * Skips to the next item.
     * 
     * @return the media control result
     */
    public MediaControlResult skipToNext() {
        // Reads the next item from the mutable state before clearing it, so the old next item
        // becomes current. With no next item, the current item is set to null. The result of
        // clearing the next item is not returned.
        MediaResource item = mMutableState.mNextItem;
        setNextMediaItem(null);
        return setCurrentMediaItem(item);
    }

    /**
     * Skips to the previous item.
     *
     * @return the media control result
     */
     public MediaControlResult skipToPrev() {
         return MediaControlResult.NOT_IMPLEMENTED;
     }
    /**
     * Stops playback.
     * 
     * @return the media control result
     */
    public abstract MediaControlResult stop();
}
