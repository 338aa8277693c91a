package com.lenovo.homecloud.view;

import android.view.View;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.MediaRequestFactory;
import com.lenovo.homecloud.content.TransferTask;
import com.lenovo.homecloud.data.SessionState;
import com.pv.twonky.mediacontrol.Bookmark;

class PlayTypeClickListener implements View.OnClickListener {

    final MusicAlbumPage page;

    PlayTypeClickListener(MusicAlbumPage context) {
        page = context;
    }

    @Override
    public void onClick(View arg0) {
        // The tag is the row position set in MusicAlbumAdapter.getView. lastClickedId tells
        // PlaybackLoadListener which button started the load.
        int position = (Integer)arg0.getTag();
        page.lastClickedId = arg0.getId();
        // Positions past the current list size are ignored.
        if (position < page.items.size()) {
            // Items with source type 1 get a "not supported" toast and nothing is loaded.
            if (((TransferTask)page.items.get(position)).getSourceType() == 1) {
                Toast.makeText(page.getContext().getApplicationContext(), R.string.internet_music_player_no_support, Toast.LENGTH_SHORT).show();
                return;
            }
            String url = ((TransferTask)page.items.get(position)).getBookmark();
            boolean isSameWifi = SessionState.isOnSameNetwork(page.getContext());
            // Replaces page.loadTask, so onPause also cancels this request while it runs.
            page.loadTask = MediaRequestFactory.getInstance().newMediaRequest(
                            page.loadCallback, Bookmark.toBookmark(url), -1, isSameWifi);
        }
    }

}
