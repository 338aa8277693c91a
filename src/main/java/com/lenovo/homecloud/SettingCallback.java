/*
 * Receives request callbacks for the settings screen and keeps its progress dialog in step with
 * them. The dialog is shown when a request is sent, unless already visible, and dismissed after
 * any reply. A successful reply to request 4 carries a URI, which is opened with a VIEW intent.
 */
package com.lenovo.homecloud;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.homecloud.network.RequestListener;

class SettingCallback implements RequestListener {
  final settingHCCSettingActivity activity;
  
  SettingCallback(settingHCCSettingActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onMessageSent(int requestId) {
    if (activity.progressDialog != null && !activity.progressDialog.isShowing()) {
      activity.progressDialog.show(); 
    }
  }

  @Override
  public void onMessageReply(int requestId, int responseCode, String response) {
    // Code -1 only adds a network error toast; the switch still runs and the dialog is still
    // dismissed.
    if (responseCode == -1) {
    	Toast.makeText(activity.getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
    }
    switch (requestId) {    
    
    case 4:
      //ok
      if (responseCode == 0 && !TextUtils.isEmpty(response)) {
        Uri uri = Uri.parse(response);
        try {
          Intent intent = new Intent("android.intent.action.VIEW", uri);
          activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
          Toast.makeText(activity.getApplicationContext(), R.string.open_more_setting_error, Toast.LENGTH_SHORT).show();
        } 
      } 
      break;
      
    default:
      break;
    }
    
    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }
    
  }

  @Override
  public void onMessageFailed(int reason) {
    
  }

}
