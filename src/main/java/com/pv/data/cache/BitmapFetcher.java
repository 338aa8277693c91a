/*
 * Carries one bitmap request (key, URI, index and requested size) and, when run as a Fetcher,
 * stores the subclass's fetchBitmap result in mBitmap for observers to read through getBitmap.
 */
package com.pv.data.cache;

public abstract class BitmapFetcher extends Fetcher
{
    public static final String TAG = "BitmapFetcher";
    public Object mBitmap = null;
    private String mKey;
    private int mIndex = -1;
    public String mUri;
    private int mRequestedWidth = 0;
    private int mRequestedHeight = 0;

    public BitmapFetcher(String key, String uri, int index, int requestedWidth, int requestedHeight)
    {
        this.mKey = key;
        this.mUri = uri;
        this.mIndex = index;
        this.mRequestedWidth = requestedWidth;
        this.mRequestedHeight = requestedHeight;
    }
    
    /**
     * Casts after multiplying, so the result truncates toward zero: 101 at 0.5 gives 50.
     */
    protected static int scale(int dim, float scale) {
    	return (int) (dim * scale);
    }

    /**
     * Called from Fetcher.run on the fetch thread; mBitmap stays null until fetchBitmap returns.
     */
    protected void fetch() {
        mBitmap = fetchBitmap(mUri, mRequestedWidth, mRequestedHeight);
    }

    protected abstract Object fetchBitmap(String uri, int requestedWidth, int requestedHeight);

    public Object getBitmap()
    {
        return mBitmap;
    }

    public String getBitmapKey()
    {
        return mKey;
    }

    public int getIndex()
    {
        return mIndex;
    }

    public int getRequestedHeight()
    {
        return mRequestedHeight;
    }

    public int getRequestedWidth()
    {
        return mRequestedWidth;
    }

    public void setIndex(int index)
    {
        mIndex = index;
    }
}
