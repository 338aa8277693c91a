/*
 * Builds and shows a one-button message dialog on a BackPressDialog created in the constructor,
 * from resource ids or from direct text with the confirm string as the default label. Each show
 * method inflates a fresh layout and reuses the same dialog, and in both of them a back press
 * dismisses through a package listener. showWithListener hands the button to the caller, who must
 * dismiss, while showDefault makes the button dismiss.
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
 * Helper to show a message dialog. Note: that just constructing does nothing. must call showXX() to display.
 */
public class NotificationDialogHelper {
    private Context context;
    private BackPressDialog dialog;
    private CharSequence title;
    private CharSequence message;
    private CharSequence buttonText;
    private TextView messageView;

    public NotificationDialogHelper(Context context, int titleResId, int messageResId, int buttonTextResId) {
        this.context = context;
        this.title = context.getText(titleResId);
        this.message = context.getText(messageResId);
        this.buttonText = context.getText(buttonTextResId);
        this.dialog = new BackPressDialog(context, R.style.common_dialog_style);
    }

    public NotificationDialogHelper(Context context, CharSequence title, CharSequence message) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.buttonText = context.getText(R.string.confirm);
        this.dialog = new BackPressDialog(context, R.style.common_dialog_style);
    }


    public BackPressDialog getDialog(){
        return dialog;
    }

    /**
     * Back press dismisses through NotificationCancelCallback, even though the button only runs
     * the caller's listener.
     */
    public void showWithListener(View.OnClickListener buttonListener){
        LayoutInflater inflater = LayoutInflater.from(context);
        View textEntryView = inflater.inflate(R.layout.notification_dialog_view, null);
        TextView titleView = (TextView) textEntryView.findViewById(R.id.dialog_title);
        titleView.setText(title);

        messageView = (TextView) textEntryView.findViewById(R.id.dialog_text);
        messageView.setText(message);

        Button button1 = (Button) textEntryView.findViewById(R.id.dialog_button1);
        button1.setText(buttonText);
        button1.setOnClickListener(buttonListener);

        dialog.setBackPressListener(new NotificationCancelCallback(this));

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
     * The button and a back press both end in dismissDialog through package listeners.
     */
    public void showDefault(){
        LayoutInflater inflater = LayoutInflater.from(context);
        View textEntryView = inflater.inflate(R.layout.notification_dialog_view, null);
        TextView titleView = (TextView) textEntryView.findViewById(R.id.dialog_title);
        titleView.setText(title);

        messageView = (TextView) textEntryView.findViewById(R.id.dialog_text);
        messageView.setText(message);

        Button button1 = (Button) textEntryView.findViewById(R.id.dialog_button1);
        button1.setText(buttonText);
        button1.setOnClickListener(new NotificationOkClickListener(this));

        dialog.setBackPressListener(new NotificationDismissCallback(this));

        dialog.setContentView(textEntryView);
        dialog.show();
    }

    /**
     * Guarded by isShowing, so a second call after dismissal does nothing.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns false when the dialog is null or not showing.
     */
    public boolean isDialogShowing(){
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

}
