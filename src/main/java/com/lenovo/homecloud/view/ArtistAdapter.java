/*
 * Binds artist rows of an ArtistListPage list to the artist_item layout, reading entries from the
 * page's artistItems list and writing into the page's menuBarHeight and selectedPosition fields.
 * getView fills or reuses a row through an ArtistViewHolder and tags the play and menu buttons
 * with the row position. Play clicks go to the listener given at construction, while menu clicks
 * come to this adapter. onClick toggles a row's menu bar through the item's showMenu flag,
 * collapses the previously selected row and redraws the list. For the last visible row it also
 * scrolls so the opened bar can be seen.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.TransferTask;

public class ArtistAdapter extends BaseAdapter implements OnClickListener {

    /**
     * The page owns the list data and the shared row state; the adapter reads and writes its
     * fields directly.
     */
    final ArtistListPage parent;
    private LayoutInflater inflater;
    /**
     * Receives clicks on the play and play-to controls of every row; menu-button clicks go to this
     * adapter instead.
     */
    private OnClickListener clickListener;

    public ArtistAdapter(ArtistListPage parent, OnClickListener clickListener) {
        super();
        this.parent = parent;
        inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickListener = clickListener;
    }

    public TransferTask getItemAt(int position) {
        // position is passed straight to artistItems, so it must be in range for that list.
        return parent.artistItems.get(position);
    }

    @Override
    public int getCount() {
        return parent.artistItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArtistViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once and cached in a holder stored as the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.artist_item, parent, false);
            holder = new ArtistViewHolder(this);
            holder.artistName = (TextView) convertView
                    .findViewById(R.id.artist_name);
            holder.artistCover = (ImageView) convertView
                    .findViewById(R.id.artist_cover);
            holder.musicNumber = (TextView) convertView
                    .findViewById(R.id.music_number);
            holder.albumCover = (ImageView) convertView
                    .findViewById(R.id.album_cover);
            holder.playType = (ImageButton) convertView
                    .findViewById(R.id.play_type);
            holder.playtoType = (TextView) convertView
                    .findViewById(R.id.playto_type);
            holder.menuButton = (ImageButton) convertView
                    .findViewById(R.id.menu_button);
            holder.menuBar = (LinearLayout) convertView
                    .findViewById(R.id.menu_bar);

            // The menu bar's height is read from its layout params, so it is the height the layout
            // declares, not a measured size; onClick uses it in the scroll offset.
            this.parent.menuBarHeight = holder.menuBar.getLayoutParams().height;
            convertView.setTag(holder);
        } else {
            holder = (ArtistViewHolder) convertView.getTag();
        }
        // Tags are reset on every bind because a recycled row may now show a different position,
        // and the click listeners read these tags to find their item.
        holder.playType.setTag(Integer.valueOf(position));
        holder.playtoType.setTag(Integer.valueOf(position));
        // menuButton carries two keyed tags, the row's menu bar and its position; onClick reads
        // only tag_position.
        holder.menuButton.setTag(R.id.tag_menu_bar, holder.menuBar);
        holder.menuButton.setTag(R.id.tag_position, Integer.valueOf(position));
        TransferTask item = getItemAt(position);
        // A null title shows the unknown_artist string instead.
        if (null == item.getTitle())
            holder.artistName.setText(R.string.unknown_artist);
        else
            holder.artistName.setText(item.getTitle());

        // The item's showMenu flag is this row's expanded state, and onClick toggles it.
        if (item.isShowMenu()) {
            holder.menuBar.setVisibility(View.VISIBLE);
        } else {
            holder.menuBar.setVisibility(View.GONE);
        }
        holder.musicNumber
                .setText(this.parent
                        .getContext()
                        .getResources()
                        .getString(R.string.music_number,
                                Integer.valueOf(item.getChildCount())));
        // The album cover view in the shared layout is hidden for artist rows.
        holder.albumCover.setVisibility(View.GONE);
        // Without a cover URL the default artist cover is set at once; otherwise the page's
        // picture loader fills artistCover and reports to a new ArtistCoverCallback.
        if (null == item.getCoverUrl()) {
            holder.artistCover
                    .setImageResource(R.drawable.music_artist_default_cover);
        } else {
            this.parent.pictureLoader.display(item.getCoverUrl(),
                    holder.artistCover, new ArtistCoverCallback(this));
        }
        // Listeners are attached on every bind, whether the row is new or recycled.
        holder.playType.setOnClickListener(clickListener);
        holder.playtoType.setOnClickListener(clickListener);
        holder.menuButton.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_button:
                // The clicked position comes from the tag written in getView. When the same row is
                // clicked twice, the collapse step below is skipped and the toggle closes it.
                int pos = (Integer) v.getTag(R.id.tag_position);
                // collapse the menu bar of the previously expanded item
                if (this.parent.selectedPosition != (Integer) v
                        .getTag(R.id.tag_position)
                        && this.parent.selectedPosition < this.parent.artistItems
                                .size())
                    this.parent.artistItems.get(this.parent.selectedPosition)
                            .setShowMenu(false);
                // selectedPosition now holds the clicked position. The size check above keeps an index
                // left from a longer list from throwing.
                this.parent.selectedPosition = ((Integer) v
                        .getTag(R.id.tag_position)).intValue();
                // Flipping the flag means a second click on an open row closes it;
                // notifyDataSetChanged makes getView apply the new visibility.
                getItemAt(pos).setShowMenu(!getItemAt(pos).isShowMenu());
                notifyDataSetChanged();
                // scroll so the expanded menu bar of the last visible item stays on screen
                if (this.parent.selectedPosition == this.parent.listView
                        .getLastVisiblePosition()) {
                    if (this.parent.artistItems.get(this.parent.selectedPosition)
                            .isShowMenu()) {
                        // Example: a list 800 px high, a first child 100 px high and a menu bar of
                        // 120 px place the row 800 - 100 - 120 = 580 px from the top, leaving room
                        // for the bar below it. The first child's height is taken as the row
                        // height, and with no child laid out the scroll is skipped.
                        if (this.parent.listView.getChildAt(0) != null)
                            this.parent.listView
                                    .setSelectionFromTop(
                                            this.parent.selectedPosition,
                                            this.parent.listView.getHeight()
                                                    - this.parent.listView.getChildAt(
                                                            0).getHeight()
                                                    - this.parent.menuBarHeight);
                    }
                }
                break;
        }
    }
}
