/*
 * Makes the tapped row's language the adapter's selection and has the list redraw, so the check
 * mark moves to that row; the confirm listener later reads this selection.
 */
package com.lenovo.homecloud;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.homecloud.content.LanguageItem;

class LanguageItemClickListener implements AdapterView.OnItemClickListener {

	final LanguageListAcitivity activity;
	
	LanguageItemClickListener(LanguageListAcitivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Log.i("setting", "position:  " + position);
		activity.languageAdapter.setSelected((LanguageItem) activity.languageAdapter.getItem(position));
		activity.languageAdapter.notifyDataSetChanged();
	}

}
