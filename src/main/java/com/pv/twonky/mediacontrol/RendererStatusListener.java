/*
 * Receives a renderer's status changes, one callback per kind: detection, loss or offline loading,
 * transport state (playing, paused, recording, stopped, transitioning, no media), and changes to
 * volume, mute, picture settings, metadata, duration, rating, actions or error status.
 */
package com.pv.twonky.mediacontrol;

public interface RendererStatusListener {
	public void onRendererAvailableActionsChanged(RendererContext context);
	/**
	 * Detection, loss and offline loading also hand over the renderer's Bookmark; every other
	 * callback passes the context alone.
	 */
	public void onRendererDetected(RendererContext context, Bookmark b);
	public void onRendererLost(RendererContext context, Bookmark b);
	public void onRendererOfflineLoaded(RendererContext context, Bookmark b);
	public void onRendererPlaying(RendererContext context);
	public void onRendererPausedPlayback(RendererContext context);
	public void onRendererPausedRecording(RendererContext context);
	public void onRendererRecording(RendererContext context);
	public void onRendererStopped(RendererContext context);
	public void onRendererTransitioning(RendererContext context);
	public void onRendererNoMediaPresent(RendererContext context);
	public void onRendererStatusChanged(RendererContext context);
	public void onRendererMuteChanged(RendererContext context);
	public void onRendererVolumeChanged(RendererContext context);
	public void onRendererMetadataChanged(RendererContext context);
	public void onRendererContrastChanged(RendererContext context);
	public void onRendererBrightnessChanged(RendererContext context);
	public void onRendererLoudnessChanged(RendererContext context);
	public void onRendererParentalRatingChanged(RendererContext context);
	public void onRendererDurationChanged(RendererContext context);
	public void onRendererErrorStatusChanged(RendererContext context);
}
