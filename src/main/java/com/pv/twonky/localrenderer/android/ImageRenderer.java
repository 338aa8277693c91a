package com.pv.twonky.localrenderer.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.widget.ImageSwitcher;

import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.localrenderer.LocalRenderer.Resource;
import com.pv.twonky.localrenderer.LocalRendererState;
import com.pv.twonky.localrenderer.RendererAction;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.Log;

/**
 * Implementation of LocalRenderer for Android to render image items.
 */
class ImageRenderer extends LocalRenderer implements ImageViewManager.DownloadListener {

	private final static String TAG = "ImageRenderer";

	/**
	 * The status that was requested. The reported status only reaches it when the download
	 * callback arrives.
	 */
	private RendererStatus mDesiredStatus = RendererStatus.STOPPED;
	private ImageViewManager mImageManager = null;

	public ImageRenderer(Context context, Display display) {
		mImageManager = new ImageViewManager(context, null, display);
		// Download results come back through this listener and drive all later state changes.
		mImageManager.addDownloadListener(this);

		// Supported resources
		resources().add(Resource.SCREEN);

		// Supported protocols
		protocols().add("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM");
		protocols().add("http-get:*:image/bmp:*");
		protocols().add("http-get:*:image/png:*");
		protocols().add("http-get:*:image/jpeg:*");
		protocols().add("http-get:*:image/gif:*");
	}

	/**
	 * State is fully updated before stateChanged, so listeners see the new status, error flag and
	 * actions together.
	 */
	private void notifyChanged(final RendererStatus desiredStatus, boolean error) {
		mutableState().setStatus(desiredStatus);
		mutableState().setError(error);
		updateAvailableActions();
		stateChanged();
	}

	/**
	 * Main media control (image) functionality: Sets the URL & plays the image
	 *
	 * @param item The current media item.
	 * @param url The source, e.g. the URL to fetch the image
	 */
	private synchronized MediaControlResult processCurrentMediaItem(final MediaResource item, final String url) {
		MediaControlResult result = MediaControlResult.SUCCESS;

		try {
			// A null URL means stop: the desired and reported status become STOPPED and the error
			// flag is cleared.
			if (url == null) {
				mDesiredStatus = RendererStatus.STOPPED;
				mutableState().setStatus(RendererStatus.STOPPED);
				mutableState().setError(false);
				mImageManager.stop();
			} else {
				Log.d(TAG, "setDataSource(" + url + ")");
				// When PLAYING is requested, TRANSITIONING is reported until the image arrives.
				// PAUSED_PLAYBACK and STOPPED are reported directly. Any other desired status
				// leaves the reported status as it was.
				switch (mDesiredStatus)
				{
				case PLAYING:
					mutableState().setStatus(RendererStatus.TRANSITIONING);
					mutableState().setError(false);
					break;
				case PAUSED_PLAYBACK:
				case STOPPED:
					mutableState().setStatus(mDesiredStatus);
					mutableState().setError(false);
					break;
				default: break;
				}

				// Starts the download; success or failure arrives later through onImageDownloaded
				// or onImageLoadFailure.
				mImageManager.play(url);
			}

			updateAvailableActions();

			stateChanged();
		} catch (Exception e) {
			Log.e(TAG, "error setting data source", e);
			result = MediaControlResult.FAILED;
		}

		return result;
	}

	private void updateAvailableActions() {
		mutableState().updateAvailableActions(false, false);
	}

	/**
	 * Returns the current position of the image.
	 *
	 * @return 0
	 */
	@Override public long getPositionMillis() {
		// Images have no timeline, so the position is always 0.
		return 0;
	}

	@Override
	public LocalRendererState getState() {
		return super.getState();
	}

	/**
	 * {@link ImageViewManager.DownloadListener} interface method
	 */
	@Override public void onImageDownloaded(Bitmap result) {
		// A downloaded image only counts as playing if an image switcher is attached to show it;
		// otherwise the status is STOPPED.
		if (mImageManager.getImageSwitcher() != null)
			mDesiredStatus = RendererStatus.PLAYING;
		else {
			mDesiredStatus = RendererStatus.STOPPED;
		}
		notifyChanged(mDesiredStatus, false);
	}

	/**
	 * {@link ImageViewManager.DownloadListener} interface method
	 */
	@Override public void onImageLoadFailure(ImageViewManager.ImageLoadFailure reason) {
		/* In case we couldn't download the image file, mark the error status as true and change
		* current status to stopped */
		mDesiredStatus = RendererStatus.STOPPED;
		// The error flag is set so that hasError reports the failed download.
		notifyChanged(mDesiredStatus, true);
	}

