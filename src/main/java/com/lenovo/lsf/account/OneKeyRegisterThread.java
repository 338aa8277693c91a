/*
 * Runs one-key registration in the background. It waits for prepared oneKeyInfo, or fetches it
 * when missing, sends an SMS built from it, and schedules handler message 1 for 90 seconds later.
 * It then polls the server once a second until a final result arrives or isTimeout is set. Results
 * reach the UI through OneKey*Runnable classes or a what=2 handler message carrying username,
 * password and password-set flag. The finally block always posts OneKeyFinallyRunnable.
 */
package com.lenovo.lsf.account;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

class OneKeyRegisterThread extends Thread {

	@Override
    public void run() {
        try {
            Log.i("do","thread============---------------------=====================----------------------------====================-----------------======");
            Log.d("PsLoginActivity", " startOneKeyRegisterProgress: oneKeyInfo == "
                    + activity.oneKeyInfo);

			// one key login is not prepared
			while ((activity.OnkeyPreStart) && (true)) {
				// While OnkeyPreStart is true the loop keeps going, sleeping one second per pass
				// only while oneKeyInfo is still null; it ends only when OnkeyPreStart turns
				// false.
				if (activity.oneKeyInfo == null) {
					this.sleep(1000);
				}
			}
            if(activity.oneKeyInfo == null)
                activity.oneKeyInfo = ToolUtil.getOneKeyRegisterDataNew(activity.getApplicationContext());
            // An empty send body or an empty number list means no SMS can be sent. The info is
            // cleared so the next attempt fetches it again, the failure is tracked with its error
            // message, and an error runnable is chosen.
            if (activity.oneKeyInfo.getSendBody().equals("") || activity.oneKeyInfo.getNumberSendList().size()<=0) {
                String errorMSG = activity.oneKeyInfo.getErrorMessage();
                activity.oneKeyInfo = null;
                AnalyticsTracker.getInstance().setParam(5,"SPECIAL_TOKEN","SPECIAL_TOKEN_PLACEHOLDER");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_login","clk_login_onekey_r_f",null,-1);
                AnalyticsTracker.getInstance().setParam(5,"SPECIAL_TOKEN","SPECIAL_TOKEN_PLACEHOLDER");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_onekey_r_f","error_"+errorMSG,null,-1);
                Log.d("PsLoginActivity", "One Key Login: " + "get key value from server error!--" + errorMSG);
					if ("USS-0190".equals(errorMSG)) {
                    activity.runOnUiThread(new OneKeyNoKeyRunnable(this));
                } else {
                    activity.runOnUiThread(new OneKeyErrorRunnable(this));
                }
                return;
            }
            // The receiver is registered before the SMS goes out so that a reply arriving quickly
            // is not missed.
            activity.registSMSReceiver();
            ToolUtil.sendMessage(activity, activity.oneKeyInfo.getSendBody(),
                    activity.oneKeyInfo.getNumberSendList());
            // 90000 ms is 90 seconds; the pending message 1 is removed once a final result
            // arrives.
            activity.mHandler.sendEmptyMessageDelayed(1,
                    90000L);
            // Reset after scheduling and before polling, so a true value left from an earlier run
            // does not skip the loop.
            activity.isTimeout = false;

				while ((!activity.isTimeout) && (true)) {
                sleep(1000);
                // The query text comes from ToolUtil's static oneKeyInfo, not from
                // activity.oneKeyInfo.
                String resultCode = ToolUtil.getOneKeyRegisterResultNew(
                        activity.getApplicationContext(), ToolUtil.oneKeyInfo.getQueryMessage());
                // Every code starting with "USS-0" is an error except "USS-0-1", which keeps
                // polling.
                if (resultCode.startsWith("USS-0")) {
                    Log.i("PsLoginActivity", "Uss Exception");
                    if (!"USS-0-1".equals(resultCode)) {
                        activity.runOnUiThread(new OneKeyUssErrorRunnable(this));
                            AnalyticsTracker.getInstance().setParam(5,"SPECIAL_TOKEN","SPECIAL_TOKEN_PLACEHOLDER");
                            AnalyticsTracker.getInstance().trackEvent("lenovoid_login","clk_login_onekey_r_f",null,-1);
                            AnalyticsTracker.getInstance().setParam(5,"SPECIAL_TOKEN","SPECIAL_TOKEN_PLACEHOLDER");
                            AnalyticsTracker.getInstance().trackEvent("lenovoid_clk_login_onekey_r_f","error_"+resultCode,null,-1);
                        return;
                    }
                    continue;
                }

                // result fields: 0 = user name, 2 = status, 3 = password-set flag
                String[] coreParams = resultCode.split(":");
                // A non-numeric status throws NumberFormatException, and fewer than four fields
                // throws an index exception; the outer catch handles both. Example: "alice:x:1:0"
                // gives user "alice", status 1 and flag "0".
                switch (Integer.valueOf(coreParams[2])) {
                    // Status -2 shows the server-failure dialog, then leaves the switch to remove
                    // the timeout and return.
                    case -2:
                        Log.d("PsLoginActivity", "register progress at server failed");
                        activity.runOnUiThread(new OneKeyServerFailedRunnable(this));
                        break;
                    // -1 skips the timeout removal and polls again, so the 90-second message can
                    // still end the loop.
                    case -1:
                        Log.d("PsLoginActivity", "retry 1s later");
                        continue;
                    // Statuses 0, 1 and 2 all count as success and are handled the same way.
                    case 0:
                    case 1:
                    case 2:
                        if (activity.processDialog != null) {
                            activity.processDialog.dismiss();
                            activity.processDialog = null;
                        }
                        Message message = activity.mHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putCharSequence("username", coreParams[0]);
                        bundle.putCharSequence("password", activity.oneKeyInfo.getPassword());
                        // Only a flag of "0" means no password is set; any other value counts as
                        // set. LoginThread later reads activity.isPasswordSet.
                        if (coreParams[3] != null
                                && coreParams[3].equalsIgnoreCase("0")) {
                            bundle.putCharSequence("isPasswordSet", "false");
                            activity.isPasswordSet = false;
                        } else {
                            bundle.putCharSequence("isPasswordSet", "true");
                            activity.isPasswordSet = true;
                        }
                        message.setData(bundle);
                        message.what = 2;
                        activity.mHandler.sendMessage(message);
                        // Cleared so that a later attempt prepares fresh one-key data.
                        activity.oneKeyInfo = null;
                        break;
                    // Any other status ends polling silently after the timeout is removed.
                    default:
                }
                // Cancels the pending timeout message so it cannot fire after a final result.
                activity.mHandler.removeMessages(1);
                Log.d("PsLoginActivity", "getOneKeyRegisterResult=" + resultCode);
                return;
            }
            // Reached only when isTimeout became true before a final result.
            activity.runOnUiThread(new OneKeyDoneRunnable(this));
            return;
        } catch (Exception e) {
            // Exceptions are logged and swallowed; the finally block still posts the cleanup
            // runnable.
            e.printStackTrace();
        } finally {
            Log.i("do","8===========---------------------=====================----------------------------====================-----------------=======");
            activity.runOnUiThread(new OneKeyFinallyRunnable(this));
        }
    }

	OneKeyRegisterThread(PsLoginActivity activity) {
		this.activity = activity;
	}

	final PsLoginActivity activity;
}
