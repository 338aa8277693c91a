/*
 * Opens the detail screen for a tapped help row and passes the row's title, its detail text and a
 * 1-based position string.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class HelpItemClickListener implements AdapterView.OnItemClickListener {

	final SettingHelpActivity activity;
	
	HelpItemClickListener(SettingHelpActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Log.i("setting", "position:  "+position);
		Intent intent = new Intent();
		intent.setClass(activity, SettingHelpItemDetailActivity.class);
		// Both arrays are indexed by the same position, so help_list and help_list_detail must
		// keep the same order and length; for example, position 2 sends pos "3".
		intent.putExtra("title", activity.getResources().getStringArray(R.array.help_list)[position]);
		intent.putExtra("detail", activity.getResources().getStringArray(R.array.help_list_detail)[position]);
		intent.putExtra("pos", String.valueOf(position+1));
		activity.startActivity(intent);

	}
	
	
}
