package com.lenovo.homecloud.view;

import android.view.View;

import com.lenovo.homecloud.AlbumItemPosition;
import com.lenovo.homecloud.browse.MediaRequestFactory;
import com.lenovo.homecloud.content.DeviceInfo;
import com.lenovo.homecloud.content.FolderNode;
import com.lenovo.homecloud.data.SessionState;
import com.pv.twonky.mediacontrol.Bookmark;

class PictureTimeAlbumClickListener implements View.OnClickListener {

    final PictureTimeAlbumPage page;
    
    PictureTimeAlbumClickListener(PictureTimeAlbumPage pictureAlbumView) {
        this.page = pictureAlbumView;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an AlbumItemPosition giving the album index and the item index within
        // that album.
        AlbumItemPosition position = (AlbumItemPosition) v.getTag();
        // Only the album index is checked here; the item index is used as given. The index is the
        // row's position in page.cachedAlbums.
        if (position.getFolderIndex() >= page.cachedAlbums.size()) {
            return;
        }
        // The item's getBookmark value becomes the bookmark. The results go to fetchListener,
        // which plays them.
        String url = ((DeviceInfo) ((FolderNode)page.cachedAlbums.get(position.getFolderIndex()))
                .getChildren().get(position.getItemIndex())).getBookmark();
        boolean isLocalMedia = SessionState.isOnSameNetwork(page.getContext());
        page.loadTask = MediaRequestFactory.getInstance().newMediaRequest(page.fetchListener,
                Bookmark.toBookmark(url), -1, isLocalMedia);
    }
}
