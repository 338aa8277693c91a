/*
 * Binds a list of MediaDataM entries to dms_media_list_item rows, reusing row views through a
 * MediaViewHolder kept in each view's tag. Each row shows the title, and a cover from the image
 * loader or an icon for the entry's type. Audio, video and image entries get a play-to button, and
 * a play marker appears when the entry's URL equals selectedId. The adapter also handles play-to
 * clicks: it reads the row position back from a view tag and hands the entry's bookmark to the
 * activity's playControl.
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

import com.lenovo.homecloud.content.MediaDataM;
import com.lenovo.homecloud.pictures.loader.ImageLoader;
import com.pv.twonky.mediacontrol.ObjectType;

import java.util.ArrayList;

class MediaListAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	/**
	 * Raw list expected to hold MediaDataM. setItems swaps it without calling
	 * notifyDataSetChanged, so the caller must do that for the change to show.
	 */
	private ArrayList items;
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Compared with each entry's URL, not an id. Null means no row shows the play marker.
	 */
	private String selectedId;
	final MediaListForOtherDmsActivity activity;

	public MediaListAdapter(MediaListForOtherDmsActivity activity, Context context, ArrayList items, ImageLoader imageLoader) {
		super();
		this.activity = activity;
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.imageLoader = imageLoader;
	}

	/**
	 * Casts the raw element. A position out of range throws IndexOutOfBoundsException, and a
	 * non-MediaDataM element throws ClassCastException.
	 */
	public MediaDataM getMediaData(int position) {
		return (MediaDataM) items.get(position);
	}

	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getMediaData(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MediaViewHolder holder;
		// Child views are looked up only when a row is first inflated. Recycled rows take the
		// holder from the tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.dms_media_list_item, parent, false);
			holder = new MediaViewHolder(this);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.playToButton = (ImageButton) convertView
					.findViewById(R.id.play_to_button);
			holder.playIcon = (ImageView) convertView
					.findViewById(R.id.play_icon);
			convertView.setTag(holder);
		} else {
			holder = (MediaViewHolder) convertView.getTag();
		}
		MediaDataM json = getMediaData(position);

		holder.name.setText(json.getTitle());
		// Without a thumbnail URL the icon follows the type parsed from getObjectType; unlisted
		// types get the folder icon.
		if (json.getThumbnailUrl() != null) {
			imageLoader.display(json.getThumbnailUrl(), holder.cover, new CoverLoadListener(this));
		} else {
			ObjectType type = ObjectType.fromString(json.getObjectType());
			switch (type) {
			case VIDEO:
				holder.cover.setImageResource(R.drawable.video_default);
				break;
			case AUDIO:
				holder.cover.setImageResource(R.drawable.music_file);
				break;
			case IMAGE:
				holder.cover.setImageResource(R.drawable.picture_default);
				break;
			case GENRE:
			case MUSIC_ALBUM:
			case PHOTO_ALBUM:
			case PLAYLIST:
			case MUSIC_ARTIST:
			case FOLDER:
			case DIRECTORY:
			default:
				holder.cover.setImageResource(R.drawable.media_folder);
				break;
			}
		}
		// The type is parsed again here to decide the play-to button, which is visible only for
		// audio, video and image.
		ObjectType type = ObjectType.fromString(json.getObjectType());

		switch (type) {
		case AUDIO:
			holder.playToButton.setVisibility(View.VISIBLE);
			break;
		case VIDEO:
			holder.playToButton.setVisibility(View.VISIBLE);
			break;
		case IMAGE:
			holder.playToButton.setVisibility(View.VISIBLE);
			break;
		default:
			holder.playToButton.setVisibility(View.GONE);
			break;
		}

		// The position is stored on each bind because a recycled row can now stand for a different
		// entry. onClick reads it back from this tag.
		holder.playToButton.setTag(R.id.tag_position, Integer.valueOf(position));
		holder.playToButton.setOnClickListener(this);

		// Recycled rows keep the previous marker state, so both branches must set visibility.
		if (selectedId != null && selectedId.equals(json.getUrl())) {
			holder.playIcon.setVisibility(View.VISIBLE);
		} else {
			holder.playIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch(id) {
		case R.id.play_to_button:
			// getView sets this tag on every button it binds, so the Integer cast holds for those
			// buttons.
			int position = ((Integer) v.getTag(R.id.tag_position)).intValue();
			MediaDataM media = getMediaData(position);
			String url = media.getBookmark();
			// Plays the entry's bookmark, not its getUrl value, with a null first argument.
			activity.playControl.playToRenderer(null, url, context, 2);
			break;
		}
	}
}
