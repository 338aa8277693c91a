/*
 * Starts playback of an artist row. The clicked button's tag gives the row, and that row's
 * bookmark is browsed into a track list that ArtistTaskCallback then plays.
 */
package com.lenovo.homecloud.view;

import android.view.View;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.MediaRequestFactory;
import com.lenovo.homecloud.data.SessionState;
import com.pv.twonky.mediacontrol.Bookmark;

class ArtistPlayClickListener implements View.OnClickListener {
    final ArtistListPage page;

    ArtistPlayClickListener(ArtistListPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // The tag must be the row position as an Integer.
        int i = (Integer) v.getTag();
        String bkString;
        boolean isSameNet;
        switch (v.getId()) {
            case R.id.play_type:
            case R.id.playto_type:
                // Recorded before the request so the callback knows which button started it.
                page.clickedViewId = v.getId();
                // Positions beyond artistItems, such as after a reload cleared it, are ignored.
                if (i < page.artistItems.size()) {
                    int sourceType = page.artistItems.get(i).getSourceType();
                    if (sourceType == 1) {
                        // 1 marks internet-shared media, which cannot be played here
                        Toast.makeText(page.getContext().getApplicationContext(),
                                R.string.internet_music_player_no_support, Toast.LENGTH_SHORT).show();
                    } else {
                        bkString = page.artistItems.get(i).getBookmark();
                        isSameNet = SessionState.isOnSameNetwork(page.getContext());
                        // The request replaces page.loadTask, so onPause can cancel it.
                        page.loadTask = MediaRequestFactory.getInstance().newMediaRequest(page.taskCallback, Bookmark.toBookmark(bkString), -1, isSameNet);
                    }
                }
                break;
        }
    }
}
