/*
 * Runs a play request against a network media renderer off the calling thread and reports the
 * outcome to a listener. executeAction reads the action kind and its arguments and dispatches to
 * playBookmark, playMetadata or playList. Each of these opens a renderer context, stores it in a
 * field, moves it to the renderer bookmark, fills the queue and starts playback. buildResult then
 * reads the renderer name and play state from that same context and closes it, so a play method
 * must run before buildResult on the same instance. The lifecycle hooks map onto listener
 * callbacks: pre-execute to onPlayStarted, result to onPlayResult, cancel to onPlayStopped.
 */
package com.lenovo.homecloud.browse2;

import android.util.Log;

import com.lenovo.homecloud.asynctask.BackgroundTask;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.PlayMode;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.util.MediaControlException;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.RendererMetadata;

import java.util.ArrayList;

public class PlayToTask extends BackgroundTask {

	/**
	 * May be null; every callback site checks it before calling.
	 */
	private PlayToListener listener;
	/**
	 * Opened by a play method, then read, closed and set to null by buildResult.
	 */
	private RendererContext rendererContext;

	/**
	 * Object bookmark being played; when set, buildResult looks up the media type from it instead
	 * of using mediaType.
	 */
	private String currentItem;
	private String targetBookmark;
	/**
	 * Media type string from the metadata action, reported by buildResult only when currentItem is
	 * null.
	 */
	private String mediaType;

