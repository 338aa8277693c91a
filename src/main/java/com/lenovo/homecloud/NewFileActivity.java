/*
 * Lets the user name and create a new folder under the path passed in the launch intent, where '|'
 * separates segments and '|' alone means the public share root. A TextWatcher checks the name
 * after each change: it enables the create button only for non-empty text, trims spaces, and
 * passes names that SystemInfoUtils.isInValidFolderName flags through clampNameLength. The create
 * button builds a slash-separated path, sends an add-folder request and shows a wait dialog.
 * onMessageReply turns each result code into a toast; on success it returns the typed name with
 * result code 1 and finishes. For the public root, an unticked share box adds a dirTypeGet and
 * dirTypeSet round before anything else happens.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;

public class NewFileActivity extends BaseActivity implements RequestListener {
	EditText nameInput;
	/**
	 * Required intent extra: initViews calls path.equals, and an empty path makes the create
	 * button do nothing.
	 */
	String path;
	/**
	 * Holds the latest request; each follow-up request replaces it.
	 */
	SoapRequestTask requestTask;
	/**
	 * Full path of the folder being created; the code-67 reply uses it to find the folder's entry
	 * in the returned list.
	 */
	String folderPath;
	int requestCode;
	private Button renameButton;
	/**
	 * Shown when a create request is sent; replies and failures dismiss it.
	 */
	CircleProgressDialog waitDialog;
	private CheckBox publicShareCheckBox;
	/**
	 * Caret end saved in beforeTextChanged, before each edit; afterTextChanged and clampNameLength
	 * use it to put the caret back after rewriting the text.
	 */
	int cursorPosition;


	/**
	 * 把指定的字符串名称控制在256byte以内
	 * @param deleteIndex 删除字符jian的的索引，为0表示前端，为length表示后端。
	 */
	final String clampNameLength(String name, EditText editText, int deleteIndex, int currentRescueIndex) {

		// Each call removes the character at deleteIndex, or the last one when the caret was past
		// the new text, and recurses while the byte length is over 254. On Android getBytes uses
		// UTF-8, so 85 three-byte CJK characters give 255 bytes, and one deletion leaves 252.
		deleteIndex = Math.min(deleteIndex, name.length() - 1);
		// The caller passes 10 and every recursive call passes the same value, so only the byte
		// length ends the recursion. An empty name makes deleteIndex -1 but never reaches this
		// branch, since its byte length is 0.
		if (name.getBytes().length > 254 && currentRescueIndex > 0) {
			name = clampNameLength(new StringBuffer(name).delete(deleteIndex, deleteIndex + 1).toString(), editText, deleteIndex, currentRescueIndex);
		} else {
			// Both arms of the ternary give name, so newName is the shortened string in either
			// case.
			String newName = editText.getText().toString().getBytes().length > 254 ? name : name;
			// The field is rewritten only when its own text is over the limit. The caret is then
			// restored from the position saved in beforeTextChanged, within the shorter text.
			if (editText.getText().toString().getBytes().length > 254) {
				editText.setText(newName);
				editText.setSelection(Math.min(cursorPosition, newName.length()));
			}
			Log.e("jsmith", name);
		}
		// Returns the shortened string; afterTextChanged writes it back into the field.
		return name;
	}

	private void initData() {
		waitDialog = CircleProgressDialog.createCircleProgressDialog(this);
		waitDialog.setMessage(getResources().getString(R.string.proccess_wait));
		waitDialog.setOnKeyListener(new DialogKeyListener(this));
		Intent intent = getIntent();
		// May be null when the extra is absent, which initViews does not allow.
		path = intent.getStringExtra("path");

	}

	void updateRenameButton(final String text) {
		// Only the exact empty string disables the button; a name made only of spaces enables it,
		// and the click handler rejects that name later.
		if ("".equals(text)) {
			renameButton.setEnabled(false);
			renameButton.setTextColor(getResources().getColor(R.color.video_list));
		} else {
			renameButton.setTextColor(getResources().getColor(R.color.common_button_text_color));
			renameButton.setEnabled(true);
		}
	}
	private void initViews() {
		nameInput = (EditText) findViewById(R.id.new_name);
		renameButton = (Button) findViewById(R.id.rename);
		publicShareCheckBox = (CheckBox) findViewById(R.id.public_media_share_checkbox);
		// The share checkbox is shown only for the root path; after a successful public add, its
		// state decides whether the dirTypeGet round is sent.
		if (path.equals("|")) {
			publicShareCheckBox.setVisibility(View.VISIBLE);
		} else {
			publicShareCheckBox.setVisibility(View.GONE);
		}

		// Any setText call inside afterTextChanged runs this watcher again on the new text before
		// the call returns.
		nameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateRenameButton(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Saved before the change, so it is the caret position in the old text.
				cursorPosition = nameInput.getSelectionEnd();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateRenameButton(s.toString());

				// The branches are checked in this order: empty, invalid name, leading space,
				// whitespace only, and then a trim of trailing spaces.
				if ("".equals(s.toString())) {
					android.util.Log.e("TAG", "delete,length:" + s.length());
					updateRenameButton("");
				} else if (SystemInfoUtils.isInValidFolderName(s.toString())) {
					
					Toast.makeText(NewFileActivity.this.getApplicationContext(), R.string.chinese_folder_hint, Toast.LENGTH_SHORT).show();
					// The flagged name is cut down by clampNameLength, set back into the field,
					// and the caret is returned to its saved position.
					nameInput.setText(clampNameLength(s.toString(), nameInput, cursorPosition, 10));
					nameInput.setSelection(cursorPosition);
				} else if (nameInput.getText().toString().startsWith(" ")) {
					// A lone space disables the button before the text is trimmed to empty.
					if (s.length() == 1) {
						updateRenameButton("");
					}
					Toast.makeText(NewFileActivity.this.getApplicationContext(), R.string.chinese_folder_hint, Toast.LENGTH_SHORT).show();
					nameInput.setText(nameInput.getText().toString().trim());
					nameInput.setSelection(cursorPosition - 1);
				} else if (s.toString().trim().equals("")) {
					Toast.makeText(NewFileActivity.this.getApplicationContext(), R.string.chinese_folder_hint, Toast.LENGTH_SHORT).show();
					nameInput.setText(s.toString().trim());
					nameInput.setSelection(cursorPosition - 1);
				} else {
					// Trailing spaces are trimmed too: with the caret at 3 in "abc", typing a
					// space gives "abc ", which becomes "abc" with the caret at min(3, 3) = 3.
					if (!nameInput.getText().toString().equals(nameInput.getText().toString().trim())) {
						String temp = nameInput.getText().toString().trim();
						nameInput.setText(temp);

						nameInput.setSelection(Math.min(cursorPosition, temp.length()));
					}
					updateRenameButton(s.toString());
				}
			}
		});

		renameButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty path ends the click with no request sent.
				if (path.equals("")) {
					return;
				}
				if (SystemInfoUtils.isInValidFolderName(nameInput.getText().toString())) {
					Toast.makeText(NewFileActivity.this, R.string.illegal_name, Toast.LENGTH_LONG).show();
					waitDialog.dismiss();
					return;
				}
				if (nameInput.getText().toString().trim().equals("")) {
					Toast.makeText(NewFileActivity.this, R.string.name_is_null, Toast.LENGTH_LONG).show();
					waitDialog.dismiss();
					return;
				}
				// Example: path "|Music|Pop" and name "Live" become "/Music/Pop" and then
				// "/Music/Pop/Live".
				folderPath = path.replace("|", "/");
				folderPath = folderPath + "/" + nameInput.getText().toString();
				// Older platforms need non-ASCII characters and spaces escaped
				if (android.os.Build.VERSION.SDK_INT <= 8) {
					// Characters above 0x80 become decimal entities and spaces become %20. "a é"
					// turns into "a%20&#233;".
					StringBuffer sb = new StringBuffer();
					for (char c : folderPath.toCharArray()) {
						int unicode = (int) c;
						if (c > 0x80) {
							sb.append("&#" + unicode + ";");
						} else if (c == ' ') {
							sb.append("%20");
						} else {
							sb.append(c);
						}

					}
					folderPath = sb.toString();
				}
				requestCode = 66;
				// A folder in the public share root ("|") is made with publicDirAdd (reply 72),
				// any other with dirAdd (reply 24).
				if (path.equals("|")) {
					requestTask = ServiceRequestFactory.getInstance().publicDirAdd(folderPath, NewFileActivity.this);
				} else {
					requestTask = ServiceRequestFactory.getInstance().dirAdd(folderPath, NewFileActivity.this);
				}
				// The dialog stays up until onMessageReply or onMessageFailed dismisses it.
				waitDialog.show();
			}
		});
		renameButton.setEnabled(false);
	}

	@Override
	public void onMessageSent(int arg0) {

	}

	@Override
	public void onMessageReply(int arg0, int arg1, String result) {
		// A null result is treated as a timeout, whatever the request code.
		if (result == null) {
			Toast.makeText(this, R.string.file_list_timeout, Toast.LENGTH_SHORT).show();
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
		} else {
			Intent intent = null;
			switch (arg0) {
			case 24:
				// Success returns the typed name under "newFolder" with result code 1 and finishes
				// with the slide animation; 9997 means the name is too long, 9998 that the folder
				// exists, and 9999 that access is denied.
				if ("0000".equals(result)) {
					Toast.makeText(this, getResources().getString(R.string.file_list_newsuc), Toast.LENGTH_SHORT).show();
					intent = new Intent();
					intent.putExtra("newFolder", nameInput.getText().toString());
					setResult(1, intent);
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				} else if ("9997".equals(result)) {
					Toast.makeText(this, getResources().getString(R.string.folder_name_length_exceeds_256b), Toast.LENGTH_SHORT).show();
				} else if ("9998".equals(result)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_folder_already_exist), Toast.LENGTH_SHORT).show();
				} else if ("9999".equals(result)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				}
				break;
			case 66:
				// The success path matches code 24's, but here 9998 shows a property-format
				// message rather than the "already exists" one.
				if (result.equals("0000")) {

					Toast.makeText(this, getResources().getString(R.string.file_list_newsuc), Toast.LENGTH_SHORT).show();
					intent = new Intent();
					intent.putExtra("newFolder", nameInput.getText().toString());
					setResult(1, intent);
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				} else if (result.equals("9998")) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_property_format_not_correct), Toast.LENGTH_SHORT).show();
				} else if (result.equals("9999")) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				}
				break;
			case 67:
				// The folder's ",+A|" entry in the returned list is rewritten to ",-A|", and the
				// whole list is sent back with dirTypeSet.
				if (!"".equals(result)) {
					result = result.replace(",+A|/" + folderPath,
							",-A|/" + folderPath);
					requestTask = ServiceRequestFactory.getInstance().dirTypeSet(result, this);
				} else {
					if ("9996".equals(result)) {
					} else if ("9997".equals(result)) {
					} else if ("9999".equals(result)) {
					}
				}

				break;
			case 72:
				// Here 9996 means the name is too long, and 9997 means a bad folder format.
				if ("9996".equals(result)) {
					Toast.makeText(this, getResources().getString(R.string.folder_name_length_exceeds_256b), Toast.LENGTH_SHORT).show();
				} else if ("9997".equals(result)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_folder_format_not_correct), Toast.LENGTH_SHORT).show();
				} else if ("9998".equals(result)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_folder_already_exist), Toast.LENGTH_SHORT).show();
				} else if ("9999".equals(result)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				} else if ("0000".equals(result)) {
					// With the box ticked, the folder is finished and the activity closes;
					// unticked, dirTypeGet is sent and the activity stays open.
					if (publicShareCheckBox.isChecked()) {
						Toast.makeText(this, getResources().getString(R.string.file_list_newsuc), Toast.LENGTH_SHORT).show();
						intent = new Intent();
						intent.putExtra("newFolder", nameInput.getText().toString());
						setResult(1, intent);
						finish();
						overridePendingTransition(R.anim.left_in, R.anim.right_out);
					} else {
						requestTask = ServiceRequestFactory.getInstance().dirTypeGet("", this);
					}
				}

				break;
			default:
				break;
			}

			// Dismissed after every non-null reply, including replies that have just sent a
			// follow-up request.
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}

		}

	}

	@Override
	public void onMessageFailed(int arg0) {
		// A cancelled request of any of this screen's codes dismisses the dialog, which the user
		// cannot cancel.
		switch (arg0) {
		case 24:
		case 66:
		case 67:
		case 72:
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rename_activity_layout);
		String title = getResources().getString(R.string.file_list_new_folder);
		setupTitleBar(title, R.drawable.back, 0);
		// initData must run first, because initViews reads path.
		initData();
		initViews();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent evnet) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes with RESULT_CANCELED, distinct from the 1 sent after a successful creation.
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		}
		// Returning false leaves the key event unconsumed.
		return false;
	}
}
