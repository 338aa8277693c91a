/*
 * Lets the user pick the default renderer for music, video or pictures from the devices found by a
 * search. fromType selects the pair of settings columns that is read and written: 1 for music, 2
 * for video and 3 for pictures. On creation the intent extras are read, a RendererSelector starts
 * on its own thread, and timeoutTask is posted to run after 60 seconds. Found lists come back
 * through onListUpdated and are passed to messageHandler. A non-zero renderer_device_screen_bg
 * selects a dark style with a confirm button, and it also makes saveDefaultRenderer activate the
 * chosen renderer before saving.
 */
package com.lenovo.homecloud;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.browse2.ListUpdateListener;
import com.lenovo.homecloud.browse2.RendererSelector;
import com.lenovo.homecloud.data.SettingColumns;
import com.lenovo.homecloud.data.SessionState;

import java.util.ArrayList;
import java.util.List;

public class SettingHCCBroadcastDeviceListActivity extends BaseActivity implements ListUpdateListener {
  /**
   * Set in onCreate before readIntentExtras, which passes it to RendererSelector. It is also the
   * context for the adapter and the toast.
   */
  private SettingHCCBroadcastDeviceListActivity self;

  protected BroadcastDeviceAdapter adapter;
  TextView setDefaultText;
  private ListView deviceListView;
  Button clearDefaultButton;
  Button confirmButton;

  private int fromType;
  int rendererScreenBg;
  RendererSelector deviceSearcher;
  String defaultBookmark;
  private String mediaMark = null;
  private ArrayList mediaPlayList = new ArrayList();
  List devices = null;
  String devName;
  
  /**
   * Created along with the activity on the main thread, so posted tasks run there and can still be
   * removed in onDestroy.
   */
  Handler handler = new Handler();
  Runnable timeoutTask = new BroadcastRefreshRunnable(this);

  Handler messageHandler = new DeviceListHandler(this);

  AdapterView.OnItemClickListener itemClickListener = new DeviceItemClickListener(this);

  /**
   * Reads the stored default bookmark for one media kind without needing an activity instance.
   * fromType 1, 2 or 3 picks the music, video or picture columns, and any other value returns
   * null. The matched device name is only logged. When several rows match, the last one wins.
   */
  public static String queryDefaultBookmark(Context context, int fromType) {
    String bookmark = null;
    String devName = "";

    ContentResolver cr = context.getContentResolver();

    String where = "username=? and deviceUuid=?";
    String[] selectionArgs = { SessionState.getUserName(),
      ((BeaconApplication) context.getApplicationContext()).getDeviceId_2() };
    Cursor cursor = cr.query(SettingColumns.CONTENT_URI, null, where, selectionArgs, null);
    if ((null != cursor) && (cursor.getCount() > 0)) {
      while (cursor.moveToNext()) {
        if (fromType == 1) {
          bookmark = cursor.getString(cursor.getColumnIndex("musicDefaultBroadcastTo"));
          devName = cursor.getString(cursor.getColumnIndex("musicDefaultBroadcastToName"));
        }

        if (fromType == 2) {
          bookmark = cursor.getString(cursor.getColumnIndex("videoDefaultBroadcastTo"));
          devName = cursor.getString(cursor.getColumnIndex("videoDefaultBroadcastToName"));
        }

        if (fromType == 3) {
          bookmark = cursor.getString(cursor.getColumnIndex("pictureDefaultBroadcastTo"));
          devName = cursor.getString(cursor.getColumnIndex("pictureDefaultBroadcastToName"));
        }

      }
    }

    if (null != cursor) {
      cursor.close();
    }
    Log.d("DeviceList", "renderer name = " + devName);
    Log.d("DeviceList", "renderer bookmark = " + bookmark);
    return bookmark;
  }

  /**
   * Both int extras have defaults (fromType 1 and background 0), while the string extras and the
   * play list stay null when absent.
   */
  private void readIntentExtras() {
    Intent intent = getIntent();
    this.fromType = intent.getIntExtra("fromType", 1);
    this.rendererScreenBg = intent.getIntExtra("renderer_device_screen_bg", 0);

    this.mediaMark = intent.getStringExtra("mediamark");
    this.mediaPlayList = intent.getStringArrayListExtra("media_play_list");

    this.defaultBookmark = intent.getStringExtra("renderer_device_default_bookmark");
    String defaultName = intent.getStringExtra("renderer_device_default_name");

    // With no default bookmark the selector is created without a preselected device; otherwise it
    // receives the stored bookmark and name.
    if (this.defaultBookmark == null) {
      this.deviceSearcher = new RendererSelector(this.self);
    } else {
      this.deviceSearcher = new RendererSelector(this.self, this.defaultBookmark, defaultName);
    }

    // The search runs off the main thread. timeoutTask fires once, 60000 ms later, unless
    // onDestroy removes it first.
    new Thread(this.deviceSearcher).start();
    this.handler.postDelayed(this.timeoutTask, 60000L);
  }

