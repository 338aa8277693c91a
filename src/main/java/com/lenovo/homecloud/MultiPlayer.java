/*
 * Wraps one MediaPlayer for the playback service and tracks two flags: ready is set once open()
 * has attached listeners and announced the audio session, and prepared is set when the source
 * finished preparing synchronously. The completion and error listeners that open() installs post
 * to the handler given by setHandler, so that handler must be set before playback ends or fails.
 * reset() and release() clear both flags.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;

import java.io.IOException;

class MultiPlayer {
	final MusicPlaybackService service;
    boolean prepared;
    Handler handler;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer player;
	boolean ready;
	MediaPlayer.OnPreparedListener preparedListener;
	
	public MultiPlayer(MusicPlaybackService service) {
		this.service = service;
		this.player = new MediaPlayer();
		this.ready = false;
		this.prepared = false;
		this.completionListener = new CompletionListener(this);
		this.errorListener = new ErrorListener(this);
		this.preparedListener = new MediaPreparedListener(this);
		// PARTIAL_WAKE_LOCK keeps the CPU awake during playback.
		this.player.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
	}

	/**
	 * The position in milliseconds is narrowed to int for seekTo and is returned as passed, not as
	 * the player reports it.
	 */
	public long seek(long position) {
		player.seekTo((int) position);
		return position;
	}
	public void setVolume(float volume) {
		player.setVolume(volume, volume);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void open(String path) {
		try {
			player.reset();
			// HTTP URLs prepare asynchronously, so prepared stays false here and completion is
			// reported to preparedListener; ready still becomes true below.
			if (MusicUtils.isHttpUrl(path)) {
				player.setDataSource(this.service, Uri.parse(path));
				player.setOnPreparedListener(preparedListener);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.prepareAsync();
				prepared = false;
			} else {
				if (path.startsWith("content://")) {
					player.setDataSource(this.service, Uri.parse(path));
				} else {
					player.setDataSource(path);
				}
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.prepare();
				prepared = true;
			}
		} catch (IOException ex) {
			ready = false;
			prepared = false;
			return;
		} catch (IllegalArgumentException ex) {
			ready = false;
			prepared = false;
			return;
		}
		player.setOnCompletionListener(completionListener);
		player.setOnErrorListener(errorListener);
		// Announces the player's audio session so that audio effect control apps can attach to it.
		Intent intent = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
		intent.putExtra("android.media.extra.AUDIO_SESSION", getAudioSessionId());
		intent.putExtra("android.media.extra.PACKAGE_NAME", this.service.getPackageName());
		this.service.sendBroadcast(intent);
		ready = true;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public void start() {
		player.start();
		service.broadcastChange("homecloud.music.metachanged");
	}

	public void reset() {
		player.reset();
		ready = false;
		prepared = false;
	}

	public void release() {
		reset();
		player.release();
	}

	public void pause() {
		player.pause();
	}

	public long getDuration() {
		return player.getDuration();
	}

	public long getPosition() {
		return player.getCurrentPosition();
	}

	public int getAudioSessionId() {
		return player.getAudioSessionId();
	}
}
