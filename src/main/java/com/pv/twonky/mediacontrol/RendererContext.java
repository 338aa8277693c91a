/*
 * Declares what a client can do with one renderer: read its playback state, volume, play modes and
 * queue position, issue play, seek, queue, slideshow, volume and metadata commands, and register
 * status, queue and progress listeners. Many commands exist twice, as a blocking call returning a
 * boolean or value and as an Async call that takes an AsyncListener and a bufferDuration and
 * returns an AsyncOperation. Many reads and commands also come in a plain form and a QueueItem
 * form, such as getMetadata and getQueueItemMetadata.
 */
package com.pv.twonky.mediacontrol;

import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.RendererMetadata;
import com.pv.util.DynamicProxy;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.Set;

@DynamicProxy.ReportingInterface
public interface RendererContext {
	/**
	 * Fields in an interface are implicitly public static final, so this string is one shared
	 * constant; compare against the field rather than repeating its literal.
	 */
	public static final String STATUS = "DmrPropStatus";
	
	/**
	 * Set to Integer.MAX_VALUE, the largest int, so it is not below any int index a queue method
	 * can receive; pass the constant rather than the literal so the value stays in one place.
	 */
	public static final int QUEUE_LAST_INDEX = Integer.MAX_VALUE;
	
	
	public Bookmark getBookmark();
	
	public boolean isClosed();
	public boolean isRendererOnline();
	public boolean isMuted();
	
	public int getIndex();
	public int getCount();
	/**
	 * A returned RendererState has no null fields, since its only constructor turns a null status
	 * into UNKNOWN and a null position or duration into an empty string.
	 */
	public RendererState getState();
	public String getMetadata();
	public String getDeviceInfo();
	
	/**
	 * Volume reads in decibels, together with the decibel minimum and maximum, or as a percent;
	 * setVolumeDb and setVolumePercent below write the same two scales.
	 */
	public int getMinVolumeDb();
	public int getMaxVolumeDb();
	public int getVolumeDb();
	public int getVolumePercent();
	
	/**
	 * The EnumSet is raw, so reading its elements needs casts; it can be handed straight back to
	 * play(Set) or setPlayModes(Set), which take a raw Set.
	 */
	public EnumSet getPlayModes();
	
	public int getParentalRating();
	
	
	public int getQueueItemCount();
	public int getQueueItemIndex();
	public Bookmark getQueueItemBookmark();
	public String getQueueItemMetadata();
	
	public int getPlayIndex();
	
	
	public boolean canPlay(String uri);
	public boolean canPlay(ServerContext context);
	public boolean canPlay(Bookmark b);
	
	
	public void close();
	
	public void fireKnownDevices();
	
	/**
	 * Status and queue listeners each have add, remove and remove-all; RendererStatusAdapter gives
	 * empty bodies for status callbacks, so a subclass can override only the ones it needs.
	 */
	public void addRendererStatusListener(RendererStatusListener l);
	public void removeRendererStatusListener(RendererStatusListener l);
	public void removeAllRendererStatusListeners();
	
	public void addQueueStatusListener(QueueStatusListener l);
	public void removeQueueStatusListener(QueueStatusListener l);
	public void removeAllQueueStatusListeners();
	
	/**
	 * Unlike the add and remove pairs above, the progress listener goes through a single setter
	 * that also takes an int millisecond value and returns a boolean.
	 */
	public boolean setProgressListener(ProgressListener l, int millis);
	

	/**
	 * Each play form exists with modes as a raw Set and as PlayMode varargs; in the varargs forms
	 * the listener and bufferDuration move ahead of the modes because Java requires the varargs
	 * parameter to be last.
	 */
	public AsyncOperation playFromPositionAsync(long millis, Set playModes, AsyncListener listener, long bufferDuration);
	public AsyncOperation playFromPositionAsync(long millis, AsyncListener listener, long bufferDuration, PlayMode ... playModes);
	public AsyncOperation playBookmarkFromPositionAsync(Bookmark b, long millis, Set playModes, AsyncListener listener, long bufferDuration);
	public AsyncOperation playBookmarkFromPositionAsync(Bookmark b, long millis, AsyncListener listener, long bufferDuration, PlayMode ... playModes);
	public boolean playFromPosition(long millis, Set playModes);
	public boolean playFromPosition(long millis, PlayMode ... playModes);
	public boolean wakeUpRenderer();

