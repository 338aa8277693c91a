package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's check of service intents as Android makes it: an implicit intent (an action alone)
 * starts or binds a service of an app that targets an SDK below 21, where Robolectric refuses it
 * whatever the target. A broadcast carries the intent as it is when it is sent, as Android's
 * parcel does, where Robolectric hands the receivers the sender's object that it may change since.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostContext extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent intent) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(intent);
		}
	}

	@Override
	protected void sendBroadcast(Intent intent) {
		super.sendBroadcast(new Intent(intent));
	}
}
