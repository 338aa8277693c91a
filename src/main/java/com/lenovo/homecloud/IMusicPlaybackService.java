package com.lenovo.homecloud;

import android.os.RemoteException;

import com.lenovo.homecloud.content.MediaDataM;

/**
 * Calls the screens make on the music service through its binder. Several names do not say what
 * the callers use them for; the comment on each gives the meaning.
 */
public interface IMusicPlaybackService {

	boolean isPlaying() throws RemoteException;

	void pause() throws RemoteException;

	/**
	 * Starts or resumes the current track.
	 */
	void skipToNext() throws RemoteException;

	/**
	 * Moves to the next track of the queue.
	 */
	void stopPlayback() throws RemoteException;

	boolean skipToPrevious() throws RemoteException;

	void play() throws RemoteException;

	/**
	 * Replaces the queue and opens the track at position; -1 picks one at random.
	 */
	void enqueueTracks(MediaDataM[] tracks, int position) throws RemoteException;

	/**
	 * Plays the queue entry at position.
	 */
	void setRepeatMode(int position) throws RemoteException;

	/**
	 * Sets the play mode: 0 none, 1 repeat one, 2 repeat all, 3 shuffle.
	 */
	void setShuffleMode(int mode) throws RemoteException;

	/**
	 * Returns the play mode set by setShuffleMode.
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
	String getArtUrl() throws RemoteException;

	/**
	 * Returns the cover URL of the current track.
	 */
	String getTitle() throws RemoteException;

	String getAlbum() throws RemoteException;

	/**
	 * Returns the singer of the current track.
	 */
	String getPath() throws RemoteException;

	/**
	 * Returns the song name of the current track.
	 */
	String getArtist() throws RemoteException;
}
