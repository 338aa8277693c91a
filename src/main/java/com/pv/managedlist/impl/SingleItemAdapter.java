package com.pv.managedlist.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pv.managedlist.ListStateInfo;

/**
 * Generic single view adapter
 * <p>
 * This adapter inflates and fills view adapted to specified list state.<br>
 * 
 */
public class SingleItemAdapter extends BaseAdapter {
	
	private ListStateInfo mInfo;
	private View mView;
	private TextView mMessage;
	private Context mContext;
	
	public SingleItemAdapter(Context context, ListStateInfo info) {
		
		if (context == null) {
			throw new NullPointerException("Context can't be null.");
		}
		if (info == null) {
			throw new NullPointerException("List state info can't be null.");
		}
		mContext = context;
		mInfo = info;
		// Inflating here makes a bad layout or message view ID fail at construction with
		// IllegalArgumentException.
		inflateView();
	}

	/**
	 * Inflate view from the state info layout
	 */
	private void inflateView() {

		View v = View.inflate(mContext, mInfo.getLayout(), null);
		if (v != null) {
			// A message view ID of 0 or less means no message view; getMessage then returns "" and
			// setMessage does nothing.
			if (mInfo.getMessageView() > 0) {
				View tmp = v.findViewById(mInfo.getMessageView());
				if (tmp != null && tmp instanceof TextView) {
					mMessage = (TextView) tmp;
				}
				else {
					throw new IllegalArgumentException("Message view ID is invalid.");
				}
			}

			// Full-size layouts are wrapped in a ListFiller so they take the list's visible area.
			if (mInfo.isFullSize()) {
				ListFiller filler = new ListFiller(mContext);
				filler.addView(v);
				mView = filler;
			} else {
				mView = v;
			}
		}
		else {
			throw new IllegalArgumentException("Layout ID is invalid.");
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		
		// There is always exactly one row, whatever the list state.
		return 1;
	}

	public String getDefaultMessage() {
		
		return mInfo.getDefaultMessage();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Get a message content of a view
	 * 
	 * @return message or empty string if message view is not defined 
	 */
	public String getMessage() {
		return mMessage != null ? mMessage.getText().toString() : "";
	}
	
	/** 
	 * Get filled view
	 * <p>
	 * The view is inflated anew on every call, keeping the current message.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		
		// save old message
		CharSequence message = mMessage != null ? mMessage.getText() : null;
		// recreate view
		inflateView();
		// restore old message
		if (message != null && mMessage != null) {
			mMessage.setText(message);
		}
		return mView;
	}

	@Override
	public boolean isEnabled(int position) {
		// The single row is never selectable or clickable, which matches areAllItemsEnabled.
		return false;
	}

	/** 
	 * Set single message to message view
	 */
	public void setMessage(String message) {
		if (mMessage != null) {
			mMessage.setText(message);
		}
	}

}
