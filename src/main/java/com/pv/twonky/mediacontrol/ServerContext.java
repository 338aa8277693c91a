package com.pv.twonky.mediacontrol;

import com.pv.twonky.metadata.Metadata;
import com.pv.twonky.metadata.ServerMetadata;
import com.pv.util.DynamicProxy;

import java.io.InputStream;
import java.io.OutputStream;

@DynamicProxy.ReportingInterface
public interface ServerContext {

	public Bookmark getBookmark();
	public AsyncOperation getBookmarkAsync(AsyncListener listener, long bufferDuration);
	public Bookmark createBookmark(String bookmarkString);
	
	public boolean isClosed();
	public boolean isDirectory();
	public MediaType getCurrentLevelMediaType();
	public int getLevel();
	
	public int getIndex();
	public int getCount();
	
	public boolean isServerOnline();
	
	public Metadata loadMetadata();
	public String getMetadata();
	
	public String getLevelName();
	public String getItemPath();
	
	
	public boolean goParent();
	public boolean goDirectory();
	public boolean goBookmark(Bookmark b);
	public boolean goIndex(int index);
	public boolean goHome();

	public Bookmark getKnownBookmarkMapping(WellKnownBookmark tempBookmark);
	public Bookmark getTempBookmark();
	
	public void fireKnownServers();

	public boolean wakeUpServer();
	
	public AsyncOperation getMetadataAsync(int startIndex, int numItems, boolean useOriginalUris, AsyncListener listener, long bufferDuration);
	
	public boolean disableRatingContentBrowsing();
	public boolean enableRatingContentBrowsing();
	
	public void addServerStatusListener(ServerStatusListener l);
	public void removeServerStatusListener(ServerStatusListener l);
	public void removeAllServerStatusListeners();
	
	
	/**
	 * Each navigation command has a blocking form returning boolean and an async form returning an
	 * AsyncOperation.
	 */
	public AsyncOperation goParentAsync(AsyncListener listener, long bufferDuration);
	public AsyncOperation goDirectoryAsync(AsyncListener listener, long bufferDuration);
	public AsyncOperation goBookmarkAsync(Bookmark bookmark, AsyncListener listener, long bufferDuration);
	public AsyncOperation goIndexAsync(int index, AsyncListener listener, long bufferDuration);

	/**
	 * The blocking form takes no bookmark, while deleteObjectAsync takes the target Bookmark
	 * explicitly.
	 */
	public boolean deleteObject();
	public AsyncOperation deleteObjectAsync(Bookmark b, AsyncListener listener, long bufferDuration);
	
	public boolean goBookmarkSorted(Bookmark bookmark, String sortFlags, boolean checkOnly);
	public AsyncOperation goBookmarkSortedAsync(Bookmark bookmark, String sortFlags, boolean checkOnly, AsyncListener listener, long bufferDuration);

	public void close();

	
	/**
	 * initialises a search on the server's root
	 * 
	 * @param searchString use uPnP non-extended search strings 
	 * @return true if the search is executed
	 */
	public boolean search(String searchString);
	
	/**
	 * initialises a search on the current directory
	 * 
	 * @param searchString use uPnP non-extended search strings 
	 * @return true if the search is executed
	 */
	public boolean searchLevel(String searchString);
	
	/**
	 * initialises an async search on the server's root
	 * 
	 * @param searchString use uPnP non-extended search strings 
	 */
	public AsyncOperation searchAsync(String searchString, AsyncListener listener, long bufferDuration);
	
	/**
	 * initialises an async search on the current directory
	 * 
	 * @param searchString use uPnP non-extended search strings 
	 */
	public AsyncOperation searchLevelAsync(String searchString, AsyncListener listener, long bufferDuration);
	
	
	/**
	 * @return uPnP search capabilities
	 */
	public String[] getSearchCapabilities();
	
	/**
	 * @return uPnP sort capabilities
	 */
	public String[] getSortCapabilities();

	
	public String getUploadProtocolInfo(String mimeType);
	
	public String getDeviceInfo();

	public String extractMetadata(String key, int index);
	public boolean download(String bookmark, int flags, OutputStream out);

	public ThumbnailInfo getBestThumbnailUri(ThumbnailType type, String uri, int size, boolean keepAspectRatio);
	public AsyncOperation getBestThumbnailUriAsync(ThumbnailType type, String uri, int size, boolean keepAspectRatio, 
			AsyncListener listener, long bufferDuration);
	public int getIconCount();
	public IconInfo getIconInfo(int index);
	
	/**
	 * upload the file represented through the InputStream
	 * 
	 * @param in containing the file data
	 * @param title that shall be used for the created entry
	 * @param format for the upload use a known format (for example from Uri.getMimeType())
	 * @param size of byte entries that should be uploaded - won't be overshoot
	 * @param uploadDirectoryIndicator at the servers mediaDB.slots where the file shall be placed
	 */
	public Bookmark upload(InputStream in, String title, String format, int size, int uploadDirectoryIndicator);

