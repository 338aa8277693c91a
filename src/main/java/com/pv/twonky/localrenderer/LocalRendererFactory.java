/*
 * Builds the Android composite renderer for a local renderer and creates, names and enables its
 * registration. Destroying it tears that registration down and clears the shared name and UDN.
 * Both methods lock the factory, and only the registration from the latest creation is kept.
 */
package com.pv.twonky.localrenderer;

import android.content.Context;

import com.pv.twonky.localrenderer.android.AndroidLocalRenderers;

import java.util.UUID;

/**
 *  Use this class to create and configure local renderers.
 */
public class LocalRendererFactory extends LocalRenderer.Factory {

	private LocalRenderer.Registration mRegistration;

	@Override
	protected synchronized LocalRenderer createLocalRendererImpl(Object os, boolean hasVideo, boolean hasImage, boolean isPublic, String deviceName) {
		// os must be a Context or the cast throws; audio/video is always enabled, and hasVideo
		// becomes the PCS feature flag.
		AndroidLocalRenderers localRenderer = new AndroidLocalRenderers((Context)os, true, hasVideo, hasImage);

		mRegistration = localRenderer.createRegistration();

		LocalRendererFactory.deviceName = deviceName;
		if (isPublic) {
			// Public renderers keep the same UDN on every creation; private ones get a new random
			// UUID each time.
			udn = "uuid:32b340c4-dad4-4785-8351-c5749e861af6"; // fixed UDN for public renderers
		} else {
			udn = "uuid:" + UUID.randomUUID().toString();
		}

		mRegistration.setFriendlyName(deviceName);
		mRegistration.setModelName("ExampleRenderer");
		mRegistration.setUdn(udn);
		// If setPublic or enable throws IllegalStateException, the renderer is still returned
		// without the remaining steps.
		try {
			mRegistration.setPublic(isPublic);
			mRegistration.enable();
		} catch (IllegalStateException e) {}
		return localRenderer;
	}

	@Override
	protected synchronized void destroyLocalRendererImpl(LocalRenderer localRenderer) {
		// The registration is nulled even when destroy throws, so a second call does nothing but
		// clear the name and UDN.
		if (mRegistration != null) {
			try {
				mRegistration.destroy();
			} catch (IllegalStateException e) {}
			mRegistration = null;
		}
		deviceName = null;
		udn = null;
	}
}
