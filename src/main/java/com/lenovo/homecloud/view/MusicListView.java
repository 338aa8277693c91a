/*
 * Music list page that shows an array of MediaDataM through MusicListViewAdapter and plays the
 * tapped position via MusicListItemListener. The adapter reads the items array and the selected
 * key from this page. setData and updateSelection replace them and then notify the adapter so the
 * rows redraw.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.MediaDataM;

/**
 * Lists MediaDataM items. The row whose URL equals the selected key shows the play icon.
 */
public class MusicListView extends BasePageView {

    private MusicListViewAdapter adapter;
    /**
     * Starts as an empty array so the adapter can be built before any data arrives; setData stores
     * the caller's array as is.
     */
    MediaDataM[] items;
    private String selectedKey;

    AdapterView.OnItemClickListener itemClickListener = new MusicListItemListener(
            this);

    public MusicListView(Context context) {
        super(context);
        // initAdapter must run first because init hands the adapter to the ListView.
        initAdapter();
        init();
    }

    /**
     * A null key keeps the current selection, and the current key is returned either way, so
     * selectKey(null) just reads it.
     */
    final synchronized String selectKey(String key) {
        if (key != null) {
            selectedKey = key;
        }
        return selectedKey;
    }

    private void initAdapter() {
        items = new MediaDataM[0];
        adapter = new MusicListViewAdapter(this);
    }

    @Override
    protected void init() {
        View layout = LayoutInflater.from(getContext()).inflate(
                R.layout.music_list, this);
        ListView list = (ListView) layout.findViewById(R.id.music_list);
        ((RelativeLayout.LayoutParams) list.getLayoutParams()).bottomMargin = 0;
        list.setDivider(getContext().getResources().getDrawable(
                R.drawable.music_player_list_divider));
        list.setOnItemClickListener(itemClickListener);
        list.setAdapter(adapter);
        super.init();
    }

    public void updateSelection(String newKey) {
        selectKey(newKey);
        adapter.notifyDataSetChanged();
    }

    public void setData(MediaDataM[] items) {
        this.items = items;
        this.adapter.notifyDataSetChanged();
    }
}