	public PlayToTask(PlayToListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens a short-lived server context, moves it to the object bookmark and parses its
	 * OBJECT_TYPE metadata into a MediaType; returns null when the context cannot be created, and
	 * closes the context otherwise.
	 */
	private MediaType resolveMediaType(String mediaObjectBookmark) {
		MediaType mediaType = null;
		ServerContext serverContext = MediaControl.createServerContext();
		if (serverContext == null) {
			Log.e("PlayToAsyncTask", "Error creating context: "
					+ MediaControlResult.getLastResult());
		} else {
			serverContext.goBookmark(Bookmark.toBookmark(mediaObjectBookmark));
			mediaType = MediaType.fromString(serverContext.extractMetadata(
					MediaObjectMetadata.OBJECT_TYPE,
					0));
			serverContext.close();
		}
		return mediaType;
	}

	/**
	 * Appends one object using its own renderer context, separate from the field. Each library
	 * call is followed by checkResult; a failing step jumps to the catch, which only logs, so
	 * during playList one bad item does not stop the remaining ones.
	 */
	private void addToQueue(Bookmark rendererBookmark, Bookmark objectBookmark) {
		logDebug("Adding item " + objectBookmark + " to queue.");
		RendererContext rendererContext = MediaControl
				.createRendererContext();
		try {
			MediaControlException
					.checkResult("Error creating renderer context.");

			rendererContext.goBookmark(rendererBookmark);
			MediaControlException
					.checkResult("Error navigating to renderer bookmark.");

			// On a non-empty queue the context is moved to the last entry first, e.g. a count of 3
			// moves to index 2, so the addition is made relative to the tail; an empty queue needs
			// no move.
			int index = rendererContext.getQueueItemCount();
			if (index > 0) {
				rendererContext.goQueueItemIndex(--index);
				MediaControlException
						.checkResult("Error navigating to queue item index "
								+ index + ".");
			}

			rendererContext.addToQueue(objectBookmark);
			MediaControlException.checkResult("Error adding item to queue.");
			logDebug("Queue size = " + rendererContext.getQueueItemCount()
					+ ".");

		} catch (MediaControlException e) {
			logDebug("Add to queue error." + e);
		} finally {
			if (rendererContext != null) {
				rendererContext.close();
			}
		}
	}

	private void logDebug(String text) {
		if (text != null)
			Log.d("PlayToAsyncTask", text);
	}

	/**
	 * When an item bookmark is known, the media type comes from looking it up with
	 * resolveMediaType; otherwise it comes from the metadata action's string. executeAction calls
	 * this even when no play method ran, and mediaResult is then null.
	 */
	public PlayToResult buildResult(MediaControlResult mediaResult) {
		Log.d("PlayToAsyncTask", "play to setResult: " + mediaResult);
		PlayToResult result = new PlayToResult();
		result.mediaResult = mediaResult;
		result.rendererBookmark = targetBookmark;
		if (rendererContext != null) {
			result.rendererName = rendererContext.extractMetadata(
					RendererMetadata.DEVICE_NAME,
					0);
		}
		if (currentItem != null) {
			result.currentItem = currentItem;
			result.mediaType = resolveMediaType(currentItem).toString();
		} else {
			result.mediaType = mediaType;
		}

		// set the playstate if available
		if (rendererContext != null && rendererContext.getState() != null) {
			result.playState = rendererContext.getState().status
					.toString();
		}

		Log.d("PlayToAsyncTask", "play to Result: " + result.toString());
		// Closing here ends the context opened by the play method; a second call would report no
		// renderer name or play state.
		if (rendererContext != null) {
			rendererContext.close();
			rendererContext = null;
		}
		return result;
	}

	/**
	 * Moves a fresh renderer context to the renderer and replaces any queued items with this
	 * single object. It picks REPEAT_ONE when the object resolves to an image and CONSUME
	 * otherwise, then plays with those modes. If either bookmark is null, no navigation happens.
	 */
	public MediaControlResult playBookmark(String rendererBookmark,
			String objectBookmark) {

		targetBookmark = rendererBookmark;
		currentItem = objectBookmark;

		rendererContext = MediaControl.createRendererContext();

		if ((rendererBookmark != null) && (objectBookmark != null)) {
			boolean ok = rendererContext.goBookmark(Bookmark
					.toBookmark(rendererBookmark));
			if (ok) {
				// Playback is stopped and the queue cleared only when something is already queued.
				if (rendererContext.getQueueItemCount() > 0) {
					rendererContext.stop();
					rendererContext.clearQueue();
				}

				rendererContext
						.addToQueue(Bookmark.toBookmark(objectBookmark));
				if (MediaType.IMAGE == resolveMediaType(objectBookmark)) {
					rendererContext.setPlayModes(PlayMode.REPEAT_ONE);
				} else {
					rendererContext.setPlayModes(PlayMode.CONSUME);
				}
				rendererContext
						.play(rendererContext.getPlayModes());
			} else {
				Log.d("PlayToAsyncTask", "goBookmark failed: "
						+ MediaControlResult.getLastResult());
			}
		}
		// The library's last result reflects the final call made: play on success, or the failing
		// goBookmark.
		return MediaControlResult.getLastResult();
	}

	/**
	 * Follows the same steps as playBookmark, but names the item by server and object and takes
	 * the media type from the caller's string without a lookup. It does not set currentItem.
	 */
	public MediaControlResult playMetadata(String rendererBookmark,
			String server, String object, String mediaType) {

		targetBookmark = rendererBookmark;

		rendererContext = MediaControl.createRendererContext();

		if ((rendererBookmark != null) && (server != null) && (object != null)) {
			boolean ok = rendererContext.goBookmark(Bookmark
					.toBookmark(rendererBookmark));
			if (ok) {
				if (rendererContext.getQueueItemCount() > 0) {
					rendererContext.stop();
					rendererContext.clearQueue();
				}

				rendererContext.addToQueue(server, object);
				if (MediaType.fromString(mediaType) == MediaType.IMAGE)
					rendererContext.setPlayModes(PlayMode.REPEAT_ONE);
				else
					rendererContext.setPlayModes(PlayMode.CONSUME);

				rendererContext
						.play(rendererContext.getPlayModes());
			} else {
				Log.d("PlayToAsyncTask", "goBookmark failed: "
						+ MediaControlResult.getLastResult());
			}
		}
		return MediaControlResult.getLastResult();
	}

	/**
	 * Clears the renderer queue unconditionally, then appends each entry through addToQueue, each
	 * on its own context with the same renderer bookmark, and plays in NORMAL mode.
	 */
	public MediaControlResult playList(String rendererBookmark,
			ArrayList queueList) {

		targetBookmark = rendererBookmark;
		// The first entry becomes currentItem so buildResult reports its media type; a null or
		// empty list leaves it null.
		currentItem = (queueList != null && !queueList.isEmpty())
				? (String) queueList.get(0) : null;

		rendererContext = MediaControl.createRendererContext();

		if ((rendererBookmark != null) && (queueList != null)) {
			boolean ok = rendererContext.goBookmark(Bookmark
					.toBookmark(rendererBookmark));
			if (ok) {
				rendererContext.clearQueue();

				for (int i = 0; i < queueList.size(); i++) {
					addToQueue(Bookmark.toBookmark(rendererBookmark),
							Bookmark.toBookmark((String) queueList.get(i)));
				}
				rendererContext.setPlayModes(PlayMode.NORMAL);

				rendererContext
						.play(rendererContext.getPlayModes());
			} else {
				Log.e("PlayToAsyncTask", "goBookmark failed: "
						+ MediaControlResult.getLastResult());
			}
		}
		return MediaControlResult.getLastResult();
	}

	/**
	 * Returns the PlayToResult that onResult later casts back.
	 */
	@Override
	protected Object runInBackground(Object... args) {
		PlayToResult result = executeAction(args);
		return result;
	}

	/**
	 * Gives the listener both the raw media result and the full result, then forwards to the base
	 * onResult.
	 */
	protected void deliverResult(PlayToResult result) {
		if (listener != null)
			listener.onPlayResult(result.mediaResult, result);
		super.onResult(result);
	}

	@Override
	protected void onResult(Object obj) {
		deliverResult((PlayToResult) obj);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onPlayStarted();
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		if (listener != null)
			listener.onPlayStopped();
		super.onCancelled();
	}

	/**
	 * Argument layout: [0] PlayAction, [1] renderer bookmark, then for the bookmark action [2]
	 * object bookmark; for the metadata action [2] server, [3] object, [4] media type; for the
	 * list action [2] ArrayList of bookmark strings. If a needed argument is null, no play method
	 * runs, but a result with a null mediaResult is still built.
	 */
	protected PlayToResult executeAction(Object... args) {
		MediaControlResult result = null;

		PlayAction playAction = (PlayAction) args[0];
		String target = (String) args[1];
		String server, object;
		ArrayList queueList = null;

		switch (playAction) {
		case ACTION_PLAY_TO_BOOKMARK:
			// Stored before the null check, so buildResult can resolve its type even when no play
			// runs.
			currentItem = (String) args[2];

			if ((target != null) && (currentItem != null))
				result = playBookmark(target, currentItem);
			break;

		case ACTION_PLAY_TO_METADATA:
			server = (String) args[2];
			object = (String) args[3];
			mediaType = (String) args[4];

			if ((target != null) && (server != null) && (object != null)
					&& (mediaType != null))
				result = playMetadata(target, server, object, mediaType);
			break;

		case ACTION_PLAY_TO_LIST:
			queueList = (ArrayList) args[2];

			if ((target != null) && (queueList != null))
				result = playList(target, queueList);
			break;

		default:
			break;
		}

		return buildResult(result);
	}
}
