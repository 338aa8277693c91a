/*
 * Tests sending the box's media to network players registered through Nmc, and the phone acting as
 * a player that other control points push to. Before each test the box gets two 60-second songs, a
 * 100-byte MP4 and a picture, and a TV renderer is registered that accepts WAV, MP3, MP4 and PNG.
 * After each test the drawer's player list and the session token are cleared, because screens
 * share them. Tests open the picker from a list row or a menu, choose a player and confirm. They
 * then check the renderer's transport state, queue, URL, position and volume, the drawer's rows,
 * and for pushed media the phone's own players and the state a second control point reads.
 */
package com.lenovo.homecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lenovo.homecloud.browse2.RendererManager;
import com.lenovo.homecloud.data.SessionState;
import com.lenovo.homecloud.view.PlayControl;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.PlayMode;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererStatus;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import pvnative.Nmc;
import pvnative.Renderer;

/**
 * Play to renderers of the media-control stand-in: from the music, video and picture pages and the
 * drawer of players, the remote control screen, default players, another maker's media server, and
 * the phone as a renderer that other control points push media to.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayToTest {

	/**
	 * The values that Renderer.transportState() is compared with for stopped, playing and paused.
	 */
	private static final int STOPPED = 0, PLAYING = 1, PAUSED = 3;

	@Rule
	public final Box box = new Box("user.alice=secret1,alice@example.org,user,1");
	@Rule
	public final TemporaryFolder otherDisk = new TemporaryFolder();
	private final Host host = new Host().licensed(); // media control installed earlier, with its licence
	private Renderer tv;

	/** Two minute-long songs of an album, a video and a picture on the box; a TV on the network. */
	@Before
	public void mediaAndTv() throws Exception {
		box.song("Music/Anna/Blue/One.wav", 60);
		box.song("Music/Anna/Blue/Two.wav", 60);
		new File(box.nas.disk(), "Videos/Holiday").mkdirs();
		Files.write(new File(box.nas.disk(), "Videos/Holiday/beach.mp4").toPath(), new byte[100]);
		new File(box.nas.disk(), "Photos/Trip").mkdirs();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", new File(box.nas.disk(), "Photos/Trip/a.png"));
		// The protocol list lets the TV accept WAV, MP3, MP4 and PNG over HTTP, which covers every
		// item these tests send to it.
		tv = Nmc.addRenderer("uuid:tv-1", "Living Room TV", "http-get:*:audio/x-wav:*,http-get:*:audio/mpeg:*,http-get:*:video/mp4:*,http-get:*:image/png:*");
	}

	/** The drawer's players are shared by every screen: none are left to the next test. */
	@After
	public void forgetPlayers() {
		PlayControl.clearRenderers();
		SessionState.clearSessionToken();
	}

	private void home() {
		box.home(host, "alice", "secret1");
	}

	/** The list (or grid) with the id name once it shows rows. */
	private AdapterView<?> loaded(String idName) {
		AdapterView<?> list = (AdapterView<?>) host.find(idName);
		// Waits up to 5000 ms for the adapter to exist and hold at least one row.
		host.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000);
		return list;
	}

	/** Taps the button in the row of the list of the tab page in front (the music pages hold one list each). */
	private void tapInRow(int page, int row, String button) {
		ListView list = (ListView) ((View) ((MusicTabActivity) host.top()).pages.get(page)).findViewById(R.id.music_list);
		host.settleUntil(() -> list.getAdapter().getCount() > row, 5000);
		// Looks the button up by its id name, so that callers can pass "play_to_button" or
		// "playto_type".
		list.getAdapter().getView(row, null, list).findViewById(host.top().getResources().getIdentifier(button, "id",
				host.top().getPackageName())).performClick();
		// Waits up to 3000 ms for the player picker to come to the front.
		host.settleUntil(() -> host.top() instanceof SettingHCCBroadcastDeviceListActivity, 3000);
	}

	/** Picks the player in the picker's list once it lists it, and confirms. */
	private void pick(String player) {
		// Choosing and confirming are separate steps, so that a test can change the network
		// between them.
		choose(player);
		host.tap("confirm_bt");
	}

	private void choose(String player) {
		AdapterView<?> list = (AdapterView<?>) host.find("broadcast_device_list");
		host.settleUntil(() -> names(list).contains(player + ";"), 5000);
		// Splitting the names on ';' keeps the adapter's order, so the player's index in the split
		// list is its row.
		host.tapItem("broadcast_device_list", Arrays.asList(names(list).split(";")).indexOf(player));
	}

	private static String names(AdapterView<?> list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.broadcast_device_name)).getText()).append(';');
		}
		return names.toString();
	}

	/** The drawer's players: name, state and the media types' icons (a audio, v video, p picture). */
	private String players() {
		AdapterView<?> list = (AdapterView<?>) host.find("device_list");
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row gives "name state" followed by a letter per visible media icon, for example
			// "Living Room TV Playing a;".
			rows.append(((TextView) row.findViewById(R.id.title)).getText()).append(' ').append(((TextView) row.findViewById(R.id.info)).getText());
			rows.append(row.findViewById(R.id.audio_thumb).getVisibility() == View.VISIBLE ? " a" : "")
					.append(row.findViewById(R.id.video_thumb).getVisibility() == View.VISIBLE ? " v" : "")
					.append(row.findViewById(R.id.image_thumb).getVisibility() == View.VISIBLE ? " p" : "").append(';');
		}
		return rows.toString();
	}

	private void openDrawer() {
		((SlidingDrawer) host.find("sliding_drawer")).open();
		host.settle(100);
	}

	/** Another control point on the network, on the renderer. */
	private static RendererContext controlPoint(String udn) {
		RendererContext c = MediaControl.createRendererContext();
		// Binds a second control point to the renderer through a bookmark of its UDN; the assert
		// fails the test if the renderer cannot be found.
		assertTrue(c.goBookmark(Bookmark.toBookmark(udn)));
		return c;
	}

	@Test
	public void aSongAVideoAndAPicturePlayOnThePickedPlayerAndTheDrawerFollowsAndRemovesIt() {
		home();
		host.tap("music_area");
		tapInRow(0, 0, "play_to_button");
		// Backing out of the picker must leave the TV's queue empty.
		host.top().onBackPressed(); // backing out of the picker plays nothing
		host.settle(300);
		assertTrue(host.top() instanceof MusicTabActivity);
		assertTrue(tv.queue().isEmpty());

		tapInRow(0, 0, "play_to_button");
		// The picker lists only the TV, never the phone's own renderer.
		assertEquals("Living Room TV;", names((AdapterView<?>) host.find("broadcast_device_list"))); // not the phone itself
		pick("Living Room TV");
		// The drawer row shows the TV playing audio once the song has reached it.
		host.settleUntil(() -> players().equals("Living Room TV Playing a;"), 5000);
		assertEquals(PLAYING, tv.transportState());
		assertEquals(box.mediaUrl("Music/Anna/Blue/One.wav"), tv.playing());
		assertEquals("Sent to the player.", ShadowToast.getTextOfLatestToast());
		openDrawer();
		assertEquals("Living Room TV Playing a;", players());
		// A pause from another control point must show up in the drawer, which tracks the
		// renderer's state.
		controlPoint("uuid:tv-1").pause(); // paused from elsewhere, the drawer shows it
		host.settleUntil(() -> players().contains("Paused"), 3000);
		assertEquals("Living Room TV Paused a;", players());

		((SlidingDrawer) host.find("sliding_drawer")).close();
		host.tap("left_button");
		host.tap("video_cover");
		host.tap("tab_all");
		loaded("music_list");
		// Sends the video from the All page's first row.
		host.tapInItem("music_list", 0, "play_to_button");
		pick("Living Room TV");
		host.settleUntil(() -> box.mediaUrl("Videos/Holiday/beach.mp4").equals(tv.playing()), 5000);
		assertEquals(PLAYING, tv.transportState());
		openDrawer();
		host.settleUntil(() -> players().equals("Living Room TV Playing v;"), 3000);
		assertEquals("Living Room TV Playing v;", players());

		((SlidingDrawer) host.find("sliding_drawer")).close();
		host.tap("left_button");
		host.tap("picture_cover");
		host.tap("tab_all");
		loaded("picture_grid");
		host.tapItem("picture_grid", 0);
		host.tap("right_button");
		host.tapItem("menu_list", 0); // play to
		pick("Living Room TV");
		// The picture is sent from the viewer's menu, and the drawer then shows the picture icon.
		host.settleUntil(() -> box.mediaUrl("Photos/Trip/a.png").equals(tv.playing()), 5000);
		openDrawer();
		host.settleUntil(() -> players().equals("Living Room TV Playing p;"), 3000);

		host.tap("edit_bt");
		host.tapInItem("device_list", 0, "label");
		// In edit mode, tapping the row's label and confirming removes the player. This clears the
		// drawer and also stops the TV with an empty queue.
		host.tap("dialog_button2"); // remove this player
		assertEquals("", players());
		host.settleUntil(() -> tv.transportState() == STOPPED, 3000);
		assertEquals(STOPPED, tv.transportState());
		assertTrue(tv.queue().isEmpty());
	}

	@Test
	public void aPlayerThatCannotPlayTheItemIsToldAndOneThatIsGoneIsPickedAgain() {
		// This radio accepts only MP3, so the WAV songs cannot play on it.
		Nmc.addRenderer("uuid:radio-1", "Kitchen Radio", "http-get:*:audio/mpeg:*");
		home();
		host.tap("music_area");
		tapInRow(0, 0, "play_to_button");
		pick("Kitchen Radio");
		host.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals("The player cannot play this item.", ShadowToast.getTextOfLatestToast());
		// After the refusal the radio plays nothing.
		assertNull(Nmc.renderer("uuid:radio-1").playing());

		tapInRow(0, 1, "play_to_button");
		choose("Living Room TV");
		// The TV disappears between choosing and confirming, so the send fails with a toast and
		// the picker stays open for another choice.
		Nmc.removeRenderer("uuid:tv-1"); // gone before the user confirms
		host.tap("confirm_bt");
		host.settleUntil(() -> host.top() instanceof SettingHCCBroadcastDeviceListActivity, 5000);
		assertEquals("Play to failed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRemoteControlPlaysPausesSkipsSeeksAndSetsTheVolumeOfThePlayerAndFollowsIt() {
		home();
		host.tap("music_area");
		host.tap("tab_album");
		// The album row's button queues both of its songs on the TV.
		tapInRow(2, 0, "playto_type"); // the whole album
		pick("Living Room TV");
		host.settleUntil(() -> players().equals("Living Room TV Playing a;"), 5000);
		assertEquals(PLAYING, tv.transportState());
		assertEquals(2, tv.queue().size());
		openDrawer();
		assertTrue(host.tapItem("device_list", 0) instanceof PlayControlDetailActivity);
		assertEquals("Living Room TV", ((TextView) host.find("title")).getText().toString());
		// The status line joins the state and the title, giving "PlayingOne".
		assertEquals("PlayingOne", ((TextView) host.find("play_to_starting")).getText().toString());
		assertEquals(View.VISIBLE, host.find("media_pause").getVisibility());

		host.tap("media_pause");
		host.settleUntil(() -> tv.transportState() == PAUSED, 3000);
		assertEquals(View.VISIBLE, host.find("media_start").getVisibility());
		host.tap("media_start");
		host.settleUntil(() -> tv.transportState() == PLAYING, 3000);
		host.tap("media_forward");
		// Each forward step adds 10 s and each back step removes 10 s, so the position goes 0,
		// 10000, 20000, 10000.
		host.settleUntil(() -> tv.positionMillis() == 10000, 3000);
		host.tap("media_forward");
		host.settleUntil(() -> tv.positionMillis() == 20000, 3000);
		host.tap("media_back");
		host.settleUntil(() -> tv.positionMillis() == 10000, 3000);
		assertEquals(10000, tv.positionMillis());

		// The next and previous buttons are enabled only once the screen has read the player's
		// state, so the test waits for them.
		host.settleUntil(() -> host.find("media_next").isEnabled(), 3000); // the controls follow the player's state
		assertTrue(host.find("media_next").isEnabled());
		host.tap("media_next");
		host.settleUntil(() -> box.mediaUrl("Music/Anna/Blue/Two.wav").equals(tv.playing()), 3000);
		host.settleUntil(() -> "PlayingTwo".equals(((TextView) host.find("play_to_starting")).getText().toString()), 3000);
		host.settleUntil(() -> host.find("media_pre").isEnabled(), 3000);
		host.tap("media_pre");
		host.settleUntil(() -> box.mediaUrl("Music/Anna/Blue/One.wav").equals(tv.playing()), 3000);
		assertEquals(box.mediaUrl("Music/Anna/Blue/One.wav"), tv.playing());

		SeekBar volume = (SeekBar) host.find("voice_seekbar");
		shadowOf(volume).getOnSeekBarChangeListener().onStartTrackingTouch(volume);
		volume.setProgress(30);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		// Releasing the volume bar at 30 sets the TV's volume to 30 percent.
		assertEquals(30, tv.volumePercent());

		RendererContext elsewhere = controlPoint("uuid:tv-1");
		elsewhere.pause();
		// A pause from elsewhere swaps the pause button for the play button.
		host.settleUntil(() -> host.find("media_start").getVisibility() == View.VISIBLE, 3000);
		assertEquals(View.GONE, host.find("media_pause").getVisibility());
		elsewhere.setVolumePercent(70);
		// A volume change from elsewhere moves the bar to 70.
		host.settleUntil(() -> volume.getProgress() == 70, 3000);
		assertEquals(70, volume.getProgress());
	}

	@Test
	public void aDefaultPlayerPerMediaTypeIsUsedWithoutAsking() {
		// Registers the box's own renderer, which the default list shows ahead of the TV.
		Nmc.addRenderer(box.nas.rendererUdn(), box.nas.rendererName(), "http-get:*:*:*"); // the box's own player
		home();
		host.tap("left_button");
		assertTrue(host.tap("default_broadcast") instanceof SettingHCCDefaultBroadcastActivity);
		host.tap("music_broadcast_to_layout");
		AdapterView<?> list = (AdapterView<?>) host.find("broadcast_device_list");
		host.settleUntil(() -> list.getAdapter().getCount() == 2, 5000);
		assertEquals(box.nas.rendererName() + ";Living Room TV;", names(list)); // the box's player first
		// Row 1 makes the TV the default music player, and the settings screen shows its name.
		assertTrue(host.tapItem("broadcast_device_list", 1) instanceof SettingHCCDefaultBroadcastActivity);
		assertEquals("Living Room TV", ((TextView) host.find("broadcast_music_to_devname")).getText().toString());
		host.tap("left_button");
		host.tap("left_button");

		host.tap("music_area");
		ListView songs = (ListView) ((View) ((MusicTabActivity) host.top()).pages.get(0)).findViewById(R.id.music_list);
		host.settleUntil(() -> songs.getAdapter().getCount() > 1, 5000);
		songs.getAdapter().getView(1, null, songs).findViewById(R.id.play_to_button).performClick();
		// With a default set, the song goes straight to the TV and no picker opens, so the tab
		// activity stays in front.
		host.settleUntil(() -> tv.playing() != null, 5000);
		assertTrue(host.top() instanceof MusicTabActivity);
		assertEquals(box.mediaUrl("Music/Anna/Blue/Two.wav"), tv.playing());

		host.tap("left_button");
		host.tap("video_cover");
		host.tap("tab_all");
		loaded("music_list");
		// Videos have no default player, so the picker still opens for them.
		host.tapInItem("music_list", 0, "play_to_button"); // no default for videos: the picker asks
		assertTrue(host.settleUntil(() -> host.top() instanceof SettingHCCBroadcastDeviceListActivity, 3000)
				instanceof SettingHCCBroadcastDeviceListActivity);
	}

	@Test
	public void anotherMediaServerBrowsesInPagesAndItsMediaPlays() throws Exception {
		for (int i = 0; i < 55; i++) {
			// Writes 55 ten-byte MP3 files, s00.mp3 to s54.mp3, for one page of 50 plus a second
			// page of 5.
			Files.write(otherDisk.newFile(String.format("s%02d.mp3", i)).toPath(), new byte[10]);
		}
		// The returned base URL joined with a file name gives the URL of that file on this server.
		String files = Nmc.addServer("uuid:den-dms", "Den Server", otherDisk.getRoot());
		home();
		host.tap("title"); // the server picker
		AdapterView<?> servers = (AdapterView<?>) host.find("device_select_list");
		host.settleUntil(() -> servers.getAdapter().getCount() == 2, 5000);
		// Entry 1 of the server list is the Den Server; entry 0 is the box.
		assertEquals("Den Server", ((Map<?, ?>) servers.getAdapter().getItem(1)).get("Name"));
		host.tapItem("device_select_list", 1);
		host.settleUntil(() -> host.screen().contains("Den Server\n"), 3000);
		assertTrue(host.screen(), host.screen().contains("Music\n  Pictures\n  Videos\n"));

		assertTrue(host.tapItem("music_list", 0) instanceof MediaListForOtherDmsActivity);
		host.settleUntil(() -> host.screen().contains("All Music\n  Artists\n  Albums\n"), 3000);
		host.tapItem("music_list", 0); // All Music
		ListView list = (ListView) host.find("music_list");
		host.settleUntil(() -> list.getAdapter().getCount() == 50, 5000);
		assertEquals(50, list.getAdapter().getCount()); // a page
		list.setSelection(49);
		host.settle(100);
		// Scroll state 0 is idle; at the last row it makes the list fetch the next page, which
		// brings it from 50 to 55.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0); // the user has scrolled to the end
		host.settleUntil(() -> list.getAdapter().getCount() == 55, 5000);
		assertEquals(55, list.getAdapter().getCount());

		// Registers 60 s of media info for s52 so that the phone's player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + "/s52.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		assertTrue(host.tapItem("music_list", 52) instanceof MusicPlayActivity);
		MusicPlaybackService service = (MusicPlaybackService) Host.service(new Intent(host.top(), MusicPlaybackService.class));
		host.settleUntil(() -> service.isPlaying(), 3000);
		assertEquals(DataSource.toDataSource(files + "/s52.mp3"), shadowOf(service.player.player).getDataSource());
		host.tap("left_button");

		host.tapInItem("music_list", 3, "play_to_button");
		pick("Living Room TV");
		host.settleUntil(() -> tv.playing() != null, 5000);
		// Row 3 is s03.mp3, which the TV plays from this server's URL.
		assertEquals(files + "/s03.mp3", tv.playing());

		host.tap("left_button"); // up to the server's music
		host.settleUntil(() -> host.screen().contains("All Music\n"), 3000);
		// Two backs climb from the song list through the server's music to the main screen.
		assertTrue(host.tap("left_button") instanceof MainActivity);
	}

	@Test
	public void mediaPushedToThePhoneOpensItsPlayerWhichReportsItsStateBack() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(box.mediaUrl("Music/Anna/Blue/One.wav")), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(box.mediaUrl("Videos/Holiday/beach.mp4")), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Whenever a player is created, a posted call reports a 640x360 frame to its video-size
		// listener, as a video would while it prepares; players without that listener are left
		// alone.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> new Handler(Looper.getMainLooper()).post(() -> {
			MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
			if (size != null) { // a video's frame size, reported while it prepares
				size.onVideoSizeChanged(player, 640, 360);
			}
		}));
		home();
		// A control point bound to the phone's own renderer, so that it can push media to the
		// phone.
		RendererContext phone = controlPoint(RendererManager.getUdn());

		// The bookmark joins the box's media-server UDN and an object id to name the item to
		// queue.
		phone.addToQueue(Bookmark.toBookmark(box.nas.dmsUdn() + ",0$1$8$0"));
		phone.play(PlayMode.NORMAL);
		assertTrue(host.settleUntil(() -> host.top() instanceof MusicPlayActivity, 3000) instanceof MusicPlayActivity);
		MusicPlaybackService service = (MusicPlaybackService) Host.service(new Intent(host.top(), MusicPlaybackService.class));
		host.settleUntil(() -> service.isPlaying() && phone.getState().status == RendererStatus.PLAYING, 3000);
		assertEquals(DataSource.toDataSource(box.mediaUrl("Music/Anna/Blue/One.wav")), shadowOf(service.player.player).getDataSource());
		assertEquals(RendererStatus.PLAYING, phone.getState().status);
		// The 60000 ms of media info is reported to the control point as a duration of one minute.
		assertEquals("0:01:00.000", phone.getState().duration);
		phone.pause();
		host.settleUntil(() -> !service.isPlaying() && phone.getState().status == RendererStatus.PAUSED_PLAYBACK, 3000);
		assertEquals(RendererStatus.PAUSED_PLAYBACK, phone.getState().status);
		// A play started on the phone itself is also reported back as PLAYING.
		host.tap("music_play"); // the user plays it on the phone
		host.settleUntil(() -> phone.getState().status == RendererStatus.PLAYING, 3000);
		assertEquals(RendererStatus.PLAYING, phone.getState().status);
		phone.stop();
		// Stopping from the control point closes the player and returns to the main screen.
		assertTrue(host.settleUntil(() -> host.top() instanceof MainActivity, 3000) instanceof MainActivity);
		phone.clearQueue();

		phone.addToQueue(Bookmark.toBookmark(box.nas.dmsUdn() + ",0$3$27$0"));
		phone.play(PlayMode.NORMAL);
		Activity video = host.settleUntil(() -> host.top() instanceof VideoPlayActivity, 3000);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) host.find("surfaceView")).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			// Firing surfaceCreated stands for the video's screen appearing, after which the
			// activity can start its player.
			c.surfaceCreated(holder); // the screen shows
		}
		// The video screen's own MediaPlayer is read from its field, because it does not go
		// through the music service.
		MediaPlayer player = ReflectionHelpers.getField(video, "mediaPlayer");
		host.settleUntil(() -> player.isPlaying() && phone.getState().status == RendererStatus.PLAYING, 3000);
		assertEquals(DataSource.toDataSource(box.mediaUrl("Videos/Holiday/beach.mp4")), shadowOf(player).getDataSource());
		assertEquals(RendererStatus.PLAYING, phone.getState().status);
		phone.pause();
		host.settleUntil(() -> !player.isPlaying() && phone.getState().status == RendererStatus.PAUSED_PLAYBACK, 3000);
		assertEquals(RendererStatus.PAUSED_PLAYBACK, phone.getState().status);
		phone.stop();
		assertTrue(host.settleUntil(() -> host.top() instanceof MainActivity, 3000) instanceof MainActivity);
		host.settleUntil(() -> phone.getState().status == RendererStatus.STOPPED, 3000);
		assertEquals(RendererStatus.STOPPED, phone.getState().status);
		phone.clearQueue();

		phone.addToQueue(Bookmark.toBookmark(box.nas.dmsUdn() + ",0$2$20$0"));
		phone.play(PlayMode.NORMAL);
		// A pushed picture opens the viewer, and the phone reports it as playing until the stop.
		assertTrue(host.settleUntil(() -> host.top() instanceof PicturePlayActivity, 3000) instanceof PicturePlayActivity);
		assertEquals(RendererStatus.PLAYING, phone.getState().status);
		phone.stop();
		assertTrue(host.settleUntil(() -> host.top() instanceof MainActivity, 3000) instanceof MainActivity);
		host.settleUntil(() -> phone.getState().status == RendererStatus.STOPPED, 3000);
		assertEquals(RendererStatus.STOPPED, phone.getState().status);
	}
}
