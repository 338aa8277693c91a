/*
 * Declares a keyed bitmap cache: per-key fetcher creation, lookup, in-progress checks, byte
 * accounting and purging, with bitmaps typed as Object.
 */
package com.pv.data.cache;

public interface BitmapCache
{
  public abstract long clear();

  public abstract void close();

  public abstract BitmapFetcher createBitmapFetcher(String key, String uri, int index);

  public abstract Object getBitmap(String key);

  public abstract int getBitmapHeight();

  public abstract int getBitmapWidth();

  public abstract long getBytesUsed();

  public abstract boolean isBitmapFetching(String key);

  public abstract void purgeBitmaps();
}
