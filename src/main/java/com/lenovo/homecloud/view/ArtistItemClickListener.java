/*
 * Opens MusicListActivity for a tapped artist row. It builds a Bookmark from the row's
 * TransferTask, using the object id or the bookmark string depending on
 * SessionState.isOnSameNetwork. The Bookmark is sent as a serializable "bookmark" extra.
 */
package com.lenovo.homecloud.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.MusicListActivity;
import com.lenovo.homecloud.content.TransferTask;
import com.lenovo.homecloud.data.SessionState;
import com.pv.twonky.mediacontrol.Bookmark;

class ArtistItemClickListener implements AdapterView.OnItemClickListener {
    final ArtistListPage page;

    ArtistItemClickListener(ArtistListPage page) {
        this.page = page;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bookmark bookmark;
        String artistName;
        // On the same network the bookmark comes from the item's object id, otherwise from its
        // bookmark string. Either way the title is passed as "artist_name".
        if (SessionState.isOnSameNetwork(page.getContext())) {
            // The AdapterView position is used as an artistItems index, so the list rows must
            // match that list one to one.
            TransferTask task = page.artistItems.get(position);
            bookmark = Bookmark.toBookmark(task.getObjectId());
            artistName = task.getTitle();
        } else {
            String url = page.artistItems.get(position).getBookmark();
            bookmark = Bookmark.toBookmark(url);
            artistName = page.artistItems.get(position).getTitle();
        }

        // The Bookmark travels in a Bundle through putSerializable, the title as a plain string
        // extra, and the activity is started from the page's context.
        Intent intent = new Intent(page.getContext(), MusicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookmark", bookmark);
        intent.putExtras(bundle);
        intent.putExtra("artist_name", artistName);
        page.getContext().startActivity(intent);
    }
}
