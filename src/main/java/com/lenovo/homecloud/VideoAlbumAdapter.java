package com.lenovo.homecloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.homecloud.content.TransferTask;
import com.lenovo.homecloud.pictures.uitls.ImageFetcher;

import java.util.ArrayList;

/**
 * Adapter for the grid view showing the video albums.
 */
public class VideoAlbumAdapter extends BaseAdapter {
    private Context context;
    private ImageFetcher imageFetcher;
    private ArrayList items = null;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    /**
     * Constructor
     * 
     * @param context
     *            the activity context
     * @param items
     *            the album list
     * @param imageFetcher
     *            The image loader
     * @param clickListener
     *            Listener for the play buttons
     */
    public VideoAlbumAdapter(Context context, ArrayList items, ImageFetcher imageFetcher, View.OnClickListener clickListener) {
        this.context = context;
        this.imageFetcher = imageFetcher;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoAlbumViewHolder viewHolder;
        if (convertView == null) {
            // Style of the grid view
            convertView = inflater.inflate(R.layout.video_album_item, parent, false);
            // The holder is stored as the tag, so recycled rows skip the findViewById lookups.
            viewHolder = new VideoAlbumViewHolder(this);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.photo_thumbnail);
            viewHolder.photoNumber = (TextView) convertView.findViewById(R.id.photo_number);
            viewHolder.albumName = (TextView) convertView.findViewById(R.id.photo_album_name);
            viewHolder.playButton = (ImageButton) convertView.findViewById(R.id.play_to_button);
            
            // Thumbnail height is 3/8 of the screen width less both margins. Example: 720 - 2*16 =
            // 688, and 688*3/8 = 258.
            int width = ((BeaconApplication) context.getApplicationContext()).getScreenWidth()
                    - context.getResources().getDimensionPixelSize(R.dimen.common_content_margin) * 2;
            int height = width * 3 / 8;
                        
            viewHolder.thumbnail.getLayoutParams().height = height;
            convertView.setTag(viewHolder);
        } else {
            // Get view tag
            viewHolder = (VideoAlbumViewHolder) convertView.getTag();
        }
        
        // Set on every bind, so a recycled button reports its current position.
        viewHolder.playButton.setTag(position);
        // Get object from datasource
        Object obj = getItem(position);
        // An item that is not a TransferTask leaves the recycled row's old content unchanged.
        if (obj instanceof TransferTask) {
            TransferTask object = (TransferTask) obj;
            // With no cover URL, the default image is set directly and the fetcher is skipped.
            if (object.getCoverUrl() == null) {
                viewHolder.thumbnail.setImageResource(R.drawable.video_ablum_default);
            } else {
                // Default thumbnail
                imageFetcher.setLoadingImage(R.drawable.video_ablum_default);
                
                imageFetcher.loadImage(object.getCoverUrl(), viewHolder.thumbnail, new AlbumImageCallback(this));
            }
            viewHolder.albumName.setText(object.getTitle());
            viewHolder.photoNumber.setText(String.valueOf(object.getChildCount()));
            // The child count is shown as the count. A shown "0" disables play, and any other
            // value re-enables it.
            if (viewHolder.photoNumber.getText().equals("0")) {
                viewHolder.playButton.setEnabled(false);
            } else {
                // A recycled view may have been disabled for an empty album
                viewHolder.playButton.setEnabled(true);
            }
            // The listener is shared by all rows. It tells rows apart by the position tag.
            viewHolder.playButton.setOnClickListener(clickListener);
        }
        return convertView;
    }
 
}
