package com.lenovo.homecloud.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.MusicListActivity;
import com.lenovo.homecloud.content.TransferTask;
import com.lenovo.homecloud.data.SessionState;
import com.pv.twonky.mediacontrol.Bookmark;

/**
 * Opens MusicListActivity for the tapped album, passing a Bookmark extra and the title as
 * "artist_name".
 */
class MusicAlbumItemClickListener implements AdapterView.OnItemClickListener {

    final MusicAlbumPage page;

    MusicAlbumItemClickListener(MusicAlbumPage context) {
        page = context;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String artistName;
        Bookmark mark;
        // On the same network the bookmark is built from the object id, otherwise from the bookmark
        // string. position indexes items directly, so items must match the list rows.
        if (SessionState.isOnSameNetwork(page.getContext())) {
            TransferTask task = (TransferTask)page.items.get(position);
            mark = Bookmark.toBookmark(task.getObjectId());
            artistName = task.getTitle();
        } else {
            mark = Bookmark.toBookmark(((TransferTask)page.items.get(position)).getBookmark());
            artistName = ((TransferTask)page.items.get(position)).getTitle();
        }
        Intent intent = new Intent(page.getContext(), MusicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookmark", mark);
        intent.putExtras(bundle);
        intent.putExtra("artist_name", artistName);
        page.getContext().startActivity(intent);
    }
}
