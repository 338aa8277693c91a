/*
 * Common base for the app's screens. It records every created activity in a shared static list so
 * groups of screens can be finished at once, builds the shared title bar and sliding play-control
 * drawer, and tears the session down on logout or exit. Subclasses call setupTitleBar after their
 * layout is set, and onCreate and onDestroy keep the list in step with live activities. logout and
 * exitApp share the same cleanup of alarm, session token, renderers, music service and cache, and
 * differ in which activities survive and whether the login screen opens.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lenovo.homecloud.data.AutoLoginColumns;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.dialog.ConfirmCancelDialogHelper;
import com.lenovo.homecloud.display.FileTools;
import com.lenovo.homecloud.network.SocketClient;
import com.lenovo.homecloud.view.PlayControl;

import java.util.List;
import java.util.Stack;

public class BaseActivity extends Activity implements View.OnClickListener,
        SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {

    /**
     * Static list of live activities, created lazily as a Stack in onCreate and shared by every
     * subclass instance.
     */
    private static List activities;
    protected PlayControl playControl;
    protected ImageButton leftButton;
    protected Button rightButton;
    protected ImageView leftSeparator;
    protected ImageView rightSeparator;
    protected TextView title;
    protected SlidingDrawer slidingDrawer;
    protected ImageView handleImage;
    private ImageView handleImageBg;

    /**
     * Returns the root of whatever layout the activity set, which is the first child of the
     * framework's content frame.
     */
    public static View getContentView(Activity activity) {
        ViewGroup content = (ViewGroup) activity
                .findViewById(android.R.id.content);
        return content.getChildAt(0);
    }

    /**
     * Finishes every tracked activity and then empties the list; finish only schedules
     * destruction, so each onDestroy removal comes after this loop.
     */
    public static void finishAll() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = (Activity) activities.get(i);

                if (activity != null) {
                    activity.finish();
                }
            }
        }

        activities.clear();
    }

    /**
     * Finishes every tracked activity except FindDeviceActivity instances and leaves the list
     * holding one entry: the last FindDeviceActivity met, or null when there is none. For example,
     * [Login, FindDevice, Home] finishes Login and Home and leaves [FindDevice].
     */
    public static void finishAllExceptFindDevice() {
        Activity activity = null;
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity current = (Activity) activities.get(i);
                if (current != null && !(current instanceof FindDeviceActivity)) {
                    current.finish();
                    // a finished activity leaves the last kept one in place
                    current = activity;
                }
                activity = current;
            }
        }

        activities.clear();
        activities.add(activity);
    }

    /**
     * Must run after the layout holding these ids is set, since every view here is looked up by
     * id. A resource of 0 hides that button and its separator, yet click listeners are still
     * attached to both buttons.
     */
    protected void setupTitleBar(String text, int leftButtonImageResource, int rightButtonBackgroundResource) {
        title = (TextView) findViewById(R.id.title);
        leftButton = (ImageButton) findViewById(R.id.left_button);
        leftSeparator = (ImageView) findViewById(R.id.left_separator);
        rightButton = (Button) findViewById(R.id.right_button);
        rightSeparator = (ImageView) findViewById(R.id.right_separator);
        slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
        handleImage = (ImageView) findViewById(R.id.handle_image);
        handleImageBg = (ImageView) findViewById(R.id.handle_image_bg);
        // The PlayControl is looked up under R.id.content; when present it is handed the two
        // handle images.
        playControl = (PlayControl) this.findViewById(R.id.content);
        if (playControl != null) {
            playControl.setGuideViews(handleImage, handleImageBg);
        }
        title.setText(text);
        if (leftButtonImageResource == 0) {
            leftButton.setVisibility(ImageView.INVISIBLE);
            leftSeparator.setVisibility(ImageView.INVISIBLE);
        } else {
            leftButton.setImageResource(leftButtonImageResource);
        }
        if (rightButtonBackgroundResource == 0) {
            rightButton.setVisibility(ImageView.INVISIBLE);
            rightSeparator.setVisibility(ImageView.INVISIBLE);
        } else {
            rightButton.setBackgroundResource(rightButtonBackgroundResource);
        }
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Layouts without a drawer get no open or close callbacks.
        if (null != slidingDrawer) {
            slidingDrawer.setOnDrawerOpenListener(this);
            slidingDrawer.setOnDrawerCloseListener(this);
        }
    }

    /**
     * Closing restores the handle's closed image and its content margin, the same values
     * onDrawerClosed sets; a closed or absent drawer is left untouched.
     */
    public void closeDrawer(View v) {
        if (null == slidingDrawer) {
            return;
        }
        if (slidingDrawer.isOpened()) {
            slidingDrawer.animateClose();
            handleImage.setBackgroundResource(R.drawable.handle_image);
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) handleImage
                    .getLayoutParams();
            mLayoutParams.topMargin = getResources().getDimensionPixelOffset(
                    R.dimen.common_content_margin);
        }
    }

    /**
     * Ends the session but keeps FindDeviceActivity, blanks the stored password for this device in
     * the auto-login provider, and returns to LoginLocalActivity with the user name filled in.
     */
    public void logout() {
        TimeoutBroadcastReceiver
                .cancelAlarm(getApplicationContext());
        SessionState.clearSessionToken();
        BaseActivity.finishAllExceptFindDevice();
        PlayControl.clearRenderers();
        stopService(new Intent(BaseActivity.this, MusicPlaybackService.class));
        FileTools.clearCacheDir();
        // 删除自动登录信息
        ContentResolver resolver = this.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("deviceUuid",
                ((BeaconApplication) getApplication())
                        .getDeviceId_2());
        values.put("user",
                SessionState.getUserName());
        // The row matched by deviceUuid keeps its device id and user name but gets an empty
        // password.
        values.put("password", "");
        resolver.update(AutoLoginColumns.CONTENT_URI, values,
                "deviceUuid=?",
                new String[]{((BeaconApplication) getApplication())
                        .getDeviceId_2()});
        SessionState.setDeviceKey("");
        Intent intent = new Intent(this, LoginLocalActivity.class);
        // CLEAR_TOP reuses a LoginLocalActivity already in the task and finishes the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("userName", SessionState.getUserName());
        startActivity(intent);

    }

    /**
     * Same teardown as logout, but every tracked activity is finished, the auto-login row is
     * untouched and no screen is started.
     */
    public void exitApp() {
        TimeoutBroadcastReceiver
                .cancelAlarm(getApplicationContext());
        SessionState.clearSessionToken();
        BaseActivity.finishAll();
        PlayControl.clearRenderers();
        stopService(new Intent(BaseActivity.this, MusicPlaybackService.class));
        FileTools.clearCacheDir();
        SessionState.setDeviceKey("");

    }

    /**
     * Asks for confirmation first; only the positive button reaches exitApp, through
     * QuitDialogListener.
     */
    public void showQuitDialog() {
        ConfirmCancelDialogHelper quitDialog = new ConfirmCancelDialogHelper(
                this, R.string.quit, R.string.quit_confirm);

        quitDialog
                .showWithPositiveListener(new QuitDialogListener(this, quitDialog));
    }

    /**
     * The title bar's left button acts as back with a slide-out transition; any other id, the
     * right button included, does nothing here.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each created activity is pushed onto the shared list, and onDestroy removes it again.
        if (activities == null) {
            activities = new Stack();
        }

        activities.add(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        if (this != null) {
            // The connectivity receiver is unregistered only when setupTitleBar found a
            // PlayControl.
            if (playControl != null)
                playControl.unregisterConnectivityReceiver();
            activities.remove(this);
            super.onDestroy();
        }

    }

    /**
     * Restores the handle's closed image and its content margin after the drawer shuts.
     */
    public void onDrawerClosed() {
        if (null != handleImage) {

            handleImage.setVisibility(View.VISIBLE);
            handleImage.setBackgroundResource(R.drawable.handle_image);
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) handleImage
                    .getLayoutParams();
            mLayoutParams.topMargin = getResources().getDimensionPixelOffset(
                    R.dimen.common_content_margin);
        }
    }

    /**
     * With the drawer open, the handle switches to its close selector and sits at top margin 0,
     * and refreshControls is called on the play control.
     */
    public void onDrawerOpened() {
        if (null != playControl) {
            handleImage.setBackgroundResource(R.drawable.handle_image_close_selector);
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) handleImage
                    .getLayoutParams();
            mLayoutParams.topMargin = 0;
            if (null != playControl) {
                playControl.refreshControls();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // On return from the background the flag is cleared and a "sendMessage" broadcast with
        // isBackground "false" goes out; because the flag is reset first, later starts send
        // nothing until it is set again.
        if (SocketClient.inBackground) {
            SocketClient.inBackground = false;
            Intent intent = new Intent("sendMessage");
            intent.putExtra("isBackground", "false");
            sendBroadcast(intent);
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
