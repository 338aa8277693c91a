/*
 * Lets the user type a new name for a file or folder whose current name, path and directory flag
 * come from the launching intent; the rename button starts disabled. Replies to the rename
 * requests arrive through the RequestListener callbacks, with one request code per kind of rename.
 * "0000" ends the activity with result 3 and other status codes map to toasts. Each reply or
 * failure for these codes hides the progress dialog if it is showing.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lenovo.homecloud.asynctask.SoapRequestTask;
import com.lenovo.homecloud.dialog.CircleProgressDialog;
import com.lenovo.homecloud.network.RequestListener;

public class ReNameActivity extends BaseActivity implements RequestListener{
    EditText nameEdit;
    Button renameButton;
    
    private String oldName;
    String filePath;
    boolean isDirectory;
    
	SoapRequestTask renameTask;
	
	CircleProgressDialog loadingDialog;
	
	int pendingIndex;
	/**
	 * 超过254字节时逐个删除location处的字符，长度合适后写回输入框
	 */
	final String trimToByteLimit(String input, EditText edit, int location, int tail) {
		// Each call deletes the character at location and recurses, so the following characters
		// slide into that slot. It stops once the default-charset byte count is at most 254, or
		// when tail is not positive. On Android that charset is UTF-8: 252 bytes plus a newly
		// typed 3-byte Chinese character at location is 255, and one deletion brings it back to
		// 252. The innermost call writes the result into edit and restores the cursor only if the
		// box still holds over 254 bytes.
		if (input.getBytes().length > 254 && tail > 0) {
			input = trimToByteLimit(
					new StringBuffer(input).delete(location, location + 1)
							.toString(), edit, location, tail);
		} else if (edit.getText().toString().getBytes().length > 254) {
			edit.setText(input);
			edit.setSelection(selectionPosition);
		}
		return input;
	}

	/**
	 * Cursor position that trimToByteLimit restores after it rewrites the edit box.
	 */
	int selectionPosition;

	/**
	 * 从intent中取出需要展示的信息,文件名称和父路径
	 */
	private void readIntentExtras(){
		Intent intent = getIntent();
		oldName = intent.getStringExtra("rename");
		filePath = intent.getStringExtra("path");
		isDirectory = intent.getBooleanExtra("dir", false);
	}
	
	private void initViews(){
        nameEdit = (EditText)findViewById(R.id.new_name);
        // Filled before the text watcher is attached, so setting the old name does not reach
        // RenameTextWatcher.
        nameEdit.setText(oldName);
        renameButton = (Button)findViewById(R.id.rename);
        renameButton.setEnabled(false);
        renameButton.setOnClickListener(new RenameConfirmListener(this));
        nameEdit.addTextChangedListener(new RenameTextWatcher(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rename_activity_layout);
		setupTitleBar(getResources().getString(R.string.file_list_menu_rename), R.drawable.back, 0);
		
		readIntentExtras();
		
		initViews();
	}

    /**
     * Back cancels with RESULT_CANCELED and slides out; false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            setResult(RESULT_CANCELED);
            finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
            break;
        default:
            break;
        }
        return false;
    }

	@Override
	public void onMessageSent(int requestCode) {
	}
	/**
	 * A null msg counts as a timeout for any request code: it shows the timeout toast and hides
	 * the dialog. Otherwise msg is a status code whose meaning depends on the request. For
	 * example, 9994 refuses a share folder for folders but is a length error for files. A code not
	 * listed shows no toast.
	 */
	@Override
	public void onMessageReply(int requestCode, int result, String msg) {		
		if (msg == null) {
			Toast.makeText(this, R.string.file_list_timeout, Toast.LENGTH_SHORT).show();
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			
		}else {
			switch (requestCode) {

			case 26: // 文件夹重命名
				if ("0000".equals(msg)) {
					// succeed.
					Toast.makeText(this, getResources().getString(R.string.file_list_modiftysuc), Toast.LENGTH_SHORT).show();
					// Result 3 tells the caller the rename succeeded, as opposed to
					// RESULT_CANCELED on back.
					setResult(3);
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				} else if ("9992".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.folder_name_length_exceeds_256b), Toast.LENGTH_SHORT).show();
				} else if ("9993".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.file_list_dir_space_only), Toast.LENGTH_SHORT).show();
				} else if ("9994".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_cannot_modify_share_folder), Toast.LENGTH_SHORT).show();
				} else if ("9995".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_cannot_modify_system_folder), Toast.LENGTH_SHORT).show();
				} else if ("9996".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_folder_name_exist), Toast.LENGTH_SHORT).show();
				} else if ("9997".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.file_list_not_dir), Toast.LENGTH_SHORT).show();
				} else if ("9998".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.file_list_fileexist), Toast.LENGTH_SHORT).show();
				} else if ("9999".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				}

				// Reached for success and for every error code alike, so the dialog closes whether
				// or not the activity finishes.
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
				break;

			case 42: // 文件重命名
				if ("0000".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.file_list_modiftysuc), Toast.LENGTH_SHORT).show();
					setResult(3);
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				} else if ("9994".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.folder_name_length_exceeds_256b), Toast.LENGTH_SHORT).show();
				} else if ("9995".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.file_list_file_space_only), Toast.LENGTH_SHORT).show();
				} else if ("9996".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_new_file_name_exist), Toast.LENGTH_SHORT).show();
				} else if ("9997".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_not_a_regular_file), Toast.LENGTH_SHORT).show();
				} else if ("9998".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
				} else if ("9999".equals(msg)) {
					Toast.makeText(this, getResources().getString(R.string.odm_error_access_deny), Toast.LENGTH_SHORT).show();
				}
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
				
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Only hides the dialog for the two rename codes and shows no message, unlike the timeout path
	 * in onMessageReply.
	 */
	@Override
	public void onMessageFailed(int requestCode) {
		switch (requestCode) {
		case 26:
		case 42:
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			break;
		default:
			break;
		}
	}
}
