package com.lenovo.homecloud;

import android.view.View;
import android.widget.AdapterView;

class GallerySelectionListener implements AdapterView.OnItemSelectedListener {

	final FindDeviceActivity activity;

	GallerySelectionListener(FindDeviceActivity findDeviceActivity) {
		this.activity = findDeviceActivity;
	}

	@Override
	public void onItemSelected(AdapterView adapter, View view, int position, long id) {
		// The selected position becomes selectedDeviceIndex. Redrawing lets DeviceAdapter show that row
		// with the non-grey icon.
		this.activity.selectedDeviceIndex = position;
		this.activity.deviceAdapter.notifyDataSetChanged();
	}
	@Override
	public void onNothingSelected(AdapterView parent) {

	}
}
