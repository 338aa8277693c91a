/*
 * Opens the full-screen picture player for a tapped grid cell, passing the adapter's whole item
 * list and the tapped position so the player can page through every picture.
 */
package com.lenovo.homecloud.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.PicturePlayActivity;
import com.lenovo.homecloud.pictures.loader.RequestQueue;

import java.util.ArrayList;

class PictureAllItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final PictureAllPage page;

    PictureAllItemClickListener(PictureAllPage pictureAllPage) {
        page = pictureAllPage;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {

        // Pending image loads are dropped from the shared request queue before the player starts.
        RequestQueue.getInstance().clear();
        ArrayList list = page.adapter.getItems();
        Intent intent = new Intent(page.getContext(), PicturePlayActivity.class);
        intent.putExtra("media_play_position", position);
        intent.putParcelableArrayListExtra("media_play_list", list);
        page.getContext().startActivity(intent);
    }
}
