/*
 * Reacts to each login-related reply by its type and keeps no state of its own. It reads and
 * writes the helper's dialog, credentials, connectTask and pendingRequests, as well as
 * SessionState, SharedPrefsHelper and the BeaconApplication. Every failed type 0 reply ends the
 * same way: the dialog is dismissed, LoginLocalActivity opens with the user name prefilled, and
 * the current activity finishes.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles replies as a chain. Type 0 starts udnGet on success. Type 60 issues three requests
 * tracked in helper.pendingRequests. Types 1, 74 and 9 each complete one of those three.
 */
class LoginResponseListener implements RequestListener { 

	/**
	 * Supplies context, credentials, the progress dialog and connectListener, and owns connectTask
	 * and pendingRequests, which this class sets and clears.
	 */
	final DeviceLoginHelper helper;

    LoginResponseListener(DeviceLoginHelper deviceLoginHelper) {
        this.helper = deviceLoginHelper;
    }

    @Override
    public void onMessageSent(int msgType) {
        // The wait message is set only when a dialog exists, is not currently showing and the
        // activity is not finishing.
        if (this.helper.progressDialog != null && !this.helper.progressDialog.isShowing() && !((Activity) this.helper.context).isFinishing()) {
            this.helper.progressDialog.setMessage(this.helper.context.getString(R.string.login_wait));
        }
    }

