/*
 * Handles replies for two Wi-Fi detail requests: service 80 loads details and service 79
 * disconnects. Before a request, the activity's existing loading dialog is shown with a matching
 * message; on reply the dialog is dismissed and the reply code decides the outcome. A detail reply
 * is parsed into three WifiDetailItem rows appended to activity.items, the adapter redraws, and
 * the action button appears if the state is connected. A disconnect reply of "0000" finishes the
 * activity with RESULT_OK.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.lenovo.homecloud.network.RequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class WifiDetailCallback implements RequestListener{

    final SettingWifiDetailActivity activity;
    
    WifiDetailCallback(SettingWifiDetailActivity activity) {
        super();
        this.activity = activity;
    }

    private void showToast(int msgid){
        Toast.makeText(activity.getApplicationContext(), activity.getString(msgid), Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Reads only the first object of the JSON array. Its essid, state and ipv4 values go to
     * activity.hwaddr, connectionState and ssid, and rows are added for name, state and IP. Items
     * are appended rather than replaced, so each call adds three more rows. A parse error is
     * printed and stops the adding midway, and rows added before the error remain.
     */
    private ArrayList buildDetailItems(String msg){
        try{
            JSONArray wifiDetailArrJson = new JSONArray(msg);
            JSONObject wifiDetailJson = wifiDetailArrJson.getJSONObject(0);
            activity.hwaddr = wifiDetailJson.getString("essid");
            activity.connectionState = wifiDetailJson.getString("state");
            activity.ssid = wifiDetailJson.getString("ipv4");
            WifiDetailItem hwaddrItem = new WifiDetailItem(activity);
            hwaddrItem.setSubject(activity.getString(R.string.setting_wifi_name));
            hwaddrItem.setContent(activity.hwaddr);
            activity.items.add(hwaddrItem);
            WifiDetailItem stateItem = new WifiDetailItem(activity);
            stateItem.setSubject(activity.getString(R.string.setting_wifi_state));
            // Any state other than "connected", ignoring case, is shown as disconnected.
            if("connected".equalsIgnoreCase(activity.connectionState)){
                stateItem.setContent(activity.getString(R.string.wifi_state_connected));
            }else{
                stateItem.setContent(activity.getString(R.string.wifi_state_disconnected));
            }
            activity.items.add(stateItem);
            WifiDetailItem ssidItem = new WifiDetailItem(activity);
            ssidItem.setSubject(activity.getString(R.string.setting_wifi_ip));
            ssidItem.setContent(activity.ssid);
            activity.items.add(ssidItem);
            
        }catch(Exception e){
            e.printStackTrace();
        }
        return activity.items;
    }
    
    @Override
    public void onMessageSent(int service) {
        // The dialog is only reused here, never created; if loadingDialog is null or already
        // showing, nothing is shown.
        if(activity.loadingDialog!=null&&!activity.loadingDialog.isShowing()&&!activity.isFinishing()){
            switch(service){
            case 79:
                activity.loadingDialog.setMessage(activity.getString(R.string.device_disconnecting));
                activity.loadingDialog.show();
                break;
            case 80:
                activity.loadingDialog.setMessage(activity.getString(R.string.loading_data));
                activity.loadingDialog.show();
                break;
            }
        }
    }

    @Override
    public void onMessageReply(int service, int what, String msg) {
        FileLog.error("SettingWifiDetailActivity", "onComplete: api = " + service + "; responseCode = " + what + "; responseBody = " + msg);
        if(activity.loadingDialog!=null&&activity.loadingDialog.isShowing()){
            activity.loadingDialog.dismiss();
        }
        if(what == -1){//网络异常
            showToast(R.string.error_network);
        }else{//正常反馈
            switch(service){
            case 80:
                // msg must be non-null here. "9999" shows access denied, "9998" is ignored, and
                // anything else is parsed as details.
                if(msg.equalsIgnoreCase("9999")){
                    showToast(R.string.odm_error_access_deny);
                }else if(msg.equalsIgnoreCase("9998")){
                }else {
                    buildDetailItems(msg);
                }
                // The adapter redraws even when nothing was added, and connectionState may still
                // hold a value from an earlier reply, which then decides the button.
                activity.adapter.notifyDataSetChanged();
                if("connected".equalsIgnoreCase(activity.connectionState)){
                    activity.actionButton.setVisibility(View.VISIBLE);
                }
                break;
            case 79:
                // Only "0000" finishes the activity; any code other than "9999" and "0000" leaves
                // the screen open with no message.
                if(msg.equalsIgnoreCase("9999")){
                    showToast(R.string.odm_error_access_deny);
                }else if(msg.equalsIgnoreCase("9998")){
                }else if(msg.equalsIgnoreCase("0000")){
                    showToast(R.string.setting_wifi_detail_disconnected);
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
