/*
 * Callbacks for one display call: start, success with a bitmap, or failure with a reason.
 */
package com.lenovo.homecloud.pictures.loader;

import android.graphics.Bitmap;

public interface DisplayListener {
	public void onStart();

	public void onSuccess(Bitmap result);

	public void onFail(LoadError error);
}
