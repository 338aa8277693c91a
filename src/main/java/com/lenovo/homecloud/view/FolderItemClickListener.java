/*
 * Handles a tap in ShareFolderView's folder list. It records the tapped position in the owner and
 * opens the retrieve-type settings activity with request code 18. The intent carries the folder's
 * current share type, the owner's fromType, the position and the whole folder list.
 * ShareFolderView.onActivityResult uses selectedIndex to apply the returned type, so selectedIndex
 * must be set before the activity starts.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.SettingHCCAdvancedRetrivesTypeActivity;
import com.lenovo.homecloud.content.MediaDirData;

final class FolderItemClickListener implements AdapterView.OnItemClickListener {
  final ShareFolderView owner;

  FolderItemClickListener(ShareFolderView owner) {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
    MediaDirData selectedFolder = (MediaDirData) owner.folders.get(position);
    owner.selectedIndex = position;
    Log.i("setting", "position:  " + position);
    Intent intent = new Intent();
    intent.setClass(owner.getContext(), SettingHCCAdvancedRetrivesTypeActivity.class);
    intent.putExtra("checkType", selectedFolder.getShareType());
    intent.putExtra("from", owner.fromType);
    intent.putExtra("position", owner.selectedIndex);
    intent.putParcelableArrayListExtra("list", owner.folders);
    ((Activity) owner.getContext()).startActivityForResult(intent, 18);
  }
}
