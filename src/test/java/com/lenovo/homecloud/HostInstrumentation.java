package com.lenovo.homecloud;

import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host's part of bindService: the app's own service is created (once) and its onBind binder
 * handed to the connection, where Robolectric alone would hand a null binder.
 */
@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {

	@Override
	protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
		Service service = Host.service(intent);
		return new ServiceConnectionDataWrapper(new ComponentName(service, service.getClass()), service.onBind(intent));
	}
}