  private void initViews() {
    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.container);
    this.deviceListView = ((ListView) findViewById(R.id.broadcast_device_list));
    this.confirmButton = ((Button) findViewById(R.id.confirm_bt));
    this.setDefaultText = ((TextView) findViewById(R.id.set_default));
    this.clearDefaultButton = ((Button) findViewById(R.id.clear_default_bt));

    this.deviceListView.setOnItemClickListener(this.itemClickListener);
    this.adapter = new BroadcastDeviceAdapter(this.self, this.devices, this.rendererScreenBg, this.defaultBookmark);
    this.deviceListView.setAdapter(this.adapter);
    // A non-zero background gives the dark style with the confirm and set-default controls. Zero
    // gives the light style, in which only the clear button remains.
    if (this.rendererScreenBg != 0) {
      linearLayout.setBackgroundResource(R.color.background_dark);
      this.clearDefaultButton.setVisibility(View.GONE);
    } else {
      linearLayout.setBackgroundResource(R.color.background_light);
      this.confirmButton.setVisibility(View.GONE);
      this.setDefaultText.setVisibility(View.GONE);
    }
    // With no stored default there is nothing to clear or confirm, so all three controls start
    // disabled.
    if (this.defaultBookmark == null) {
      this.clearDefaultButton.setEnabled(false);
      this.confirmButton.setEnabled(false);
      this.setDefaultText.setEnabled(false);
    }
    this.clearDefaultButton.setOnClickListener(new ClearSelectionClickListener(this));
    this.setDefaultText.setOnClickListener(new ToggleSelectionClickListener(this));
    this.confirmButton.setOnClickListener(new ConfirmSelectionClickListener(this));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to be called before setContentView, and the custom title layout is
    // applied right after it.
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.setting_default_broadcast_device_list);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
    setupTitleBar(getString(R.string.default_broadcast), R.drawable.back_button_selector, 0);
    this.self = this;
    readIntentExtras();
    initViews();
  }

  @Override
  protected void onDestroy() {
    // Removing the pending timeoutTask and closing the selector started in readIntentExtras happen
    // before super.onDestroy, so the delayed task never runs on a destroyed activity.
    this.handler.removeCallbacks(this.timeoutTask);
    this.deviceSearcher.close();
    super.onDestroy();
  }
  
  /**
   * Returns the media mark, the play list, the chosen bookmark and the device name to the caller,
   * then closes the screen.
   */
  final void returnResult(){
    Intent data = new Intent();
    data.putExtra("mediamark", this.mediaMark);
    data.putExtra("media_play_list", this.mediaPlayList);
    data.putExtra("bookmark", this.defaultBookmark);
    data.putExtra("devName", this.devName);
    // The caller reads "devName" only for RESULT_OK.
    setResult(RESULT_OK, data);
    finish();
  }
  /**
   * Wraps the new device list in a message with what 0, so messageHandler handles it on its own
   * thread instead of the caller's.
   */
  @Override
  public void onListUpdated(List devices) {
    Message msg = new Message();
    msg.obj = devices;
    msg.what = 0;
    this.messageHandler.sendMessage(msg);
  }
  
  /**
   * With a non-zero background the renderer is activated first, and the method shows a toast with
   * activateRenderer's result and returns unless that result passes the check below. With
   * background 0 the values are saved directly. Saving writes the bookmark and name into the
   * column pair for fromType, the same columns queryDefaultBookmark reads, and an unknown fromType
   * writes nothing.
   */
  final void saveDefaultRenderer(String bookmark, String name){
    String error = null;
    if (this.rendererScreenBg != 0) {
      error = this.deviceSearcher.activateRenderer(bookmark);
    }
    if ((this.rendererScreenBg != 0) && ((error == null) || (!error.isEmpty()))) {
      Toast.makeText(this.self, error, Toast.LENGTH_LONG).show();
      return;
    }

    ContentResolver cr = getContentResolver();
    ContentValues values;
    switch (this.fromType) {
    case 1:
      values = new ContentValues();
      values.put("musicDefaultBroadcastTo", bookmark);
      values.put("musicDefaultBroadcastToName", name);
      cr.update(SettingColumns.CONTENT_URI, values, "username=? and deviceUuid=?",
        new String[] { SessionState.getUserName(),
        ((BeaconApplication) getApplication()).getDeviceId_2() });
      break;
    case 2:
      values = new ContentValues();
      values.put("videoDefaultBroadcastTo", bookmark);
      values.put("videoDefaultBroadcastToName", name);
      cr.update(SettingColumns.CONTENT_URI, values, "username=? and deviceUuid=?",
        new String[] { SessionState.getUserName(),
        ((BeaconApplication) getApplication()).getDeviceId_2() });
      break;
    case 3:
      values = new ContentValues();
      values.put("pictureDefaultBroadcastTo", bookmark);
      values.put("pictureDefaultBroadcastToName", name);
      cr.update(SettingColumns.CONTENT_URI, values, "username=? and deviceUuid=?",
        new String[] { SessionState.getUserName(),
        ((BeaconApplication) getApplication()).getDeviceId_2() });
      break;
    default:
    	break;
    }
  }

}
