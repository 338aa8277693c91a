package com.lenovo.homecloud.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;

import java.util.List;

/**
 * Base for pagers over a list of resources (URLs or media items); subclasses build the pages.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    protected final Context mContext;

    protected final List mResources;

    public BasePagerAdapter(Context context, List resources) {
        this.mContext = context;
        this.mResources = resources;
    }

    @Override
    public int getCount() {
        return mResources.size();
    }
}