	/**
	 * creates the given playlist name on the current servers root folder
	 * 
	 * @param playlistTitle that shall be used for the created playlist
	 * @param uploadDirectoryIndicator at the servers mediaDB.slots where the playist shall be placed
	 */
	public Bookmark createPlaylist(String playlistTitle, Bookmark uploadDirectoryIndicator);

	
	/**
	 * createPlaylist has Bookmark, MediaType and String indicator forms. Only the String form
	 * returns a String rather than a Bookmark. A bare null indicator needs a cast to choose one.
	 */
	public Bookmark createPlaylist(String playlistTitle, MediaType uploadDirectoryType);

	public String createPlaylist(String playlistTitle, String uploadDirectoryIndicator);

	
	/**
	 * uploads the given playlist xml to the current servers root folder
	 * 
	 * @param in playlist xml InputStream in 'format' supported by the server
	 * @param playlistTitle that shall be used for the created playlist
	 * @param playlistIndicator a playlist indicator at the servers mediaDB.slots, playlist agent, host, ...
	 * @param format the playlist format - please check if it is supported by the server before
	 * @param size of byte entries that should be uploaded - won't be overshoot
	 * @param uploadDirectoryIndicator at the servers mediaDB.slots where the playist shall be placed
	 */
	public Bookmark uploadPlaylist(InputStream in, String playlistTitle, MediaType playlistIndicator, PlaylistFormat format, int size, int uploadDirectoryIndicator);
	/**
	 * Unlike uploadPlaylist, this takes the whole playlist as one String, with no stream, size or
	 * format arguments.
	 */
	public AsyncOperation uploadPlaylistAsync(String fileMetadataPlusXspf, AsyncListener listener, long bufferDuration);


	public boolean setSortOption(String option);

	public boolean setItemRequestCount(int itemsPerPage);
	public boolean setGlobalItemRequestCount(int itemsPerPage);
	public int getItemRequestCount();
	public int getGlobalItemRequestCount();


	public boolean setMetadata(String key, int id, String metadata);
	public AsyncOperation setMetadataAsync(String key, int id, String metadata, AsyncListener listener, long bufferDuration);

	/**
	 * Playlist calls come in a Bookmark form and a Base64Url String form. Passing a bare null
	 * needs a cast to pick one.
	 */
	public int getNumPlaylistItems(Bookmark b);
	public int getNumPlaylistItems(String metadataBase64Url);

	public int getPlaylistItemPosition(Bookmark song);
	public int getPlaylistItemPosition(String songMetadataBase64Url);

	/**
	 * String forms return a String and Bookmark forms return a Bookmark. The array forms below
	 * return an int instead.
	 */
	public String addToPlaylist(String playlistMetadataBase64Url, String songMetadataBase64Url);
	public Bookmark addToPlaylist(Bookmark playlistBookmark, Bookmark songBookmark);
	
	public int addToPlaylist(Bookmark playlistBookmark, Bookmark[] songBookmarks);
	public int addToPlaylist(String playlistMetadataBase64Url, String[] songMetadataBase64Urls);

	
	public String addToPlaylist(String playlistMetadataBase64Url, String songMetadataBase64Url, int position);
	public Bookmark addToPlaylist(Bookmark playlistBookmark, Bookmark songBookmark, int position);
	

	
	public boolean removeFromPlaylist(String songMetadataBase64Url);
	public boolean removeFromPlaylist(Bookmark songBookmark);
	

	public String[] getServerUrls(ServerType internalMediaType);
	public AsyncOperation getServerUrlsAsync(ServerType internalMediaType, AsyncListener listener, long bufferDuration);

	public boolean setProgressListener(ProgressListener l, int millis);
	/**
	 * These return an int, not a boolean or the moved or added item.
	 */
	public int movePlaylistItem(Bookmark song, int position);
	public int movePlaylistItem(String songMetadataBase64Url, int position);
	public int addContainerToPlaylist(Bookmark playlistBookmark, Bookmark songBookmark);
	public int addContainerToPlaylist(String playlistMetadataBase64Url, String songMetadataBase64Url);
	public ServerMetadata loadDeviceMetadata();
	/**
	 * ioCtl is overloaded on the value: a String value returns a String, an int value returns an
	 * int, and a name alone returns a boolean.
	 */
	public int ioCtl(String name, int value);
	public boolean ioCtl(String name);
	public String ioCtl(String name, String value);
	public AsyncOperation ioCtlAsync(String name, AsyncListener listener, long bufferDuration);
	public AsyncOperation ioCtlIntAsync(String name, AsyncListener listener, long bufferDuration);
	public AsyncOperation reloadMetadataAsync(AsyncListener listener, long bufferDuration);
	
}
