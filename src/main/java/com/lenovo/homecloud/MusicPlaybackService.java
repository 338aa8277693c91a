package com.lenovo.homecloud;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.lenovo.homecloud.browse2.AndroidRenderer;
import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.pv.twonky.mediacontrol.MediaType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Plays a queue of MediaDataM on the phone. The screens bind through MusicUtils and call it
 * through IMusicPlaybackService; the renderer's commands arrive through RemoteCommandReceiver.
 * A track's resource URL is getUrl(), its song name getTitle(), its singer getArtist(),
 * its album getAlbum() and its cover URL getThumbnailUrl(), as AndroidRenderer and the lists fill
 * them.
 */
public class MusicPlaybackService extends Service {

	/**
	 * How long an unused, idle service waits before it stops itself.
	 */
	private static final long IDLE_DELAY = 60000L;

	MediaDataM[] tracks;
	int trackIndex = -1;
	/**
	 * Play mode: 0 none, 1 repeat one, 2 repeat all, 3 shuffle.
	 */
	int repeatMode = 0;
	boolean paused = false;
	boolean resumeOnFocus = false;
	boolean serviceInUse = false;
	int startId = -1;
	PowerManager.WakeLock wakeLock;
	Handler handler;
	MultiPlayer player;
	AudioManager audioManager;

	private boolean playing = false;
	private Handler stopHandler;
	private AudioManager.OnAudioFocusChangeListener focusListener;
	private BroadcastReceiver commandReceiver;
	private ShuffleRandom shuffleRandom = new ShuffleRandom();
	private final IBinder binder = new WeakServiceStub(this);

