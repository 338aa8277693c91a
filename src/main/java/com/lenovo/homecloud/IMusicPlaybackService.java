package com.lenovo.homecloud;

import android.os.RemoteException;

import com.lenovo.homecloud.content.MediaDataM;

/**
 * Calls the screens make on the music service through its binder.
 */
public interface IMusicPlaybackService {

	boolean isPlaying() throws RemoteException;

	void pause() throws RemoteException;

	/**
	 * Starts or resumes the current track.
	 */
	void resume() throws RemoteException;

	/**
	 * Moves to the next track of the queue.
	 */
	void skipToNext() throws RemoteException;

	boolean skipToPrevious() throws RemoteException;

	void play() throws RemoteException;

	/**
	 * Replaces the queue and opens the track at position; -1 picks one at random.
	 */
	void openQueue(MediaDataM[] tracks, int position) throws RemoteException;

	/**
	 * Plays the queue entry at position.
	 */
	void playQueueItem(int position) throws RemoteException;

	/**
	 * Sets the play mode: 0 none, 1 repeat one, 2 repeat all, 3 shuffle.
	 */
	void setRepeatMode(int mode) throws RemoteException;

	/**
	 * Returns the play mode set by setRepeatMode.
	 */
	int getRepeatMode() throws RemoteException;

	MediaDataM[] getQueue() throws RemoteException;

	int getQueueIndex() throws RemoteException;

	MediaDataM getCurrentTrack() throws RemoteException;

	long getPosition() throws RemoteException;

	int getDuration() throws RemoteException;

	long seekTo(long position) throws RemoteException;

	/**
	 * Returns the key (resource URL) of the current track, null when nothing is loaded.
	 */
	String getTrackUrl() throws RemoteException;

	/**
	 * Returns the cover URL of the current track.
	 */
	String getArtUrl() throws RemoteException;

	String getAlbum() throws RemoteException;

	/**
	 * Returns the singer of the current track.
	 */
	String getArtist() throws RemoteException;

	/**
	 * Returns the song name of the current track.
	 */
	String getTitle() throws RemoteException;
}
