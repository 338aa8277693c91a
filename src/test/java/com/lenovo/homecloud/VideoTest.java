/*
 * Tests the media-share video pages against videos on the Box rule's disk, which the player
 * reaches at box.mediaUrl(path). The @Before method writes three videos and registers each URL
 * with Robolectric's ShadowMediaPlayer as a 60 s item. A create listener reports a 640x360 frame,
 * so the player can lay out and play. Tests open the list with videosTab(), give the player its
 * surface with surface() and move bars with drag(). They then check screen text, the player's
 * source and state, volume, the wake lock, downloads, share intents and deletion.
 */
package com.lenovo.homecloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.lenovo.homecloud.content.AppPaths;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The box's videos from the main screen's media-share page: albums, all videos, the player, download, share, delete. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@Rule
	public final Box box = new Box("user.alice=secret1,alice@example.org,user,1");
	private final Host host = new Host().licensed(); // media control installed earlier, with its licence
	/**
	 * Beach's only content, checked byte for byte after download and share.
	 */
	private final byte[] beach = new byte[3000];

	/**
	 * The box's videos, and the phone's media framework as the host gives it: it plays each of
	 * them (a minute long, 640x360, its frame size reported while it prepares).
	 */
	@Before
	public void videos() throws Exception {
		// A fixed seed makes beach's bytes the same in every run.
		new Random(7).nextBytes(beach);
		// With size 0, video() cuts its header away and these 3000 random bytes replace it, so
		// beach has no movie header. It lists as 0:00 and 2.93KB (3000 / 1024), while hills at
		// 4000 bytes shows 1:00 and 3.91KB.
		Files.write(video("Videos/Holiday/beach.mp4", 0).toPath(), beach);
		video("Videos/Holiday/hills.mp4", 4000);
		video("Videos/Party/cake.mp4", 5000);
		// Posting to the main looper runs the check after the app has had the chance to set its
		// size listener. It is read from a private field, and the shadow gets 640x360 only when a
		// listener is there.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> new Handler(Looper.getMainLooper()).post(() -> {
			MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
			if (size != null) {
				ReflectionHelpers.setField(shadow, "videoWidth", 640);
				ReflectionHelpers.setField(shadow, "videoHeight", 360);
				size.onVideoSizeChanged(player, 640, 360);
			}
		}));
	}

	/** A video file of the size on the box's disk (sparse), a minute long by its MP4 movie header, which the phone's player plays. */
	private File video(String path, long size) throws Exception {
		File f = new File(box.nas.disk(), path);
		f.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(f, "rw")) {
			// moov's size 116 is its own 8-byte header plus mvhd's 108. Only the first 36 bytes
			// are set; the rest stay zero. Timescale 1000 and duration 60000 make 60 s.
			file.write(ByteBuffer.allocate(116).putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0)
					.putInt(0).putInt(0).putInt(1000).putInt(60000).array()); // version 0, created, modified, timescale, duration
			// A size below 116 cuts the header (0 removes it); a larger one extends the file
			// sparsely, e.g. to 51 MiB for film.mp4.
			file.setLength(size);
		}
		// 60000 ms long, with 100 ms of preparation before the player is ready.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(box.mediaUrl(path)), new ShadowMediaPlayer.MediaInfo(60000, 100));
		return f;
	}

	/** Logs in as alice, closes the first login's settings and opens the videos from the media-share page. */
	private Activity videosTab() {
		box.home(host, "alice", "secret1");
		host.tap("video_cover");
		// video_cover opens the videos page; after 500 ms the activity on top is returned.
		return host.settle(500);
	}

	/** The window gives the player's surface view its surface, as when the screen shows. */
	private MediaPlayer surface() {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) host.find("surfaceView")).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			// Each registered callback hears of the new surface, as the window would tell it.
			c.surfaceCreated(holder);
		}
		// 700 ms is enough for the 100 ms preparation and the start of playback. The player is
		// then read from the activity's field.
		host.settle(700);
		return ReflectionHelpers.getField(host.top(), "mediaPlayer");
	}

	/** The user's finger touches the bar at the fraction of its length and lifts. */
	private void drag(String id, float fraction) {
		View bar = host.find(id);
		// x is the left padding plus the fraction of the track width, so 0 hits the track's start,
		// 1 its end and 0.5 its middle.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			// DOWN then UP at the same point, half-way down the bar, each stamped with the current
			// uptime.
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
		}
		host.settle(100);
	}

	@Test
	public void albumsAndAllVideosListTheBoxsVideos() {
		videosTab();
		// Holiday holds beach and hills, and Party holds cake.
		assertTrue(host.screen(), host.screen().contains("Holiday\n  2\n  Party\n  1\n"));
		host.tap("tab_all");
		assertTrue(host.screen(), host.screen().contains("beach\n  0:00\n  2.93KB\n  hills\n  1:00\n  3.91KB\n  cake\n  1:00\n"));
		host.tap("tab_album");
		assertTrue(host.tapItem("picture_grid", 0) instanceof VideoListActivity);
		host.settle(500);
		String list = host.screen();
		assertTrue(list, list.contains("Holiday\n  beach\n  0:00\n  2.93KB\n  hills\n"));
		// An album's list shows only its own videos.
		assertFalse(list, list.contains("cake"));
	}

	@Test
	public void thePlayerPlaysTheChosenVideoAndItsControlsAct() {
		videosTab();
		host.tapItem("picture_grid", 0);
		// Row 1 of the Holiday list is hills.
		assertTrue(host.tapItem("music_list", 1) instanceof VideoPlayActivity);
		MediaPlayer player = surface();
		assertEquals(DataSource.toDataSource(box.mediaUrl("Videos/Holiday/hills.mp4")), shadowOf(player).getDataSource());
		assertEquals("hills", host.text("title"));
		assertEquals("1:00", host.text("time_sum"));
		assertTrue(player.isPlaying());
		assertEquals(View.GONE, host.find("progress").getVisibility());
		assertTrue(host.find("process_seekBar").isShown());
		// The wake lock is held while the player shows and is released on leaving it.
		PowerManager.WakeLock awake = ShadowPowerManager.getLatestWakeLock();
		assertTrue(awake.isHeld());

		host.tap("pause");
		assertFalse(player.isPlaying());
		assertEquals(View.VISIBLE, host.find("play").getVisibility());
		host.tap("play");
		assertTrue(player.isPlaying());
		drag("process_seekBar", 0.5f);
		// Half of the 60 s track puts playback at 30 s, and one more second of play shows 0:31.
		assertEquals(30, player.getCurrentPosition() / 1000);
		host.settle(1000);
		assertEquals("0:31", host.text("time_process"));

		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
		SeekBar volume = (SeekBar) host.find("voice_seekBar");
		drag("voice_seekBar", 1f);
		// The full bar sets the music stream to the bar's maximum and the empty bar to 0, which
		// switches the icon to mute. Half the bar brings the normal icon back.
		assertEquals(volume.getMax(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		drag("voice_seekBar", 0f);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		ImageButton voice = (ImageButton) host.find("music_voice");
		assertEquals(R.drawable.player_voice_mute_btn, shadowOf(voice.getDrawable()).getCreatedFromResId());
		drag("voice_seekBar", 0.5f);
		assertEquals(R.drawable.player_voice_btn, shadowOf(voice.getDrawable()).getCreatedFromResId());

		// hills is the album's last video, so next is disabled; previous goes to beach, the first,
		// where previous is disabled.
		assertFalse(host.find("next").isEnabled());
		host.tap("previous");
		// Each change of video puts a new player in the activity's field, so it is read again
		// after the tap.
		player = ReflectionHelpers.getField(host.top(), "mediaPlayer");
		host.settle(300);
		assertEquals(DataSource.toDataSource(box.mediaUrl("Videos/Holiday/beach.mp4")), shadowOf(player).getDataSource());
		assertEquals("beach", host.text("title"));
		assertTrue(player.isPlaying());
		assertFalse(host.find("previous").isEnabled());
		host.tap("next");
		player = ReflectionHelpers.getField(host.top(), "mediaPlayer");
		host.settle(300);
		assertEquals(DataSource.toDataSource(box.mediaUrl("Videos/Holiday/hills.mp4")), shadowOf(player).getDataSource());
		assertTrue(surface().isPlaying()); // the screen shows again, on a new surface, and the last one's player is released
		// The player that played before the new surface was released and has reached END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		assertTrue(host.tap("back") instanceof VideoListActivity);
		assertFalse(awake.isHeld());
	}

	@Test
	public void aVideoDownloadsSharesAndIsDeletedFromTheBox() throws Exception {
		videosTab();
		host.tapItem("picture_grid", 0);
		// menu_button opens the row's menu, whose download entry adds a task and shows
		// task_add_download.
		host.tapInItem("music_list", 0, "menu_button");
		host.tapInItem("music_list", 0, "menu_download");
		File downloaded = new File(AppPaths.downloadDir, "beach.mp4");
		host.settleUntil(downloaded::exists, 3000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.task_add_download), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(beach, Files.readAllBytes(downloaded.toPath()));

		host.tapInItem("music_list", 0, "menu_share");
		host.settleUntil(() -> host.otherApp() != null, 3000);
		// The share intent sits in EXTRA_INTENT of the intent the app started.
		Intent share = host.otherApp().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("video/*", share.getType());
		File shared = new File(AppPaths.shareCacheDir, "beach.mp4");
		assertEquals(Uri.fromFile(shared), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// Sharing copies the video into the share cache and sends it as a file URI.
		assertArrayEquals(beach, Files.readAllBytes(shared.toPath()));

		host.tapInItem("music_list", 0, "menu_delete");
		// dialog_button2 confirms deleting beach from the box.
		host.tap("dialog_button2");
		host.settleUntil(() -> !host.screen().contains("beach"), 6000);
		assertFalse(new File(box.nas.disk(), "Videos/Holiday/beach.mp4").exists());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_list_deletesuc), ShadowToast.getTextOfLatestToast());
		String list = host.screen();
		assertFalse(list, list.contains("beach"));
		assertTrue(list, list.contains("hills"));
	}

	@Test
	public void thePlayerSharesItsVideoAndNoVideoOverFiftyMegabytesIsShared() throws Exception {
		// 51L << 20 is 53477376 bytes, 51 MiB, just over the 50 MiB limit.
		video("Videos/Party/film.mp4", 51L << 20);
		videosTab();
		host.tap("tab_all");
		String notice = RuntimeEnvironment.getApplication().getString(R.string.can_not_share);
		// In the all-videos list, row 3 is film, after beach, hills and cake.
		host.tapInItem("music_list", 3, "menu_button");
		host.tapInItem("music_list", 3, "menu_share");
		// The refusal shows as a dialog titled init_alert with the can_not_share notice.
		assertTrue(host.screen(), host.screen().contains("[dialog]\n  " + RuntimeEnvironment.getApplication().getString(R.string.init_alert) + "\n  " + notice));
		host.tap("dialog_button1");

		host.tapItem("music_list", 3);
		surface();
		host.tap("menu");
		// Entry 0 of the player's menu shares, and for film it gives the same refusal.
		host.tapItem("menu_list", 0);
		assertTrue(host.screen(), host.screen().contains("[dialog]\n  " + RuntimeEnvironment.getApplication().getString(R.string.init_alert) + "\n  " + notice));
		host.tap("dialog_button1");
		// A refused share copies nothing into the share cache.
		assertFalse(new File(AppPaths.shareCacheDir, "film.mp4").exists());

		host.tap("previous");
		// Two taps on previous go from film past cake to hills in the all-videos order.
		host.tap("previous");
		assertEquals("hills", host.text("title"));
		host.tap("menu");
		host.tapItem("menu_list", 0);
		host.settleUntil(() -> host.otherApp() != null, 3000);
		Intent share = host.otherApp().getParcelableExtra(Intent.EXTRA_INTENT);
		File shared = new File(AppPaths.shareCacheDir, "hills.mp4");
		assertEquals(Uri.fromFile(shared), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// The shared copy has hills's full 4000 bytes.
		assertEquals(4000, shared.length());
	}
}
