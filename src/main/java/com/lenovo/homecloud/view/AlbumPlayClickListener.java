/*
 * Handles the play button inside an album cell. The cell's tag holds its position, and the
 * listener asks MediaRequestFactory for that album's media. AlbumPlayListener, the view's
 * playListener, receives the result and sends the list to a renderer.
 */
package com.lenovo.homecloud.view;

import android.view.View;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.browse.MediaRequestFactory;
import com.lenovo.homecloud.data.SessionState;
import com.pv.twonky.mediacontrol.Bookmark;

class AlbumPlayClickListener implements View.OnClickListener {

    final VideoAlbumView album;

    AlbumPlayClickListener(VideoAlbumView view) {
        album = view;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        // The tag must be an Integer. A position at or past the end of items, for example after a
        // reload emptied the list, is ignored.
        if (position < album.items.size()) {
            // Items with source type 1 only show the not-supported toast.
            if (album.items.get(position).getSourceType() == 1) {
                Toast.makeText(album.getContext().getApplicationContext(),
                        R.string.internet_video_player_no_support, Toast.LENGTH_SHORT).show();
            } else {
                String url = album.items.get(position).getBookmark();
                boolean isOnSameNetwork = SessionState.isOnSameNetwork(album.getContext());
                // Stored in loadTask so onPause can cancel it while running; -1 is the same third
                // argument reload passes.
                album.loadTask = MediaRequestFactory.getInstance().newMediaRequest(album.playListener, Bookmark.toBookmark(url),
                        -1, isOnSameNetwork);

            }
        }
    }
}
