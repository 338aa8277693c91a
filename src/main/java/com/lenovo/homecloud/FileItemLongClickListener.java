/*
 * Enters multi-select mode on a long press in the file list. It switches the adapter into
 * selection mode and turns the right title button into "select all". It resets allSelected and
 * closes any per-item menu that is open. The press is ignored when selection mode is already on,
 * or when the launching intent carries one of five specific flag values.
 */
package com.lenovo.homecloud;

import android.view.View;
import android.widget.AdapterView;

class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
  final FileManageActivity activity;
  FileItemLongClickListener(FileManageActivity activity) {
    this.activity = activity;
}
  public boolean onItemLongClick(AdapterView<?> adapterview, View view,
          int position, long arg3) {
      activity.hideSettingLayout();
      // The intent flag values 3, 4, 5, 6 and 20 block selection mode. Any other value allows it.
      if (!activity.selectionMode && (activity.getIntent().getFlags()!=3) && (activity.getIntent().getFlags()!=4) && (activity.getIntent().getFlags()!=5) && (activity.getIntent().getFlags()!=6
              && (activity.getIntent().getFlags()!=20))
              ) {
          activity.selectionMode = true;
          activity.allSelected = false;
          activity.fileAdapter.setSelectionMode(activity.selectionMode);
          activity.rightButton.setBackgroundResource(R.drawable.selectall_selector);
          activity.rightButton.setText(activity.getResources().getString(
                  R.string.file_list_selectall));
          activity.rightButton.setVisibility(View.VISIBLE);
          activity.rightSeparator2.setVisibility(View.GONE);
          activity.updateSelectionUi();
          // Hiding an item's open menu keeps it from staying visible over the checkboxes.
          if (activity.fileAdapter.getSelectedItem() != null
                  && activity.fileAdapter.getSelectedItem().isShowMenu()) {
              activity.fileAdapter.getSelectedItem().setShowMenu(false);
              activity.fileAdapter.notifyDataSetChanged();
          }
      }
      // Returning false leaves the long-press event unconsumed.
      return false;
  }
}
