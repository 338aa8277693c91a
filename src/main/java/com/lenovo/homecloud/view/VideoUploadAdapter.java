/*
 * Adapts the upload panel's items, read as AlbumItem entries, into video rows showing a thumbnail,
 * file name, duration and checkbox. Views are recycled through an UploadItemViewHolder kept in the
 * row tag. Each bind reloads the thumbnail from the media store through the panel's content
 * resolver and attaches a new VideoCheckListener for the current position.
 */
package com.lenovo.homecloud.view;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.AlbumItem;

class VideoUploadAdapter extends BaseAdapter {
	VideoUploadAdapter(UploadView panel){
		this.panel = panel;
	}
	final UploadView panel;

	@Override
	public int getCount() {

		return panel.items.size();
	}

	@Override
	public Object getItem(int position) {

		return panel.items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position is the id, so a row's id changes whenever items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UploadItemViewHolder viewHolder = null;
		if(convertView == null) {
			viewHolder = new UploadItemViewHolder(panel);
			convertView = LayoutInflater.from(panel.context).inflate(R.layout.video_upload_item, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.video_image);
			viewHolder.title = (TextView) convertView.findViewById(R.id.video_name);
			viewHolder.subtitle = (TextView) convertView.findViewById(R.id.video_long);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.is_selected);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (UploadItemViewHolder)convertView.getTag();
		}
		// Fetched on the UI thread on every bind, then stored on the item with setThumbnail even when
		// it is null.
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(panel.contentResolver, ((AlbumItem)panel.items.get(position)).getMediaId(), MediaStore.Images.Thumbnails.MICRO_KIND,null);
		((AlbumItem)panel.items.get(position)).setThumbnail(bitmap);
		// A null thumbnail falls back to the default video drawable, so a recycled row never keeps
		// the previous item's picture.
		if(bitmap == null) {
			viewHolder.icon.setImageResource(R.drawable.video_default_local);
		}else {
			viewHolder.icon.setImageBitmap(bitmap);
		}
		
		// Both branches are needed to clear a checked state left over from a recycled row.
		if(((AlbumItem)panel.items.get(position)).isChecked()){
			viewHolder.checkBox.setChecked(true);
		}else {
			viewHolder.checkBox.setChecked(false);
		}
		viewHolder.title.setText(((AlbumItem)panel.items.get(position)).getFileName());
		viewHolder.subtitle.setText(((AlbumItem)panel.items.get(position)).getDuration());
		viewHolder.checkBox.setOnClickListener(new VideoCheckListener(this, position));
		return convertView;
	}
}
