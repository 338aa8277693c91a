/*
 * Reacts to the Wi-Fi connect request. A connecting progress dialog is shown when the request is
 * sent, and on reply it is dismissed and the reply code is mapped to a toast. For service 78,
 * "0000" finishes the activity with RESULT_OK, "9998" also clears the stored Wi-Fi setting and
 * empties the password field, and "9999" or "9997" only show errors. onMessageFailed does nothing.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

class WifiConnectCallback implements RequestListener {
    final SettingWifiConnectActivity activity;

    WifiConnectCallback(SettingWifiConnectActivity activity) {
        super();
        this.activity = activity;
    }

    private void showToast(int msgid){
        Toast.makeText(activity.getApplicationContext(), activity.getString(msgid), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onMessageSent(int service) {
        // A new dialog is created only if none is showing and the activity is not finishing, so
        // repeated sends do not stack dialogs.
        if((activity.loadingDialog==null||!activity.loadingDialog.isShowing())&&!activity.isFinishing()){
        activity.loadingDialog = CircleProgressDialog.showProgressDialog(activity,activity.getString(R.string.setting_wifi_contecting));
        }
    }

    @Override
    public void onMessageReply(int service, int what, String msg) {
        FileLog.debug("SettingWifiConnectActivity", "onComplete: api = " + service + "; responseCode = " + what + "; responseBody = " + msg);
        if(activity.loadingDialog!=null&&activity.loadingDialog.isShowing()){
            activity.loadingDialog.dismiss();
        }
        if(what == -1){//网络异常
            showToast(R.string.error_network);
        }else{//正常反馈
            switch(service){
            case 78:
                   
                    // msg must be non-null here. Codes not listed below, and replies for other
                    // services, only close the dialog.
                    if(msg.equalsIgnoreCase("9999")){
                        showToast(R.string.odm_error_access_deny);
                    }else if(msg.equalsIgnoreCase("9998")){
                        showToast(R.string.odm_error_wifi_state_error_message);
                        // The clear request uses the typed local account when the account layout
                        // is visible, or otherwise userName when hwaddr is set; with neither,
                        // nothing is cleared.
                        if(activity.accountLayout.getVisibility()==View.VISIBLE){
                            ServiceRequestFactory.getInstance().wifiClear(activity.localAccount.getText().toString(),
                                    null);
                        }else if(activity.hwaddr!=null){
                            ServiceRequestFactory.getInstance().wifiClear(activity.userName, null);
                        }
                        activity.passwordInput.setText("");
                    }else if(msg.equalsIgnoreCase("9997")){
                        showToast(R.string.odm_error_wifi_state_error_message);
                    }else if(msg.equalsIgnoreCase("0000")){
                        showToast(R.string.setting_wifi_contect_success);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                break;
            }
        }

        
    }
    

    @Override
    public void onMessageFailed(int service) {
    }
}