	/**
	 * @return the result of the play. Success if the current media item was set
	 */
	@Override public MediaControlResult play() {
		MediaControlResult result = MediaControlResult.SUCCESS;

		// Without a current item nothing changes, and INVALID_PARAM is returned.
		if (mutableState().getCurrentItem() == null) {
			Log.e(TAG, "no current item");
			result = MediaControlResult.INVALID_PARAM;
		} else {
			mDesiredStatus = RendererStatus.PLAYING;

			MediaResource currentItem = mutableState().getCurrentItem();

			result = processCurrentMediaItem(currentItem, currentItem.getUrl());
		}

		return result;
	}

	/**
	 * Seeks the image's time marker on the provided position.
	 *
	 * @param position
	 * @return FAILED because it is not supported for images
	 */
	@Override public MediaControlResult seekMillis(long position) {
		/* We currently don't support seek on images */
		return MediaControlResult.FAILED;
	}

	/**
	 * @param imageUri the URL which the image is obtained from
	 */
	public void setBitmapUrl(String imageUri) {
		// Starts a download directly, without updating state first; the resulting status comes
		// only through the download callbacks.
		mImageManager.play(imageUri);
	}

	/**
	 * Set the current item to be handled by the LocalRenderer
	 *
	 * @param currentMediaItem the item about to be handled by the LocalRenderer
	 * @return the result of the set. Success if the URL was valid
	 */
	@Override
	public synchronized MediaControlResult setCurrentMediaItem(MediaResource currentMediaItem) {
		Log.d(TAG, "setCurrentMediaItem(" + currentMediaItem + ")");
		// The item is stored before processing, so it stays current even when processing fails.
		mutableState().setCurrentItem(currentMediaItem);
		return processCurrentMediaItem(currentMediaItem, currentMediaItem != null ? currentMediaItem.getUrl() : null);
	}

	/**
	 * Sets the image switcher hosting the image.
	 *
	 * @param imageSwitcher the image switcher.
	 */
	public void setImageSwitcher(ImageSwitcher imageSwitcher) {
		mImageManager.setImageSwitcher(imageSwitcher);
	}

	/**
	 * @return a Mute failure since there is no audio involved in image handling.
	 */
	@Override public MediaControlResult setMuted(boolean muted) {
		return MediaControlResult.FAILED;
	}

	/**
	 * The next item to render when current item ends.
	 * Although this does not affect image rendering (no autoplay), the NEXT action
	 * is added or removed when the next item becomes set or null.
	 *
	 * @param nextItem the item we want to set as the next item to render
	 */
	@Override
	public MediaControlResult setNextMediaItem(MediaResource nextItem) {
		// Actions change only when the next item goes between null and non-null. Replacing one
		// item with another stores it without notifying listeners.
		boolean actionsNeedUpdate = (nextItem == null) != (mutableState().getNextItem() == null);
		mutableState().setNextItem(nextItem);

		if (actionsNeedUpdate) {
			if (nextItem == null) {
				mutableState().removeAvailableActions(RendererAction.NEXT);
			} else {
				mutableState().addAvailableActions(RendererAction.NEXT);
			}
			stateChanged();
		}

		return MediaControlResult.SUCCESS;
	}

	/**
	 * Pauses the image rendering in this LocalRenderer
	 *
	 * @param paused true for pause, false for stopping the pause and keep rendering
	 * @return  Result of the pause. Success if current item was set. Invalid param if
	 * current item is null. Failure if renderer in error state.
	 */
	@Override
	public MediaControlResult setPaused(boolean paused) {
		MediaControlResult result = MediaControlResult.SUCCESS;

		// Resuming is handled exactly like play.
		if (!paused) {
			// start/resume playback
			return play();
		} else {
			// pause playback
			if (mutableState().getCurrentItem() == null) {
				Log.e(TAG, "no current item");
				result = MediaControlResult.INVALID_PARAM;
			} else if  (mutableState().hasError()) {
				Log.e(TAG, "cannot pause while in error state");
				result = MediaControlResult.FAILED;
			} else {
				// Only a desired PLAYING becomes PAUSED_PLAYBACK, but the reported status is
				// PAUSED_PLAYBACK either way.
				if (mDesiredStatus == RendererStatus.PLAYING)
				{
					mDesiredStatus = RendererStatus.PAUSED_PLAYBACK;
				}
				mImageManager.pause();
				notifyChanged(RendererStatus.PAUSED_PLAYBACK, false);
			}
		}

		return result;
	}


	/**
	 * @return a failure since there is no audio involved in image handling.
	 */
	@Override public MediaControlResult setVolume(int vol) {
		return MediaControlResult.FAILED;
	}

	/**
	 * Stops the image rendering in this LocalRenderer.
	 * This method calls processCurrentMediaItem, which sets everything to `stopped` (null)
	 *
	 * @return the result of the stop.
	 */
	@Override public MediaControlResult stop() {
		// Stops the image and reports STOPPED; the current item stays stored in the state.
		return processCurrentMediaItem(null, null);
	}
}
