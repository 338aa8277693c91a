/*
 * Runs PictureLoading's show and hide steps on this handler's thread: what 1 starts the animation
 * and shows the loading layout, what 2 stops and hides them.
 */
package com.lenovo.homecloud.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PictureLoadingHandler extends Handler {
	final PictureLoading loading;

	PictureLoadingHandler(PictureLoading loading) {
		this.loading = loading;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {

		case 1:
			loading.animation.start();
			loading.loadingLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			loading.animation.stop();
			loading.loadingLayout.setVisibility(View.GONE);
			break;
		}

	}
}
