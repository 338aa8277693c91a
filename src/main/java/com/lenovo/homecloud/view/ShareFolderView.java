/*
 * Page for choosing a retrieve type for each shared folder. init builds the wait dialog and starts
 * the folder-list request. A type 44 reply is parsed into folders and shown with a
 * MediaFolderAdapter. Unless fromType is 0, a dirTypeGet request follows, and its type 67 reply
 * fills in each folder's share type. Tapping a folder opens a settings activity, and
 * onActivityResult writes the chosen type back. The finish button encodes the typed folders and
 * sends dirTypeSet, and a "0000" type 66 reply reports success to loginCallback.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.homecloud.R;
import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.content.MediaDirData;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.display.ListViewHeightUtil;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFolderView extends BasePageView implements View.OnClickListener, RequestListener {
  private RelativeLayout folderLayout;

  private ListView folderList;

  private TextView promptText;

  private Button finishButton;

  private OnTextSelectedListener loginCallback;

  private CircleProgressDialog waitDialog;

  /**
   * 0 shows the list as soon as folders are parsed, without fetching types. 1 also recolors the
   * prompt and hides the finish button. The value is forwarded to the settings activity.
   */
  int fromType;

  /**
   * Set by FolderItemClickListener before it starts the activity; read back in onActivityResult.
   */
  int selectedIndex;

  public ShareFolderView(Context context, OnTextSelectedListener loginCallback, int fromType) {
    super(context);
    this.loginCallback = loginCallback;
    this.fromType = fromType;
    init();
  }

  // Entries look like "+<type>|/<folder>"; returns the type of the matching folder, or "".
  private String findRetrieveType(String[] folderRet, String folderName) {
    String type = "";
    for (int k = 0; k < folderRet.length; k++) {
      // Entries of 3 characters or fewer are skipped. substring(4) drops the flag, the type
      // character and "|/". For example, "+v|/Music" matches folder "Music" with flag "+" and type
      // "v".
      if (folderRet[k].length() > 3) {
        String folder2 = folderRet[k].substring(4);
        if (folder2.equals(folderName)) {
          String lenovoFlag = folderRet[k].substring(0, 1);
          // Only the "+" and "*" flags count, and the first matching entry wins.
          if (lenovoFlag.equals("+") || lenovoFlag.equals("*")) {
            type = folderRet[k].substring(1, 2);
            break;
          }
        }
      }
    }
    return type;
  }

  /**
   * A list of MediaDirData that is replaced on every parse and sent whole to the settings
   * activity.
   */
  ArrayList folders;

  private void parseFolders(String response) {
    // A new list is built on every call. If a JSONException occurs, folders parsed before the bad
    // element are kept. Each folder name is used as both its name and its path.
    folders = new ArrayList();
    JSONArray jsonArray;
    try {
      jsonArray = new JSONArray(response);

      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject tmpJsonObject = jsonArray.getJSONObject(i);

        String name = tmpJsonObject.getString("foldername");
        MediaDirData folder = new MediaDirData();
        folder.setName(name);
        folder.setPath(name);
        folders.add(folder);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void init() {
    super.init();
    LayoutInflater.from(getContext()).inflate(R.layout.media_share_folder_page, this);
    folderLayout = (RelativeLayout) findViewById(R.id.media_share_folder_layout);
    promptText = (TextView) findViewById(R.id.prompt_library);
    folderList = (ListView) findViewById(R.id.folder_list);
    finishButton = (Button) findViewById(R.id.finish_button);
    finishButton.setOnClickListener(this);
    // Asks ancestor views not to intercept touch events.
    requestDisallowInterceptTouchEvent(true);
    waitDialog = CircleProgressDialog.createCircleProgressDialog(getContext());
    // Cancelling the dialog triggers CancelListener, which cancels the task currently in
    // requestTask.
    waitDialog.setCancelable(true);
    waitDialog.setMessage(getResources().getString(R.string.proccess_wait));

    waitDialog.setOnCancelListener(new CancelListener(this));
    // requestTask is reassigned for every request, so the cancel listener always targets the
    // latest one.
    requestTask = ServiceRequestFactory.getInstance().publicDirListGet(this);

  }

  @Override
  public void onMessageSent(int requestType) {
    // A new dialog is made only for types 67 and 66. Any other type, such as 44, falls through to
    // the next check, which shows the dialog built in init.
    if (waitDialog == null || !waitDialog.isShowing()) {
      if (requestType == 67) {
        waitDialog = CircleProgressDialog.showProgressDialog(getContext(), getContext().getText(
            R.string.loading_data));
      } else if (requestType == 66) {
        waitDialog = CircleProgressDialog.showProgressDialog(getContext(), getContext().getText(
            R.string.proccess_wait));
      }
    }
    if (waitDialog != null && !waitDialog.isShowing()) {
      waitDialog.show();
    }
  }

  SoapRequestTask requestTask;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only RESULT_OK with request code 18 is handled, and data must then be non-null.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 18:
          String shareType = data.getStringExtra("retrivesType");
          ((MediaDirData) folders.get(selectedIndex)).setShareType(shareType);
          ((MediaFolderAdapter) folderList.getAdapter()).notifyDataSetChanged();
          break;
      }
    }
  }

  @Override
  public void onMessageReply(int requestType, int result, String response) {
    // A network error dismisses the dialog and stops before the request type is read.
    if (result == -1) {
      if (waitDialog != null && waitDialog.isShowing()) {
        waitDialog.dismiss();
      }
      Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.error_network),
          Toast.LENGTH_SHORT).show();
      return;
    }
    switch (requestType) {
      case 44:
        // Accepts any reply other than "" and the codes 9996 to 9999, and treats it as a JSON
        // array of folders.
        if (!"".equals(response) && !(response != null && response.matches("999[6-9]"))) {
          parseFolders(response);
          folderList.setAdapter(new MediaFolderAdapter(this, getContext(), true));
          float lineHeight = this.getResources().getDimension(R.dimen.setting_line_background_height);
          ListViewHeightUtil.fitListViewHeight(folderList, lineHeight);
          folderList.setOnItemClickListener(new FolderItemClickListener(this));
          if (fromType == 1) {
            promptText.setTextColor(getContext().getResources().getColor(R.color.setting_prompts_style));
            finishButton.setVisibility(View.GONE);

          }
          // For a non-zero fromType, the dialog stays up and the layout stays hidden until the
          // type 67 reply arrives.
          if (fromType != 0) {
            requestTask = ServiceRequestFactory.getInstance().dirTypeGet("", this);
          } else {
            folderLayout.setVisibility(View.VISIBLE);
            if (waitDialog != null && waitDialog.isShowing()) {
              waitDialog.dismiss();
            }
          }
        } else {
          // Codes 9996 and 9997 show the same message.
          if ("9996".equals(response)) {
            Toast.makeText(getContext().getApplicationContext(),
                getResources().getString(R.string.folder_name_length_exceeds_256b), Toast.LENGTH_SHORT).show();
          } else if ("9997".equals(response)) {
            Toast.makeText(getContext().getApplicationContext(),
                getResources().getString(R.string.folder_name_length_exceeds_256b), Toast.LENGTH_SHORT).show();
          } else if ("9998".equals(response)) {
            Toast.makeText(getContext().getApplicationContext(),
                getResources().getString(R.string.odm_error_folder_already_exist), Toast.LENGTH_SHORT).show();
          } else if ("9999".equals(response)) {
            Toast.makeText(getContext().getApplicationContext(),
                getResources().getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
          }
        }
        break;
      case 67:
        if (response != null) {
          // On "9999" only the toast is shown; the dialog and layout are left as they are.
          if (response.equals("9999")) {
            Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_access_deny, Toast.LENGTH_SHORT)
                .show();
          } else {
            if (folders != null) {
              // The reply is split on commas into "+type|/folder" entries, and each folder is
              // matched by its path.
              String[] rets = response.split(",");
              for (MediaDirData folder : (ArrayList<MediaDirData>) folders) {
                // Folders with no matching entry get "" as their type.
                folder.setShareType(findRetrieveType(rets, folder.getPath()));
              }
              ((MediaFolderAdapter) folderList.getAdapter()).notifyDataSetChanged();
              folderLayout.setVisibility(View.VISIBLE);
              if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
              }
            }
          }
        }
        break;
      case 66:
        // The dialog is dismissed before the reply is checked; response must be non-null here.
        if (waitDialog != null && waitDialog.isShowing()) {
          waitDialog.dismiss();
        }
        if (response.equals("0000")) {
          if (loginCallback != null) {
            // Success is reported with an empty string.
            loginCallback.onTextSelected("");
          }
        } else if (response.equals("9998")) {
          Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_property_format_not_correct,
              Toast.LENGTH_SHORT).show();
        } else if (response.equals("9999")) {
          Toast.makeText(getContext().getApplicationContext(), R.string.odm_error_access_deny, Toast.LENGTH_SHORT)
              .show();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onMessageFailed(int requestType) {

  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.finish_button: {
        StringBuilder builder = new StringBuilder();
        // Only folders whose trimmed type and path are both non-blank are encoded, in the same
        // "+type|/path" form that findRetrieveType parses.
        for (MediaDirData folder : (ArrayList<MediaDirData>) folders) {
          if (!TextUtils.isEmpty(folder.getShareType().trim()) && !TextUtils.isEmpty(folder.getPath().trim())) {
            builder.append("+" + folder.getShareType().trim() + "|/" + folder.getPath()).append(",");
          }
        }
        String folderName = builder.toString();
        // This trims the trailing comma. For example, Music with type v and Photos with a blank
        // type give "+v|/Music," and then "+v|/Music". With no typed folders the request carries
        // "".
        if (folderName.length() > 1) {
          folderName = folderName.substring(0, folderName.length() - 1);
        }
        requestTask = ServiceRequestFactory.getInstance().dirTypeSet(folderName, this);
      }
        break;
    }
  }
}