	public AsyncOperation pauseAsync(AsyncListener listener, long bufferDuration);
	public AsyncOperation resumeAsync(AsyncListener listener, long bufferDuration);
	/**
	 * Seeking comes in three units, milliseconds and bytes as long and percent as int;
	 * canSeekMillis and canSeekBytes below cover the first two, and no capability check exists for
	 * percent.
	 */
	public AsyncOperation seekMillisAsync(long millis, AsyncListener listener, long bufferDuration);
	public AsyncOperation seekPercentAsync(int seekPercent, AsyncListener listener, long bufferDuration);
	public AsyncOperation seekBytesAsync(long bytes, AsyncListener listener, long bufferDuration);
	public AsyncOperation stopAsync(AsyncListener listener, long bufferDuration);
	
	public boolean play(Set playModes);
	public boolean play(PlayMode ... playModes);
	public boolean pause();
	public boolean resume();
	public boolean seekMillis(long millis);
	public boolean seekPercent(int seekPercent);
	public boolean seekBytes(long bytes);
	public boolean stop();
	
	
	
	public AsyncOperation setPlayModesAsync(Set modes, AsyncListener listener, long bufferDuration);
	public AsyncOperation setPlayModesAsync(AsyncListener listener, long bufferDuration, PlayMode ... modes);
	
	public boolean setPlayModes(Set modes);
	public boolean setPlayModes(PlayMode ... modes);
	
	
	/**
	 * Both take the same parameter list, one for queue items and one for the plain metadata;
	 * loadQueueItemMetadata below returns a MediaItemMetadata object instead of a String.
	 */
	public AsyncOperation getQueueItemMetadataAsync(int startIndex, int numItems, boolean useOriginalUris, AsyncListener listener, long bufferDuration);
	public AsyncOperation getMetadataAsync(int startIndex, int numItems, boolean useOriginalUris, AsyncListener listener, long bufferDuration);
	
	/**
	 * @param playlistFormat defines the format of the exported playlist.
	 */
	public boolean exportQueue(PlaylistFormat playlistFormat, OutputStream out);

	/**
	 * @param playlistFormat defines the format of the input stream.
	 * @return true, if operation successful. false otherwise.
	 */
	public boolean importQueue(PlaylistFormat playlistFormat, InputStream in);
	
	public boolean clearQueue();
	public AsyncOperation clearQueueAsync(AsyncListener listener, long bufferDuration);
	
	/**
	 * Bookmark and int-index navigation come in a plain pair and a QueueItem pair, matching the
	 * split between getIndex and getQueueItemIndex.
	 */
	public boolean goBookmark(Bookmark b);
	public boolean goIndex(int index);
	public boolean goQueueItemBookmark(Bookmark b);
	public boolean goQueueItemIndex(int index);
	
	public MediaItemMetadata loadQueueItemMetadata();
	
	public boolean addToQueue(Bookmark b);
	public AsyncOperation addToQueueAsync(Bookmark b, AsyncListener listener, long bufferDuration);
	public boolean moveItemToIndex(int index);
	public AsyncOperation moveItemToIndexAsync(int index, AsyncListener listener, long bufferDuration);
	public AsyncOperation removeFromQueueAsync(Bookmark b, AsyncListener listener, long bufferDuration);
	public boolean removeFromQueue();
	public AsyncOperation removeFromQueueAsync(AsyncListener listener, long bufferDuration);
	
	public boolean addToQueue(String uri, String objectId);
	public AsyncOperation addToQueueAsync(String uri, String objectId, AsyncListener listener, long bufferDuration);

	/**
	 * cloneQueueAsync has no blocking form; it shares the flags and maxItems pair with the group
	 * volume and mute methods below.
	 */
	public AsyncOperation cloneQueueAsync(Bookmark source, Bookmark target, int flags, int maxItems, 
			AsyncListener listener, long bufferDuration);

	
	public String extractQueueItemMetadata(String key, int index);
	public String extractMetadata(String key, int index);
	
	public boolean download(String response, int flags, OutputStream out);
	public boolean queueItemdownload(String response, int flags, OutputStream out);
	
	/**
	 * Each slideshow delay and transition wait time has a global and a per-context setter and
	 * getter; the pause-when-done setting below has setters only, so it cannot be read back here.
	 */
	public boolean setGlobalSlideshowDelay(long millis);
	public long getGlobalSlideshowDelay();
	public boolean setSlideshowDelay(long millis);
	public long getSlideshowDelay();
	
	public boolean setGlobalSlideshowTransitionWaitTime(long millis);
	public long getGlobalSlideshowTransitionWaitTime();
	public boolean setSlideshowTransitionWaitTime(long millis);
	public long getSlideshowTransitionWaitTime();
	
	public boolean setGlobalPauseSlideshowWhenDone(boolean pause);
	public boolean setPauseSlideshowWhenDone(boolean pause);
	
