/*
 * Stand-in for AlertDialogBuilder of the vendor account SDK: an alert dialog whose buttons take
 * view click listeners, on android.app.AlertDialog.
 */
package com.lenovo.lsf.account.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialogBuilder {
	private final AlertDialog.Builder builder;

	public AlertDialogBuilder(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public AlertDialogBuilder setTitle(int titleId) {
		builder.setTitle(titleId);
		return this;
	}

	public AlertDialogBuilder setMessage(int messageId) {
		builder.setMessage(messageId);
		return this;
	}

	public AlertDialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {
		builder.setPositiveButton(textId, wrap(listener));
		return this;
	}

	public AlertDialogBuilder setNegativeButton(int textId, View.OnClickListener listener) {
		builder.setNegativeButton(textId, wrap(listener));
		return this;
	}

	public Dialog create() {
		return builder.create();
	}

	private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
		if (listener == null) {
			return null;
		}
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(((AlertDialog) dialog).getButton(which));
			}
		};
	}
}
