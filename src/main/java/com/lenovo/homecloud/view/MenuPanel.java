/*
 * LinearLayout that holds a ListView menu. The constructor inflates either the upload panel layout
 * or the media panel layout into itself and sets centered wrap-content FrameLayout params. It then
 * fills R.id.menu_list with a MenuListAdapter over the given items and attaches the caller's click
 * listener. MenuListAdapter reads textCenter when it creates each row.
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

public class MenuPanel extends LinearLayout {
  /**
   * Wrap-content params with center gravity, for use when this panel is placed in a FrameLayout.
   */
  private FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
      LayoutParams.WRAP_CONTENT, Gravity.CENTER);

  private ListView menuList;

  private AdapterView.OnItemClickListener itemClickListener = null;

  private ArrayList menuItems = null;

  /**
   * Read directly by MenuListAdapter when it creates rows and binds icon-only items.
   */
  boolean textCenter = false;

  private Context context;

  public MenuPanel(Context context, AttributeSet attrs, ArrayList items, AdapterView.OnItemClickListener listener,
      boolean isUpload) {
    super(context, attrs);
    this.context = context;
    this.itemClickListener = listener;
    this.menuItems = items;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (isUpload) {
      inflater.inflate(R.layout.file_upload_menu_panel, this, true);
    } else {
      inflater.inflate(R.layout.media_menu_panel, this, true);
    }
    setLayoutParams(menuParams);
    // Must run after the inflate above, since menu_list exists only once the layout is inflated,
    // and after context and menuItems are assigned.
    initList();
  }

  public MenuPanel(Context context, ArrayList items, AdapterView.OnItemClickListener listener) {
    // Convenience form with no attributes that uses the media panel layout.
    this(context, null, items, listener, false);
  }

  public MenuPanel(Context context, ArrayList items, AdapterView.OnItemClickListener listener,
      boolean isUploadLayout) {
    this(context, null, items, listener, isUploadLayout);
  }

  private void initList() {
    MenuListAdapter adapter = new MenuListAdapter(this, context, R.layout.media_menu_list_item, menuItems);
    menuList = (ListView) findViewById(R.id.menu_list);
    menuList.setAdapter(adapter);
    menuList.setOnItemClickListener(itemClickListener);
  }

  /**
   * No refresh is triggered, so this takes effect only for rows created or bound afterwards.
   */
  public void setTextCenter(boolean textCenter) {
    this.textCenter = textCenter;
  }
}
