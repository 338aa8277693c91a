package com.lenovo.homecloud.view;

import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.MusicServiceHelper;

class MusicListItemListener implements AdapterView.OnItemClickListener {

    final MusicListView view;

    MusicListItemListener(MusicListView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Only the row position is passed to playPosition, not the item itself.
        MusicServiceHelper.playPosition(this.view.getContext(), position);
    }
}
