/*
 * Opens PictureListActivity for the tapped album cell. It passes a Bookmark as the serializable
 * extra "bookmark" and the album title as "albumName". The position indexes the page's items list
 * directly, so it must match the adapter's order.
 */
package com.lenovo.homecloud.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.BeaconApplication;
import com.lenovo.homecloud.PictureListActivity;
import com.lenovo.homecloud.content.TransferTask;
import com.pv.twonky.mediacontrol.Bookmark;

class PictureItemClickListener implements AdapterView.OnItemClickListener {

    final PictureAlbumView page;

    PictureItemClickListener(PictureAlbumView view) {
        page = view;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
            long id) {
        String albumName;
        Bookmark bookmark;
        // Net type 0 builds the bookmark from the object id. Otherwise it uses the bookmark string,
        // and the name is the title either way.
        boolean isInternal = ((BeaconApplication) page.getContext()
                .getApplicationContext()).getNetType() == 0;
        if (isInternal) {
            TransferTask item = page.items.get(position);
            bookmark = Bookmark.toBookmark(item.getObjectId());
            albumName = item.getTitle();
        } else {
            bookmark = Bookmark.toBookmark(page.items.get(position)
                    .getBookmark());
            albumName = page.items.get(position).getTitle();
        }
        Intent intent = new Intent(page.getContext(), PictureListActivity.class);
        Bundle bundle = new Bundle();
        // The Bookmark goes into a Bundle as Serializable, so the receiving activity must read it
        // back under the same "bookmark" key.
        bundle.putSerializable("bookmark", bookmark);
        intent.putExtras(bundle);
        intent.putExtra("albumName", albumName);
        // Started from the page's own context, so it runs in the task of the activity that hosts
        // the page.
        page.getContext().startActivity(intent);
    }
}
