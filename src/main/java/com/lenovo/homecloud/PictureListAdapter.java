/*
 * Supplies cells for a three-column picture grid backed by a list the caller passes in. getView
 * inflates or reuses a cell and sizes its height from the screen width only when inflating. It
 * then resets the cell to the default image and asks the ImageFetcher to load the item's thumbnail
 * URL into it.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.pictures.uitls.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PictureListAdapter extends BaseAdapter {
    /**
     * Held by reference and not copied: getItems returns this same list, so changes made by either
     * side reach the grid after notifyDataSetChanged.
     */
    private ArrayList items;
    private Context context;
    private ImageFetcher imageFetcher;
    private Map loadedImages;
    private LayoutInflater inflater;

    public PictureListAdapter(Context context, ArrayList items, ImageFetcher imageFetcher) {
        this.context = context;
        this.imageFetcher = imageFetcher;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.loadedImages = new HashMap();
    }

    public ArrayList getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.picture_item, parent, false);
            viewHolder = new ViewHolder(this);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.picture_thumbnail);
            viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The common margin is counted three times and taken off the screen width before that
            // width is split by three.
            int margin = context.getResources().getDimensionPixelSize(R.dimen.common_content_margin) * 3;
            int screenWidth = ((BeaconApplication) context.getApplicationContext()).getScreenWidth();
            // Example: a width of 1080 with a 10 px margin gives (1080 - 30) / 3 = 350 px; integer
            // division drops any remainder.
            int itemHeight = (screenWidth - margin) / 3;//三列
            // Only freshly inflated cells are sized here; recycled cells keep the height they were
            // given then.
            convertView.getLayoutParams().height = itemHeight;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Items that are not MediaDataM, and items without a thumbnail URL, start no load, so the
        // cell shows the default image.
        viewHolder.thumbnail.setImageResource(R.drawable.picture_default);
        Object picture = getItem(position);
        if (picture instanceof MediaDataM) {
            MediaDataM item = (MediaDataM) picture;
            // The fetcher's placeholder is set again before each request; it matches the image
            // reset just above.
            imageFetcher.setLoadingImage(R.drawable.picture_default);
            if (item.getThumbnailUrl() != null) {
                imageFetcher.loadImage(item.getThumbnailUrl(), viewHolder.thumbnail, new ThumbnailLoadListener(this));
            }
        }
        return convertView;
    }

}
