/*
 * Opens a tapped folder from the search results in FileManageActivity; taps on items that are not
 * folders do nothing.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.display.FileTools;

class SearchItemClickListener implements AdapterView.OnItemClickListener
{
	final FileSearchList searchList;

	SearchItemClickListener(FileSearchList fileSearchList)
	{
		super();
		this.searchList = fileSearchList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (((FileListItem) searchList.results.get(position)).isFolder())
		{
			Intent intent = new Intent(searchList, FileManageActivity.class);
			// The list's flags value selects the raw intent flags: 1 sets 10 and 2 sets 11, while
			// any other value leaves the intent flags unset.
			if (searchList.flags == 1)
			{
				intent.setFlags(10);
			}
			else if (searchList.flags == 2)
			{
				intent.setFlags(11);
			}
			// The path passed on is run through FileTools.stripPrefixMarker, while the log line
			// below prints the path before stripping.
			intent.putExtra("path", FileTools.stripPrefixMarker(((FileListItem) searchList.results.get(position)).getPath()));
			Log.i("rroe", "fileListData.get(position).getPath()"+((FileListItem) searchList.results.get(position)).getPath());
			searchList.startActivity(intent);
			// The new screen slides in from the right as this one leaves to the left.
			searchList.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	}

}
