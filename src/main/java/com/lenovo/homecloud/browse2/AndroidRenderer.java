/*
 * Lets the device act as a local playback target for a media-control framework. The constructor
 * advertises the audio, video and image formats the renderer accepts. setCurrentMediaItem picks a
 * playable resource, wraps it as a one-entry MediaDataM playlist and launches the matching player
 * activity. Control calls (play, pause, seek, stop, volume) go out as broadcasts tagged with the
 * current media type. The player activities report back through MediaToRendererReceiver, which
 * calls setStatus, setPositionMillis and onPrepared. The private status field is the renderer's
 * own view; mutableState holds what is published through stateChanged.
 */
package com.lenovo.homecloud.browse2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lenovo.homecloud.MusicPlayActivity;
import com.lenovo.homecloud.MusicUtils;
import com.lenovo.homecloud.PicturePlayActivity;
import com.lenovo.homecloud.VideoPlayActivity;
import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.display.TextUtil;
import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.localrenderer.LocalRendererState;
import com.pv.twonky.localrenderer.RendererAction;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.ObjectType;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;

import java.util.ArrayList;
import java.util.Map;

public class AndroidRenderer extends LocalRenderer {

	private Context context;
	/**
	 * The renderer's own status. It decides what setDataSource publishes and whether onPrepared
	 * calls play(), and it can differ from the published status.
	 */
	private RendererStatus status = RendererStatus.STOPPED;
	/**
	 * Set only after a player activity has been launched, and cleared by resetPlayback when
	 * STOPPED is reported.
	 */
	private String currentUrl;
	private boolean ready = false;
	private int lastVolume = 0;
	private int lastMuted = 0;
	private AudioManager audioManager;
	/**
	 * Top of the STREAM_MUSIC scale, used to convert between stream levels and percentages in both
	 * directions.
	 */
	private int maxVolume;
	private boolean prepared;
	/**
	 * Last known playback position. For audio it is refreshed from MusicUtils on every read;
	 * otherwise it comes from seek broadcasts or is 0 after a reset.
	 */
	private long positionMillis;
	/**
	 * Written by buildPlayList and then possibly by pickBestUrl, so it holds the mime type of the
	 * most recently built item.
	 */
	private String mimeType;
	/**
	 * Media type of the launched player, package-visible so the receiver can filter incoming
	 * broadcasts by it. It is null when nothing is playing.
	 */
	MediaType mediaType;
	/**
	 * Set by the receiver from the transitioning broadcast and read by updateAvailableActions.
	 */
	boolean seekable;

	public AndroidRenderer(boolean enableAudio, boolean enableVideo,
			Context context, SurfaceHolder surfaceHolder) {
		this.context = context;
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// A non-positive maximum would make readVolumePercent divide by zero, so the manager
			// is dropped and setVolume and setMuted return FAILED.
			if (maxVolume <= 0) {
				audioManager = null;
			}
		}
		// Each enabled capability adds a resource plus "http-get:*:<mime>:*" protocol-info entries
		// that announce which formats are accepted.
		if (enableAudio) {
			resources().add(Resource.AUDIO);
			protocols().add("http-get:*:audio/x-aac:*");
			protocols().add("http-get:*:audio/aac:*");
			protocols().add("http-get:*:audio/mp3:*");
			protocols().add("http-get:*:audio/mp4:*");
			protocols().add("http-get:*:audio/mpeg:*");
			protocols().add("http-get:*:audio/x-flac:*");
			protocols().add("http-get:*:audio/x-wav:*");
			protocols().add("http-get:*:audio/wav:*");
			protocols().add("http-get:*:audio/x-m4a:*");
			protocols().add("http-get:*:audio/3gpp:*");
			protocols().add("http-get:*:audio/amr:*");
			protocols().add("http-get:*:applications/x-ogg:*");
			protocols().add("http-get:*:application/ogg:*");
			protocols().add("http-get:*:application/rtf:*");
		}
		if (enableVideo) {
			resources().add(Resource.SCREEN);
			protocols().add("http-get:*:video/mp4:*");
			protocols().add("http-get:*:video/3gpp:*");
			protocols().add("http-get:*:video/webm:*");
			protocols().add("http-get:*:video/mpeg-ts:*");
		}

