/*
 * Now-playing page showing the album cover, the track texts, a repeat button and a pop-up vertical
 * volume bar tied to the music audio stream. The constructor gets the AudioManager and configures
 * the ImageLoader singleton before init() inflates the layout, because init reads the stream
 * volume. Cover loads report back through AlbumCoverCallback and volume bar moves go through
 * VolumeChangeListener; both write to this class's package-visible fields. Callers wire the repeat
 * button through setRepeatButtonClickListener and pick its icon with setRepeatButtonImage.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.pictures.loader.ImageLoader;
import com.lenovo.homecloud.pictures.loader.ImageLoaderConfig;
import com.lenovo.homecloud.widget.VerticalSeekBar;

public class MusicPlayerView extends BasePageView implements OnClickListener {

    ImageButton voiceButton;
    private LinearLayout voiceArea;
    private VerticalSeekBar volumeBar;

    ImageView coverImage;
    ImageView coverShadow;
    private TextView singerName;
    private TextView albumName;
    private TextView songName;
    private ImageButton loopButton;
    private ImageLoaderConfig imageCache;
    private ImageLoader imageLoader;

    AudioManager audioManager;
    /**
     * True once the volume bar has reached 0; VolumeChangeListener flips it and swaps the voice
     * button icon.
     */
    boolean muted;
    /**
     * Recomputed from the voice area's visibility on every click, so it cannot drift from what is
     * shown.
     */
    private boolean voiceExpanded = false;

    public MusicPlayerView(Context context) {
        super(context);
        audioManager = (AudioManager) getContext().getSystemService(
                Context.AUDIO_SERVICE);
        imageCache = ImageLoaderConfig.getInstance(getContext());
        imageLoader = ImageLoader.getInstance();
        imageLoader.setConfig(imageCache);
        // audioManager must already be set here, since init reads the stream's maximum and current
        // volume.
        init();
    }

    @Override
    protected void init() {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.music_play_image_view, this);
        coverImage = (ImageView) findViewById(R.id.music_image);
        coverShadow = (ImageView) findViewById(R.id.music_image_shadow);
        voiceArea = (LinearLayout) view
                .findViewById(R.id.music_voice_ctrl_area);
        voiceButton = (ImageButton) view.findViewById(R.id.music_voice);
        voiceButton.setOnClickListener(this);
        volumeBar = (VerticalSeekBar) view.findViewById(R.id.music_voice_ctrl);
        singerName = (TextView) findViewById(R.id.singer_name);
        albumName = (TextView) findViewById(R.id.album_name);
        songName = (TextView) findViewById(R.id.song_name);
        loopButton = (ImageButton) findViewById(R.id.music_loop_play);
        // The bar's range 0..max matches the stream's volume indexes, so a progress value can be
        // passed straight to setStreamVolume.
        volumeBar.setMax(audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        muted = false;
        // The progress is set before the listener is attached on the next lines, so this initial
        // sync does not write the volume back or play the feedback sound.
        volumeBar.setProgress(audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeBar.setOnSeekBarChangeListener(new VolumeChangeListener(this));
        super.init();
    }

    public void loadCover(String coverpath) {
        // A null path skips the loader: the default background is shown with no foreground image,
        // and the shadow is left as it was.
        if (null != coverpath) {
            imageLoader.display(coverpath, coverImage, new AlbumCoverCallback(
                    this));
        } else {
            coverImage
                    .setBackgroundResource(R.drawable.music_player_default_image);
            coverImage.setImageResource(0);
        }
    }

    public void setTrackInfo(String albumname, String singername,
            String songname) {
        // "<unknown>", null or an empty artist all become the localized unknown-artist text; the
        // album is replaced only for the exact "<unknown>" value, so a null or empty album is
        // shown as given.
        if (("<unknown>".equals(singername)) || (singername == null)
                || singername.equals(""))
            singername = getContext().getString(R.string.unknown_artist_name);
        singerName.setText(singername);
        if ("<unknown>".equals(albumname))
            albumname = getContext().getString(R.string.unknown_album);
        albumName.setText(albumname);
        songName.setText(songname);
        songName.requestFocus();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.music_voice:
            // A visible area becomes INVISIBLE, which keeps its layout space; any other state
            // becomes VISIBLE.
            voiceExpanded = voiceArea.getVisibility() != View.VISIBLE;
            if (voiceExpanded) {
                voiceArea.setVisibility(View.VISIBLE);
            } else {
                voiceArea.setVisibility(View.INVISIBLE);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On a volume key release, shows the volume area and re-reads the stream volume into the
        // bar. Every key-up, volume or not, is reported as handled.
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            voiceArea.setVisibility(View.VISIBLE);
            volumeBar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            voiceArea.setVisibility(View.VISIBLE);
            volumeBar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
            break;

        default:
            break;
        }
        return true;
    }

    public void setRepeatButtonClickListener(OnClickListener listener) {
        loopButton.setOnClickListener(listener);
    }

    public void setRepeatButtonImage(int repeat_mode) {
        // Maps 0 to none, 1 to once, 2 to all and 3 to shuffle; any other value, such as 5, falls
        // to default and shows the none icon.
        switch (repeat_mode) {
        case 0:
            loopButton.setImageResource(R.drawable.music_repeat_none_btn);
            break;
        case 1:
            loopButton.setImageResource(R.drawable.music_repeat_once_btn);
            break;
        case 2:
            loopButton.setImageResource(R.drawable.music_repeat_all_btn);
            break;
        case 3:
            loopButton.setImageResource(R.drawable.music_repeat_shuffle_btn);
            break;
        default:
            loopButton.setImageResource(R.drawable.music_repeat_none_btn);
        }
    }
}
