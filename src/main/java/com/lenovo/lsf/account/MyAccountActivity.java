/*
 * Displays the signed-in account's name, login time, verification state and password state, and
 * lets the user set a password, open a verification page in a browser, or log out. onCreate reads
 * the "account" and "isFinish" extras and binds views. onResume finishes at once when no account
 * was passed; otherwise it refreshes the status and, with isFinish, schedules a delayed
 * self-finish through MyHandler. Logout starts from a confirmation dialog: a worker thread calls
 * LenovoIDSdkInnerService.logout and spins on its isLogoutting flag, while a MyHandler timeout
 * message can clear that flag after 120 seconds, with the static isLogoutTimeout recording which
 * side ended the wait. A small logout menu entry is toggled by the menu key or the title menu
 * button and hidden by back, by touches elsewhere and by pause.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.account.view.AlertDialogBuilder;

import java.util.Calendar;

public class MyAccountActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Account whose data is shown; it is the key for every per-user cache lookup and the argument
     * to logout and the verification query, and a null value makes onResume finish the activity.
     */
    String              mAccountName;
    private final String TAG                   = "MyAccountActivity";

    private final static int     DIALOG_LOGOUT      = 1;

    private static final int   MSG_LOGOUT_TIMEOUT = 1;

    private TextView    AccountText;
    TextView            StatusText;
    private TextView    PasswordText;
    private TextView    LoginTimeText;
    /**
     * When true, each onResume posts message 2, so the activity closes itself 1.5 seconds after
     * resuming.
     */
    private boolean     isFinish;
    Button              VerifyButton;

    private Button      PasswordButton;

    private TextView    mTitleText;
    private ImageButton mTitleBack;
    private TextView    mLogoutMenu;
    /**
     * Set in onDestroy; the logout thread checks it right after logout returns and stops before
     * touching the dialog, toast or finish if the activity is gone.
     */
    boolean             mDeadFlag              = false;

    /**
     * Static so the worker thread and MyHandler share it; it is cleared before each logout and set
     * by the timeout message, and the worker removes the pending timeout only while it is still
     * false.
     */
    static boolean isLogoutTimeout       = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must precede setContentView; setFeatureInt then puts the "title"
        // layout into the custom title bar.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(PsLoginActivity.getIdentifier(this, "layout", "myaccount"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                PsLoginActivity.getIdentifier(this, "layout", "title"));
        Intent intent = getIntent();
        mAccountName = intent.getStringExtra("account");
        isFinish = intent.getBooleanExtra("isFinish", false);

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same setParam call comes before every tracker call in this class.
        AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
        AnalyticsTracker.getInstance().trackPause(this);

        // Leaving the screen closes the logout menu entry, so it is hidden when the user returns.
        if (isLogoutButtonShow())
            showLogout(View.GONE);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // With no account there is nothing to show, so the activity closes and tracking and
        // refresh are skipped.
        if (mAccountName == null) {
            finish();
        } else {
            AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
            AnalyticsTracker.getInstance().trackResume(this);

            if (isFinish) {
                Handler handler1 = new MyHandler(this);
                // Message 2 makes MyHandler call finish 1500 ms later.
                handler1.sendEmptyMessageDelayed(2, 1500);
            }
            // Status is recomputed on every resume, so state changed while another screen was in
            // front shows on return.
            refreshStatus();
        }
    }


    void initViews() {

        mTitleBack = (ImageButton) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_back"));
        mTitleBack.setOnClickListener(this);
        mTitleText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_text"));
        mTitleText.setOnClickListener(this);

        AccountText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "myaccount_text_accountinfo"));
        StatusText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "myaccount_text_statusinfo"));
        PasswordText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "myaccount_text_passwordinfo"));
        LoginTimeText = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "myaccount_text_timeinfo"));

        PasswordButton = (Button) findViewById(PsLoginActivity.getIdentifier(this, "id", "myaccount_button_setpassword"));
        VerifyButton = (Button) findViewById(PsLoginActivity.getIdentifier(this, "id", "myaccount_button_verify"));
        ImageButton mImgBtnMenu = (ImageButton) findViewById(PsLoginActivity.getIdentifier(this, "id", "title_menu"));
        mLogoutMenu = (TextView) findViewById(PsLoginActivity.getIdentifier(this, "id", "logout"));

        // The title back, text and menu controls are made visible explicitly; the verify button
        // stays hidden until Getverificationstatus reports status 0.
        findViewById(PsLoginActivity.getIdentifier(this, "id", "title_back")).setVisibility(View.VISIBLE);
        findViewById(PsLoginActivity.getIdentifier(this, "id", "title_text")).setVisibility(View.VISIBLE);
        mImgBtnMenu.setVisibility(View.VISIBLE);
        mImgBtnMenu.setOnClickListener(this);
        VerifyButton.setVisibility(View.GONE);
        PasswordButton.setOnClickListener(this);
        VerifyButton.setOnClickListener(this);
        mLogoutMenu.setOnClickListener(this);

        // The scroll view takes focus and a touch listener, so touching the content area hides the
        // logout entry through onTouch.
        ScrollView layoutScroll = (ScrollView) findViewById(PsLoginActivity.getIdentifier(this, "id", "view_content"));
        layoutScroll.setFocusable(true);
        layoutScroll.requestFocus();
        layoutScroll.setOnTouchListener(this);

    }

    @Override
    protected void onDestroy() {
        mDeadFlag = true;

        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The menu key toggles the logout entry instead of opening a system menu, and returning
        // true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            processLogoutMenu();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_LOGOUT) {

            // Confirmation dialog for logout; only the positive button has a listener, and that
            // listener runs the whole logout sequence.
            return new AlertDialogBuilder(this)
                    .setTitle(
                            PsLoginActivity.getIdentifier(this, "string", "lenovouser_userinfo_text16"))
                    .setMessage(
                            PsLoginActivity.getIdentifier(this, "string", "lenovouser_userinfo_text17"))
                    .setPositiveButton(
                            PsLoginActivity.getIdentifier(this, "string", "lenovouser_btn_ok"),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
                                    AnalyticsTracker.getInstance().trackEvent("lenovoid_logout", "clk_logout", null, 0);
                                    String accountlogout = getResources()
                                            .getString(
                                                    PsLoginActivity
                                                            .getIdentifier(
                                                                    MyAccountActivity.this,
                                                                    "string",
                                                                    "lenovouser_userinfo_logouting"));
                                    final ProgressDialog dialog = new ProgressDialog(MyAccountActivity.this);
                                    PsLoginActivity.showDialog(MyAccountActivity.this, dialog, accountlogout);

                                    // The toast and handler are created here on the UI thread; the
                                    // worker thread later only sets the toast's text and shows it,
                                    // and the handler's messages run on this thread.
                                    final Toast toast = Toast.makeText(MyAccountActivity.this, "", Toast.LENGTH_LONG);
                                    final Handler handler = new MyHandler(MyAccountActivity.this);
                                    isLogoutTimeout = false;
                                    // Arms a 120 * 1000 = 120000 ms timeout; if isLogoutting is
                                    // still true then, MyHandler forces it false, which ends the
                                    // wait loop below, and sets isLogoutTimeout.
                                    handler.sendEmptyMessageDelayed(MSG_LOGOUT_TIMEOUT, 120 * 1000);
                                    new Thread() {

                                        @Override
                                        public void run() {
                                            Log.d(TAG, "HHHHHHHH Logount mAccountName == " + mAccountName);
                                            LenovoIDSdkInnerService.logout(MyAccountActivity.this, mAccountName);

                                            // If the activity was destroyed during the logout
                                            // call, the thread returns without dismissing the
                                            // dialog or finishing.
                                            if (mDeadFlag) {
                                                return;
                                            }

                                            // wait until the logout finishes or the timeout message clears the flag
                                            while (LenovoIDSdkInnerService.isLogoutting) {

                                            }
                                            // On normal completion the pending timeout message is
                                            // removed, so it cannot fire later and log a timeout
                                            // for a logout that already ended.
                                            if (!isLogoutTimeout) {
                                                handler.removeMessages(MSG_LOGOUT_TIMEOUT);
                                            }

                                            // Reached after either ending of the wait: the
                                            // progress dialog is dismissed, the "clk_logout_r_s"
                                            // event is tracked, the logged-out toast is shown and
                                            // the activity finishes.
                                            dialog.dismiss();

                                            AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
                                            AnalyticsTracker.getInstance().trackEvent("lenovoid_logout", "clk_logout_r_s", null, 1);

                                            String accountlogout = getResources()
                                                    .getString(
                                                            PsLoginActivity
                                                                    .getIdentifier(
                                                                            MyAccountActivity.this,
                                                                            "string", "lenovouser_userinfo_logouts"));

                                            toast.setText(accountlogout);
                                            toast.show();

                                            finish();
                                        }
                                    }.start();
                                }
                            })
                    .setNegativeButton(PsLoginActivity.getIdentifier(this, "string", "lenovouser_btn_cancel"), null)
                    .create();
        }
        // Ids other than DIALOG_LOGOUT fall back to the default behaviour.
        return super.onCreateDialog(id);
    }

    private boolean isLogoutButtonShow() {
        // The entry counts as shown only when the view exists and is VISIBLE; GONE and INVISIBLE
        // both count as hidden.
        return mLogoutMenu != null && mLogoutMenu.getVisibility() == View.VISIBLE;
    }

    private void showLogout(int v) {
        if (mLogoutMenu != null) {
            mLogoutMenu.setVisibility(v);
        }
    }

    private void processLogoutMenu() {

        if (isLogoutButtonShow()) {
            showLogout(View.GONE);
        } else {
            showLogout(View.VISIBLE);

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open logout entry, and only a press while it is hidden leaves the
        // screen.
        if (isLogoutButtonShow())
            showLogout(View.GONE);
        else
            super.onBackPressed();
    }

    /**
     * When logged on, shows the name and login time and enables the password button; a cached
     * "verificationstatus" of "1" shows verified without a query, and any other value starts
     * Getverificationstatus. When logged off, the texts are cleared and the button disabled. The
     * password labels are chosen in both cases.
     */
    private void refreshStatus() {
        if (isLogon()) {
            AccountText.setText(mAccountName);
            LoginTimeText.setText(getLoginTime());
            PasswordButton.setEnabled(true);
            {
                String verificationstatus = LenovoIDSdkInnerDataCatche.getUserData(this, "verificationstatus",
                        mAccountName);
                if ((verificationstatus != null) && (verificationstatus.equals("1"))) {
                    StatusText.setText(PsLoginActivity.getIdentifier(this, "string", "myaccount_string_statusinfo_verified"));
                    VerifyButton.setVisibility(View.GONE);
                } else {
                    new Getverificationstatus(this).execute();
                }
            }
        } else {
            AccountText.setText("");
            LoginTimeText.setText("");
            PasswordButton.setEnabled(false);

        }

        if (isPasswordSet()) {
            Log.d(TAG, "HHHHHHHHHHHHHH refreshStatus() : isPasswordSet() == true");
            PasswordText.setText(PsLoginActivity.getIdentifier(this, "string", "myaccount_string_passwordyes"));
            PasswordButton.setText(PsLoginActivity.getIdentifier(this, "string", "myaccount_string_changepassword"));
        } else {
            Log.d(TAG, "HHHHHHHHHHHHHH refreshStatus() : isPasswordSet() == false");
            PasswordText.setText(PsLoginActivity.getIdentifier(this, "string", "myaccount_string_passwordno"));
            PasswordButton.setText(PsLoginActivity.getIdentifier(this, "string", "myaccount_string_setpassword"));
        }
    }

    /**
     * True only when the cache holds at least one account and no logout is running; it checks that
     * some account is stored, not mAccountName in particular. Example: accounts ["a"] with
     * isLogoutting true gives false.
     */
    private boolean isLogon() {
        boolean ret = false;
        String accounts[] = LenovoIDSdkInnerDataCatche.getAccounts(this);
        if ((accounts != null) && (accounts.length != 0) && (!LenovoIDSdkInnerService.isLogoutting)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Defaults to true and becomes false only when logged on with a non-empty "onkey" value. So
     * logged off gives true, and logged on with "onkey" null or "" gives true. The result picks
     * the labels and is passed to ChangePasswordActivity as "isPasswordSet".
     */
    private boolean isPasswordSet() {
        boolean ret = true;
        if (isLogon()) {
            String pin = LenovoIDSdkInnerDataCatche.getUserData(this, "onkey", mAccountName);
            if ((pin != null) && (!pin.equalsIgnoreCase(""))) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * The cached "LoginTime" is parsed as epoch milliseconds, and the current time is used when it
     * is absent; a non-numeric value makes Long.valueOf throw NumberFormatException. The result is
     * the device date format, a space, then the device time format.
     */
    private String getLoginTime() {
        String time_str = LenovoIDSdkInnerDataCatche.getUserData(this, "LoginTime", mAccountName);
        long time = 0;
        if (time_str != null) {
            time = Long.valueOf(time_str);
        } else {
            time = System.currentTimeMillis();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        String TimeFormat = android.text.format.DateFormat.getTimeFormat(this).format(cal.getTime());
        String DateFormat = android.text.format.DateFormat.getDateFormat(this).format(cal.getTime());

        return DateFormat + " " + TimeFormat;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click; "myaccount_button_logout" and "logout" both open
        // the same logout dialog.
        int id = v.getId();
        if (id == PsLoginActivity.getIdentifier(this, "id", "myaccount_button_logout")) {
            showDialog(DIALOG_LOGOUT);
        } else if (id == PsLoginActivity.getIdentifier(this, "id", "myaccount_button_setpassword")) {
            Intent intent = new Intent(MyAccountActivity.this, ChangePasswordActivity.class);
            intent.putExtra("account", mAccountName);
            intent.putExtra("isPasswordSet", isPasswordSet());
            MyAccountActivity.this.startActivity(intent);
        } else if (id == PsLoginActivity.getIdentifier(this, "id", "myaccount_button_verify")) {
            // The verification page comes from the "uss" server entry: one specific base maps to a
            // fixed page, and any other base has "wauthen/verifyaccount.jsp" appended, so such a
            // base must end with "/". A null entry is only logged.
            String uss_url = PsServerInfo.queryServerUrl(this, "uss");
            if (uss_url == null) {
                Log.e(TAG, " queryServerUrl is null");
            } else {
                if (uss_url.equals("https://uss.example/")) {
                    uss_url = "http://passport.example/wauthen/verifyaccount.jsp";
                } else {
                    uss_url = uss_url + "wauthen/verifyaccount.jsp";
                }

                // Any exception from parsing or starting the view intent, such as when no browser
                // can handle it, shows the open_browser_error toast.
                try {
                    Uri uri = Uri.parse(uss_url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(this, PsLoginActivity.getIdentifier(this, "string", "open_browser_error"), Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == PsLoginActivity.getIdentifier(this, "id", "title_menu")) {
            processLogoutMenu();

        } else if (id == PsLoginActivity.getIdentifier(this, "id", "logout")) {
            showDialog(DIALOG_LOGOUT);
        } else if ((id == PsLoginActivity.getIdentifier(this, "id", "title_back"))
                || (id == PsLoginActivity.getIdentifier(this, "id", "title_text"))) {
            Log.d("devlog", "devlog title_back!");
            onBackPressed();

        }
    }

    /**
     * A touch on any view other than the logout entry hides that entry; returning false lets the
     * scroll view still handle the touch.
     */
    public boolean onTouch(View v, MotionEvent motionEvent) {
        if (!v.equals(mLogoutMenu)) {
            if (isLogoutButtonShow())
                showLogout(View.GONE);
        }
        return false;
    }

    /**
     * onPreExecute shows the "getting" text and hides the verify button, and doInBackground asks
     * the service for the status. onPostExecute maps the result: null shows not verified; a result
     * starting with "USS" shows an error and keeps the button hidden; 0 shows not verified with
     * the button enabled and visible; 1 shows verified and caches "1", so later refreshes skip the
     * query; any other number shows an error. A non-numeric result without that prefix makes
     * Integer.valueOf throw on the UI thread.
     */
    static class Getverificationstatus extends AsyncTask<Void, Void, String> {
        private final MyAccountActivity oAct;

        Getverificationstatus(MyAccountActivity act) {
            oAct = act;
        }

        @Override
        protected String doInBackground(Void... params) {
            return LenovoIDSdkInnerService.getverificationstatus(oAct, oAct.mAccountName);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("MyAccountActivity", "Getverificationstatus result == " + result);
            if (result == null) {
                oAct.StatusText.setText(PsLoginActivity.getIdentifier(oAct, "string", "myaccount_string_statusinfo_not_verify"));
            } else if (result.startsWith("USS")) {
                oAct.VerifyButton.setVisibility(View.GONE);
                oAct.StatusText.setText(PsLoginActivity.getIdentifier(oAct, "string", "myaccount_string_statusinfo_getting_error"));
            } else {
                int status = Integer.valueOf(result);
                if (status == 0) {
                    oAct.StatusText.setText(PsLoginActivity.getIdentifier(oAct, "string", "myaccount_string_statusinfo_not_verify"));
                    oAct.VerifyButton.setEnabled(true);
                    oAct.VerifyButton.setVisibility(View.VISIBLE);
                } else if (status == 1) {
                    oAct.StatusText.setText(PsLoginActivity.getIdentifier(oAct, "string", "myaccount_string_statusinfo_verified"));
                    LenovoIDSdkInnerDataCatche.setUserData(oAct, "verificationstatus", "1", oAct.mAccountName);
                    oAct.VerifyButton.setVisibility(View.GONE);
                } else {
                    oAct.StatusText.setText(PsLoginActivity.getIdentifier(oAct, "string", "myaccount_string_statusinfo_getting_error"));
                }
            }
        }

        @Override
        protected void onPreExecute() {
            oAct.StatusText.setText(PsLoginActivity.getIdentifier(oAct, "string", "myaccount_string_statusinfo_getting"));
            oAct.VerifyButton.setVisibility(View.GONE);
        }

    }

    /**
     * Each MyHandler is built in onResume or in the dialog click listener, both on the UI thread,
     * so its messages run there. MSG_LOGOUT_TIMEOUT force-ends the logout wait, and message 2
     * finishes the activity.
     */
    static class MyHandler extends Handler {
        private final MyAccountActivity activity;

        MyHandler(MyAccountActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MyAccountActivity.MSG_LOGOUT_TIMEOUT:
                    Log.w(activity.TAG, "  logout time out ");
                    LenovoIDSdkInnerService.isLogoutting = false;
                    MyAccountActivity.isLogoutTimeout = true;

                    AnalyticsTracker.getInstance().trackEvent("lenovoid_logout", "clk_logout_r_timeout", null, 1);
                    break;
                case 2:
                    activity.finish();
                    break;
            }
        }
    }
}
