package com.pv.twonky.downloadmanager;

/**
 * Receives the progress of one download that DMHelper queued. key is the item's unique key that
 * DMHelper handed back when it queued the download.
 */
public interface DMItemProgressListener {

	public void onStart( String key );

	/** progress is the item's progress as DownloadManager reports it */
	public void onProgressChange( String key, int progress );

	/** target is the path of the downloaded file */
	public void onCompleted( String key, String target );

	public void onError( String key, int error );

	public void onPause( String key );

	public void onStop( String key );

	public void onCancel( String key );
}
