/*
 * Dispatches clicks on the play-control views by id: the control button opens the detail for the
 * static current renderer, the wifi button starts MouseRunningActivity with that renderer's
 * connect IP and device name, the guide background hides the guide, and the edit button toggles
 * edit mode. Other ids are ignored.
 */
package com.lenovo.homecloud.view;

import android.content.Intent;
import android.view.View;

import com.lenovo.homecloud.MouseRunningActivity;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.data.SharedPrefsHelper;

class PlayControlClickListener implements View.OnClickListener {
    final PlayControl control;

    PlayControlClickListener(PlayControl playControl) {
        control = playControl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.control_bt:
                // renderer is a static field, so every PlayControl instance opens the detail for
                // the same renderer.
                control.openDetail(PlayControl.renderer);
                break;

            case R.id.wifi_bt:
                // Both extras come from the static PlayControl.renderer, the same one the control
                // button opens.
                Intent intent = new Intent(control.getContext(), MouseRunningActivity.class);
                intent.putExtra("connectIp", PlayControl.renderer.getConnectIp());
                intent.putExtra("device_name", PlayControl.renderer.getDeviceName());
                control.getContext().startActivity(intent);
                break;

            case R.id.guide_bg:
                // The dismissal is saved and committed, so the guide stays hidden on later runs.
                control.setGuideVisible(View.GONE);
                SharedPrefsHelper.setBooleanValue("guide_play_control", false);
                SharedPrefsHelper.commitPreferences();
                break;

            case R.id.edit_bt:
                // Toggles edit mode. editMode mirrors the button's selected state, and the
                // renderer list is redrawn to reflect it.
                control.editButton.setSelected(!control.editButton.isSelected());
                if (control.editButton.isSelected())
                    control.editMode = true;
                else
                    control.editMode = false;
                control.rendererListAdapter.notifyDataSetChanged();
                break;
        }
    }
}