		// Image support is registered whatever the two flags say.
		resources().add(Resource.SCREEN);
		protocols().add("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM");
		protocols().add("http-get:*:image/bmp:*");
		protocols().add("http-get:*:image/png:*");
		protocols().add("http-get:*:image/jpeg:*");
		protocols().add("http-get:*:image/gif:*");

		// Publishes the current system volume before any state is read, then starts listening for
		// player feedback.
		syncVolumeState();
		registerMediaReceiver();
	}

	/**
	 * Resets preparation and position, publishes the status for the new item and launches its
	 * player. A null URL publishes NO_MEDIA_PRESENT but keeps the internal status STOPPED. A
	 * failed launch returns FAILED before stateChanged runs; exceptions also give FAILED.
	 */
	private synchronized MediaControlResult setDataSource(
			MediaResource targetResource, String pickedUrl) {
		try {
			prepared = false; 
			setPositionMillis(0);
			if (pickedUrl == null) {
				status = RendererStatus.STOPPED;
				mutableState().setStatus(RendererStatus.NO_MEDIA_PRESENT);
				mutableState().setError(false);
			} else {
				Log.d("AndroidRendener", "setDataSource(" + pickedUrl + ")");
				// STOPPED and PAUSED_PLAYBACK are published as they are. TRANSITIONING matches no
				// case and leaves the published status untouched.
				switch (status) {
				case STOPPED:
				case PAUSED_PLAYBACK:
					mutableState().setStatus(status);
					mutableState().setError(false);
					break;
				// While playing, the new item shows as TRANSITIONING until its player's
				// transitioning broadcast reaches onPrepared.
				case PLAYING:
					mutableState().setStatus(RendererStatus.TRANSITIONING);
					mutableState().setError(false);
					break;
				}

				if (!startPlayer(targetResource, pickedUrl)) {
					return MediaControlResult.FAILED;
				}
			}
			updateAvailableActions();
			stateChanged();
		} catch (Exception ex) {
			Log.e("AndroidRendener", "error setting data source", ex);
			return MediaControlResult.FAILED;
		}
		return MediaControlResult.SUCCESS;
	}

	/**
	 * For images, picks the image resource whose width is nearest SessionState.screenWidth,
	 * keeping the first on ties. With a target of 720, widths 160 then 1024 give 160 (560 < 720),
	 * then 1024 (304 < 560). Also overwrites mimeType with the chosen resource's type. Other
	 * object types return defaultUrl.
	 */
	private String pickBestUrl(MediaObjectMetadata media, String defaultUrl) {
		ObjectType objectType = media.getObjectType();
		int oneScreen = SessionState.screenWidth;
		String bestUrl = null;
		switch (objectType) {
		case IMAGE:
			// Starting at 0, the first candidate must satisfy |w - screen| < screen. With a screen
			// of 720, a width of 1500 (distance 780) is skipped, and if none qualify bestUrl stays
			// null.
			int imageWidth = 0;
			Map<String, MediaResource> resources = media.getResources();
			for (final String id : resources.keySet()) {
				final MediaResource res = resources.get(id);
				if (res.getMediaType() == MediaType.IMAGE) {
					if (Math.abs(res.getWidth() - oneScreen)< Math.abs(imageWidth - oneScreen)) {
						// The mime check runs only after the distance test, and a rejected
						// resource leaves imageWidth unchanged, so it does not block later
						// candidates.
						if (TextUtil.isImageMime(res.getMimeType())){
							imageWidth = res.getWidth();
							bestUrl = res.getUrl();
							mimeType = res.getMimeType();
						}
					}
				}
			}
			break;
		default:
			bestUrl = defaultUrl;
			break;
		}
		Log.d("AndroidRendener", "bestUrl = " + bestUrl);
		return bestUrl;
	}

	/**
	 * For the player side: it listens for the RendererStatus names and renderer action strings
	 * that this class's sendBroadcast emits.
	 */
	public static void registerStatusReceiver(
			BroadcastReceiver mBroadcastReceiver, Context context) {
		IntentFilter intent = new IntentFilter();
		intent.addAction(RendererStatus.PAUSED_PLAYBACK.toString());
		intent.addAction(RendererStatus.PLAYING.toString());
		intent.addAction(RendererStatus.STOPPED.toString());
		intent.addAction(RendererStatus.NO_MEDIA_PRESENT.toString());
		intent.addAction("action_renderer_seek_millis");
		intent.addAction("action_renderer_volume_change");
		intent.addAction("action_renderer_set_item");
		intent.addAction("action_renderer_player_reset");
		intent.addAction("action_renderer_url_change");
		context.registerReceiver(mBroadcastReceiver, intent);
	}

	/**
	 * Needs the same receiver instance that was registered with this context.
	 */
	public static void unregisterStatusReceiver(
			BroadcastReceiver mBroadcastReceiver, Context context) {
		context.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Publishes a status and recomputes actions. STOPPED first clears the URL, media type and
	 * position, so later player broadcasts no longer match and the receiver ignores them.
	 */
	private void notifyStatusChanged(RendererStatus renderStatus, boolean error) {
		Log.d("AndroidRendener", "notifyChanged =" + renderStatus.toString());
		if (renderStatus == RendererStatus.STOPPED) {
			resetPlayback();
		}
		mutableState().setStatus(renderStatus);
		mutableState().setError(error);
		updateAvailableActions();
		stateChanged();
	}

	/**
	 * Fires stateChanged only on a real change, so repeated getState polling raises no events.
	 */
	private void updateVolumeState(boolean isMuted, int volume) {
		final LocalRenderer.MutableState state = mutableState();
		if (volume != state.getVolume() || isMuted != state.isMuted()) {
			mutableState().setVolume(volume);
			mutableState().setMuted(isMuted);
			stateChanged();
		}
	}

	/**
	 * Chooses one player activity per media type. For any other type the list stays null and the
	 * method returns false. currentUrl and mediaType are recorded only after the launch.
	 */
	private boolean startPlayer(MediaResource targetResource, String pickedUrl) {
		if (targetResource == null || pickedUrl == null) {
			return false;
		}
		Log.d("AndroidRendener", "startPlayer() url = " + pickedUrl);

		Intent intent = null;
		ArrayList list = null;
		switch (resolveMediaType(targetResource)) {
		case AUDIO:
			intent = new Intent(context, MusicPlayActivity.class);
			list = buildPlayList(targetResource);
			break;
		case IMAGE:
			intent = new Intent(context, PicturePlayActivity.class);
			list = buildPlayList(targetResource);
			break;
		case VIDEO:
			intent = new Intent(context, VideoPlayActivity.class);
			list = buildPlayList(targetResource);
			break;
		default:
			break;
		}
		if (list != null) {
			// Needed because startActivity is called on a Context that may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The playlist always holds one entry, so playback starts at index 0.
			intent.putExtra("media_play_position", 0);
			intent.putExtra("media_from_is_renderer", true);
			intent.putParcelableArrayListExtra("media_play_list", list);
			context.startActivity(intent);
			currentUrl = pickedUrl;
			// This value tags outgoing broadcasts and is what the receiver compares incoming ones
			// against.
			mediaType = resolveMediaType(targetResource);
		} else {
			Log.e("AndroidRendener", "startPlayer error!!!");
			return false;
		}
		return true;
	}

	/**
	 * The player activities read the MediaDataM filled here back through the same getters.
	 */
	private ArrayList buildPlayList(MediaResource targetResource) {
		ArrayList list = new ArrayList();
		MediaDataM bean = new MediaDataM();
		final MediaObjectMetadata media = targetResource
				.getMediaObjectMetadata();
		bean.setSourceType(0);
		bean.setMetadata(media.toXML());
		mimeType = targetResource.getMimeType();
		// Must run after the mimeType assignment above so an image's chosen mime type replaces it
		// before setMimeType.
		bean.setUrl(pickBestUrl(media, targetResource.getUrl()));
		// pickBestUrl returns null when no image resource qualifies, so the resource's own URL is
		// used instead.
		if (bean.getUrl() == null) {
			bean.setUrl(targetResource.getUrl());
		}
		bean.setMimeType(mimeType);
		bean.setDuration(targetResource.getDuration());
		bean.setTimeText(targetResource.getDurationStr());
		if (media.getObjectType() != null) {
			bean.setObjectType(media.getObjectType().toString());
		}
		bean.setTitle(media.getName());

		bean.setAlbum(media.getAlbum());

		bean.setArtist(media.getArtist());

		if (media.getBookmark() != null) {
			bean.setBookmark(media.getBookmark().toString());
		}
		bean.setThumbnailUrl(media.getAlbumArtUri());
		bean.setObjectId(media.getValue(MediaObjectMetadata.OBJECT_ID, 0));

		bean.setSize(targetResource.getNumBytes());

		if (media.get(MediaObjectMetadata.DATE) != null) {
			bean.setYear((String) media.get(MediaObjectMetadata.DATE));
		}
		bean.setWidth(targetResource.getWidth());
		bean.setHeight(targetResource.getHeight());
		list.add(bean);
		return list;
	}

	/**
	 * The seekable flag reported by the player is passed for both arguments.
	 */
	private void updateAvailableActions() {
		mutableState().updateAvailableActions(seekable, seekable);
	}

	/**
	 * Rounds up: with a maximum of 15 and a stream level of 7, (700 + 14) / 15 gives 47. A level
	 * of 0 gives 0, so the previously published volume is kept and muting does not erase the
	 * stored percentage.
	 */
	private int readVolumePercent() {
		final int currentStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		final int volume = (currentStreamVolume * 100 + maxVolume - 1) / maxVolume;
		return volume > 0 ? volume : mutableState().getVolume();
	}

	/**
	 * Mute is inferred from a stream level of 0; no separate mute flag is kept.
	 */
	private boolean isStreamMuted() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
	}

	private void syncVolumeState() {
		updateVolumeState(isStreamMuted(), readVolumePercent());
	}

	private void resetPlayback() {
		currentUrl = null;
		mediaType = null;
		setPositionMillis(0);
	}

	private void registerMediaReceiver() {
		IntentFilter intent = new IntentFilter();
		intent.addAction("action_media_to_renderer_paused_playback");
		intent.addAction("action_media_to_renderer_playing");
		intent.addAction("action_media_to_renderer_seek_millis");
		intent.addAction("action_media_to_renderer_stoped");
		intent.addAction("action_media_to_renderer_transitioning");
		context.registerReceiver(mediaReceiver, intent);
	}

	/**
	 * params is read only for the seek action, which must be given one value. Every broadcast
	 * carries the current media type when one is set.
	 */
	private void sendBroadcast(String action, long... params) {
		Log.d("AndroidRendener", "sendBroadcast =" + action);
		Intent intent = new Intent(action);
		if (mediaType != null) {
			intent.putExtra("action_intent_renderer_media_type", mediaType.toString());
		}
		if ("action_renderer_seek_millis".equalsIgnoreCase(action)) {
			intent.putExtra("action_intent_renderer_seek_millis", params[0]);
		}
		context.sendBroadcast(intent);
	}

	/**
	 * Returns the resource's own media type.
	 */
	private static MediaType resolveMediaType(MediaResource resolution) {
		MediaType mediaType = MediaType.UNKNOWN;
		return resolution.getMediaType();
	}

	/**
	 * Field initializers run before the constructor body, so this is non-null when the constructor
	 * calls registerMediaReceiver.
	 */
	private BroadcastReceiver mediaReceiver = new MediaToRendererReceiver(this);

	/**
	 * Audio checks only the given resource. Images and video scan the item's resources and return
	 * the first, in map iteration order, whose media type name equals the object type and that
	 * canPlay accepts. Null means nothing playable.
	 */
	public MediaResource selectPlayableResource(
			MediaResource targetResource) {
		final MediaObjectMetadata media = targetResource
				.getMediaObjectMetadata();
		final ObjectType objectType = media.getObjectType();
		switch (objectType) {
		case AUDIO:
			return canPlay(targetResource) ? targetResource : null;
		case IMAGE:
		case VIDEO:
			final Map<String, MediaResource> resources = targetResource
					.getMediaObjectMetadata().getResources();
			for (final String id : resources.keySet()) {
				final MediaResource res = resources.get(id);
				if (ObjectType.fromString(res.getMediaType().toString()) == objectType) {
					if (canPlay(res) == true) {
						return res;
					}
				}
			}
			return null;
		default:
			return null;
		}
	}

	/**
	 * Triggered by the player's transitioning broadcast. If the internal status is already
	 * TRANSITIONING, play() runs. Either way the status ends as TRANSITIONING and is published, so
	 * the next call takes the play() branch.
	 */
	public synchronized void onPrepared(long duration) {
		Log.d("AndroidRendener", "onPrepared()");
		mutableState().setBufferPercent(0);
		mutableState().setDuration(duration);

		prepared = true;
		if (status == RendererStatus.TRANSITIONING) {
			play();
		}
		status = RendererStatus.TRANSITIONING;
		notifyStatusChanged(status, false);
	}

	/**
	 * Mirrors a status reported by a player; STOPPED also resets playback through
	 * notifyStatusChanged.
	 */
	public void setStatus(RendererStatus status, boolean error) {
		this.status = status;
		notifyStatusChanged(status, error);
	}

	public void setPositionMillis(long positionMillis) {
		this.positionMillis = positionMillis;
	}

	@Override
	public long getPositionMillis() {
		if (mediaType != null && mediaType.equals(MediaType.AUDIO)) {
			setPositionMillis(MusicUtils.getPosition());
		}
		return positionMillis;
	}

	/**
	 * Re-reads the system volume on every call, so changes made outside the renderer show up in
	 * the returned state.
	 */
	@Override
	public LocalRendererState getState() {
		syncVolumeState();
		return super.getState();
	}

	/**
	 * Stops listening for player feedback and broadcasts NO_MEDIA_PRESENT to the status receivers.
	 */
	@Override
	public synchronized void onDestroyed() {
		Log.d("AndroidRendener", "onDestroyed()");
		context.unregisterReceiver(mediaReceiver);
		sendBroadcast(RendererStatus.NO_MEDIA_PRESENT.toString());
	}

	/**
	 * Needs a current item. It broadcasts PLAYING to the player before publishing the new status.
	 */
	@Override
	public MediaControlResult play() {
		if (mutableState().getCurrentItem() == null) {
			Log.e("LocalRenderer-me", "no current item");
			return MediaControlResult.INVALID_PARAM;
		}
		status = RendererStatus.PLAYING;
		sendBroadcast(RendererStatus.PLAYING.toString());
		notifyStatusChanged(status, false);
		return MediaControlResult.SUCCESS;
	}

	/**
	 * Only forwards the request. The stored position changes when a seek_millis broadcast comes
	 * back from the player.
	 */
	@Override
	public MediaControlResult seekMillis(long millis) {
		sendBroadcast("action_renderer_seek_millis", millis);
		return MediaControlResult.SUCCESS;
	}

	/**
	 * Null clears the item; stop() relies on this. The item is stored as current before the kar
	 * and playability checks, so it stays current even when NO_SUPPORTED_OBJECTS is returned.
	 */
	@Override
	public synchronized MediaControlResult setCurrentMediaItem(
			MediaResource targetResource) {
		Log.d("AndroidRendener", "setCurrentMediaItem(" + targetResource + ")");
		// Switching to a different item resets status to STOPPED, so setDataSource reports
		// STOPPED rather than TRANSITIONING.
		if (mutableState().getCurrentItem() != null
				&& targetResource != null
				&& !mutableState().getCurrentItem().equals(targetResource)) {
			Log.e("AndroidRendener", "Url is change");
			status = RendererStatus.STOPPED;
			resolveMediaType(targetResource);
		}
		mutableState().setCurrentItem(targetResource);
		String extension = "";
		if (targetResource != null) {
			extension = (String) targetResource.getMediaObjectMetadata().get(
					MediaItemMetadata.EXTENSION);
			if (extension != null && extension.equals("kar")) {
				return MediaControlResult.NO_SUPPORTED_OBJECTS;
			}
			targetResource = selectPlayableResource(targetResource);
			if (targetResource == null) {
				Log.e("AndroidRendener", "NO_SUPPORTED_OBJECTS extension = "
						+ extension);
				return MediaControlResult.NO_SUPPORTED_OBJECTS;
			}
		}
		return setDataSource(targetResource,
				(targetResource == null) ? null : targetResource.getUrl());
	}

	@Override
	public MediaControlResult setMuted(boolean isMuted) {
		if (audioManager == null) {
			return MediaControlResult.FAILED;
		}
		// When muting, the stream goes to 0 while the published percentage stays. Unmuting
		// re-applies readVolumePercent, which returns that stored percentage because the stream
		// reads 0.
		if (isStreamMuted() == isMuted) {
			// no changes
			syncVolumeState();
		} else {
			applyVolume(isMuted, readVolumePercent());
		}
		return MediaControlResult.SUCCESS;
	}

	@Override
	public MediaControlResult setNextMediaItem(MediaResource item) {
		// True only when moving between null and non-null, so the NEXT action and stateChanged
		// fire only then. Replacing one next item with another fires nothing.
		final boolean changed = (item == null) ^ (mutableState()
				.getNextItem() == null);
		mutableState().setNextItem(item);
		if (changed) {
			if (item == null) {
				mutableState().removeAvailableActions(RendererAction.NEXT);
			} else {
				mutableState().addAvailableActions(RendererAction.NEXT);
			}
			stateChanged();
		}
		return MediaControlResult.SUCCESS;
	}

	@Override
	public MediaControlResult setPaused(boolean isPaused) {
		// Unpausing is handled as play().
		if (!isPaused) {
			return play();
		}
		if (mutableState().getCurrentItem() == null) {
			Log.e("AndroidRendener", "no current item");
			return MediaControlResult.INVALID_PARAM;
		}
		if (mutableState().hasError()) {
			Log.e("AndroidRendener", "cannot pause while in error state");
			return MediaControlResult.FAILED;
		}
		// The internal status moves to PAUSED_PLAYBACK only from PLAYING, but PAUSED_PLAYBACK is
		// broadcast and published in every case that gets here.
		if (status == RendererStatus.PLAYING) {
			status = RendererStatus.PAUSED_PLAYBACK;
		}
		sendBroadcast(RendererStatus.PAUSED_PLAYBACK.toString());
		notifyStatusChanged(RendererStatus.PAUSED_PLAYBACK, false);
		return MediaControlResult.SUCCESS;
	}

	@Override
	public MediaControlResult setVolume(int percentage) {
		// Clamped to 1..100 before the audioManager check. Zero becomes 1, so this path never sets
		// level 0; muting is separate.
		if (percentage <= 0) {
			percentage = 1;
		} else if (percentage > 100) {
			percentage = 100;
		}
		if (audioManager == null) {
			return MediaControlResult.FAILED;
		}
		applyVolume(isStreamMuted(), percentage);
		sendBroadcast("action_renderer_volume_change");
		return MediaControlResult.SUCCESS;
	}

	@Override
	public MediaControlResult skipToNext() {
		Log.d("AndroidRendener", "skipToNext()");
		return super.skipToNext();
	}

	@Override
	public MediaControlResult skipToPrev() {
		Log.d("AndroidRendener", "skipToPrev()");
		return super.skipToPrev();
	}

	/**
	 * Broadcasts STOPPED, then clears the item, which publishes NO_MEDIA_PRESENT through
	 * setDataSource.
	 */
	@Override
	public MediaControlResult stop() {
		Log.d("AndroidRendener", "stop()");
		sendBroadcast(RendererStatus.STOPPED.toString());
		return setCurrentMediaItem(null);
	}

	/**
	 * Rounds up: with a maximum of 15, 50 percent gives (750 + 99) / 100 = 8. The requested
	 * percentage, not a re-read value, is what gets published.
	 */
	private void applyVolume(boolean isMuted, int percentage) {
		final int volume = (maxVolume * percentage + 99) / 100;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, isMuted ? 0
				: volume, 0);
		updateVolumeState(isMuted, percentage);
	}
}
