/*
 * Keeps the music player's album cover views in step with the image loader's display events by
 * writing to MusicPlayerView's package-visible coverImage and coverShadow fields. On start and on
 * failure it resets the cover to the default background with no foreground image. Every event
 * re-applies the shadow drawable.
 */
package com.lenovo.homecloud.view;

import android.graphics.Bitmap;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.pictures.loader.DisplayListener;
import com.lenovo.homecloud.pictures.loader.LoadError;

class AlbumCoverCallback implements DisplayListener {

    final MusicPlayerView player;

    AlbumCoverCallback(MusicPlayerView player) {
        this.player = player;
    }

    @Override
    public void onStart() {
        player.coverImage
                .setBackgroundResource(R.drawable.music_player_default_image);
        // Resource id 0 clears any earlier foreground drawable, so only the default background
        // shows.
        player.coverImage.setImageResource(0);
        player.coverShadow
                .setImageResource(R.drawable.music_player_image_shadow);
    }

    @Override
    public void onSuccess(Bitmap image) {
        // The loaded bitmap argument is not used here; only the shadow is set again.
        player.coverShadow
                .setImageResource(R.drawable.music_player_image_shadow);
    }

    @Override
    public void onFail(LoadError error) {
        player.coverImage
                .setBackgroundResource(R.drawable.music_player_default_image);
        player.coverImage.setImageResource(0);
        player.coverShadow
                .setImageResource(R.drawable.music_player_image_shadow);
    }
}
