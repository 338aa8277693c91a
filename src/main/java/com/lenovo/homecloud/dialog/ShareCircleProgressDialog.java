/*
 * Centered progress dialog with an indeterminate spinner and a message, using its own layout and
 * no vertical offset. showShareCircleDialog creates, configures and shows an instance. The setters
 * keep values in fields until onCreate finds the views and replays them; after that they write
 * straight to the views.
 */
package com.lenovo.homecloud.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.homecloud.R;

public class ShareCircleProgressDialog extends AlertDialog {

    /**
     * Per-instance gravity; only gravity is set on the window here, with no y offset or width.
     */
    private int gravity = Gravity.CENTER;
    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * Pending max; onCreate applies it only when it is above zero.
     */
    private int max;
    private Drawable indeterminateDrawable;
    private CharSequence message;
    /**
     * Last cancelable flag, re-applied in onCreate.
     */
    private boolean cancelable;

    public ShareCircleProgressDialog(Context context) {
        super(context);
    }

    /**
     * The message is stored in a field until show() triggers onCreate, which then fills the views
     * and applies the placement.
     */
    public static ShareCircleProgressDialog showShareCircleDialog(final Context context,
                                                                  final CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ShareCircleProgressDialog dialog = new ShareCircleProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }


    /**
     * Writes to the bar once onCreate has run; a value stored earlier reaches the bar only if it
     * is above zero.
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
        } else {
            this.max = max;
        }
    }


    public void setIndeterminateDrawable(Drawable d) {
        if (this.progressBar != null) {
            this.progressBar.setIndeterminateDrawable(d);
        } else {
            this.indeterminateDrawable = d;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_circle_dialog_view);
        progressBar = (ProgressBar)findViewById(R.id.dialog_progressbar);
        messageView= (TextView) findViewById(R.id.dialog_text);
        if (max > 0) {
            setMax(max);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        // setMessage now writes to messageView, because progressBar was just assigned.
        if (message != null) {
            this.setMessage(message);
        }
        // Made indeterminate on every creation, whatever max was set.
        progressBar.setIndeterminate(true);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        window.setAttributes(params);
        // Re-applies the stored flag and blocks dismissal by touches outside the window.
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Keeps the field in step for onCreate and applies the flag immediately.
     */
    @Override
    public void setCancelable(boolean flag) {
        cancelable = flag;
        super.setCancelable(flag);
    }


    /**
     * progressBar being non-null marks that onCreate ran and that messageView exists.
     */
    @Override
    public void setMessage(CharSequence s) {
        if (progressBar != null) {
            messageView.setText(s);
        } else {
            this.message = s;
        }
    }

    /**
     * On the first show progressBar is null and onCreate sets it up; on later shows its visibility
     * is toggled before super.show().
     */
    @Override
    public void show() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        super.show();
    }
}
