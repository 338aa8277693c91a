/*
 * Lists one artist's music: the artist name and a Bookmark come from the launching intent, and a
 * MusicAllPage built with the inherited playControl is inserted below the title area. From onStart
 * to onStop, the screen is bound to the music service and MusicListReceiver listens for the
 * play-state and meta-changed broadcasts. setNowPlaying passes the playing key to the list and
 * shows or hides the title's right button, which opens MusicPlayActivity. A successful result for
 * request 1 plays the returned media on the returned renderer.
 */
package com.lenovo.homecloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lenovo.homecloud.view.MusicAllPage;
import com.pv.twonky.mediacontrol.Bookmark;

public class MusicListActivity extends BaseActivity implements
		ServiceConnection {
	private String artistName = null;

	private Bookmark bookmark = null;

	MusicAllPage musicListView = null;

	private Context context = null;

	private BroadcastReceiver playStateReceiver = new MusicListReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist_music);
		context = this;
		readIntentExtras();
		initList();
	}

	private void readIntentExtras() {
		artistName = getIntent().getStringExtra("artist_name");
		// Requires the intent to carry extras: getExtras returns null otherwise, and this call
		// would throw.
		bookmark = (Bookmark) getIntent().getExtras().getSerializable(
				"bookmark");

	}

	/**
	 * The list receives the key first; a null key hides the right button and its separator, and
	 * any other key shows both with the play-info background.
	 */
	void setNowPlaying(String playingKey) {
		musicListView.onKeywordChanged(playingKey);

		if (playingKey != null) {

			rightButton.setVisibility(View.VISIBLE);
			rightSeparator.setVisibility(View.VISIBLE);

			rightButton
					.setBackgroundResource(R.drawable.music_play_info_button_selector);
		} else {

			rightButton.setVisibility(View.INVISIBLE);
			rightSeparator.setVisibility(View.INVISIBLE);
		}
	}

	private void initList() {

		setupTitleBar(artistName, R.drawable.back_button_selector, 0);
		musicListView = new MusicAllPage(context, bookmark, playControl);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.title_area);
		musicListView.setLayoutParams(params);

		RelativeLayout layout = (RelativeLayout) getContentView(MusicListActivity.this);

		// Index 1 inserts the list after the layout's first child, and the BELOW rule keeps it
		// under title_area.
		layout.addView(musicListView, 1, params);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1 returns the media and renderer bookmarks to play that item on the chosen device.
		case 1:
			if (Activity.RESULT_OK == resultCode) {
				String mediaBookmark = data.getStringExtra("mediamark");
				String rendererBookmark = data.getStringExtra("bookmark");
				playControl.playToRenderer(rendererBookmark, mediaBookmark, context, 1);

			} else {
				Log.e("MusicListActivity", "get default rendener mark error!!!");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button: {
			finish();
		}
			break;

		case R.id.right_button: {
			Intent intent = new Intent(this, MusicPlayActivity.class);
			// With CLEAR_TOP, an existing MusicPlayActivity in the task is brought forward and the
			// activities above it are removed, rather than a new copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
			break;
		}

	}

	@Override
	protected void onResume() {
		// Lets the list refresh before the activity resumes.
		if (musicListView != null)
			musicListView.onResume();
		super.onResume();
	}

	/**
	 * The connection is needed only as the callback passed to bindToService; nothing is done when
	 * the service connects or disconnects.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	// 开启播放器服务模块
	private ServiceToken serviceBinding;

	@Override
	protected void onStart() {

		// The binding and the receiver are set up here and undone in onStop, so they are active
		// only while the screen is started.
		serviceBinding = MusicUtils.bindToService(this, this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("homecloud.music.playstatechanged");
		filter.addAction("homecloud.music.metachanged");
		registerReceiver(playStateReceiver, new IntentFilter(filter));

		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(playStateReceiver);
		MusicUtils.unbindFromService(serviceBinding);
		// 停止服务
		super.onStop();
	}

}