    @Override
    public void onMessageReply(int msgType, int status, String reply) {
        switch (msgType) {
            case 0:
                // The login request has answered, so its task reference is dropped before any
                // branch runs.
                this.helper.connectTask = null;
                // A status of -1 is treated as a network error. The user returns to the local
                // login screen with the name kept and the password not cleared.
                if (status == -1) {
                    if (this.helper.progressDialog != null && this.helper.progressDialog.isShowing()) {
                        this.helper.progressDialog.dismiss();
                    }
                    Toast.makeText(this.helper.context.getApplicationContext(), this.helper.context.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this.helper.context, LoginLocalActivity.class);
                    intent.putExtra("userName", this.helper.username);
                    this.helper.context.startActivity(intent);
                    ((Activity) this.helper.context).finish();
                    return;
                }
                // code defaults to empty, so a reply that is not JSON or has no "code" falls to
                // the final else branch and is reported as a network error.
                String code = "";
                try {
                    JSONObject json = new JSONObject(reply);
                    if (json.has("access_id")) {
                        // access_id is stored as the device key whenever it is present, even when
                        // code is not 0000.
                        SessionState.setDeviceKey(json.getString("access_id"));
                    }
                    if (json.has("code")) {
                        code = json.getString("code");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Session values are set before the folder paths because both paths read
                // getUserName(). For example, if it returns "bob", the HCC sync folder
                // becomes Private/bob/Auto_Sync.
                if ("0000".equals(code)) {
                    // Credentials are copied from the helper into SessionState only on a 0000
                    // code, so failed attempts leave the previous session values.
                    SessionState.setUserName(this.helper.username);
                    SessionState.setPassword(this.helper.password);
                    // The user group starts empty here. The type 9 reply fills it from the "group"
                    // field.
                    SessionState.setUserGroup("");
                    ((BeaconApplication) this.helper.context.getApplicationContext()).setHccSyncFolder("Private/" + SessionState.getUserName() + "/Auto_Sync");
                    ((BeaconApplication) this.helper.context.getApplicationContext()).setSyncFolder(AppPaths.autoSyncDir + File.separator + ((BeaconApplication) this.helper.context.getApplicationContext()).getHccDevice().getIp() + File.separator + SessionState.getUserName());
                    ((BeaconApplication) this.helper.context.getApplicationContext()).setFolderPath(SessionState.getUserName());
                    this.helper.initSettings();
                    // Saving this device id lets EventHandler put this device first in the list on
                    // a later search.
                    SharedPrefsHelper.setLastDeviceId(((BeaconApplication) this.helper.context.getApplicationContext()).getHccDevice().getDeviceId());
                    SharedPrefsHelper.commitPreferences();
                    // connectTask, cleared at the top of this case, now refers to the udnGet task.
                    this.helper.connectTask = ServiceRequestFactory.getInstance().udnGet(this.helper.connectListener);
                } else if ("9996".equals(code)) {
                    // 9996 keeps the stored password, unlike 9997, 9998 and 9999, which call
                    // clearPassword before returning to the login screen.
                    if (this.helper.progressDialog != null && this.helper.progressDialog.isShowing()) {
                        this.helper.progressDialog.dismiss();
                    }
                    Intent intent2 = new Intent(this.helper.context, LoginLocalActivity.class);
                    intent2.putExtra("userName", this.helper.username);
                    this.helper.context.startActivity(intent2);
                    ((Activity) this.helper.context).finish();
                    // Each failure toast is built from the application context, not from the
                    // activity that was just finished.
                    Toast.makeText(this.helper.context.getApplicationContext(), this.helper.context.getString(R.string.odm_error_action_hcc_not_initialize), Toast.LENGTH_SHORT).show();
                } else if ("9997".equals(code)) {
                    if (this.helper.progressDialog != null && this.helper.progressDialog.isShowing()) {
                        this.helper.progressDialog.dismiss();
                    }
                    this.helper.clearPassword();
                    Intent intent3 = new Intent(this.helper.context, LoginLocalActivity.class);
                    intent3.putExtra("userName", this.helper.username);
                    this.helper.context.startActivity(intent3);
                    ((Activity) this.helper.context).finish();
                    Toast.makeText(this.helper.context.getApplicationContext(), this.helper.context.getString(R.string.odm_error_user_not_exist), Toast.LENGTH_SHORT).show();
                } else if ("9998".equals(code)) {
                    if (this.helper.progressDialog != null && this.helper.progressDialog.isShowing()) {
                        this.helper.progressDialog.dismiss();
                    }
                    this.helper.clearPassword();
                    Intent intent4 = new Intent(this.helper.context, LoginLocalActivity.class);
                    intent4.putExtra("userName", this.helper.username);
                    this.helper.context.startActivity(intent4);
                    ((Activity) this.helper.context).finish();
                    Toast.makeText(this.helper.context.getApplicationContext(), this.helper.context.getString(R.string.odm_error_action_user_not_active), Toast.LENGTH_SHORT).show();
                } else if ("9999".equals(code)) {
                    if (this.helper.progressDialog != null && this.helper.progressDialog.isShowing()) {
                        this.helper.progressDialog.dismiss();
                    }
                    this.helper.clearPassword();
                    Intent intent5 = new Intent(this.helper.context, LoginLocalActivity.class);
                    intent5.putExtra("userName", this.helper.username);
                    this.helper.context.startActivity(intent5);
                    ((Activity) this.helper.context).finish();
                    Toast.makeText(this.helper.context.getApplicationContext(), this.helper.context.getString(R.string.odm_error_password_error), Toast.LENGTH_SHORT).show();
                } else {
                    // Any other code, including the empty default, shows the network error toast
                    // but keeps the password.
                    if (this.helper.progressDialog != null && this.helper.progressDialog.isShowing()) {
                        this.helper.progressDialog.dismiss();
                    }
                    Intent intent6 = new Intent(this.helper.context, LoginLocalActivity.class);
                    intent6.putExtra("userName", this.helper.username);
                    this.helper.context.startActivity(intent6);
                    ((Activity) this.helper.context).finish();
                    Toast.makeText(this.helper.context.getApplicationContext(), this.helper.context.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                // This reply's own key is removed first, so the size check below counts only the
                // other outstanding replies.
                this.helper.pendingRequests.remove(Integer.valueOf(1));
                // A null reply, or one equal to "9998" or "9999", counts as failed. The ports then
                // keep their previous values, as does any port missing from the JSON.
                if (reply != null && !reply.equals("9998") && !reply.equals("9999")) {
                    try {
                        JSONObject jsonData = new JSONObject(reply);
                        if (jsonData.has("webdav_port")) {
                            ((BeaconApplication) this.helper.context.getApplicationContext()).setWebdavport(jsonData.getInt("webdav_port"));
                        }
                        if (jsonData.has("webdav_ssl_port")) {
                            ((BeaconApplication) this.helper.context.getApplicationContext()).setWebdavsslport(jsonData.getInt("webdav_ssl_port"));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // For example, if 74 arrives first, 1 and 9 remain (size 2). After 9 the size is
                // 1, and after 1 it is 0 and openMainActivity runs.
                if (this.helper.pendingRequests.size() == 0) {
                    this.helper.openMainActivity();
                }
                break;
            case 74:
                this.helper.pendingRequests.remove(Integer.valueOf(74));
                // On a failed reply both render fields are reset to empty rather than kept.
                if (reply == null || reply.equals("9998") || reply.equals("9999")) {
                    ((BeaconApplication) this.helper.context.getApplicationContext()).setRenderUdn("");
                    ((BeaconApplication) this.helper.context.getApplicationContext()).setRenderName("");
                } else {
                    try {
                        // Newlines are stripped from the UDN. If "UDN" is missing, neither field
                        // changes. If only "FriendlyName" is missing, the UDN is updated but the
                        // name keeps its old value.
                        JSONObject rendUdn = new JSONObject(reply);
                        ((BeaconApplication) this.helper.context.getApplicationContext()).setRenderUdn(rendUdn.getString("UDN").replaceAll("\n",""));
                        ((BeaconApplication) this.helper.context.getApplicationContext()).setRenderName(rendUdn.getString("FriendlyName"));
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
                if (this.helper.pendingRequests.size() == 0) {
                    this.helper.openMainActivity();
                }
                break;
            case 9:
                this.helper.pendingRequests.remove(Integer.valueOf(9));
                // A failed reply leaves the user group as the empty string set at login.
                if (reply != null && !reply.equals("9998") && !reply.equals("9999")) {
                    try {
                        JSONObject userjson = new JSONObject(reply);
                        if (userjson.has("group")) {
                            SessionState.setUserGroup(userjson.getString("group"));
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                if (this.helper.pendingRequests.size() == 0) {
                    this.helper.openMainActivity();
                }
                break;
            case 60:
                // The device id is the raw reply text with newlines removed. A failed reply leaves
                // the previous id, but the three lookups below are still sent.
                if (reply != null && !reply.equals("9998") && !reply.equals("9999")) {
                    SessionState.setCurrentDeviceId(reply.replaceAll("\n", ""));
                }
                // JSONArray.toString gives ["webdav_port","webdav_ssl_port"], the same keys the
                // type 1 branch reads from its reply.
                JSONArray arry = new JSONArray();
                arry.put("webdav_port");
                arry.put("webdav_ssl_port");
                // Each request task is stored under its reply type, so pendingRequests.size() counts the
                // replies still outstanding.
                this.helper.pendingRequests.put(Integer.valueOf(1), ServiceRequestFactory.getInstance().propertyGet(arry.toString(), this.helper.connectListener));
                this.helper.pendingRequests.put(Integer.valueOf(74), ServiceRequestFactory.getInstance().renderUdnGet(this.helper.connectListener));
                // Uses the user name that SessionState holds, which the type 0 branch sets on a
                // 0000 code.
                this.helper.pendingRequests.put(Integer.valueOf(9), ServiceRequestFactory.getInstance().userPropertyGet(SessionState.getUserName(), this.helper.connectListener));
                break;
            default:
        }
    }

    @Override
    public void onMessageFailed(int msgType) {
    }
}
