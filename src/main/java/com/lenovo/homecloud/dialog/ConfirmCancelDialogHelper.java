/*
 * Builds and shows a two-button confirm dialog on a BackPressDialog created in each constructor,
 * with texts taken from resources or given directly; when not given, the button labels default to
 * the confirm and cancel strings. Each show method inflates a fresh layout, fills the title,
 * message and both buttons, and shows the same dialog instance. The positive button runs the
 * caller's listener unwrapped, so dismissing after a positive click is up to the caller. In two
 * show methods the negative button and back press go through package listener classes that call
 * back into dismissDialog; showWithListeners leaves both buttons to the caller.
 */
package com.lenovo.homecloud.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.homecloud.R;

/**
 * Helper to show a message dialog with OK/Cancel buttons. Note: that just constructing does nothing. must call showXX() to display.
 */
public class ConfirmCancelDialogHelper {

    private Context context;
    /**
     * Package-private so the click listeners can reach its back-press callback; created once per
     * helper and reused by every show call.
     */
    BackPressDialog dialog;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private TextView messageView;

    /**
     * Resource-id form: getText resolves the title, the message and the default labels at once, so
     * a bad id fails here rather than at show time.
     */
    public ConfirmCancelDialogHelper(Context context, int titleResId, int messageResId) {
        this.context = context;
        this.title = context.getText(titleResId);
        this.message = context.getText(messageResId);
        this.positiveText = context.getText(R.string.confirm);
        this.negativeText = context.getText(R.string.cancel);
        this.dialog = new BackPressDialog(context, R.style.common_dialog_style);
    }

    public ConfirmCancelDialogHelper(Context context,
                        int titleResId,
                        int messageResId,
                        int positiveTextResId,
                        int negativeTextResId) {
        this.context = context;
        this.title = context.getText(titleResId);
        this.message = context.getText(messageResId);
        this.positiveText = context.getText(positiveTextResId);
        this.negativeText = context.getText(negativeTextResId);
        this.dialog = new BackPressDialog(context, R.style.common_dialog_style);
    }


    public ConfirmCancelDialogHelper(Context context, CharSequence title, CharSequence message) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.positiveText = context.getText(R.string.confirm);
        this.negativeText = context.getText(R.string.cancel);
        this.dialog = new BackPressDialog(context, R.style.common_dialog_style);
    }

    public ConfirmCancelDialogHelper(Context context, CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.dialog = new BackPressDialog(context, R.style.common_dialog_style);
    }

    /**
     * Returns the same instance that the show methods display.
     */
    public BackPressDialog getDialog(){
        return this.dialog;
    }

    /**
     * The right button (button2) runs the caller's listener; the left button (button1) runs any
     * back-press callback and dismisses, and a back press dismisses through
     * ConfirmDismissCallback.
     */
    public void showWithPositiveListener(View.OnClickListener positiveListener){
        LayoutInflater inflater = LayoutInflater.from(context);
        View textEntryView = inflater.inflate(R.layout.confirm_cancel_dialog_view, null);
        TextView titleView = (TextView) textEntryView.findViewById(R.id.dialog_title);
        titleView.setText(title);
        messageView = (TextView) textEntryView.findViewById(R.id.dialog_text);
        messageView.setText(message);

        Button button2 = (Button) textEntryView.findViewById(R.id.dialog_button2);
        button2.setText(positiveText);
        button2.setOnClickListener(positiveListener);

        Button button1 = (Button) textEntryView.findViewById(R.id.dialog_button1);
        button1.setText(negativeText);
        button1.setOnClickListener(new ConfirmNegativeClickListener(this));

        // Set before show so that back works from the first press; it stays on the dialog for
        // later show calls too.
        dialog.setBackPressListener(new ConfirmDismissCallback(this));
        dialog.setContentView(textEntryView);
        dialog.show();
    }



    /**
     * Both buttons run only the caller's listeners and no back-press listener is set here, so back
     * does not dismiss unless an earlier show call on this helper left one on the dialog.
     */
    public void showWithListeners(View.OnClickListener positiveListener,
                                  View.OnClickListener negativeListener){
        LayoutInflater inflater = LayoutInflater.from(context);
        View textEntryView = inflater.inflate(R.layout.confirm_cancel_dialog_view, null);
        TextView titleView = (TextView) textEntryView.findViewById(R.id.dialog_title);
        titleView.setText(title);
        TextView tv = (TextView) textEntryView.findViewById(R.id.dialog_text);
        tv.setText(message);

        Button button2 = (Button) textEntryView.findViewById(R.id.dialog_button2);
        button2.setText(positiveText);
        button2.setOnClickListener(positiveListener);

        Button button1 = (Button) textEntryView.findViewById(R.id.dialog_button1);
        button1.setText(negativeText);
        button1.setOnClickListener(negativeListener);

        dialog.setContentView(textEntryView);
        dialog.show();
    }

    /**
     * Same wiring as showWithPositiveListener but through the ConfirmCancel listener classes; the
     * positive button can start disabled, and nothing here re-enables it.
     */
    public void showWithPositiveEnabled(View.OnClickListener positiveListener, boolean isEnabled){
        LayoutInflater inflater = LayoutInflater.from(context);
        View textEntryView = inflater.inflate(R.layout.confirm_cancel_dialog_view, null);
        TextView titleView = (TextView) textEntryView.findViewById(R.id.dialog_title);
        titleView.setText(title);
        messageView = (TextView) textEntryView.findViewById(R.id.dialog_text);
        messageView.setText(message);

        Button button2 = (Button) textEntryView.findViewById(R.id.dialog_button2);
        button2.setText(positiveText);
        button2.setOnClickListener(positiveListener);
        button2.setEnabled(isEnabled);

        Button button1 = (Button) textEntryView.findViewById(R.id.dialog_button1);
        button1.setText(negativeText);
        button1.setOnClickListener(new ConfirmCancelClickListener(this));
        dialog.setBackPressListener(new ConfirmCancelCallback(this));
        dialog.setContentView(textEntryView);
        dialog.show();
    }

    /**
     * Changes the window type of the shared dialog; call it before a show method so that the
     * window is added with this type.
     */
    public void setSystemWindowType(){
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    /**
     * Only dismisses a showing dialog, so repeated calls from button and back handlers do nothing
     * after the first.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns false when the dialog is null or hidden.
     */
    public boolean isDialogShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }

        return false;
    }
}
