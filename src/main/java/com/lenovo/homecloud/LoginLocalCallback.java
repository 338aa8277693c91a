/*
 * Drives a local sign-in as a chain of requests whose replies all arrive here and are dispatched
 * on their api number. The login reply (0) stores the access id. On success it saves the session,
 * folders and preferences and sends a follow-up request; when the box is not set up, it asks for
 * the init step, whose reply (52) either shows the init alert or opens the main screen. A device
 * id reply (60) fans out three lookups that fill application settings, and whichever of them
 * answers last moves on to the main screen. All steps share the activity's loading dialog, and
 * each ending path dismisses it.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.widget.Toast;

import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoginLocalCallback implements RequestListener {

	final LoginLocalActivity activity;
	
	LoginLocalCallback(LoginLocalActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onMessageSent(int api) {
        // A new dialog is shown only when none is visible, so the chained requests reuse the one
        // already up; a finishing activity gets none.
        if(activity.loadingDialog == null || !activity.loadingDialog.isShowing()) {
            if(!activity.isFinishing()){
                activity.loadingDialog = CircleProgressDialog.showProgressDialog(activity, activity.getString(R.string.login_wait));
            }
        }
	}
	
	@Override
	public void onMessageReply(int api, int errorCode, String response) {
        FileLog.error("LoginLocalActivity", "onComplete: api = " + api + "; responseCode = " + errorCode + "; responseBody = " + response);
        // Each case matches the api number the request was sent with; replies with any other
        // number are ignored.
        switch (api) {
        case 0:
            // An errorCode of -1 ends the login with a network error toast before the body is
            // parsed.
            if(errorCode == -1) {
                if(activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                return;
            }
            // Because code starts empty, a body that cannot be parsed or has no "code" falls
            // through to the generic network error branch.
            String code = "";
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("access_id")) {
                    // The access id is stored whenever it is present, even when the code is not
                    // "0000".
                    SessionState.setDeviceKey(jsonObject.getString("access_id"));
                }
                if(jsonObject.has("code")){
                    code = jsonObject.getString("code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On "0000", session values, sync folders and preferences are saved before the
            // follow-up request, and the dialog stays up for it. On "9996" (not set up) the box's
            // init step is asked. "9997", "9998" and "9999" each dismiss the dialog with their own
            // message.
            if("0000".equals(code)){
                SessionState.setUserName(activity.accountInput.getText().toString());
                SessionState.setPassword(activity.passwordInput.getText().toString());
                SessionState.setUserGroup("");

                ((BeaconApplication)activity.getApplication()).setHccSyncFolder("Private/" + SessionState.getUserName() + "/Auto_Sync");
                ((BeaconApplication)activity.getApplication()).setSyncFolder(AppPaths.autoSyncDir + File.separator +
                        ((BeaconApplication)activity.getApplication()).getHccDevice().getIp() + File.separator + SessionState.getUserName());
                ((BeaconApplication)activity.getApplication()).setFolderPath(SessionState.getUserName());

                activity.ensureUserSettings();
                activity.saveAccount();
                SharedPrefsHelper.setLastDeviceId(((BeaconApplication)activity.getApplication()).getDeviceId_2());
                SharedPrefsHelper.commitPreferences();
                // The task is kept in loginTask.
                activity.loginTask = ServiceRequestFactory.getInstance().udnGet(activity.loginCallback);
            }else if("9996".equals(code)){
                // The init step request is also kept in loginTask, and the loading dialog stays up
                // for its reply.
                activity.loginTask = ServiceRequestFactory.getInstance().initStepGet(activity.loginCallback);
            }else if("9997".equals(code)){
                if(activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.odm_error_user_not_exist), Toast.LENGTH_SHORT).show();
            }else if("9998".equals(code)){
                if(activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.odm_error_action_user_not_active), Toast.LENGTH_SHORT).show();
            }else if("9999".equals(code)){
                if(activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.odm_error_password_error), Toast.LENGTH_SHORT).show();
            }else{
                if(activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
            break;
        case 52:
            // loginTask is cleared as soon as the init step reply arrives, whatever its result.
            activity.loginTask = null;
            if(errorCode == 0) {
                activity.initStep = activity.toInitStep(response);
                // A step below 3 shows the init alert. A step of 3 or more opens main with
                // CLEAR_TOP and finishes this activity.
                if (activity.initStep < 3) {
                    activity.showInitAlert();
                } else {
                    // The main screen gets the first_login flag, and CLEAR_TOP closes any
                    // activities above an existing main instance in the task.
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("first_login", activity.firstLogin);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                }
                // The dialog is dismissed after either branch, on the main-screen path after
                // finish has been called.
                if(activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
            } else {
                if(activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                Toast.makeText(activity.getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
            break;
        case 60:
            // A reply of "9998" or "9999" counts as an error and leaves the current device id
            // unchanged; otherwise newlines are removed, so "abc\n" is stored as "abc".
            if(response != null && !response.equals("9998") && !response.equals("9999")) {
                response = response.replaceAll("\n", "");
                SessionState.setCurrentDeviceId(response);
            }
            // The property request names both WebDAV ports in one JSON array,
            // ["webdav_port","webdav_ssl_port"].
            JSONArray array = new JSONArray();
            array.put("webdav_port");
            array.put("webdav_ssl_port");
            // Each follow-up is stored in pendingRequests under its api number. Every reply removes its own
            // key, so an empty map means all three have answered.
            activity.pendingRequests.put(1, ServiceRequestFactory.getInstance().propertyGet(
                    array.toString(), activity.loginCallback));
            // Keys are boxed Integer values, so remove(Integer.valueOf(n)) in each reply case
            // matches the key stored here.
            activity.pendingRequests.put(Integer.valueOf(74), ServiceRequestFactory.getInstance().renderUdnGet(activity.loginCallback));
            activity.pendingRequests.put(Integer.valueOf(9), ServiceRequestFactory.getInstance().userPropertyGet(
                    SessionState.getUserName(), activity.loginCallback));
            break;
        case 1:
            // The key is removed before the empty check, so this reply counts as answered even
            // when parsing fails.
            activity.pendingRequests.remove(Integer.valueOf(1));
            if(response != null && !response.equals("9998") && !response.equals("9999")) {
                try {
                    // An absent key leaves that port as it was. A value getInt cannot read throws;
                    // the throw is caught, and any remaining key is skipped.
                    JSONObject jobj = new JSONObject(response);
                    if(jobj.has("webdav_port")) {
                        ((BeaconApplication)activity.getApplication()).setWebdavport(jobj.getInt("webdav_port"));
                    }
                    if(jobj.has("webdav_ssl_port")) {
                        ((BeaconApplication)activity.getApplication()).setWebdavsslport(jobj.getInt("webdav_ssl_port"));
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            if(activity.pendingRequests.size() == 0) {
                activity.goToMain();
            }
            break;
        case 74:
            activity.pendingRequests.remove(Integer.valueOf(74));
            // A null, "9998" or "9999" reply sets both render values to empty strings; any other
            // reply is parsed.
            if(response != null && !response.equals("9998") && !response.equals("9999")) {
                try {
                    // getString throws when a key is missing. If only "FriendlyName" is absent,
                    // the UDN has already been stored and the name keeps its earlier value.
                    JSONObject jsonObject = new JSONObject(response);
                    ((BeaconApplication)activity.getApplication()).setRenderUdn(jsonObject.getString("UDN").replaceAll("\n", ""));
                    ((BeaconApplication)activity.getApplication()).setRenderName(jsonObject.getString("FriendlyName"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                ((BeaconApplication)activity.getApplication()).setRenderUdn("");
                ((BeaconApplication)activity.getApplication()).setRenderName("");
            }
            if(activity.pendingRequests.size() == 0) {
                activity.goToMain();
            }
            break;
        case 9:
            activity.pendingRequests.remove(Integer.valueOf(9));
            if(response != null && !response.equals("9998") && !response.equals("9999")) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    // The group replaces the empty user group set at login. Without a group, it
                    // stays empty.
                    if(jobj.has("group")) {
                        SessionState.setUserGroup(jobj.getString("group"));
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            // The reply that comes last calls goToMain: with the order 74, 9, 1, the move happens
            // on reply 1.
            if(activity.pendingRequests.size() == 0) {
                activity.goToMain();
            }
            break;
        }
	}
	/**
	 * Does nothing: a failed request leaves the dialog, loginTask and pendingRequests as they are.
	 */
	@Override
	public void onMessageFailed(int api) {
	}

}
