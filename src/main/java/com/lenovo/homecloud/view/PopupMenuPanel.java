/*
 * Builds a popup menu panel. The constructor inflates one of two layouts depending on whether it
 * is the upload menu, sets centered wrap-content frame parameters, then fills the layout's menu
 * list with a PopupMenuListAdapter over the given items and attaches the caller's item click
 * listener. textCenter is read by the adapter, which sets label gravity only when it inflates a
 * new row, so rows created before setTextCenter keep their original gravity.
 */
package com.lenovo.homecloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lenovo.homecloud.R;

import java.util.ArrayList;

/**
 * Centered popup list. Items must be ProgressData, since PopupMenuListAdapter casts each one.
 */
public class PopupMenuPanel extends LinearLayout {
	
	private Context context;
	private ListView menuList;
	/**
	 * These frame parameters center the panel when its parent is a FrameLayout.
	 */
	private FrameLayout.LayoutParams layoutParams =
			new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
	private AdapterView.OnItemClickListener itemClickListener = null;
	private ArrayList items = null;
	boolean textCenter = false;
	
	public PopupMenuPanel(Context context, ArrayList items,
					AdapterView.OnItemClickListener itemClickListener,
					boolean isUploadMenu) {
		this(context, null, items, itemClickListener , isUploadMenu);
	}
	
	public PopupMenuPanel(Context context, AttributeSet attrs,
					ArrayList items,
					AdapterView.OnItemClickListener itemClickListener,
					boolean isUploadMenu) {
		super(context, attrs);
		this.context = context;
		this.itemClickListener = itemClickListener;
		this.items = items;
		
		LayoutInflater inflater = 
				(LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		// Both layouts must contain a ListView with id menu_list, since setupList looks it up
		// right after inflation.
		if (isUploadMenu) {
			inflater.inflate(R.layout.file_upload_menu_panel, this, true);
		} else {
			inflater.inflate(R.layout.media_menu_panel, this, true);
		}
		setLayoutParams(layoutParams);
		setupList();
	}
	
	private void setupList() {
		PopupMenuListAdapter miAdapter = new PopupMenuListAdapter(this,
				context, R.layout.media_menu_list_item, items);
		menuList = (ListView) findViewById( R.id.menu_list);
		menuList.setAdapter(miAdapter);
		menuList.setOnItemClickListener(itemClickListener);
	}
	
	public void setTextCenter(boolean textCenter) {
		this.textCenter = textCenter;
	}
}
