/*
 * Feeds a list view with device rows, each a Map holding at least "Name" and "Bookmark", and marks
 * the row whose bookmark matches the selected bookmark. Rows reuse their inflated views through a
 * BroadcastDeviceViewHolder kept in the view's tag. The style value picks one of two colour and
 * background schemes, and each row's background depends on whether it is the only, first, last or
 * a middle row. After setDevices or setSelectedBookmark, the owner must call notifyDataSetChanged
 * to redraw.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.homecloud.browse2.IconType;

import java.util.List;
import java.util.Map;

public class BroadcastDeviceAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;

    private String selectedBookmark;

    /**
     * Each element must be a Map; null is allowed and counts as an empty list in getCount.
     */
    private List devices = null;

    /**
     * 0 selects black text with the list_light backgrounds; any other value selects the
     * media_list_item_title colour with the language backgrounds.
     */
    private int style;

    public BroadcastDeviceAdapter(Context context, List devices, int style,
            String defaultBookmark) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedBookmark = defaultBookmark;
        this.devices = devices;
        this.style = style;
    }
    

    /**
     * Casts the element at position to Map; an out-of-range position or a null list throws.
     */
    public Map getItemMap(int position) {
        return (Map) devices.get(position);
    }

    /**
     * @param selectedBookmark the selectedBookmark to set
     */
    public void setSelectedBookmark(String selectedBookmark) {
        this.selectedBookmark = selectedBookmark;
    }


    /**
     * @param devices the devices to set
     */
    public void setDevices(List devices) {
        this.devices = devices;
    }


    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemMap(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BroadcastDeviceViewHolder holder = null;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are cached in a holder on the tag; otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setting_default_broadcast_device_item,
                    parent, false);
            holder = new BroadcastDeviceViewHolder(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.broadcast_device_name);
            holder.imageView = (ImageView) convertView.findViewById(R.id.broadcast_device_image);
            holder.labelView = (ImageView) convertView.findViewById(R.id.broadcast_device_label);
            convertView.setTag(holder);
        } else {
            holder = (BroadcastDeviceViewHolder) convertView.getTag();
        }
        
        Map item = getItemMap(position);
       
        String deviceName = (String) item.get("Name");
        // toString() needs a "Bookmark" entry, and a missing one throws; the value may be any
        // object and is compared by its string form.
        String bookmark = item.get("Bookmark").toString();
        IconType icon = (IconType) item.get("Icon0");

        
        holder.nameView.setText(deviceName);
        
        // 是否被选中
        if (selectedBookmark != null && selectedBookmark.equalsIgnoreCase(bookmark)) {
            // The mark shows only when the bookmarks match, ignoring case; a null selection hides
            // every mark.
            holder.labelView.setVisibility(View.VISIBLE);
        }else {
            holder.labelView.setVisibility(View.INVISIBLE);
        }
        
        

        if(style != 0){
            holder.nameView.setTextColor(context.getResources().getColor(R.color.media_list_item_title));
            // With 3 rows, row 0 gets top, row 2 gets bottom and row 1 gets center; a single row
            // gets single, because that check comes before the position 0 check.
            if (getCount() == 1) {
                convertView.setBackgroundResource(R.drawable.language_single_selector);
            } else if (position == 0) {
                convertView.setBackgroundResource(R.drawable.language_top_selector);
            } else if (position == (getCount() - 1)) {
                convertView.setBackgroundResource(R.drawable.language_bottom_selector);
            } else {
                convertView.setBackgroundResource(R.drawable.language_center_selector);
            }
        }else{
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            if (getCount() == 1) {
                convertView.setBackgroundResource(R.drawable.list_light_single_selector);
            } else if (position == 0) {
                convertView.setBackgroundResource(R.drawable.list_light_top_selector);
            } else if (position == (getCount() - 1)) {
                convertView.setBackgroundResource(R.drawable.list_light_bottom_selector);
            } else {
                convertView.setBackgroundResource(R.drawable.list_light_center_selector);
            }
        }
        
        return convertView;
    }
}
