/*
 * Binds page.items to music rows and handles every button in a row through a single click handler.
 * Each bind stores the row position as a view tag, along with the row's menu bar for the menu
 * buttons, and onClick reads these back. Opening a row's menu flips a flag on its MediaDataM and
 * rebinds, closing the previously selected row. Download, share and delete set page.pendingAction
 * or page.pendingPosition before their request or dialog, so the later reply knows which action
 * and row to finish.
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
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.util.ArrayList;

class MusicListAdapter extends BaseAdapter implements View.OnClickListener {
    final MusicAllPage page;
    private LayoutInflater inflater;
    /**
     * Menu bar height from the layout. It is read on inflation and used to scroll an opened bar
     * into view.
     */
    private int itemBarHeight;

    public MusicListAdapter(MusicAllPage page) {
        super();
        this.page = page;
        // The inflater comes from the page's context and is reused for every row.
        inflater = (LayoutInflater) page.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList getItems() {
        return page.items;
    }

    @Override
    public int getCount() {
        return page.items.size();
    }

    @Override
    public Object getItem(int position) {
        return page.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so this adapter offers no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicItemHolder holder;
        // A recycled view already carries its holder in its tag, so only a new view is inflated
        // and looked up.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.music_item, parent, false);
            holder = new MusicItemHolder(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.music_name);
            holder.menuButton = (ImageButton) convertView.findViewById(R.id.menu_button);
            holder.infoView = (TextView) convertView.findViewById(R.id.music_info);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.play_icon);
            holder.playToButton = (ImageButton) convertView.findViewById(R.id.play_to_button);
            holder.downloadView = (TextView) convertView.findViewById(R.id.music_list_menu_download);
            holder.shareView = (TextView) convertView.findViewById(R.id.music_list_menu_share);
            holder.deleteView = (TextView) convertView.findViewById(R.id.music_list_menu_delete);
            holder.menuBar = (LinearLayout) convertView.findViewById(R.id.menu_bar);
            // Taken from the layout params, not the measured size, so it is the height declared in
            // the layout.
            itemBarHeight = holder.menuBar.getLayoutParams().height;
            convertView.setTag(holder);
        } else {
            holder = (MusicItemHolder) convertView.getTag();
        }
        MediaDataM item = (MediaDataM) getItem(position);
        holder.nameView.setText(item.getTitle());
        holder.infoView.setText(item.getArtist() + "-" + item.getAlbum());
        // The play icon marks the row whose URL equals page.keyword. A null keyword hides it on
        // every row.
        if (page.keyword != null && page.keyword.equals(item.getUrl())) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.INVISIBLE);
        }

        // isMenuBarOpen decides whether this row's menu bar is open, and the menu button toggles it.
        if (item.isMenuBarOpen()) {
            holder.menuBar.setVisibility(View.VISIBLE);
        } else {
            holder.menuBar.setVisibility(View.GONE);
        }
        // Clears any compound drawables so a recycled view never keeps ones set elsewhere.
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Listeners and tags are set on every bind, because a recycled view still holds the
        // position of the row it showed before.
        holder.playToButton.setOnClickListener(this);
        holder.menuButton.setOnClickListener(this);
        holder.downloadView.setOnClickListener(this);
        holder.shareView.setOnClickListener(this);
        holder.deleteView.setOnClickListener(this);
        holder.menuButton.setTag(R.id.tag_menu_bar, holder.menuBar);
        holder.downloadView.setTag(R.id.tag_menu_bar, holder.menuBar);
        holder.shareView.setTag(R.id.tag_menu_bar, holder.menuBar);
        holder.deleteView.setTag(R.id.tag_menu_bar, holder.menuBar);

        holder.playToButton.setTag(R.id.tag_position, position);
        holder.downloadView.setTag(R.id.tag_position, position);
        holder.shareView.setTag(R.id.tag_position, position);
        holder.deleteView.setTag(R.id.tag_position, position);
        holder.menuButton.setTag(R.id.tag_position, position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_to_button:
                int playToPos = (Integer) v.getTag(R.id.tag_position);
                // Type 1 shows a "not supported" toast. Any other type is sent to the renderer by
                // bookmark.
                int type = ((MediaDataM) getItem(playToPos)).getSourceType();
                if (type == 1) {
                    Toast.makeText(page.getContext().getApplicationContext(), R.string.internet_media_play_to_no_support, Toast.LENGTH_SHORT).show();
                } else {
                    String path = ((MediaDataM) getItem(playToPos)).getBookmark();
                    // playToRenderer gets a single bookmark with a null renderer mark.
                    page.playControl.playToRenderer(null, path, page.getContext(), 1);
                }
                break;

            case R.id.menu_button:
                // Closes the previously selected row's bar when another row is clicked. The size
                // check skips this when selectedPosition is past the end, such as after rows were
                // removed.
                if (page.selectedPosition != (Integer) v.getTag(R.id.tag_position) && page.selectedPosition < page.items.size()) {
                    ((MediaDataM) page.items.get(page.selectedPosition)).setMenuBarOpen(false);
                }
                page.selectedPosition = (Integer) v.getTag(R.id.tag_position);
                ((MediaDataM) page.items.get(page.selectedPosition)).setMenuBarOpen(!((MediaDataM) page.items.get(page.selectedPosition)).isMenuBarOpen());
                // Rebinding applies the new flags to all visible rows before the scroll check
                // reads the list.
                notifyDataSetChanged();
                // When the opened row is the last visible one, it is scrolled up so the bar fits.
                // With a list 800 high, a first child 100 high and a bar of 60, the row's top goes
                // to 640, leaving 160 for a row of that height plus its bar.
                if (page.selectedPosition == page.listView.getLastVisiblePosition() && ((MediaDataM) page.items.get(page.selectedPosition)).isMenuBarOpen() && page.listView.getChildAt(0) != null) {
                    page.listView.setSelectionFromTop(page.selectedPosition, page.listView.getHeight() - page.listView.getChildAt(0).getHeight() - itemBarHeight);
                }
                break;

            case R.id.music_list_menu_download:
                // Download, share and delete run only when the session token equals the current
                // device id. Otherwise a not-supported message is shown.
                if (SessionState.getSessionToken() != null && SessionState.getSessionToken().equals(SessionState.getCurrentDeviceId())) {
                    String state = Environment.getExternalStorageState();
                    // Without mounted external storage, the no-SD-card message is shown instead.
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        // Set before the request so the path reply can tell a download from a
                        // share or a delete.
                        page.pendingAction = R.id.music_list_menu_download;
                        final int position = (Integer) v.getTag(R.id.tag_position);
                        MediaDataM mediaInfo = (MediaDataM) getItems().get(position);
                        // The object id and the size, as a decimal string, identify the file. The
                        // reply goes to page.loadListener.
                        ServiceRequestFactory.getInstance().mediaPhysicalPathGet(mediaInfo.getObjectId(), String.valueOf(mediaInfo.getSize()), page.loadListener);
                    } else {
                        Toast.makeText(page.getContext().getApplicationContext(), R.string.task_no_sdcard, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(page.getContext().getApplicationContext(), R.string.media_download_no_support, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.music_list_menu_share:
                if (SessionState.getSessionToken() != null && SessionState.getSessionToken().equals(SessionState.getCurrentDeviceId())) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        page.pendingAction = R.id.music_list_menu_share;
                        // Share also records the row, which download does not.
                        page.pendingPosition = (Integer) v.getTag(R.id.tag_position);
                        MediaDataM mediaInfo = (MediaDataM) page.items.get(page.pendingPosition);
                        // Above 50 MiB (more than 52,428,800) showCannotShareNotice runs instead of
                        // the path lookup.
                        if (mediaInfo.getSize() / (1024.0 * 1024.0) > 50.0) {
                        	page.showCannotShareNotice();
                        } else {
                            ServiceRequestFactory.getInstance().mediaPhysicalPathGet(mediaInfo.getObjectId(), String.valueOf(mediaInfo.getSize()), page.loadListener);
                        }
                    } else {
                        Toast.makeText(page.getContext().getApplicationContext(), R.string.task_no_sdcard, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(page.getContext().getApplicationContext(), R.string.media_share_no_support, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.music_list_menu_delete:
                if (SessionState.getSessionToken() != null && SessionState.getSessionToken().equals(SessionState.getCurrentDeviceId())) {
                    // The row is stored before the dialog opens, and pendingAction is left
                    // unchanged here.
                    page.pendingPosition = (Integer) v.getTag(R.id.tag_position);
                    page.showDeleteDialog(page.pendingPosition);  
                } else {
                    Toast.makeText(page.getContext().getApplicationContext(), R.string.media_delete_no_support, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
