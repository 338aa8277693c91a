/*
 * Adapter for the list of shared folders held in a ShareFolderView's folders. Each row shows the
 * folder's name and a text naming what content it shares. Row backgrounds depend on the row's
 * position and on outer.fromType. When checkable is true, each row refreshes its folder's check
 * state as it is drawn, and onCheckedChanged writes a new check state back to the folder and
 * redraws the list.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.content.MediaDirData;

class MediaFolderAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
	final ShareFolderView outer;
	private Context context;
	/**
	 * When true, getView calls updateCheckState on each folder it draws.
	 */
	private boolean checkable;

	public MediaFolderAdapter(ShareFolderView outer, Context context, boolean checkable) {
		this.outer = outer;
		this.context = context;
		this.checkable = checkable;
	}

	@Override
	public int getCount() {
		return outer.folders.size();
	}

	@Override
	public Object getItem(int position) {
		return outer.folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderItemHolder holder;
		if (convertView == null) {
			holder = new FolderItemHolder(this);
			// Inflated with no parent, so layout parameters from the row's root element are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.media_share_folder_item_setting, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.file_logo);
			holder.folderName = (TextView) convertView
					.findViewById(R.id.folder_name);
			holder.selectedText = (TextView) convertView
					.findViewById(R.id.folder_selected);
			// The row position is kept in selectedText's tag and rewritten on reuse, so the tag
			// names the row now shown.
			holder.selectedText.setTag(position);
			convertView.setTag(holder);
			// The folder icon is the same for every row, so it is set only when the view is made.
			holder.logo.setImageResource(R.drawable.folder);
		} else {
			holder = (FolderItemHolder) convertView.getTag();
			holder.selectedText.setTag(position);
		}
		// fromType 0 uses the language selectors and sets both text colors; other types use the
		// light list selectors. The first row gets the top background, the last the bottom and the
		// rest the center. With 3 rows, positions 0, 1 and 2 get top, center and bottom, and a
		// single row gets top.
		if (outer.fromType == 0) {
			if (position == 0) {
				convertView
						.setBackgroundResource(R.drawable.language_top_selector);
			} else if (position == this.getCount() - 1) {
				convertView
						.setBackgroundResource(R.drawable.language_bottom_selector);
			} else {
				convertView
						.setBackgroundResource(R.drawable.language_center_selector);
			}
			int color = outer.getContext().getResources()
					.getColor(R.color.initialize_page_list_text);
			holder.folderName.setTextColor(color);
			holder.selectedText.setTextColor(color);
		} else {
			if (position == 0) {
				convertView
						.setBackgroundResource(R.drawable.list_light_top_selector);
			} else if (position == this.getCount() - 1) {
				convertView
						.setBackgroundResource(R.drawable.list_light_bottom_selector);
			} else {
				convertView
						.setBackgroundResource(R.drawable.list_light_center_selector);
			}
		}
		MediaDirData folder = (MediaDirData) outer.folders.get(position);
		if (checkable) {
			folder.updateCheckState();
		}
		holder.folderName.setText(folder.getName());
		// Codes are case-sensitive: A, P, M and V name all content, photo, music and video.
		// Lower-case m, p and v name photo and video, video and music, and music and photo. Both
		// the empty string and null show not_shared, and any other code sets no text.
		String shareType = folder.getShareType();
		if (shareType != null) {
			if (shareType.equals("A")) {
				holder.selectedText.setText(outer.getResources()
						.getString(R.string.all_content_visible));
			} else if (shareType.equals("P")) {
				holder.selectedText.setText(outer.getResources()
						.getString(R.string.photo_visible));
			} else if (shareType.equals("M")) {
				holder.selectedText.setText(outer.getResources()
						.getString(R.string.music_visible));
			} else if (shareType.equals("V")) {
				holder.selectedText.setText(outer.getResources()
						.getString(R.string.video_visible));
			} else if (shareType.equals("m")) {
				holder.selectedText
						.setText(outer.getResources().getString(
								R.string.photo_video_visible));
			} else if (shareType.equals("p")) {
				holder.selectedText
						.setText(outer.getResources().getString(
								R.string.video_music_visible));
			} else if (shareType.equals("v")) {
				holder.selectedText
						.setText(outer.getResources().getString(
								R.string.music_photo_visible));
			} else if (shareType.equals("")) {
				holder.selectedText
						.setText(outer.getResources().getString(
								R.string.not_shared));
			}
		} else {
			holder.selectedText.setText(outer.getResources()
					.getString(R.string.not_shared));
		}

		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button's tag is parsed as a row index through its string form; a missing tag becomes
		// "null" and makes parseInt throw NumberFormatException.
		int index = Integer.parseInt(String.valueOf(buttonView.getTag()));
		((MediaDirData) outer.folders.get(index)).setChecked(isChecked);
		// Redrawing runs getView again, which shows the changed folder state.
		this.notifyDataSetChanged();
	}

}