	@Override
	public void onCreate() {
		super.onCreate();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		// Not counted, so the release after the timed acquire never throws.
		wakeLock.setReferenceCounted(false);
		handler = new PlaybackHandler(this);
		stopHandler = new StopServiceHandler(this);
		player = new MultiPlayer(this);
		player.setHandler(handler);
		focusListener = new AudioFocusListener(this);
		commandReceiver = new RemoteCommandReceiver(this);
		AndroidRenderer.registerStatusReceiver(commandReceiver, this);
		setIdle(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.startId = startId;
		setIdle(!playing);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		stopHandler.removeCallbacksAndMessages(null);
		serviceInUse = true;
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		stopHandler.removeCallbacksAndMessages(null);
		serviceInUse = true;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		serviceInUse = false;
		setIdle(true);
		return true;
	}

	@Override
	public void onDestroy() {
		release(true);
		Intent intent = new Intent("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
		intent.putExtra("android.media.extra.AUDIO_SESSION", player.getAudioSessionId());
		intent.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
		sendBroadcast(intent);
		player.release();
		AndroidRenderer.unregisterStatusReceiver(commandReceiver, this);
		handler.removeCallbacksAndMessages(null);
		stopHandler.removeCallbacksAndMessages(null);
		wakeLock.release();
		super.onDestroy();
	}

	/**
	 * Idle schedules the check that stops an unused service after IDLE_DELAY (StopServiceHandler);
	 * not idle cancels it.
	 */
	void setIdle(boolean idle) {
		stopHandler.removeCallbacksAndMessages(null);
		if (idle) {
			stopHandler.sendEmptyMessageDelayed(0, IDLE_DELAY);
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Starts or resumes the opened track. After a stop the current track is opened again. Nothing
	 * else happens until the player is prepared; an HTTP track calls this again from
	 * MediaPreparedListener.
	 */
	public void play() {
		if (!player.isReady()) {
			openTrack(getCurrentTrack());
			return;
		}
		if (!player.isPrepared()) {
			return;
		}
		audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		player.start();
		// Fades back up when play follows a duck or a resume at volume 0.
		handler.removeMessages(5);
		handler.sendEmptyMessage(6);
		paused = false;
		if (!playing) {
			playing = true;
			setIdle(false);
			broadcastChange("homecloud.music.playstatechanged");
			broadcastRendererState("action_media_to_renderer_playing", new long[0]);
		}
	}

	/**
	 * Pauses and keeps the position.
	 */
	public void pause() {
		handler.removeMessages(6);
		if (playing) {
			player.pause();
			playing = false;
			paused = true;
			setIdle(true);
			broadcastChange("homecloud.music.playstatechanged");
			broadcastRendererState("action_media_to_renderer_paused_playback", new long[0]);
		}
	}

	/**
	 * Pauses, as pause() does.
	 */
	public void pausePlayback() {
		pause();
	}

	/**
	 * Stops playback and gives up the audio focus; the queue stays. Idle also schedules the stop
	 * of an unused service (setIdle).
	 */
	public void release(boolean idle) {
		boolean wasPlaying = playing;
		player.reset();
		playing = false;
		audioManager.abandonAudioFocus(focusListener);
		setIdle(idle);
		if (wasPlaying) {
			broadcastChange("homecloud.music.playstatechanged");
			broadcastRendererState("action_media_to_renderer_stoped", new long[0]);
		}
	}

	/**
	 * Opens a track; it starts as soon as the player is prepared.
	 */
	void openTrack(MediaDataM track) {
		if (track == null) {
			return;
		}
		playing = false;
		player.open(track.getUrl());
		broadcastChange("homecloud.music.metachanged");
		if (player.isPrepared()) {
			play();
		}
	}

	/**
	 * Moves to the next track, or a random one in shuffle mode. At the end of the queue it starts
	 * again from the first track in repeat-all mode or when forced (next button); otherwise
	 * playback ends there.
	 */
	void gotoNext(boolean force) {
		if (tracks == null || tracks.length == 0) {
			return;
		}
		if (repeatMode == 3) {
			trackIndex = shuffleRandom.nextDifferentRandom(tracks.length);
		} else if (trackIndex + 1 < tracks.length) {
			trackIndex++;
		} else if (repeatMode == 2 || force) {
			trackIndex = 0;
		} else {
			release(true);
			return;
		}
		openTrack(tracks[trackIndex]);
	}

	/**
	 * Moves to the next track, as the next button does.
	 */
	public void skipToNext() {
		gotoNext(true);
	}

	/**
	 * Moves to the previous track, or a random one in shuffle mode. The first track goes to the
	 * last one. Returns false for an empty queue.
	 */
	public boolean skipToPrevious() {
		if (tracks == null || tracks.length == 0) {
			return false;
		}
		if (repeatMode == 3) {
			trackIndex = shuffleRandom.nextDifferentRandom(tracks.length);
		} else if (trackIndex > 0) {
			trackIndex--;
		} else {
			trackIndex = tracks.length - 1;
		}
		openTrack(tracks[trackIndex]);
		return true;
	}

	/**
	 * Replaces the queue and opens the track at position; -1 picks one at random.
	 */
	public void openQueue(MediaDataM[] list, int position) {
		tracks = list;
		if (position < 0 || position >= list.length) {
			position = list.length == 0 ? -1 : shuffleRandom.nextDifferentRandom(list.length);
		}
		trackIndex = position;
		if (position >= 0) {
			openTrack(tracks[position]);
		}
	}

	/**
	 * Inserts tracks into the queue before position (at the end when position is out of range).
	 */
	public void enqueueTracks(MediaDataM[] list, int position) {
		ArrayList queue = tracks == null ? new ArrayList() : new ArrayList(Arrays.asList(tracks));
		if (position < 0 || position > queue.size()) {
			position = queue.size();
		}
		queue.addAll(position, Arrays.asList(list));
		if (trackIndex >= position) {
			trackIndex += list.length;
		}
		tracks = (MediaDataM[]) queue.toArray(new MediaDataM[queue.size()]);
	}

	public void enqueue(MediaDataM track) {
		enqueueTracks(new MediaDataM[] { track }, -1);
	}

	/**
	 * Moves the queue entry at from to index to; the current track stays current.
	 */
	public void moveQueueItem(int from, int to) {
		if (tracks == null || from < 0 || to < 0 || from >= tracks.length || to >= tracks.length) {
			return;
		}
		MediaDataM current = getCurrentTrack();
		ArrayList queue = new ArrayList(Arrays.asList(tracks));
		queue.add(to, queue.remove(from));
		tracks = (MediaDataM[]) queue.toArray(new MediaDataM[queue.size()]);
		trackIndex = queue.indexOf(current);
	}

	/**
	 * Removes the entries from..to (both included) and returns how many went. Removing the
	 * current track stops it and opens the one that follows.
	 */
	public int removeRange(int from, int to) {
		if (tracks == null || from > to || from >= tracks.length) {
			return 0;
		}
		from = Math.max(from, 0);
		to = Math.min(to, tracks.length - 1);
		boolean currentRemoved = trackIndex >= from && trackIndex <= to;
		ArrayList queue = new ArrayList(Arrays.asList(tracks));
		queue.subList(from, to + 1).clear();
		tracks = (MediaDataM[]) queue.toArray(new MediaDataM[queue.size()]);
		if (trackIndex > to) {
			trackIndex -= to - from + 1;
		} else if (currentRemoved) {
			release(true);
			trackIndex = from - 1;
			if (tracks.length > 0) {
				gotoNext(true);
			} else {
				trackIndex = -1;
			}
		}
		return to - from + 1;
	}

	public int indexOfTrack(MediaDataM track) {
		return tracks == null ? -1 : Arrays.asList(tracks).indexOf(track);
	}

	public int getQueueSize() {
		return tracks == null ? 0 : tracks.length;
	}

	/**
	 * Plays the queue entry at position.
	 */
	public void playQueueItem(int position) {
		if (tracks == null || position < 0 || position >= tracks.length) {
			return;
		}
		trackIndex = position;
		openTrack(tracks[position]);
	}

	/**
	 * Sets the play mode and keeps it for the next start. Each screen sets it when it connects
	 * (ServiceConnectionWrapper), and the play state broadcast then shows it what plays.
	 */
	public void setRepeatMode(int mode) {
		repeatMode = mode;
		SharedPrefsHelper.setMusicRepeatMode(mode);
		SharedPrefsHelper.commitPreferences();
		broadcastChange("homecloud.music.playstatechanged");
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	public MediaDataM[] getQueue() {
		return tracks;
	}

	/**
	 * Index of the current track in the queue.
	 */
	public int getQueueIndex() {
		return trackIndex;
	}

	/**
	 * The current track; null when nothing is loaded.
	 */
	public MediaDataM getCurrentTrack() {
		if (tracks == null || trackIndex < 0 || trackIndex >= tracks.length) {
			return null;
		}
		return tracks[trackIndex];
	}

	/**
	 * Position in ms; 0 before the player is prepared.
	 */
	public long getPosition() {
		return player.isPrepared() ? player.getPosition() : 0L;
	}

	public int getCurrentPosition() {
		return (int) getPosition();
	}

	/**
	 * Duration in ms; -1 before the player is prepared.
	 */
	public int getDuration() {
		return player.isPrepared() ? (int) player.getDuration() : -1;
	}

	/**
	 * Seeks within the prepared track and tells the renderer. Returns the position, -1 when
	 * nothing is prepared.
	 */
	public long seekTo(long position) {
		if (!player.isPrepared()) {
			return -1L;
		}
		if (position < 0) {
			position = 0;
		}
		long duration = player.getDuration();
		if (duration > 0 && position > duration) {
			position = duration;
		}
		player.seek(position);
		broadcastRendererState("action_media_to_renderer_seek_millis", new long[] { position });
		return position;
	}

	/**
	 * Key of the current track (its resource URL); null when nothing is loaded.
	 */
	public String getTrackUrl() {
		MediaDataM track = getCurrentTrack();
		return track == null ? null : track.getUrl();
	}

	/**
	 * Cover URL of the current track.
	 */
	public String getArtUrl() {
		MediaDataM track = getCurrentTrack();
		return track == null ? null : track.getThumbnailUrl();
	}

	/**
	 * Album of the current track.
	 */
	public String getAlbum() {
		MediaDataM track = getCurrentTrack();
		return track == null ? null : track.getAlbum();
	}

	/**
	 * Singer of the current track.
	 */
	public String getArtist() {
		MediaDataM track = getCurrentTrack();
		return track == null ? null : track.getArtist();
	}

	/**
	 * Object id of the current track on its media server.
	 */
	public String getAudioId() {
		MediaDataM track = getCurrentTrack();
		return track == null ? null : track.getObjectId();
	}

	/**
	 * 1 playing, 2 paused, 0 stopped or nothing opened.
	 */
	public int getPlaybackState() {
		return playing ? 1 : paused && player.isReady() ? 2 : 0;
	}

	/**
	 * Song name of the current track.
	 */
	public String getTitle() {
		MediaDataM track = getCurrentTrack();
		return track == null ? null : track.getTitle();
	}

	/**
	 * Sends a music broadcast ("homecloud.music.metachanged" or "...playstatechanged") with the
	 * current track's key as "path".
	 */
	void broadcastChange(String action) {
		Intent intent = new Intent(action);
		intent.putExtra("path", getTrackUrl());
		sendBroadcast(intent);
	}

	/**
	 * Reports the player's state to the phone's own renderer (browse2/MediaToRendererReceiver).
	 * The seek action reads values[0]; the transitioning action reads values[0] (duration) and
	 * values[1] (seekable).
	 */
	void broadcastRendererState(String action, long[] values) {
		Intent intent = new Intent(action);
		intent.putExtra("action_intent_renderer_media_type", MediaType.AUDIO.toString());
		if ("action_media_to_renderer_seek_millis".equals(action)) {
			intent.putExtra("action_intent_renderer_seek_millis", values[0]);
		} else if ("action_media_to_renderer_transitioning".equals(action)) {
			intent.putExtra("action_intent_renderer_duration", values[0]);
			intent.putExtra("action_intent_renderer_seekable", values[1]);
		}
		sendBroadcast(intent);
	}
}
