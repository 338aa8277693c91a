/*
 * Bridges an AsyncCache of Metadata items to an Android list view. The constructor pairs each view
 * id from CellInfo with a metadata property and registers the adapter as a cache observer, so most
 * cache events trigger notifyDataSetChanged. getView fills a row in several steps: it copies text
 * properties into the bound views, shows the cached thumbnail or else a resolver placeholder plus
 * a fetcher, then hands the row to the view managers. A ViewHolder kept in each row's tag stores
 * the looked-up child views, so findViewById runs once per row view. Items the cache has not
 * loaded yet appear as null and use the loading layout if one is set.
 */
package com.pv.twonky.managedlist.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pv.data.cache.AsyncCache;
import com.pv.data.cache.AsyncCache.CacheObserver;
import com.pv.data.cache.BitmapFetcher;
import com.pv.data.cache.impl.AsyncCacheImageView;
import com.pv.managedlist.CellInfo;
import com.pv.managedlist.IconResolver;
import com.pv.managedlist.ViewManager;
import com.pv.twonky.metadata.Metadata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManagedListAdapter extends BaseAdapter implements CacheObserver {
    public static final String TAG = "ManagedListAdapter";
    private static final int NORMAL_VIEW = 0;
    private static final int LOADING_VIEW = 1;
    /**
     * Highest view type number; getViewTypeCount derives the count from it.
     */
    private static int LAST_DEFAULT_VIEW = LOADING_VIEW;

    private Context mContext;
    private AsyncCache mCache;
    /**
     * Maps each bound view id to the metadata property shown in it.
     */
    private HashMap mViewMap = new HashMap();
    private Map mViewManagers;
    private List mIconResolvers;
    private CellInfo mCellInfo;

    public ManagedListAdapter(Context context, AsyncCache cache, CellInfo cellInfo, Map viewManagers,
            List iconResolvers) {
        if (context == null) {
            throw new NullPointerException("Context can't be null.");
        }

        mContext = context;

        if (cache == null) {
            throw new NullPointerException("Cache can't be null.");
        }

        mCache = cache;
        // Registers before the cell info is checked, so this adapter is already an observer if the
        // constructor then throws.
        mCache.getObservers().add(this);

        if (cellInfo == null) {
            throw new NullPointerException("Cell info must be defined.");
        }

        mCellInfo = cellInfo;
        // Views and properties are paired by index, so the properties array must be at least as
        // long as the views array.
        for (int i = 0; i < mCellInfo.getViews().length; i++) {
            mViewMap.put(mCellInfo.getViews()[i], mCellInfo.getProperties()[i]);
        }
        mViewManagers = viewManagers;
        mIconResolvers = iconResolvers;
    }

    /**
     * Gives each managed view, with the row's item, to the ViewManager registered for its id. The
     * item is null if it is not loaded yet.
     */
    private void callViewManagers(ViewHolder holder, Metadata metadata) {
        if (holder == null || mViewManagers == null) {
            return;
        }

        // The position counter lines up with ViewHolder's slots because both walk the same key set
        // in the same order.
        Iterator managed_it = mViewManagers.keySet().iterator();
        int manageViewCount = 0;
        while (managed_it.hasNext()) {
            Integer id = (Integer) managed_it.next();
            View view = holder.getManagedView(manageViewCount++);
            if (view != null) {
                ViewManager manager = (ViewManager) mViewManagers.get(id);
                if (manager != null) {
                    if (manager.onManageView(metadata, view)) {
                    }
                }
            }
        }
    }

    /**
     * Reuses the holder stored in the view's tag; a newly inflated view gets a new holder, built
     * once and then stored in the tag.
     */
    private ViewHolder getViewHolder(View view) {
        Object tag = view.getTag();
        ViewHolder viewHolder = null;
        if (tag instanceof ViewHolder) {
            viewHolder = (ViewHolder) tag;
        } else {
            viewHolder = new ViewHolder(view, mViewMap.keySet(),
                    mViewManagers != null ? mViewManagers.keySet() : null, mCellInfo.getIconView());
            view.setTag(viewHolder);
        }

        return viewHolder;
    }

    public int getCount() {
        // Reports zero if there is no cache.
        return (mCache != null) ? mCache.getSize() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCache.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mCache.getItemID(position);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mCache.getItem(position);
        // Example: an unloaded item at position 7 gives a null item; with a loading layout set it
        // is LOADING_VIEW, and with layout 0 it falls back to NORMAL_VIEW and shows empty text.
        return (item != null || mCellInfo.getLoadingLayout() == 0) ? NORMAL_VIEW : LOADING_VIEW;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        switch (getItemViewType(position)) {
        case NORMAL_VIEW:
            if (view == null) {
                view = View.inflate(mContext, mCellInfo.getCellLayout(), null);
            }

            ViewHolder viewHolder = getViewHolder(view);

            Metadata item = (Metadata) mCache.getItem(position);

            // Iterates the same key set the holder used, so the i-th bound view belongs to the
            // i-th property.
            Iterator it = mViewMap.keySet().iterator();
            int boundViewCount = 0;
            while (it.hasNext()) {
                Integer id = (Integer) it.next();
                View boundView = viewHolder.getBoundView(boundViewCount++);

                String property = (String) mViewMap.get(id);

                if (boundView instanceof TextView) {
                    String text = item != null ? (String) item.getValue(property, 0) : null;
                    ((TextView) boundView).setText(text);
                }
            }

            // A positive icon view id means the cell has an icon.
            if (mCellInfo.getIconView() > 0) {
                View iconView = viewHolder.getIconView();
                if (iconView instanceof ImageView) {

                    AsyncCacheImageView imageView = (AsyncCacheImageView) iconView;
                    // Reads only what is already cached; a miss returns null and leads to the
                    // placeholder and fetcher path below.
                    Bitmap bitmap = (Bitmap) mCache.getItemBitmapSync(position);

                    if (bitmap == null) {

                        boolean placeholderSet = false;
                        // use the first resolver that provides a placeholder icon
                        resolveIcons: {
                            if (mIconResolvers != null) {
                                Iterator resolvers = mIconResolvers.iterator();
                                Drawable iconDrawable = null;
                                while (resolvers.hasNext()) {
                                    IconResolver iconResolver = (IconResolver) resolvers.next();
                                    iconDrawable = iconResolver.resolveIcon(item);
                                    if (iconDrawable != null) {
                                        imageView.setImageDrawable(iconDrawable);
                                        imageView.setVisibility(View.VISIBLE);
                                        placeholderSet = true;
                                        break resolveIcons;
                                    }
                                }
                            }
                        }

                        // The fetcher loads the bitmap in the background, and onBitmapLoaded then
                        // refreshes the list.
                        BitmapFetcher fetcher = mCache.getBitmapFetcherSync(position);

                        if (fetcher != null) {
                            imageView.setFetcher(fetcher);
                            // With no placeholder, the image is cleared so a reused row does not
                            // keep the previous item's picture.
                            if (!placeholderSet) {
                                imageView.setImageBitmap(null);
                            }
                        }
                    } else {
                        // Replaces the drawable only when it does not already show this bitmap,
                        // which avoids needless redraws on each refresh.
                        if (!(imageView.getDrawable() instanceof BitmapDrawable)
                                || ((BitmapDrawable) imageView.getDrawable()).getBitmap() != bitmap) {
                            imageView.setImageDrawable(new BitmapDrawable(bitmap));
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            callViewManagers(viewHolder, item);
            break;

        case LOADING_VIEW:
            if (view == null) {
                view = View.inflate(mContext, mCellInfo.getLoadingLayout(), null);
            }
            break;

        default:
            return null;
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Two types: 0 for normal rows and 1 for loading rows.
        return LAST_DEFAULT_VIEW + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Unloaded rows are disabled, so they cannot be clicked before their data arrives.
        return mCache.getItem(position) != null;
    }

    public void onBitmapLoaded(AsyncCache cache, int index) {
        onChange();
    }

    public void onChange() {
        this.notifyDataSetChanged();
    }

    public void onCleared(AsyncCache cache) {
        onChange();
    }

    /**
     * Errors do not refresh the list.
     */
    public void onError(AsyncCache cache, Throwable throwable) {
    }

    public void onItemDeleted(AsyncCache cache, int index, Metadata metadata) {
        onChange();
    }

    @Override
    public void onItemDeleted(AsyncCache cache, int index, Object item) {
        onItemDeleted(cache, index, (Metadata) item);
    }

    public void onItemsAdded(AsyncCache cache, int startIndex, int itemCount) {
        onChange();
    }

    /**
     * Purged items do not trigger a refresh here.
     */
    public void onItemsPurged(AsyncCache cache, int startIndex, int itemCount) {
    }

    public void onItemsUpdated(AsyncCache cache, int startIndex, int itemCount) {
        onChange();
    }

    public void onReady(AsyncCache cache) {
        onChange();
    }

    public void onSizeChanged(AsyncCache cache, int oldSize, int newSize) {
        onChange();
    }

    /**
     * Caches a row's child views in one array: first the bound views in key order, then the
     * managed views, then the icon view last when there is one.
     */
    static class ViewHolder {
        View[] mViews;
        int mBoundViewCount;
        int mManagedViewCount;

        public ViewHolder(View parent, Set boundViews, Set managedViews, int iconView) {
            mBoundViewCount = (boundViews != null) ? boundViews.size() : 0;
            mManagedViewCount = (managedViews != null) ? managedViews.size() : 0;
            // Example: three bound views, two managed views and an icon give six slots, with the
            // icon at index 5.
            mViews = new View[((iconView > 0) ? 1 : 0) + mBoundViewCount + mManagedViewCount];

            Iterator it = boundViews.iterator();
            int i = 0;
            while (it.hasNext()) {
                Integer id = (Integer) it.next();
                mViews[i++] = parent.findViewById(id);
            }

            if (managedViews != null) {
                it = managedViews.iterator();
                while (it.hasNext()) {
                    Integer id = (Integer) it.next();
                    mViews[i++] = parent.findViewById(id);
                }
            }

            if (iconView > 0) {
                mViews[i++] = parent.findViewById(iconView);
            }
        }

        public View getBoundView(int index) {
            return mViews[index];
        }

        /**
         * The icon follows the bound and managed slots, so this is valid only when the holder was
         * built with an icon id.
         */
        public View getIconView() {
            return mViews[mBoundViewCount + mManagedViewCount];
        }

        public View getManagedView(int index) {
            return mViews[mBoundViewCount + index];
        }
    }
}
