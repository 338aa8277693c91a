/*
 * Binds album rows of a MusicAlbumPage to the shared artist_item layout, reading TransferTask
 * entries from the page's items list. getView fills or reuses a row through a
 * MusicAlbumViewHolder, shows the album cover with the title placed to its right, and writes the
 * row position into the button tags. Play and play-to clicks go to the page's menuClickListener.
 * Menu-button clicks come back to onClick, which toggles the item's showMenu flag, collapses the
 * previously selected row and redraws. The page's menuBarHeight and selectedPosition fields are
 * shared state written here.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.TransferTask;

/** 音乐集合数据适配器 */
public class MusicAlbumAdapter extends BaseAdapter implements View.OnClickListener

{

    private LayoutInflater inflater;

    final MusicAlbumPage page;

    /**
     * 构造函数
     */
    public MusicAlbumAdapter(MusicAlbumPage context, View.OnClickListener listener) {
        super();
        page = context;
        inflater = (LayoutInflater)page.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The listener is stored on the page, overwriting what the page held, and getView reads it
        // back from there.
        page.menuClickListener = listener;
    }

    /* 抽象方法，数据数据项数量 */
    @Override
    public int getCount() {
        return page.items.size();
    }

    /* 抽象方法 ，返回集合中的当前对象 */
    @Override
    public Object getItem(int position) {
        return getMediaItem(position);
    }

    /* 抽象方法 ，根据位置返回项 ID */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /* 抽象方法 ，获取显示列表项中的指定位置的视图 convertView参数表示没有初始化的View */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicAlbumViewHolder holder;

        if (convertView == null) {
            // Reuses the artist_item layout: shadow is bound to the artist_cover view and cover to
            // album_cover.
            convertView = inflater.inflate(R.layout.artist_item, parent, false);
            holder = new MusicAlbumViewHolder(this);
            holder.artistName = (TextView)convertView.findViewById(R.id.artist_name);
            holder.shadow = (ImageView)convertView.findViewById(R.id.artist_cover);

            holder.musicCount = (TextView)convertView.findViewById(R.id.music_number);

            holder.cover = (ImageView)convertView.findViewById(R.id.album_cover);

            holder.playButton = (ImageButton)convertView.findViewById(R.id.play_type);
            holder.playToButton = (TextView)convertView.findViewById(R.id.playto_type);
            holder.menuButton = (ImageButton)convertView.findViewById(R.id.menu_button);

            holder.menuBar = (LinearLayout)convertView.findViewById(R.id.menu_bar);

            // properties for menu bar
            page.menuBarHeight = holder.menuBar.getLayoutParams().height;

            convertView.setTag(holder);
        } else {
            holder = (MusicAlbumViewHolder)convertView.getTag();
        }
        // Position tags are renewed on every bind because a recycled row may now show another
        // position.
        holder.playButton.setTag(position);
        holder.playToButton.setTag(position);
        holder.menuButton.setTag(R.id.tag_menu_bar, holder.menuBar);
        holder.menuButton.setTag(R.id.tag_position, position);
        // Album rows always show the album cover view, which ArtistAdapter hides for artist rows.
        holder.cover.setVisibility(View.VISIBLE);

        ((RelativeLayout.LayoutParams)holder.artistName.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.album_cover);

        TransferTask task = getMediaItem(position);

        if (task.getTitle() == null) {
            holder.artistName.setText(R.string.unknown_album);
        } else {
            holder.artistName.setText(task.getTitle());
        }
        // isShowMenu marks the row whose menu bar is expanded.
        if (task.isShowMenu()) {
            holder.menuBar.setVisibility(View.VISIBLE);
        } else {
            holder.menuBar.setVisibility(View.GONE);
        }
        String unit = page.getContext().getResources().getString(R.string.music_number, task.getChildCount());
        // Subtitle is the item's subtitle, a dash, then the music_number string formatted with the
        // child count.
        holder.musicCount.setText(task.getSubtitle() + "-" + unit);
        // Without a cover URL the default cover is set directly; otherwise the loader fills it
        // in.
        if (task.getCoverUrl() == null) {
            holder.cover.setImageResource(R.drawable.music_album_default_cover);
        } else {
            // Each bind creates a CoverLoadCallback tied to this row's holder, so the load's start
            // event resets this row's cover and shadow.
            page.pictureLoader.display(task.getCoverUrl(), holder.cover, new CoverLoadCallback(this, holder));
        }
        // Listeners are attached on every bind, whether the row is new or recycled.
        holder.playButton.setOnClickListener(page.menuClickListener);
        holder.playToButton.setOnClickListener(page.menuClickListener);
        holder.menuButton.setOnClickListener(this);
        return convertView;
    }

    public TransferTask getMediaItem(int position) {
        // The cast expects every element of the raw page.items list to be a TransferTask.
        return (TransferTask)page.items.get(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_button:
                int position = (Integer)v.getTag(R.id.tag_position);

                // Clicking a different row first clears the previously selected row's flag. The
                // size check skips a selectedPosition left over from a longer list. Clicking the
                // same row skips this step, and the toggle below closes it.
                if (page.selectedPosition != ((Integer)v.getTag(R.id.tag_position)) && page.selectedPosition < page.items.size()) {
                    ((TransferTask)page.items.get(page.selectedPosition)).setShowMenu(false);
                }
                page.selectedPosition = (Integer)v.getTag(R.id.tag_position);
                // Flipping the flag and calling notifyDataSetChanged makes getView show or hide
                // this row's menu bar.
                getMediaItem(position).setShowMenu(!getMediaItem(position).isShowMenu());
                notifyDataSetChanged();

                // The scroll runs only when the clicked row is the last visible one, its menu is
                // now open and the list has a first child. The row is then placed at list height
                // minus first child height minus menuBarHeight from the top, e.g. 900 - 110 - 150
                // = 640 px.
                if (page.selectedPosition == page.listView.getLastVisiblePosition() && ((TransferTask)page.items.get(page.selectedPosition)).isShowMenu()
                                && page.listView.getChildAt(0) != null) {
                    page.listView.setSelectionFromTop(page.selectedPosition, page.listView.getHeight() - page.listView.getChildAt(0).getHeight()
                                    - page.menuBarHeight);
                }
                break;
        }
    }
};
