/*
 * A DisplayListener whose start, success and failure callbacks all do nothing, so a picture load
 * reports to no one.
 */
package com.lenovo.homecloud;

import android.graphics.Bitmap;

import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.LoadError;

class PictureLoadListener implements DisplayListener {
   final LocalFileAdapter adapter;
   PictureLoadListener(LocalFileAdapter adapter) {
    this.adapter = adapter;
}
   @Override
   public void onStart() {
   }

   @Override
   public void onSuccess(Bitmap bitmap) {
   }

   @Override
   public void onFail(LoadError errorCode) {
   }
}
