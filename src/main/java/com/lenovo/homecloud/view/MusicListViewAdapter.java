/*
 * Backs a music list with MusicListView's MediaDataM array. Each row shows the title and album,
 * and shows a play icon only on the row whose URL equals the view's current selected key. Rows are
 * inflated once, then recycled through a holder stored as the row's tag.
 */
package com.lenovo.homecloud.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.MediaDataM;

/**
 * Reads view.items on every call. Replace the array through setData so a notify follows.
 */
class MusicListViewAdapter extends BaseAdapter {

    final MusicListView view;

    MusicListViewAdapter(MusicListView view) {
        this.view = view;
    }

    @Override
    public int getCount() {
        // Each element of view.items is one row, so an empty array shows an empty list.
        return view.items.length;
    }

    @Override
    public Object getItem(int position) {
        return view.items[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the array changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicListViewHolder holder;
        if (convertView == null) {
            holder = new MusicListViewHolder(this);
            // Inflated without a parent, so the layout params on the root in the XML are dropped
            // and the list supplies its own.
            convertView = LayoutInflater.from(view.getContext()).inflate(
                    R.layout.music_list_adapter_view, null);
            holder.playIcon = (ImageView) convertView
                    .findViewById(R.id.play_icon);
            holder.songName = (TextView) convertView
                    .findViewById(R.id.song_name);
            holder.albumName = (TextView) convertView.findViewById(R.id.album);
            convertView.setTag(holder);
        } else {
            holder = (MusicListViewHolder) convertView.getTag();
        }
        // The cast requires every element of view.items to be a MediaDataM.
        MediaDataM item = (MediaDataM) getItem(position);
        // Only a non-null URL can match. selectKey(null) reads the current key without
        // changing it.
        if (item.getUrl() != null
                && item.getUrl().equals(view.selectKey(null))) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the text lines up on every
            // row. Recycled rows need this reset as well.
            holder.playIcon.setVisibility(View.INVISIBLE);
        }
        holder.songName.setText(item.getTitle());
        holder.albumName.setText(item.getAlbum());
        return convertView;
    }
}
