/*
 * Supplies rows for an album list, each showing a cover thumbnail, a title, an item count and a
 * play button. TransferTask and DeviceInfo items are read the same way, and each cover is loaded
 * through the shared ImageFetcher. Rows are inflated once and then reused, with their child views
 * cached in an AlbumViewHolder kept as the row tag. Play button clicks go to the listener given at
 * construction.
 */
package com.lenovo.homecloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.homecloud.content.DeviceInfo;
import com.lenovo.homecloud.content.TransferTask;
import com.lenovo.homecloud.pictures.uitls.ImageFetcher;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Folder index used for play button tags, or -1 when the adapter was built without one; only
     * the -1 check is applied to it here.
     */
    private int selectedFolder;
    private ImageFetcher imageFetcher;
    private LayoutInflater inflater;
    private ArrayList items;
    private View.OnClickListener clickListener;
    /**
     * Height in pixels given to each newly inflated row's layout params.
     */
    private int thumbnailHeight;

    public AlbumAdapter(Context context, ArrayList items, ImageFetcher imageFetcher, int height, View.OnClickListener clickListener, int folder)
    {
        this.context = context;
        this.imageFetcher = imageFetcher;
        inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
        this.items = items;
        thumbnailHeight = height;
        this.clickListener = clickListener;
        selectedFolder = folder;
    }

    public AlbumAdapter(Context context, ArrayList items, ImageFetcher imageFetcher, int height, View.OnClickListener clickListener)
    {
        this.context = context;
        this.imageFetcher = imageFetcher;
        inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
        this.items = items;
        thumbnailHeight = height;
        this.clickListener = clickListener;
        // With -1, every play button tag becomes a plain Integer row index instead of an
        // AlbumItemPosition.
        selectedFolder = -1;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        AlbumViewHolder holder;
        Object item = getItem(position);

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.photo_album_item, parent, false);
            holder = new AlbumViewHolder(this);
            holder.thumbnail = ((ImageView)convertView.findViewById(R.id.photo_thumbnail));
            holder.photoCount = ((TextView)convertView.findViewById(R.id.photo_number));
            holder.albumName = ((TextView)convertView.findViewById(R.id.photo_album_name));
            holder.playButton = ((ImageButton)convertView.findViewById(R.id.play_to_button));
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Row height is set only when a row is inflated; reused rows keep the height they
            // already have.
            convertView.getLayoutParams().height = thumbnailHeight;
            convertView.setTag(holder);
        }
        else
        {
            holder = (AlbumViewHolder)convertView.getTag();
        }
        // The tag is rewritten on every bind because a reused row still holds the tag of the
        // position it showed before. Example: with folder 2, row 5 gets AlbumItemPosition(2, 5);
        // without a folder it gets Integer 5.
        if (selectedFolder != -1)
        {
            AlbumItemPosition itemPosition = new AlbumItemPosition(this, selectedFolder, position);
            holder.playButton.setTag(itemPosition);
        }
        else
        {
            holder.playButton.setTag(Integer.valueOf(position));
        }
        // Sets the placeholder shown in the thumbnail while the cover loads.
        imageFetcher.setLoadingImage(R.drawable.picture_album_default);
        if ((item instanceof TransferTask))
        {
            TransferTask task = (TransferTask)item;
            holder.albumName.setText(task.getTitle());
            // Counts up to 9999 are shown as digits; 10000 or more show the file_list_upload_more
            // string instead.
            if (task.getChildCount() < 10000)
                holder.photoCount.setText(String.valueOf(task.getChildCount()));
            else
                holder.photoCount.setText(R.string.file_list_upload_more);
            imageFetcher.loadImage(task.getCoverUrl(), holder.thumbnail, new AlbumCoverCallback(this));
        }
        else if ((item instanceof DeviceInfo))
        {
            DeviceInfo album = (DeviceInfo)item;
            holder.albumName.setText(album.getTitle());
            if (album.getChildCount() < 10000)
                holder.photoCount.setText(String.valueOf(album.getChildCount()));
            else
                holder.photoCount.setText(R.string.file_list_upload_more);
            imageFetcher.loadImage(album.getCoverUrl(), holder.thumbnail, new AlbumItemCallback(this));
        }
        // recycled rows must be re-enabled when the album is not empty
        holder.playButton.setEnabled(!holder.photoCount.getText().equals("0"));
        holder.playButton.setOnClickListener(clickListener);
        return convertView;
    }
}
