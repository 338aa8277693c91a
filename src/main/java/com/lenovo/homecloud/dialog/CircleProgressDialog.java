/*
 * Progress dialogs with an indeterminate spinner and a message, placed by a shared gravity value
 * and vertical offset. The static helpers either build a plain BackPressDialog from the same
 * layout and show it at once, or create a CircleProgressDialog instance or subclass that may be
 * shown now or later. On an instance, setMax, setIndeterminateDrawable and setMessage keep their
 * values in fields until onCreate has found the views, and onCreate then replays them; after that,
 * the setters write to the views directly. The views exist only once the first show() has run
 * onCreate.
 */
package com.lenovo.homecloud.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.homecloud.R;

public class CircleProgressDialog extends AlertDialog {
    /**
     * Window y offset in pixels, shared by every instance and by showCircleDialogWithOptions.
     */
    private static int yOffset = 150;
    /**
     * Window gravity value used with yOffset in both placement paths.
     */
    private static int gravity = 81;
    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * Pending maximum held until onCreate, which replays it only when it is above zero.
     */
    private int max;
    private Drawable indeterminateDrawable;
    /**
     * Pending message, replayed in onCreate when non-null; the three-argument constructor fills it
     * up front.
     */
    private CharSequence message;
    /**
     * Last cancelable flag, re-applied in onCreate; the three-argument constructor sets only this
     * field, so that flag takes effect at creation.
     */
    private boolean cancelable;

    public CircleProgressDialog(Context context) {
        super(context);
    }

    public CircleProgressDialog(Context context, CharSequence msg, boolean isCanceled) {
        super(context);
        this.message = msg;
        this.cancelable = isCanceled;
    }

    /**
     * type is used as the window type.
     */
    public static BackPressDialog showCircleDialog(Context context, CharSequence message, int type) {
        // Not cancelable and no cancel listener.
        return showCircleDialogWithOptions(context, message, false, null,type);
    }


    /**
     * Builds a BackPressDialog, not a CircleProgressDialog, so none of this class's deferred
     * setters or its onCreate run; the text goes straight onto the inflated view and the returned
     * dialog is already showing.
     */
    public static BackPressDialog showCircleDialogWithOptions(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener, int type) {
        BackPressDialog dialog = new BackPressDialog(context, R.style.common_dialog_style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View textEntryView = inflater.inflate(R.layout.circle_dialog_view, null);
        TextView tv = (TextView) textEntryView.findViewById(R.id.dialog_text);
        tv.setText(message);
        dialog.setContentView(textEntryView);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // The edited attributes are written back with setAttributes before show(), so gravity,
        // offset and the width from the dimension resource apply when the window first appears.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = gravity;
        params.y = yOffset;
        int width = context.getResources().getDimensionPixelOffset(R.dimen.common_dialog_circle_width);
        params.width = width;
        dialog.getWindow().setAttributes(params);
        // The window type is set before show(), when the window is added.
        dialog.getWindow().setType(type);
        dialog.show();
        return dialog;
    }

  
    /**
     * Returns an unshown, non-cancelable DefaultProgressDialog; the max of 5 is only stored and
     * reaches the progress bar in onCreate.
     */
    public static CircleProgressDialog createCircleProgressDialog(Context context) {
        CircleProgressDialog dialog = new DefaultProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMax(5);
        return dialog;
    }

    public static CircleProgressDialog showProgressDialog(Context context, CharSequence message) {
        return showProgressDialogWithOptions(context, message, false, null);
    }


    /**
     * Creates, configures and shows an instance; the message is stored in a field because no views
     * exist until show() runs onCreate.
     */
    public static CircleProgressDialog showProgressDialogWithOptions(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        CircleProgressDialog dialog = new CircleProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }


    /**
     * Returns an unshown MessageProgressDialog whose message and cancelable flag come from the
     * constructor; the max of 5 is deferred to onCreate.
     */
    public static CircleProgressDialog createMessageProgressDialog(Context context, boolean cancelable) {
        CircleProgressDialog dialog = new MessageProgressDialog(context, "", cancelable);
        dialog.setMax(5);
        return dialog;
    }

    /**
     * Writes to the bar once it exists and otherwise stores the value; a stored value of 0 or
     * below is never applied, because onCreate replays only positive values.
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


    /**
     * A null string keeps the current message; in either case the dialog is shown.
     */
    public void showMessage(String str) {
        if (str != null) {
            this.setMessage(str);
        }
        this.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_dialog_view);
        progressBar = (ProgressBar)findViewById(R.id.dialog_progressbar);
        messageView = (TextView) findViewById(R.id.dialog_text);
        // These calls run after progressBar is assigned, so the setters now write to the views
        // instead of the fields.
        if (max > 0) {
            setMax(max);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (message != null) {
            this.setMessage(message);
        }
        // Made indeterminate on every creation, whatever max was set.
        progressBar.setIndeterminate(true);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        params.y = yOffset;
        window.setAttributes(params);
        // Re-applies the stored flag, which covers the three-argument constructor, and blocks
        // dismissal by touches outside the window.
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
     * Records the flag so onCreate can re-apply it; super is still called, so the change takes
     * effect at once.
     */
    @Override
    public void setCancelable(boolean flag) {
        cancelable = flag;
        super.setCancelable(flag);
    }


    /**
     * progressBar being non-null marks that onCreate has run; both views are found together there,
     * so messageView is set whenever progressBar is.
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
     * On a reshow the bar already exists and its visibility is toggled off and on before
     * super.show(); on the first show the bar is still null and onCreate sets it up.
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
