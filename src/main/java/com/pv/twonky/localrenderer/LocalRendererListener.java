/*
 * Callbacks for changes on a local renderer. Each method names one property and receives the
 * renderer plus that property's old and new value. onErrorStateChanged is the exception and
 * receives only the new error status.
 */
package com.pv.twonky.localrenderer;

import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaResource;

import java.util.Set;

public interface LocalRendererListener {

	/**
	 * Both sets hold RendererAction values, so what was added or removed is the difference between
	 * the two sets.
	 */
	void onAvailableActionsChanged(LocalRenderer localRenderer, Set<RendererAction> oldAvailableActions, Set<RendererAction> newAvailableActions);

	void onBrightnessChanged(LocalRenderer localRenderer, int oldBrightness, int newBrightness);

	void onBufferingChanged(LocalRenderer localRenderer, int oldBuffering, int newBuffering);

	void onContentLengthChanged(LocalRenderer localRenderer, long oldContentLength, long newContentLength);

	void onContrastChanged(LocalRenderer localRenderer, int oldContrast, int newContrast);

	void onCurrentItemChanged(LocalRenderer localRenderer, MediaResource oldCurrentItem, MediaResource newCurrentItem);

	void onDurationChanged(LocalRenderer localRenderer, long oldDuration, long newDuration);

	/**
	 * No previous error status is passed, so a listener that needs it must remember the last value
	 * itself.
	 */
	void onErrorStateChanged(LocalRenderer localRenderer, RendererErrorStatus newState);

	void onLoudnessChanged(LocalRenderer localRenderer, boolean oldLoudness, boolean newLoudness);

	void onMuteChanged(LocalRenderer localRenderer, boolean oldMuted, boolean newMuted);

	void onNextItemChanged(LocalRenderer localRenderer, MediaResource oldNextItem, MediaResource newNextItem);

	void onParentalRatingChanged(LocalRenderer localRenderer, int oldRating, int newRating);

	/**
	 * Receives whole LocalRendererState objects; their equals compares every field, the available
	 * actions and the error status.
	 */
	void onStateChanged(LocalRenderer localRenderer, LocalRendererState oldState, LocalRendererState newState);

	/**
	 * Reports only the playback status, which LocalRendererState also holds in its status field.
	 */
	void onStatusChanged(LocalRenderer localRenderer, RendererStatus oldStatus, RendererStatus newStatus);

	void onVolumeChanged(LocalRenderer localRenderer, int oldVolume, int newVolume);
}
