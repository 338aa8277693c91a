/*
 * An ImageView that follows at most one BitmapFetcher at a time. setFetcher cancels and detaches
 * any previous fetcher for a different key, then registers this view as observer and starts the
 * new one. Each callback first unregisters the view, ignores fetchers that are no longer current
 * and clears the current reference. Only a done callback sets the image from the fetched bitmap.
 */
package com.pv.data.cache.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.pv.data.cache.BitmapFetcher;
import com.pv.data.cache.Fetcher;

public class AsyncCacheImageView extends ImageView implements Fetcher.Observer
{
  private static final String TAG = "AsyncCacheImageView";
  private BitmapFetcher mFetcher;

  public AsyncCacheImageView(Context context)
  {
    super(context);
  }

  public AsyncCacheImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public AsyncCacheImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public void onFetcherCanceled(Fetcher fetcher)
  {
    // The cast requires every fetcher this view observes to be a BitmapFetcherImpl; any other
    // Fetcher throws ClassCastException here.
    onFetcherCanceled((BitmapFetcherImpl)fetcher);
  }

  public void onFetcherCanceled(BitmapFetcherImpl fetcher)
  {
    // Removed before the identity check, so a stale fetcher stops calling back either way.
    fetcher.getObservers().remove(this);
    if (this.mFetcher != fetcher)
    {
      Log.w("AsyncCacheImageView", "onFetcherCanceled: fetcher callback doesn't match current fetcher.");
      return;
    }
    this.mFetcher = null;
  }

  public void onFetcherDone(Fetcher fetcher)
  {
    onFetcherDone((BitmapFetcherImpl)fetcher);
  }

  public void onFetcherDone(BitmapFetcherImpl fetcher)
  {
    fetcher.getObservers().remove(this);
    if (this.mFetcher != fetcher)
    {
      Log.w("AsyncCacheImageView", "onFetcherDone: fetcher callback doesn't match current fetcher.");
      return;
    }
    Log.w("AsyncCacheImageView", "onFetcherDone: setting image");
    // The bitmap is cast to Bitmap; a null fetch result reaches setImageBitmap as null.
    setImageBitmap((Bitmap)fetcher.getBitmap());
    this.mFetcher = null;
  }

  public void onFetcherError(Fetcher fetcher, Throwable e)
  {
    onFetcherError((BitmapFetcherImpl)fetcher, e);
  }

  public void onFetcherError(BitmapFetcherImpl fetcher, Throwable e)
  {
    fetcher.getObservers().remove(this);
    if (this.mFetcher != fetcher)
    {
      Log.w("AsyncCacheImageView", "onFetcherError: fetcher callback doesn't match current fetcher.");
      return;
    }
    this.mFetcher = null;
  }

  public void setFetcher(BitmapFetcher fetcher)
  {
    Log.v("AsyncCacheImageView", "setFetcher for: " + (fetcher != null ? fetcher.getBitmapKey() : null));
    if (this.mFetcher != null)
    {
      Log.v("AsyncCacheImageView", "setFetcher there was a current fetcher: " + this.mFetcher.getBitmapKey());
      // The same key means the running fetch already serves this request, so the new fetcher is
      // dropped without being started.
      if (fetcher != null && this.mFetcher.getBitmapKey().contentEquals(fetcher.getBitmapKey()))
      {
        Log.v("AsyncCacheImageView", "setFetcher already loading: " + fetcher.getBitmapKey() + " don't start fetcher");
        return;
      }
      Log.v("AsyncCacheImageView", "setFetcher need to cancel: " + this.mFetcher.getBitmapKey());
      // Detached before cancel so the later canceled callback does not reach this view.
      this.mFetcher.getObservers().remove(this);
      this.mFetcher.cancel();
      this.mFetcher = null;
    }
    if (fetcher != null)
    {
      this.mFetcher = fetcher;
      this.mFetcher.getObservers().add(this);
      try
      {
        Log.v("AsyncCacheImageView", "setFetcher start fetcher: " + this.mFetcher.getBitmapKey());
        this.mFetcher.start();
      }
      catch (Exception e)
      {
        Log.v("AsyncCacheImageView", "setFetcher Exception while starting fetcher. image will not be loaded");
        // A failed start leaves the fetcher unobserved and the view without a current fetcher.
        this.mFetcher.getObservers().remove(this);
        this.mFetcher = null;
      }
    }
  }
}
