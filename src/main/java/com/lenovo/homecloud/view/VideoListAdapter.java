/*
 * Binds VideoAllView.items to video rows showing title, duration, size, cover and a collapsible
 * menu bar, and handles every row button in one onClick. getView tags each button with its row
 * position and menu bar, and onClick reads those tags back. Each menu bar's open state lives on
 * its MediaDataM, and selectedPosition lets opening one row's bar close the previous one.
 * Download, share and delete require the session token to equal the current device id. Download
 * and share also require mounted external storage, set owner.pendingAction and request the
 * physical path with owner.netCallback.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.MusicUtils;
import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.display.TextUtil;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class VideoListAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    final VideoAllView owner;
    /**
     * Height of a row's item layout plus its menu bar, recomputed whenever a row is inflated. It
     * is used to scroll an opened bar on the last visible row into view.
     */
    private int menuBarHeight;
    /**
     * Row whose menu button was pressed last, starting at 0. Its bar is closed when a different
     * row's menu opens.
     */
    private int selectedPosition;

    public VideoListAdapter(VideoAllView videoAllView) {
        owner = videoAllView;
        inflater = (LayoutInflater) videoAllView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reads owner.items directly with no bounds check, so positions must come from this adapter's
     * current rows.
     */
    public MediaDataM getMediaItem(int i) {
        return owner.items.get(i);
    }

    @Override
    public int getCount() {
        return owner.items.size();
    }

    @Override
    public Object getItem(int i) {
        return getMediaItem(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, and hasStableIds keeps BaseAdapter's default of false.
        return 0;
    }

    @Override
    public View getView(int position, View converView, ViewGroup viewgroup) {
        VideoViewHolder videoViewHolder;
        // A row is inflated only when no recycled view is offered. Its holder is stored as the
        // view's tag so later binds skip findViewById.
        if (converView == null) {
            converView = inflater.inflate(R.layout.video_item, viewgroup, false);
            videoViewHolder = new VideoViewHolder(this);

            videoViewHolder.name = (TextView) converView.findViewById(R.id.video_name);
            videoViewHolder.cover = (ImageView) converView.findViewById(R.id.video_cover);
            videoViewHolder.duration = (TextView) converView.findViewById(R.id.video_duration);
            videoViewHolder.size = (TextView) converView.findViewById(R.id.video_size);
            videoViewHolder.menuButton = (ImageButton) converView.findViewById(R.id.menu_button);
            videoViewHolder.playToButton = (ImageButton) converView.findViewById(R.id.play_to_button);

            videoViewHolder.menuBar = (LinearLayout) converView.findViewById(R.id.menu_bar);
            videoViewHolder.shareButton = (TextView) converView.findViewById(R.id.menu_share);
            videoViewHolder.downloadButton = (TextView) converView.findViewById(R.id.menu_download);
            videoViewHolder.deleteButton = (TextView) converView.findViewById(R.id.menu_delete);

            videoViewHolder.cover.getHeight();
            // Adds the item layout's declared height to the bar's, for example 120 + 60 = 180. The
            // sum is meaningful only when both heights are fixed sizes rather than match_parent or
            // wrap_content constants.
            int barHeight = videoViewHolder.menuBar.getLayoutParams().height;
            RelativeLayout itemView = (RelativeLayout) videoViewHolder.cover.getParent();
            menuBarHeight = itemView.getLayoutParams().height + barHeight;
            converView.setTag(videoViewHolder);

        } else {
            videoViewHolder = (VideoViewHolder) converView.getTag();
        }

        MediaDataM mediaData = getMediaItem(position);
        videoViewHolder.playToButton.setTag(mediaData);
        videoViewHolder.name.setText(mediaData.getTitle());
        // getDuration() is divided by 1000 before formatting, so 95000 gives 95.
        String videoDuration = MusicUtils.makeTimeString(owner.getContext(), mediaData.getDuration() / 1000L);
        videoViewHolder.duration.setText(videoDuration);
        // A zero getSize() hides the size label. Any other value is formatted as a size.
        if (mediaData.getSize() == 0) {
            videoViewHolder.size.setVisibility(View.GONE);
        } else {
            videoViewHolder.size.setText(TextUtil.formatSize(mediaData.getSize()));
            videoViewHolder.size.setVisibility(View.VISIBLE);
        }

        // isMenuBarOpen() is the per-item "menu bar open" flag.
        if (mediaData.isMenuBarOpen()) {
            videoViewHolder.menuBar.setVisibility(View.VISIBLE);
        } else {
            videoViewHolder.menuBar.setVisibility(View.GONE);
        }

        // With a URL, the fetcher loads the cover and shows video_default as its placeholder.
        // Without one, the default is set directly, which also clears a recycled row's old cover.
        if (mediaData.getThumbnailUrl() != null) {
            owner.imageFetcher.setLoadingImage(R.drawable.video_default);
            owner.imageFetcher.loadImage(mediaData.getThumbnailUrl(), videoViewHolder.cover, new ImageLoadCallback(this));
        } else {
            videoViewHolder.cover.setImageResource(R.drawable.video_default);
        }
        // Tags are rewritten on every bind because rows are recycled. Otherwise a button would
        // still point at the previous item's position and menu bar.
        videoViewHolder.menuButton.setTag(R.id.tag_menu_bar, videoViewHolder.menuBar);
        videoViewHolder.downloadButton.setTag(R.id.tag_menu_bar, videoViewHolder.menuBar);
        videoViewHolder.shareButton.setTag(R.id.tag_menu_bar, videoViewHolder.menuBar);
        videoViewHolder.deleteButton.setTag(R.id.tag_menu_bar, videoViewHolder.menuBar);

        videoViewHolder.playToButton.setTag(R.id.tag_position, position);

        videoViewHolder.downloadButton.setTag(R.id.tag_position, position);
        videoViewHolder.shareButton.setTag(R.id.tag_position, position);
        videoViewHolder.deleteButton.setTag(R.id.tag_position, position);
        videoViewHolder.menuButton.setTag(R.id.tag_position, position);

        // All five buttons share this adapter as their listener, and the view id picks the branch
        // in onClick.
        videoViewHolder.playToButton.setOnClickListener(this);
        videoViewHolder.menuButton.setOnClickListener(this);
        videoViewHolder.downloadButton.setOnClickListener(this);
        videoViewHolder.shareButton.setOnClickListener(this);
        videoViewHolder.deleteButton.setOnClickListener(this);

        return converView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_to_button:
                int position = (Integer) view.getTag(R.id.tag_position);
                // Items whose source type is 1 cannot be played on another device.
                if (getMediaItem(position).getSourceType() == 1) {
                    Toast.makeText(owner.getContext().getApplicationContext(), R.string.internet_media_play_to_no_support, Toast.LENGTH_SHORT).show();
                } else {
                    String url = getMediaItem(position).getBookmark();
                    // The item's bookmark is passed as the URL, with null and 2 as the other
                    // arguments.
                    owner.playControl.playToRenderer(null, url, owner.getContext(), 2);
                }
                break;
            case R.id.menu_button:
                // Pressing another row's menu closes the previously selected bar first. The size
                // check skips a stale index after the list shrank. With the bar open on row 2,
                // pressing row 5 closes row 2 and toggles row 5.
                if (selectedPosition != (Integer) view.getTag(R.id.tag_position) && selectedPosition < owner.items.size()) {
                    owner.items.get(selectedPosition).setMenuBarOpen(false);
                }
                // Pressing the same row's menu again toggles its bar closed.
                selectedPosition = (Integer) view.getTag(R.id.tag_position);
                owner.items.get(selectedPosition).setMenuBarOpen(!owner.items.get(selectedPosition)
                        .isMenuBarOpen());
                notifyDataSetChanged();
                // When the opened row is the last visible one, it is placed at list height minus
                // menuBarHeight. With 800 and 180, its top lands at 620, so the row and bar fit on
                // screen.
                if (selectedPosition == owner.listView.getLastVisiblePosition()
                        && owner.items.get(selectedPosition).isMenuBarOpen()) {
                    //prepare for menu to show
                    owner.listView
                            .setSelectionFromTop(selectedPosition, owner.listView.getHeight() - menuBarHeight);
                }
                break;
            case R.id.menu_download:
                // Download is allowed only when the session token equals the current device id.
                if (SessionState.getSessionToken() != null && SessionState.getSessionToken().equals(SessionState.getCurrentDeviceId())) {
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                        // pendingAction is set before the request, so later handlers know which
                        // action the reply serves. DownloadProgressReceiver checks it for the
                        // share id.
                        owner.pendingAction = R.id.menu_download;
                        int downloadPosition = (Integer) view.getTag(R.id.tag_position);
                        MediaDataM downloadMedia = owner.items.get(downloadPosition);
                        // The size is sent as a decimal string.
                        ServiceRequestFactory.getInstance().mediaPhysicalPathGet(downloadMedia.getObjectId(), String.valueOf(downloadMedia.getSize()), owner.netCallback);
                    }else{
                        Toast.makeText(owner.getContext().getApplicationContext(), R.string.task_no_sdcard, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(owner.getContext().getApplicationContext(), R.string.media_download_no_support, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.menu_share:
                if (SessionState.getSessionToken() != null && SessionState.getSessionToken().equals(SessionState.getCurrentDeviceId())) {
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                        owner.pendingAction = R.id.menu_share;
                        // deletePosition also remembers the row being shared.
                        owner.deletePosition = (Integer) view.getTag(R.id.tag_position);
                        MediaDataM mediaData = owner.items.get(owner.deletePosition);
                        // Above 50 MiB, showCannotShareNotice runs instead of fetching the path. For
                        // example, 60,000,000 / 1,048,576 is about 57.2, which takes that branch.
                        if(mediaData.getSize()/(1024 * 1024.0)>50){
                            owner.showCannotShareNotice();
                        }else{
                            ServiceRequestFactory.getInstance().mediaPhysicalPathGet(mediaData.getObjectId(), String.valueOf(mediaData.getSize()), owner.netCallback);
                        }
                    }else{
                        Toast.makeText(owner.getContext().getApplicationContext(), R.string.task_no_sdcard, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(owner.getContext().getApplicationContext(), R.string.media_share_no_support, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_delete:
                if (SessionState.getSessionToken() != null && SessionState.getSessionToken().equals(SessionState.getCurrentDeviceId())) {
                    // Delete asks for confirmation through confirmDelete with the row position
                    // instead of deleting at once.
                    owner.deletePosition = (Integer) view.getTag(R.id.tag_position);
                    owner.confirmDelete(owner.deletePosition);
                } else {
                    Toast.makeText(owner.getContext().getApplicationContext(), R.string.media_delete_no_support, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
