/*
 * Opens the video list for a tapped album. The listener reads the tapped entry from the album
 * view's items by position and turns it into a Bookmark. It then starts VideoListActivity with
 * that bookmark and the album title. The list must still hold the tapped position when the tap
 * arrives.
 */
package com.lenovo.homecloud.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.VideoListActivity;
import com.lenovo.homecloud.content.TransferTask;
import com.pv.twonky.mediacontrol.Bookmark;

class AlbumItemClickListener implements AdapterView.OnItemClickListener {

    final VideoAlbumView album;

    AlbumItemClickListener(VideoAlbumView view) {
        album = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean netMode = false;
        // Net type 0 builds the bookmark from the object id; any other value uses the bookmark string.
        // The album name is the title either way.
        netMode = (((BeaconApplication)album.getContext().getApplicationContext()).getNetType()==0)? true : false;
        String albumName;
        Bookmark mark = null;
        if (netMode) {
            // In this branch the entry's object id, not its bookmark string, becomes the bookmark.
            TransferTask task = album.items.get(position);
            mark = Bookmark.toBookmark(task.getObjectId());
            albumName = task.getTitle();
        } else {
            mark = Bookmark.toBookmark(album.items.get(position)
                    .getBookmark());
            albumName = album.items.get(position).getTitle();
        }
        Intent intent = new Intent(album.getContext(), VideoListActivity.class);
        Bundle args = new Bundle();
        // The bookmark goes in as a Serializable inside a Bundle under "bookmark", and the title
        // as a separate string extra "albumName".
        args.putSerializable("bookmark", mark);
        intent.putExtras(args);
        intent.putExtra("albumName", albumName);
        album.getContext().startActivity(intent);
    }

}
