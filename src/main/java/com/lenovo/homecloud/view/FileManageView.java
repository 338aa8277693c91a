/*
 * Builds the file management page from a layout and turns each of its seven tappable entries into
 * an activity launch. The constructor inflates the layout into this view and wires every entry to
 * the same onClick. onClick picks the target activity by view id, sets a small integer through
 * setFlags and plays a slide transition. The context must be an Activity, because every launch
 * casts it to one for the transition and any other context would throw a ClassCastException.
 */
package com.lenovo.homecloud.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.homecloud.FileManageActivity;
import com.lenovo.homecloud.LocalFileListActivity;
import com.lenovo.homecloud.LocalUserSyncFileActivity;
import com.lenovo.homecloud.R;
import com.lenovo.homecloud.UpLoadActivity;

public class FileManageView extends BasePageView implements View.OnClickListener {
	private Context context;
	private Button uploadPictureButton, uploadVideoButton, uploadMusicButton;
	private RelativeLayout publicFileButton, privateFileButton;
	private TextView localUserSyncButton, localDownloadButton;

	public FileManageView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Inflating with this view as root attaches the layout and returns this view, so the later
		// findViewById calls on this search the same children as view.
		View view = LayoutInflater.from(context).inflate(
				R.layout.filemanage_view, this);
		publicFileButton = (RelativeLayout) view
				.findViewById(R.id.public_file_btn);
		privateFileButton = (RelativeLayout) view
				.findViewById(R.id.private_file_btn);
		uploadPictureButton = (Button) view.findViewById(R.id.upload_pictute);
		uploadVideoButton = (Button) view.findViewById(R.id.upload_video);
		uploadMusicButton = (Button) view.findViewById(R.id.upload_music);
		
		publicFileButton.setOnClickListener(this);
		privateFileButton.setOnClickListener(this);
		uploadPictureButton.setOnClickListener(this);
		uploadVideoButton.setOnClickListener(this);
		uploadMusicButton.setOnClickListener(this);
		
		localUserSyncButton = (TextView)findViewById(R.id.local_user_sync_file_btn);
		localUserSyncButton.setOnClickListener(this);
		
		localDownloadButton = (TextView)findViewById(R.id.loacl_download_btn);
		localDownloadButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Public and private entries open the same activity and differ only in the value passed to
		// setFlags, 1 versus 2.
		case R.id.public_file_btn:
			intent = new Intent(context, FileManageActivity.class);
			intent.setFlags(1);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.private_file_btn:
			intent = new Intent(context, FileManageActivity.class);
			intent.setFlags(2);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		// The local download entry passes 3, while the user sync entry below sets no flags at all.
		case R.id.loacl_download_btn:
			intent = new Intent(context, LocalFileListActivity.class);
			intent.setFlags(3);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.local_user_sync_file_btn:
			intent = new Intent(context, LocalUserSyncFileActivity.class);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		// The three upload entries share one activity, told apart by 0 for pictures, 1 for video
		// and 2 for music.
		case R.id.upload_pictute:
			intent = new Intent(context, UpLoadActivity.class);
			intent.setFlags(0);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.upload_video:
			intent = new Intent(context, UpLoadActivity.class);
			intent.setFlags(1);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		case R.id.upload_music:
			intent = new Intent(context, UpLoadActivity.class);
			intent.setFlags(2);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		default:
			break;
		}
	}

}
