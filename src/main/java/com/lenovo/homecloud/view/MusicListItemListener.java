/*
 * Click listener for the music list that passes the clicked row's position to
 * MusicUtils.playPosition, using the list page's context; the row view and id are ignored.
 */
package com.lenovo.homecloud.view;

import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.MusicUtils;

class MusicListItemListener implements AdapterView.OnItemClickListener {

    final MusicListView view;

    MusicListItemListener(MusicListView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // this.view is the MusicListView field; the parameter named view is the clicked row.
        MusicUtils.playPosition(this.view.getContext(), position);
    }
}
