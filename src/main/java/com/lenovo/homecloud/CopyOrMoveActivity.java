/*
 * Screen for choosing where files go: the raw intent flags pick a move, copy or upload mode, which
 * sets the title. Clicks on the public and private rows go to CopyOrMoveClickListener. Results
 * from child screens are passed back to the caller: result code 1 becomes result 2, and result
 * code 20 forwards the returned data with RESULT_OK. The back key and the left title button both
 * finish with RESULT_CANCELED.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class CopyOrMoveActivity extends BaseActivity {
	
	private RelativeLayout publicListView;
	private RelativeLayout privateListView;
	private CopyOrMoveClickListener clickListener;
	int mode;
	
	/**
	 * The mode is the whole flags int, not an extra, so it must equal 1, 2 or 3 exactly; any other
	 * value leaves the title unset. Mode 3 immediately opens FileManageActivity with flags and
	 * request code 20, passing on the "path" extra.
	 */
	private void setupMode(){
		clickListener= new CopyOrMoveClickListener(this);
		mode = getIntent().getFlags();
		if (mode==1) {
			setupTitleBar(getResources().getString(R.string.file_list_menu_moveto), R.drawable.back_button_selector, 0);
		}else if(mode==2){
			setupTitleBar(getResources().getString(R.string.file_list_menu_copyto), R.drawable.back_button_selector, 0);
		}
		else if(mode==3){
			setupTitleBar(getResources().getString(R.string.file_list_uploadto), R.drawable.back_button_selector, 0);
			Intent intent = new Intent(CopyOrMoveActivity.this, FileManageActivity.class);
	        intent.putExtra("path", getIntent().getStringExtra("path"));
	        intent.setFlags(20);
	        startActivityForResult(intent, 20);
		}
	}
	
	/**
	 * Needs the listener created in setupMode, which is why onCreate calls setupMode before
	 * bindViews.
	 */
	private void bindViews(){
		publicListView = (RelativeLayout) findViewById(R.id.public_list);
		privateListView = (RelativeLayout) findViewById(R.id.private_list);
		publicListView.setOnClickListener(clickListener);
		privateListView.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copy_move_layout);
		setupMode();
		bindViews();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, and the two checks are independent; requestCode is ignored.
		if (resultCode==1) {
			setResult(2);
			CopyOrMoveActivity.this.finish();
			overridePendingTransition (R.anim.left_in, R.anim.right_out);  
		}
		// Expects the child to return an Intent holding "path"; the path is logged and the whole
		// Intent is forwarded unchanged.
		if(resultCode==20){
			Log.i("CopyOrMove", "得到上传路径为:"+data.getStringExtra("path"));
			setResult(RESULT_OK,data);
			CopyOrMoveActivity.this.finish();
			overridePendingTransition (R.anim.left_in, R.anim.right_out);  
		}
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED);
			CopyOrMoveActivity.this.finish();
			overridePendingTransition (R.anim.left_in, R.anim.right_out); 
		default:
			break;
		}
		// Returns false for every key, so the event is never reported as handled.
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_button://back
			setResult(RESULT_CANCELED);
			CopyOrMoveActivity.this.finish();
			overridePendingTransition (R.anim.left_in, R.anim.right_out);  
			break;
		default:
			break;
		}
		// super.onClick runs for every view, including after the back button has finished the
		// activity.
		super.onClick(view);
	}
}
