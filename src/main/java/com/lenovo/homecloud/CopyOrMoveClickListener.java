/*
 * Opens the file manager screen for a copy or move. It forwards the dir and src extras of the
 * activity's own intent and picks the intent flags from the clicked list and the activity's mode.
 * The result comes back to the activity with request code 0.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.view.View;

class CopyOrMoveClickListener implements View.OnClickListener {

	final CopyOrMoveActivity activity;
	 CopyOrMoveClickListener(CopyOrMoveActivity activity){
	    	this.activity=activity;
	    }
	@Override
	public void onClick(View v) {
		Intent intent=new Intent(this.activity,FileManageActivity.class);
		intent.putExtra("dir",this.activity.getIntent().getStringExtra("dir"));
		intent.putExtra("src", this.activity.getIntent().getStringExtra("src"));
		int id = v.getId();
		switch (id) {
		// For the public list, mode 1 gives 3, mode 2 gives 4, and mode 3 gives 20 with path
		// publicFile. The private list gives 5, 6 or 20 with privateFile. Any other mode or view
		// sets no flags but still starts the screen.
		case R.id.public_list:
			if(this.activity.mode==1){
			intent.setFlags(3);
			}else if(this.activity.mode==2){
		    intent.setFlags(4);
			}else if(this.activity.mode==3){
			intent.putExtra("path", "publicFile");
			intent.setFlags(20);	
			}
			break;
		case R.id.private_list:
			if(this.activity.mode==1){
			intent.setFlags(5);	
			}else if(this.activity.mode==2){
			intent.setFlags(6);	
			}else if(this.activity.mode==3){
			intent.putExtra("path", "privateFile");
			intent.setFlags(20);	
			}
			break;
		}
		this.activity.startActivityForResult(intent, 0);
		this.activity.overridePendingTransition(R.anim.right_in,
				R.anim.left_out); 

	}
}
