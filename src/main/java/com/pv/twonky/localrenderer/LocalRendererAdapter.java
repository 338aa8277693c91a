/*
 * Implements every callback of LocalRendererListener with an empty body, so a subclass overrides
 * only the events it needs and inherits no-ops for the rest. Most callbacks receive the renderer
 * that changed plus its before and after values, while onErrorStateChanged receives only the new
 * error status.
 */
package com.pv.twonky.localrenderer;

import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaResource;

import java.util.Set;

/**
 * Empty implementation of {@link LocalRendererListener}. This
 * can be useful for users of this interface when they have no interest in
 * all of the events.
 */
public class LocalRendererAdapter implements LocalRendererListener {
	
	/**
	 * The public no-argument constructor allows anonymous subclasses to be written as new
	 * LocalRendererAdapter() with a body.
	 */
	public LocalRendererAdapter() {
	}

	@Override
	public void onAvailableActionsChanged(LocalRenderer renderer, Set<RendererAction> before, Set<RendererAction> after) {
	}

	@Override
	public void onBrightnessChanged(LocalRenderer renderer, int before, int after) {
	}

	@Override
	public void onBufferingChanged(LocalRenderer renderer, int before, int after) {
	}

	@Override
	public void onContrastChanged(LocalRenderer renderer, int before, int after) {
	}

	@Override
	public void onCurrentItemChanged(LocalRenderer renderer, MediaResource before, MediaResource after) {
	}

	@Override
	public void onDurationChanged(LocalRenderer renderer, long before, long after) {
	}

	@Override
	public void onErrorStateChanged(LocalRenderer renderer, RendererErrorStatus error) {
	}

	@Override
	public void onLoudnessChanged(LocalRenderer renderer, boolean before, boolean after) {
	}

	@Override
	public void onMuteChanged(LocalRenderer renderer, boolean before, boolean after) {
	}

	@Override
	public void onNextItemChanged(LocalRenderer renderer, MediaResource before, MediaResource after) {
	}

	@Override
	public void onVolumeChanged(LocalRenderer renderer, int before, int after) {
	}

	/**
	 * The before and after arguments here are whole state objects, so an override can compare
	 * several fields in one place.
	 */
	@Override
	public void onStateChanged(LocalRenderer renderer, LocalRendererState before, LocalRendererState after) {
	}

	@Override
	public void onStatusChanged(LocalRenderer renderer, RendererStatus before, RendererStatus after) {
	}

	@Override
	public void onParentalRatingChanged(LocalRenderer renderer, int before,
			int after) {
	}

	@Override
	public void onContentLengthChanged(LocalRenderer renderer,
			long before, long after) {
	}

}
