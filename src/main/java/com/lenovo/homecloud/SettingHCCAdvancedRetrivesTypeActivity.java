/*
 * Lets the user choose which media kinds (music, video, pictures) a directory is scanned for. The
 * choice is held as the selected state of three image views. The one-letter code from the
 * checkType extra sets the starting state, and getRetrivesType turns the current state back into a
 * code. Leaving through Back or the title bar's left button returns that code as the retrivesType
 * result. When the screen is opened from advanced settings, leaving also writes the code into the
 * directory entry at the given position and sends the whole list to the service.
 */
package com.lenovo.homecloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lenovo.homecloud.content.MediaDirData;
import com.lenovo.homecloud.network.ServiceRequestFactory;

import java.util.ArrayList;
import java.util.List;

public class SettingHCCAdvancedRetrivesTypeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private RelativeLayout musicLayout;
	private ImageView musicCheckbox;
	private RelativeLayout videoLayout;
	private ImageView videoCheckbox;
	private RelativeLayout pictureLayout;
	private ImageView pictureCheckbox;
	/**
	 * Directory entries from the list extra. Only saveMediaDirs reads them, and the entry at
	 * listPosition is the only one it edits.
	 */
	private ArrayList mediaDirList;
	private int listPosition;
	/**
	 * Defaults to 1 when the extra is missing, so leaving the screen saves unless the caller
	 * passes 0.
	 */
	private int fromSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		fromSource=getIntent().getIntExtra("from",1);//0是指第一次初始化hcc的调用，1是指在高功能的设置里调用
		if(fromSource==0){
			setContentView(R.layout.setting_hcc_advanced_retrieves_type_init);
		}else{
		setContentView(R.layout.setting_hcc_advanced_retrieves_type);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.lenovo.homecloud.R.layout.common_title);
		setupTitleBar(getString(R.string.retrieves_type), R.drawable.back_button_selector, 0);
		// The list is used only when leaving with fromSource 1, where saveMediaDirs indexes it by
		// listPosition, which defaults to 0.
		mediaDirList=getIntent().getParcelableArrayListExtra("list");
		listPosition=getIntent().getIntExtra("position", 0);
		initViews();
	}

	private void initViews() {
		musicLayout = (RelativeLayout) findViewById(R.id.retrieves_type_music_layout);
		musicCheckbox = (ImageView) findViewById(R.id.retrieves_type_music_checkbox);
		musicLayout.setOnClickListener(this);
		videoLayout = (RelativeLayout) findViewById(R.id.retrieves_type_video_layout);
		videoCheckbox = (ImageView) findViewById(R.id.retrieves_type_video_checkbox);
		videoLayout.setOnClickListener(this);
		pictureLayout = (RelativeLayout) findViewById(R.id.retrieves_type_picture_layout);
		pictureCheckbox = (ImageView) findViewById(R.id.retrieves_type_picture_checkbox);
		pictureLayout.setOnClickListener(this);
		Intent intent=getIntent();
		String retrivesType=intent.getStringExtra("checkType");
		// The checkType extra is expected, because setRetrivesType calls equals on it. An unknown
		// code clears all three boxes.
		setRetrivesType(retrivesType);
	}
	
	/**
	 * Passes the current selection to the entry at listPosition, then sends the whole list as one
	 * comma-separated string. Each entry becomes prefix + getShareType() + "|/" + getPath(). The prefix
	 * is "+" when both trimmed values are non-empty, "-A" when getShareType() is exactly "", and "-" otherwise. Example:
	 * ("M","music") and ("","docs") give "+M|/music,-A|/docs".
	 */
	private void saveMediaDirs(){
		StringBuilder builder=new StringBuilder();
		MediaDirData el=((MediaDirData) (mediaDirList
				.get(listPosition)));
		// The current selection is stored into the edited entry before the string is built, so the
		// sent list already carries the new choice.
		el.setShareType(getRetrivesType());
		// 构造字符串
		List<MediaDirData> list=mediaDirList;
		String mString = "";
		for (MediaDirData mediaDirData : list) {
			if (TextUtils.isEmpty(mediaDirData.getShareType()
					.trim())
					|| TextUtils.isEmpty(mediaDirData
							.getPath().trim())) {
				if(mediaDirData.getShareType().equals("")){//如果retieves_type选择为none的话
					builder.append(
							"-A"
									+ mediaDirData
											.getShareType()
									+ "|/"
									+ mediaDirData
											.getPath()).append(",");
				}else{
				builder.append(
						"-"
								+ mediaDirData.getShareType()
								+ "|/"
								+ mediaDirData
										.getPath()).append(",");
				}

			} else {
				builder.append(
						"+"
								+ (mediaDirData
										.getShareType().trim())
								+ "|/"
								+ mediaDirData
										.getPath()).append(",");
			}
		}
		mString = builder.toString();
		// Drops the trailing comma. An empty list leaves an empty string, which is still sent.
		if (mString.length() > 1) {
			mString = mString.substring(
					0,
					mString.length()
							- 1);

		}
		// No listener is passed, so this screen does not react to the reply.
		ServiceRequestFactory.getInstance()
				.dirTypeSet(mString, null);		
	}
	/**
	 * 得到当前返回的retrieves_type值
	 */
	public  String getRetrivesType(){
		// Uppercase codes mean all kinds (A) or exactly one kind (P, M, V). Lowercase codes mean
		// two kinds and name the one left out: music and video without pictures gives p. No
		// selection gives an empty string.
		String type;
		if (musicCheckbox.isSelected()
				&& videoCheckbox.isSelected()
				&& pictureCheckbox
						.isSelected()) {
			 type="A";
		} else if (!musicCheckbox.isSelected()
				&& !videoCheckbox.isSelected()
				&& pictureCheckbox
						.isSelected()) {
			 type="P";
		} else if (musicCheckbox.isSelected()
				&& !videoCheckbox.isSelected()
				&& !pictureCheckbox
						.isSelected()) {
			 type="M";
		} else if (!musicCheckbox.isSelected()
				&& videoCheckbox.isSelected()
				&& !pictureCheckbox
						.isSelected()) {
			 type="V";
		} else if (!musicCheckbox.isSelected()
				&& videoCheckbox.isSelected()
				&& pictureCheckbox
						.isSelected()) {
			 type="m";
		} else if (musicCheckbox.isSelected()
				&& videoCheckbox.isSelected()
				&& !pictureCheckbox
						.isSelected()) {
			 type="p";
		} else if (musicCheckbox.isSelected()
				&& !videoCheckbox.isSelected()
				&& pictureCheckbox
						.isSelected()) {
			 type="v";
		}else{
			type="";
		}
		return type;
	}
	/**
	 * 根据retrives_type值设置各类型的勾选状态
	 */
	public  void setRetrivesType(String type){
		// Mirrors getRetrivesType, so a code set here comes back unchanged if nothing is toggled.
		// Any other code, including an empty one, clears all three.
		if(type.equals("A")){
			musicCheckbox.setSelected(true);
			videoCheckbox.setSelected(true);
			pictureCheckbox
					.setSelected(true);
		}else if(type.equals("P")){
			musicCheckbox.setSelected(false);
			videoCheckbox.setSelected(false);
			pictureCheckbox
					.setSelected(true);
		} else if(type.equals("M")){
			musicCheckbox.setSelected(true);
			videoCheckbox.setSelected(false);
			pictureCheckbox
					.setSelected(false);
		} else if(type.equals("V")){
			musicCheckbox.setSelected(false);
			videoCheckbox.setSelected(true);
			pictureCheckbox
					.setSelected(false);
		} else if(type.equals("m")){
			musicCheckbox.setSelected(false);
			videoCheckbox.setSelected(true);
			pictureCheckbox
					.setSelected(true);
		} else if(type.equals("p")){
			musicCheckbox.setSelected(true);
			videoCheckbox.setSelected(true);
			pictureCheckbox
					.setSelected(false);
		} else if(type.equals("v")){
			musicCheckbox.setSelected(true);
			videoCheckbox.setSelected(false);
			pictureCheckbox
					.setSelected(true);
		}else{
			musicCheckbox.setSelected(false);
			videoCheckbox.setSelected(false);
			pictureCheckbox
					.setSelected(false);
		}
	}

	// 用于监听返回事件的实现函数
	@Override
	public void onBackPressed() {
		// Follows the same exit path as the left button in onClick, so Back also saves and returns
		// the code.
		if(fromSource==1){
			saveMediaDirs();
		}
		Intent intent = new Intent();
		intent.putExtra("retrivesType", getRetrivesType());
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (videoCheckbox.isSelected()) {
			Log.i("setting", "position1:  ");
		}
		if (pictureCheckbox.isSelected()) {
			Log.i("setting", "position2:  ");
		}
		if (musicCheckbox.isSelected()) {
			Log.i("setting", "position3:  ");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			if(fromSource==1){
				saveMediaDirs();
			}
			Intent intent = new Intent();
			intent.putExtra("retrivesType", getRetrivesType());
			setResult(RESULT_OK, intent);
			this.finish();
			break;
		// Each row tap flips its image's selected state. Nothing is saved or returned until the
		// screen is left.
		case R.id.retrieves_type_music_layout:
			if (musicCheckbox.isSelected()) {
				musicCheckbox.setSelected(false);
			} else {
				musicCheckbox.setSelected(true);
			}
			
			
			break;
		case R.id.retrieves_type_video_layout:
			if (videoCheckbox.isSelected()) {
				videoCheckbox.setSelected(false);
			} else {
				videoCheckbox.setSelected(true);
			}

			
			break;
		case R.id.retrieves_type_picture_layout:
			if (pictureCheckbox.isSelected()) {
				pictureCheckbox.setSelected(false);
			} else {
				pictureCheckbox.setSelected(true);
			}
			
		}
		
	}
}
