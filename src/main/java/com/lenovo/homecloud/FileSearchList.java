/*
 * Runs a keyword search inside one folder on the remote file service and lists the matching
 * entries. initData must run before initViews, because initViews attaches the adapter that
 * initData builds. The search button, result codes 2 and 3 in onActivityResult, and a "0000"
 * status reply all call fileSearch with the normalised folder and the stored keyword. A search
 * reply is parsed into FileListItem objects in the results list that the adapter displays. Two
 * dialogs are in play, this activity's progress dialog and the adapter's wait dialog; both are
 * closed through dismissDialogs or inline on a timeout.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.content.FileListItem;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.display.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches files under the folder passed in the "path" extra. Replies come back through
 * RequestListener, keyed by request id: 22 is the search, 20 and 25 share the status handling at
 * the end of onMessageReply.
 */
public class FileSearchList
  extends BaseActivity
  implements RequestListener
{
  private EditText searchInput;
  private ListView resultList;
  private LocalFileAdapter resultAdapter;
  /**
   * The adapter is built on this same list object, so clearing and refilling it and then calling
   * notifyDataSetChanged is enough to update the view.
   */
  List results;
  ImageButton clearButton;
  private Button searchButton;
  private TextView noResult;
  private ImageButton backButton;
  private TextView resultNum;
  private ImageView divider;
  /**
   * Holds the last submitted query; re-searches after a status reply or an activity result reuse
   * it, even if the input text has changed since.
   */
  private String keyword;
  /**
   * Holds the folder to search. It becomes empty when the folder is the root.
   */
  private String path;
  private CircleProgressDialog progressDialog;
  int flags;
  /**
   * Holds the most recently started search task, which getRequest exposes.
   */
  SoapRequestTask request;
  
  private void initData()
  {
    this.flags = getIntent().getFlags();
    this.results = new ArrayList();
    this.resultList = ((ListView)findViewById(R.id.search_list));
    this.resultAdapter = new LocalFileAdapter(this, this.results, false, false, true, this.resultList);
    this.progressDialog = CircleProgressDialog.createCircleProgressDialog(this);
    this.progressDialog.setCancelable(true);
    this.progressDialog.setMessage(getResources().getString(R.string.proccess_wait));
    this.progressDialog.setOnKeyListener(new SearchDialogKeyListener(this));
    this.path = getIntent().getStringExtra("path");
    // If the path, after its prefix marker is stripped, equals the separator, it is the root and
    // is replaced by "". For example, "/" becomes "".
    if (FileTools.stripPrefixMarker(this.path).equals(File.separator)) {
      this.path = "";
    }
  }
  
  private void initViews()
  {
    this.searchInput = ((EditText)findViewById(R.id.title_search));
    this.clearButton = ((ImageButton)findViewById(R.id.right_button));
    this.resultList.setOnItemClickListener(new SearchItemClickListener(this));
    this.backButton = ((ImageButton)findViewById(R.id.left_button));
    this.searchButton = ((Button)findViewById(R.id.file_search));
    this.resultList.setAdapter(this.resultAdapter);
    this.searchButton.setOnClickListener(this);
    this.backButton.setOnClickListener(this);
    this.clearButton.setOnClickListener(this);
    this.resultNum = ((TextView)findViewById(R.id.result_num));
    this.noResult = ((TextView)findViewById(R.id.no_result));
    this.divider = ((ImageView)findViewById(R.id.title_divder));
    this.searchInput.addTextChangedListener(new SearchTextWatcher(this));
  }
  
  final void dismissDialogs()
  {
    // The progress dialog is dismissed only while it is showing and the activity is not finishing.
    // The adapter's wait dialog is checked separately, without the finishing test.
    if ((this.progressDialog != null) && (this.progressDialog.isShowing()) && (this != null) && (!isFinishing())) {
      this.progressDialog.dismiss();
    }
    if ((this.resultAdapter.getWaitDialog() != null) && (this.resultAdapter.getWaitDialog().isShowing())) {
      this.resultAdapter.getWaitDialog().dismiss();
    }
  }
  
  public SoapRequestTask getRequest()
  {
    return this.request;
  }
  
  @Override
  public void onMessageSent(int requestId) {}
  
  @Override
  public void onMessageReply(int requestId, int code, String responseBody)
  {
    // The count and divider are shown for every reply, timeouts included.
    this.resultNum.setVisibility(View.VISIBLE);
    this.divider.setVisibility(View.VISIBLE);
    // A null body is handled as a timeout: a toast is shown and both dialogs are closed inline,
    // with no parsing.
    if (responseBody == null)
    {
      Toast.makeText(this, R.string.file_list_timeout, Toast.LENGTH_SHORT).show();
      if ((this.resultAdapter.getWaitDialog() != null) && (this.resultAdapter.getWaitDialog().isShowing())) {
        this.resultAdapter.getWaitDialog().dismiss();
      }
      if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
        this.progressDialog.dismiss();
      }
    }
    else
    {
      switch (requestId)
      {
      case 20: 
        // For request 20, "9997" shows its own toast and returns. Any other body breaks out to the
        // shared status handling below.
        if ("9997".equals(responseBody))
        {
          Toast.makeText(this, getResources().getString(R.string.file_list_not_file), Toast.LENGTH_SHORT).show();
          dismissDialogs();
          return;
        }
        break;
      case 22: 
        // Search replies close the dialogs first, so they are gone whichever branch follows.
        dismissDialogs();
        if ("9998".equals(responseBody))
        {
          Toast.makeText(getApplicationContext(), R.string.file_list_no_result, Toast.LENGTH_SHORT).show();
        }
        else if ("9999".equals(responseBody))
        {
          Toast.makeText(this, getResources().getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
        }
        else
        {
          try
          {
            // getString throws JSONException when a key is missing. Because the list was cleared
            // first, the items parsed so far remain. For example, if the third element lacks
            // "mask", two items stay and the count shows 2.
            JSONArray jsonArray = new JSONArray(responseBody);
            Log.i("appdebug", "responseBody" + responseBody);
            this.results.clear();
            for (int index = 0; index < jsonArray.length(); index++)
            {
              FileListItem item = new FileListItem();
              JSONObject jsonItem = jsonArray.getJSONObject(index);
              String name = jsonItem.getString("name");
              String time = jsonItem.getString("mtime");
              String access = jsonItem.getString("mask");
              String size =  jsonItem.getString("size");
              String thumbUrl =  jsonItem.getString("thumburl");
              String format =  jsonItem.getString("mintype");
              String itemPath =  jsonItem.getString("path");
              String type =  jsonItem.getString("type");
              item.setFileName(name);
              // This flag is replaced a few lines below by the type check, so only entries whose
              // type is "dir" end up marked as folders.
              item.setFolder(true);
              item.setMask(access);
              item.setModifiedTime(time);
              item.setThumbUrl(thumbUrl);
              item.setMimeType(format);
              item.setFileSize(size);
              item.setFileTime(time);
              item.setFolder("dir".equals(type));
              // An entry whose path is the separator gets "|/" plus its name, so "a.txt" becomes
              // "|/a.txt". Any other path is joined to the name with the separator, so "/docs" and
              // "a.txt" give "/docs/a.txt".
              if (itemPath.equals(File.separator)) {
                item.setPath("|/" + name);
              } else {
                item.setPath(itemPath + File.separator + name);
              }
              this.results.add(item);
            }
          }
          catch (JSONException e)
          {
            Log.e("appdev", "" + e);
          }
          // The count and the no-result text are updated after parsing, even when parsing stopped
          // partway.
          this.resultNum.setText(String.format(getResources().getString(R.string.file_list_resultnum), new Object[] { Integer.valueOf(this.results.size()) }));
          this.resultAdapter.notifyDataSetChanged();
          // The no-result text shows only when the list ends up empty.
          if (this.results.size() == 0) {
            this.noResult.setVisibility(View.VISIBLE);
          } else {
            this.noResult.setVisibility(View.GONE);
          }
        }
        return;
      case 25: 
        break;
      default:
        return;
      }
      // requests 20 and 25 both end up here
      if ("9997".equals(responseBody))
      {
        Toast.makeText(this, getResources().getString(R.string.file_list_not_dir), Toast.LENGTH_SHORT).show();
        dismissDialogs();
      }
      else if ("9998".equals(responseBody))
      {
        Toast.makeText(this, getResources().getString(R.string.file_list_nofile), Toast.LENGTH_SHORT).show();
        dismissDialogs();
      }
      else if ("9999".equals(responseBody))
      {
        Toast.makeText(this, getResources().getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
        dismissDialogs();
      }
      else if ("0000".equals(responseBody))
      {
        Toast.makeText(this, getResources().getString(R.string.file_list_deletesuc), Toast.LENGTH_SHORT).show();
        String fromPath = FileTools.stripPrefixMarker(this.path);
        // A stripped path equal to "|" is searched as "", the same rule onClick applies.
        this.request = ServiceRequestFactory.getInstance().fileSearch("|".equals(fromPath) ? "" : fromPath, this.keyword, this);
      }
    }
  }
  
  @Override
  public void onMessageFailed(int requestId)
  {
    // Only a failed search closes the progress dialog. The adapter's wait dialog is not touched
    // here.
    switch (requestId)
    {
    case 22: 
      if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
        this.progressDialog.dismiss();
      }
      break;
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Result codes 2 and 3 start a fresh search with the stored folder and keyword. Other codes
    // only reach super.
    switch (resultCode)
    {
    case 3:
    case 2:
      if ((this.progressDialog != null) && (!this.progressDialog.isShowing()) && 
        (resultCode == 1)) {
        this.progressDialog.show();
      }
      String fromPath = FileTools.stripPrefixMarker(this.path);
      this.request = ServiceRequestFactory.getInstance().fileSearch("|".equals(fromPath) ? "" : fromPath, this.keyword, this);
      break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.right_button: 
      this.searchInput.setText("");
      break;
    case R.id.file_search: 
      if ((this.progressDialog != null) && (!this.progressDialog.isShowing())) {
        this.progressDialog.show();
      }
      if (this.path != null)
      {
        // The keyword is read from the input at click time and stored, so later automatic
        // re-searches repeat this query.
        this.keyword = this.searchInput.getText().toString();
        String fromPath = FileTools.stripPrefixMarker(this.path);
        if (fromPath.equals("|")) {
          fromPath = "";
        }
        this.request = ServiceRequestFactory.getInstance().fileSearch(fromPath, this.keyword, this);
      }
      break;
    case R.id.left_button: 
      finish();
      overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
    // super.onClick runs for every click, including the one that finishes the activity.
    super.onClick(v);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.file_search_list_activity);
    initData();
    initViews();
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
    // The activity closes on key release with the reverse slide.
    case KeyEvent.KEYCODE_BACK: 
      finish();
      overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
    // super still receives the key event after finish has been called.
    return super.onKeyUp(keyCode, event);
  }
}
