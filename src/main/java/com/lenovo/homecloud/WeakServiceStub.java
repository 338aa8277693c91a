/*
 * Stub that forwards each call to a MusicPlaybackService reached through a WeakReference, so the
 * stub does not keep the service from being collected. Most methods map one to one to a service
 * method of the same name. The others rename the call or fix an argument. Results are passed back
 * as the service returns them, apart from the null checks noted on the field.
 */
package com.lenovo.homecloud;

import android.os.RemoteException;

import com.lenovo.homecloud.content.MediaDataM;

import java.lang.ref.WeakReference;

class WeakServiceStub extends MusicPlaybackServiceStub {

	/**
	 * Most methods call get() and use the result directly. They assume the service is still
	 * reachable. Only getPosition and getTrackUrl check for a collected service first.
	 */
	WeakReference serviceRef;

	WeakServiceStub(MusicPlaybackService reference) {
		serviceRef = new WeakReference(reference);
	}

	/**
	 * Index into the queue; MusicUtils.playAll compares it with the requested position.
	 */
	public int getQueueIndex() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getQueueIndex();
	}

	public long seekTo(long position) throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).seekTo(position);
	}

	/**
	 * MusicUtils.playPosition calls this after bringing position into the queue's range.
	 */
	public void playQueueItem(int position) throws RemoteException {
		((MusicPlaybackService) serviceRef.get()).playQueueItem(position);
	}

	public void moveQueueItem(int from, int to) throws RemoteException {
		((MusicPlaybackService) serviceRef.get()).moveQueueItem(from, to);
	}

	/**
	 * Adds one track; addTracks adds an array at a position.
	 */
	public void enqueue(MediaDataM track) throws RemoteException {
		((MusicPlaybackService) serviceRef.get()).enqueue(track);
	}

	/**
	 * playAll passes -1 as the position when shuffle is true.
	 */
	public void openQueue(MediaDataM[] tracks, int position) throws RemoteException {
		((MusicPlaybackService) serviceRef.get()).openQueue(tracks, position);
	}

	public int removeRange(int from, int to) throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).removeRange(from, to);
	}

	public int indexOfTrack(MediaDataM track) throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).indexOfTrack(track);
	}

	/**
	 * Called by ServiceConnectionWrapper on connect, and by playAll with 3.
	 */
	public void setRepeatMode(int mode) throws RemoteException {
		((MusicPlaybackService) serviceRef.get()).setRepeatMode(mode);
	}

	/**
	 * Maps to the service's enqueueTracks with the same arguments.
	 */
	public void addTracks(MediaDataM[] tracks, int position) throws RemoteException {
		((MusicPlaybackService) serviceRef.get()).enqueueTracks(tracks, position);
	}

	/**
	 * Returns the service's own result for the skip.
	 */
	public boolean skipToPrevious() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).skipToPrevious();
	}

	/**
	 * pause and pausePlayback reach two separate service methods.
	 */
	public void pause() throws RemoteException {
		((MusicPlaybackService) serviceRef.get()).pause();
	}

	public void pausePlayback() throws RemoteException {
		((MusicPlaybackService) serviceRef.get()).pausePlayback();
	}

	/**
	 * Calls the service's play, the same call that play makes.
	 */
	public void resume() throws RemoteException {
		((MusicPlaybackService) serviceRef.get()).play();
	}

	public void skipToNext() throws RemoteException {
		((MusicPlaybackService) serviceRef.get()).skipToNext();
	}

	/**
	 * Passes true to the service's release.
	 */
	public void release() throws RemoteException {
		((MusicPlaybackService) serviceRef.get()).release(true);
	}

	public int getRepeatMode() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getRepeatMode();
	}

	/**
	 * Returns a long, while getCurrentPosition and getDuration return int; MusicUtils.getPosition
	 * reads this one.
	 */
	public long getPosition() throws RemoteException {
		if (serviceRef.get() != null) {
			return ((MusicPlaybackService) serviceRef.get()).getPosition();
		}
		return 0L;
	}

	/**
	 * getTrackName and getTitle both return the service's getTitle.
	 */
	public String getTrackName() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getTitle();
	}

	public String getTrackUrl() throws RemoteException {
		if (serviceRef.get() != null) {
			return ((MusicPlaybackService) serviceRef.get()).getTrackUrl();
		}
		return "";
	}

	/**
	 * Returns the service's getAlbum, the same value that getAlbum gives.
	 */
	public String getAlbumId() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getAlbum();
	}

	public String getAudioId() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getAudioId();
	}

	public String getArtist() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getArtist();
	}

	/**
	 * MusicUtils compares this array with Arrays.equals to decide whether to reopen the queue.
	 */
	public MediaDataM[] getQueue() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getQueue();
	}

	public String getArtUrl() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getArtUrl();
	}

	/**
	 * playAll compares this track with the list entry at the requested position.
	 */
	public MediaDataM getCurrentTrack() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getCurrentTrack();
	}

	public int getDuration() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getDuration();
	}

	public int getCurrentPosition() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getCurrentPosition();
	}

	public int getQueueSize() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getQueueSize();
	}

	/**
	 * Returns the service's state code as is.
	 */
	public int getPlaybackState() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getPlaybackState();
	}

	public boolean isPlaying() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).isPlaying();
	}

	public void play() throws RemoteException {
		((MusicPlaybackService) serviceRef.get()).play();
	}

	public String getAlbum() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getAlbum();
	}

	public String getTitle() throws RemoteException {
		return ((MusicPlaybackService) serviceRef.get()).getTitle();
	}

}
