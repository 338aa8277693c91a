/*
 * Shows the default renderer names for music, video and pictures, and opens a device list for
 * changing one of them. Names and bookmarks come from the settings row of the current user and
 * device. Tapping a row reloads that row, then starts SettingHCCBroadcastDeviceListActivity with
 * fromType 1, 2 or 3, a background of 0, and the stored bookmark and name, using request codes 10,
 * 11 and 12. A RESULT_OK answer only changes the label for the matching request code; this
 * activity writes nothing to the settings.
 */
package com.lenovo.homecloud;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.homecloud.data.SettingColumns;
import com.lenovo.homecloud.data.SessionState;

public class SettingHCCDefaultBroadcastActivity extends BaseActivity{
	private RelativeLayout musicBroadcastLayout;
	private RelativeLayout videoBroadcastLayout;
	private RelativeLayout pictureBroadcastLayout;
	private TextView musicDevNameView;
	private TextView videoDevNameView;
	private TextView pictureDevNameView;
	private ScrollView scrollView;
	private String musicBroadcastTo;
	private String videoBroadcastTo;
	private String pictureBroadcastTo;
	String pickedMusicDevName;
	String pickedVideoDevName;
	String pickedPictureDevName;
	/**
	 * These start as empty strings, so the label checks in loadDefaultBroadcast have a value even
	 * when no row matches.
	 */
	String musicDevName="";
	String videoDevName="";
	String pictureDevName="";
	
	private void initViews(){
		scrollView = (ScrollView) findViewById(R.id.setting_default_broadcast_scroll);
		musicBroadcastLayout = (RelativeLayout) findViewById(R.id.music_broadcast_to_layout);
		musicDevNameView = (TextView) findViewById(R.id.broadcast_music_to_devname);
		videoBroadcastLayout = (RelativeLayout) findViewById(R.id.video_broadcast_to_layout);
		videoDevNameView = (TextView) findViewById(R.id.video_broadcast_to_devname);
		pictureBroadcastLayout = (RelativeLayout) findViewById(R.id.picture_broadcast_to_layout);
		pictureDevNameView = (TextView) findViewById(R.id.picture_broadcast_to_devname); 
		
		// The activity itself is the click listener, so taps on the three rows arrive in onClick
		// below.
		musicBroadcastLayout.setOnClickListener(this);
		videoBroadcastLayout.setOnClickListener(this);
		pictureBroadcastLayout.setOnClickListener(this);		
		loadDefaultBroadcast();
	}
	
	/**
	 * Copies the six columns of the matching row into the fields, with the last row winning if
	 * several match, then sets each label only when its name is not empty. The music check also
	 * skips null; the video and picture checks compare only against the empty string.
	 */
	public void loadDefaultBroadcast (){
		ContentResolver cr = getContentResolver();		
		Cursor cursor = cr.query(SettingColumns.CONTENT_URI, null, "username=? and deviceUuid=?", new String[]{SessionState.getUserName(),((BeaconApplication)getApplication()).getDeviceId_2()}, null);
		if(null!=cursor){
			if(cursor.getCount()>0){
				while(cursor.moveToNext()){
					musicDevName = cursor.getString(cursor.getColumnIndex("musicDefaultBroadcastToName"));
					videoDevName = cursor.getString(cursor.getColumnIndex("videoDefaultBroadcastToName"));
					pictureDevName = cursor.getString(cursor.getColumnIndex("pictureDefaultBroadcastToName"));
					musicBroadcastTo = cursor.getString(cursor.getColumnIndex("musicDefaultBroadcastTo"));
					videoBroadcastTo = cursor.getString(cursor.getColumnIndex("videoDefaultBroadcastTo"));
					pictureBroadcastTo = cursor.getString(cursor.getColumnIndex("pictureDefaultBroadcastTo"));
				}
			}
		}
		if(null!=cursor){
			cursor.close();
		}
		
		
		if(musicDevName!=null&&!musicDevName.equals(""))
			musicDevNameView.setText(musicDevName);
		if(!"".equals(videoDevName))
			videoDevNameView.setText(videoDevName);
		if(!"".equals(pictureDevName))
			pictureDevNameView.setText(pictureDevName);
		System.out.println(1111111);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancel, leaves the labels unchanged.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 10:
				pickedMusicDevName= data.getStringExtra("devName");
				musicDevNameView.setText(pickedMusicDevName);
			
				break;
			case 11:
				pickedVideoDevName = data.getStringExtra("devName");
				videoDevNameView.setText(pickedVideoDevName);
				break;
			case 12:
				pickedPictureDevName = data.getStringExtra("devName");
				pictureDevNameView.setText(pickedPictureDevName);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.left_button:
			finish();
			break;
		case R.id.music_broadcast_to_layout:{
			// Reloading first makes the extras carry what is stored now rather than what was read
			// when the screen opened.
			loadDefaultBroadcast();
			intent.setClass(this, SettingHCCBroadcastDeviceListActivity.class);
			intent.putExtra("fromType", 1);
			intent.putExtra("renderer_device_screen_bg", 0);
			intent.putExtra("renderer_device_default_bookmark", musicBroadcastTo);
			intent.putExtra("renderer_device_default_name", musicDevName);
			startActivityForResult(intent, 10);
			break;
		}
		case R.id.video_broadcast_to_layout:{
			loadDefaultBroadcast();
			intent.setClass(this, SettingHCCBroadcastDeviceListActivity.class);
			intent.putExtra("fromType", 2);
			intent.putExtra("renderer_device_screen_bg", 0);
			intent.putExtra("renderer_device_default_bookmark", videoBroadcastTo);
			intent.putExtra("renderer_device_default_name", videoDevName);
			startActivityForResult(intent, 11);
			break;
		}
			
		case R.id.picture_broadcast_to_layout:{
			loadDefaultBroadcast();
			intent.setClass(this, SettingHCCBroadcastDeviceListActivity.class);
			intent.putExtra("fromType", 3);
			intent.putExtra("renderer_device_screen_bg", 0);
			intent.putExtra("renderer_device_default_bookmark", pictureBroadcastTo);
			intent.putExtra("renderer_device_default_name", pictureDevName);
			startActivityForResult(intent, 12);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_default_broadcast);
		
		setupTitleBar(getString(R.string.default_broadcast), R.drawable.back_button_selector, 0);
		
		initViews();		
	}

}
