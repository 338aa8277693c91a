/*
 * Shows the activity's WifiDetailItem list as subject and content rows. The activity's
 * windowStyle, 0 or 1, picks both the row layout and a set of three backgrounds for the first row,
 * the last row and the rows in between. Rows reuse their views through an ItemViewHolder in the
 * view tag. The list is read live from activity.items, so callers redraw with notifyDataSetChanged
 * after changing it.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class WifiDetailAdapter extends BaseAdapter {
    final SettingWifiDetailActivity activity;

    private LayoutInflater inflater;
    /**
     * Indexed by windowStyle; a value other than 0 or 1 throws ArrayIndexOutOfBoundsException.
     */
    private int[] layoutIds = {R.layout.setting_wifi_detail_list_item,
            R.layout.setting_wifi_detail_list_item_dark};
    /**
     * Each style's row holds top, center and bottom, matching indexes 0, 1 and 2 in getView.
     */
    private int[][] backgroundIds = {{R.drawable.setting_line_bg_top,R.drawable.setting_line_bg_center,R.drawable.setting_line_bg_bottom},
            {R.drawable.init_line_bg_top,R.drawable.init_line_bg_center,R.drawable.init_line_bg_bottom}};

    public WifiDetailAdapter(SettingWifiDetailActivity activity) {
        super();
        this.activity = activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public WifiDetailItem getDetailItem(int position) {
        return (WifiDetailItem) activity.items.get(position);
    }

    @Override
    public int getCount() {
        return activity.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getDetailItem(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;

        if (convertView == null) {
            // The layout is fixed when a row is first inflated, so a recycled row keeps its old
            // layout if windowStyle later changes.
            convertView = inflater.inflate(layoutIds[activity.windowStyle], parent, false);
            holder = new ItemViewHolder(this);
            holder.titleView = (TextView) convertView.findViewById(R.id.subject);
            holder.summaryView = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        WifiDetailItem item = getDetailItem(position);

        holder.titleView.setText(item.getSubject());

        holder.summaryView.setText(item.getContent());

        // A single row takes the top background because position 0 is tested first; with 3 items,
        // row 0 uses index 0, row 2 uses index 2 and row 1 uses index 1.
        if (position == 0) {
            convertView.setBackgroundResource(backgroundIds[activity.windowStyle][0]);
        } else if (position == (getCount() - 1)) {
            convertView.setBackgroundResource(backgroundIds[activity.windowStyle][2]);
        } else {
            convertView.setBackgroundResource(backgroundIds[activity.windowStyle][1]);
        }
        return convertView;

    }
}
