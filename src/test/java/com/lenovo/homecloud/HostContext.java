package com.lenovo.homecloud;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part of starting, stopping and binding services: like Android for an app that
 * targets an SDK below 21 (this manifest's 19), it takes an implicit service intent, which the
 * host then resolves from the manifest; Robolectric alone refuses it.
 */
@Implements(className = "android.app.ContextImpl")
public class HostContext extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