	public boolean canSeekMillis();
	public boolean canSeekBytes();
	
	public String getActivationUrl();
	
	public int getItemsRemaining();
	public ThumbnailInfo getBestThumbnailUri(ThumbnailType type, String uri, int size, boolean keepAspectRatio);
	public AsyncOperation getBestThumbnailUriAsync(ThumbnailType type, String uri, int size, boolean keepAspectRatio, 
			AsyncListener listener, long bufferDuration);
	public String getProtocolInfo();
	public int getIconCount();
	public IconInfo getIconInfo(int index);
	
	public RendererMetadata loadDeviceMetadata();
	
	public AsyncOperation setGroupMutedAsync(boolean muted, Bookmark group, int flags, int maxItems, AsyncListener listener, long bufferDuration);
	public AsyncOperation setGroupVolumePercentAsync(int volumePercent, Bookmark group, int flags, int maxItems, AsyncListener listener, long bufferDuration);
	
	public int skipNext();
	public int skipPrevious();
	
	public AsyncOperation skipNextAsync(AsyncListener listener, long bufferDuration);
	public AsyncOperation skipPreviousAsync(AsyncListener listener, long bufferDuration);

	/**
	 * Sets any metadata on the device.
	 * @return true if successfully set.
	 */
	public boolean setMetadata(String key, int mediaItemId, String metadataEntry);
	/**
	 * The metadata setters identify the entry by a String key and an int mediaItemId, in a plain
	 * and a QueueItem form, each with an async twin below.
	 */
	public boolean setQueueItemMetadata(String key, int mediaItemId, String metadataEntry);
	
	public AsyncOperation setMetadataAsync(String key, int mediaItemId, String metadataEntry, AsyncListener listener, long bufferDuration);
	public AsyncOperation setQueueItemMetadataAsync(String key, int mediaItemId, String metadataEntry, AsyncListener listener, long bufferDuration);

	public AsyncOperation setVolumePercentAsync(int percent, AsyncListener listener, long bufferDuration);
	public AsyncOperation setVolumeDbAsync(int volumeDb, AsyncListener listener, long bufferDuration);
	public AsyncOperation setMutedAsync(boolean mute, AsyncListener listener, long bufferDuration);
	
	/**
	 * @return true if set successful
	 */
	public boolean setVolumePercent(int percent);
	
	/**
	 * @return true if set successful
	 */
	public boolean setVolumeDb(int volumeDb);
	
	/**
	 * Named property access: the async forms take only the name, while the blocking ioCtl
	 * overloads below return a String, an int or a boolean to match their argument.
	 */
	public AsyncOperation ioCtlAsync(String name, AsyncListener listener, long bufferDuration);
	public AsyncOperation ioCtlIntAsync(String name, AsyncListener listener, long bufferDuration);
	
	/**
	 * @return true if setting the value was successful
	 */
	public boolean setMuted(boolean mute);
	
	/**
	 * @param name name of the property.
	 * @return value of the property successfully queried.
	 */
	public String ioCtl(String name, String value);
	
	/**
	 * @return the value of the property.
	 */
	public int ioCtl(String name, int value);

	/**
	 * @return the result of this operation.
	 */
	boolean ioCtl(String name);

	
	/**
	 * <p>Creates a metadata string from the given fields.</p>
	 * @param title The title of the item
	 */
	public String createMetadataString(String title, String artist, int undefined, String album, String genre, String year, String picture, String description, String comment, String parentalRating);
	/**
	 * The create methods and createMetadataAsync share one ten-value parameter list, so a change
	 * to it must be made in all five.
	 */
	public String createRenderlessMetadataString(String title, String artist, int undefined, String album, String genre, String year, String picture, String description, String comment, String parentalRating);
	
	public String createMetadataUrl(String title, String artist, int undefined, String album, String genre, String year, String picture, String description, String comment, String parentalRating);
	public String createRenderlessMetadataUrl(String title, String artist, int undefined, String album, String genre, String year, String picture, String description, String comment, String parentalRating);
	
	
	
	public AsyncOperation createMetadataAsync(String title, String artist, int undefined, String album, String genre, String year, String picture, String description, String comment, String parentalRating, 
			AsyncListener listener, long bufferDuration);
	
	/**
	 * <p>The follow me command advises FollowMe compatible renderers to display the item pointed by the bookmark.</p>
	 * @param bookmark the item to display
	 * @return the asynchronous operation running the followMe command.
	 */
	public AsyncOperation followMeAsync(AsyncListener listener, long bufferDuration, Bookmark bookmark);

}
