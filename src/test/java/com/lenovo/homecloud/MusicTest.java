/*
 * Drives the music screens against a simulated box under Robolectric. Before each test it puts
 * three ten-second WAV songs on the box, registers their URLs with the shadow media player so that
 * they prepare, logs in and opens the music area. The helpers read list rows through the adapters,
 * tap rows or buttons inside rows, reach the running playback service and drag the progress bar.
 * Each test then checks what the phone's player plays, what the screens show or which calls the
 * box received.
 */
package com.lenovo.homecloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.homecloud.data.SharedPrefsHelper;
import com.lenovo.homecloud.network.SoapClient;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Music from the box's media server, reached from the main screen's media page: the song, artist
 * and album lists, the player and its service, the now-playing strip, share and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	@Rule
	public final Box box = new Box("user.alice=secret1,alice@example.org,user,1");
	private final Host host = new Host().licensed(); // media control installed earlier, with its licence
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The data sources of the three songs as the player receives them; playing() is compared
	 * against these.
	 */
	private DataSource one, two, three;

	/** A silent WAV song on the box; the host's media player prepares it from its URL on the box. */
	private DataSource song(String path, int seconds) throws Exception {
		box.song(path, seconds);
		DataSource url = DataSource.toDataSource(box.mediaUrl(path));
		// MediaInfo takes the duration in milliseconds and a preparation delay, so 10 seconds
		// gives 10000 ms and the shadow player prepares the URL at once.
		ShadowMediaPlayer.addMediaInfo(url, new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		return url;
	}

	@Before
	public void logInAndOpenMusic() throws Exception {
		// The songs must be on the box before login, so that the music lists load all three.
		one = song("Music/Anna/Blue/One.wav", 10);
		two = song("Music/Anna/Blue/Two.wav", 10);
		three = song("Music/Ben/Red/Three.wav", 10);
		box.home(host, "alice", "secret1");
		host.tap("music_area");
		// Gives the music lists half a second to load from the box before any test reads them.
		host.settle(500);
	}

	/** The list of the music tab's page (0 songs, 1 artists, 2 albums) or of the list screen in front. */
	private ListView list(int page) {
		// With the tab activity in front, the list sits in the page view at the given index. With
		// any other screen in front, such as an artist's or album's song list, the window holds a
		// single list and the page number is ignored.
		View root = host.top() instanceof MusicTabActivity ? (View) ((MusicTabActivity) host.top()).pages.get(page)
				: host.top().getWindow().getDecorView();
		return (ListView) root.findViewById(R.id.music_list);
	}

	private String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		// Joins every row's texts: a name or artist is followed by a space, and info or a count is
		// followed by ';'. For example, a song row gives "One Anna-Blue;" and an artist row gives
		// "Anna 2 songs;".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so rows that were never laid
			// out on screen can be read as well.
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] { R.id.music_name, R.id.music_info, R.id.artist_name, R.id.music_number }) {
				TextView view = (TextView) row.findViewById(id);
				if (view != null) {
					text.append(view.getText()).append(id == R.id.music_info || id == R.id.music_number ? ";" : " ");
				}
			}
		}
		return text.toString();
	}

	private void tapRow(ListView list, int row) {
		// The row view, its position and id 0 reach the list's item-click listener as a real tap
		// would.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		host.settle(300);
	}

	private void tapInRow(ListView list, int row, int id) {
		// Clicks a button inside a fresh row, which only acts if the adapter wires its listeners
		// in getView.
		list.getAdapter().getView(row, null, list).findViewById(id).performClick();
		host.settle(300);
	}

	private MusicPlaybackService service() {
		return (MusicPlaybackService) Host.service(new Intent(app, MusicPlaybackService.class));
	}

	/** The URL that the phone's media player plays, null when it does not play. */
	private DataSource playing() {
		ShadowMediaPlayer player = shadowOf(service().player.player);
		// Only the STARTED state counts as playing, so a paused, stopped or unprepared player
		// gives null.
		return player.getState() == ShadowMediaPlayer.State.STARTED ? player.getDataSource() : null;
	}

	/** Drags the player's progress bar to the given thousandth of the song. */
	private void seek(int perMille) {
		SeekBar bar = (SeekBar) host.top().findViewById(android.R.id.progress);
		// Tracking start and stop around setProgress make the listener treat the change as a user
		// drag. The bar runs to 1000, so 500 on a 10-second song means 5000 ms.
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		bar.setProgress(perMille);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		host.settle(100);
	}

	@Test
	public void songsArtistsAndAlbumsOpenAndPlayTheirSongs() {
		assertEquals("One Anna-Blue;Two Anna-Blue;Three Ben-Red;", rows(list(0)));
		host.tap("tab_artist");
		assertEquals("Anna 2 songs;Ben 1 songs;", rows(list(1)));
		// Row 0 of the artists is Anna, whose list shows only her two songs.
		tapRow(list(1), 0);
		assertTrue(host.top() instanceof MusicListActivity);
		assertEquals("Anna", host.text("title"));
		assertEquals("One Anna-Blue;Two Anna-Blue;", rows(list(0)));
		host.tap("left_button");
		host.tap("tab_album");
		assertEquals("Blue Anna-2 songs;Red Ben-1 songs;", rows(list(2)));
		tapRow(list(2), 1);
		assertEquals("Red", host.text("title"));
		assertEquals("Three Ben-Red;", rows(list(0)));
		host.tap("left_button");
		// Row 1 is Ben, whose only song is Three, so Three is the first to play.
		tapInRow(list(1), 1, R.id.play_type); // an artist's play button plays all its songs
		assertTrue(host.top() instanceof MusicPlayActivity);
		assertEquals(three, playing());
	}

	@Test
	public void aTappedSongPlaysAndTheControlsActOnIt() {
		tapRow(list(0), 0);
		assertTrue(host.top() instanceof MusicPlayActivity);
		assertEquals(one, playing());
		assertTrue(host.screen(), host.screen().contains("One\n  Anna\n  Blue\n"));
		assertEquals("0:10", host.text("music_length"));
		host.tap("music_play");
		// Pausing leaves the player PAUSED rather than stopped, which the next line tells apart
		// from null.
		assertNull(playing());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service().player.player).getState());
		host.tap("music_play");
		assertEquals(one, playing());
		host.tap("music_next");
		assertEquals(two, playing());
		assertEquals("Two", host.text("title"));
		host.tap("music_previous");
		assertEquals(one, playing());
		seek(500);
		// 500 per mille of 10000 ms is 5000 ms, allowing 200 ms of drift.
		assertEquals(5000, service().getCurrentPosition(), 200);
		assertEquals("0:05", host.text("has_play"));
		// Page 1 of the player is its queue, where row 2 is Three.
		ListView queue = (ListView) ((View) ((MusicPlayActivity) host.top()).pages.get(1)).findViewById(R.id.music_list);
		tapRow(queue, 2);
		assertEquals(three, playing());
		assertEquals("Three", host.text("title"));
	}

	@Test
	public void thePlayModeDecidesWhatFollowsAndTheMainScreenShowsIt() {
		// Row 2 is Three, the last song of the queue.
		tapRow(list(0), 2);
		// 990 per mille is 9.9 s, and the extra settle lets the last 100 ms run out so that the
		// song completes.
		seek(990); // play mode none: the last song ends the queue
		host.settle(300);
		assertNull(playing());
		host.tap("music_play");
		assertEquals(three, playing());
		// Each tap of this button moves on to the next play mode; the comments on the taps name
		// the modes in turn.
		host.tap("music_loop_play"); // repeat all: the queue starts again, each song follows the one before
		seek(990);
		host.settle(300);
		// Under repeat all, One follows Three and Two follows One.
		assertEquals(one, playing());
		seek(990);
		host.settle(300);
		assertEquals(two, playing());
		host.tap("music_loop_play"); // shuffle: another song follows even the last one
		// In shuffle any song may follow, so only the fact that something plays is checked.
		host.tap("music_next");
		seek(990);
		host.settle(300);
		assertNotNull(playing());
		host.tap("music_loop_play"); // repeat one
		DataSource current = playing();
		seek(990);
		host.settle(300);
		// Under repeat one, the song that ends starts again from its beginning, so the source is
		// the same and the position is under 1000 ms.
		assertEquals(current, playing());
		assertTrue(service().getCurrentPosition() < 1000);
		// After the fourth tap the stored repeat mode is 1, and after the fifth tap it is 0.
		assertEquals(1, SharedPrefsHelper.getMusicRepeatMode());
		host.tap("music_loop_play");
		assertEquals(0, SharedPrefsHelper.getMusicRepeatMode());

		host.tap("left_button");
		// The first back leaves the player and the second leaves the tab activity, which reaches
		// the main screen.
		host.tap("left_button");
		assertTrue(host.top() instanceof MainActivity);
		// Shuffle made the current song unpredictable, so the expected title is derived from it.
		String title = current.equals(one) ? "One" : current.equals(two) ? "Two" : "Three";
		assertEquals(title, host.text("music_name"));
		assertEquals(app.getString(R.string.home_music_play), host.text("music_status"));
		// The main screen's strip button pauses and resumes the same service, and the status text
		// follows it.
		host.tap("music_operator_button");
		assertNull(playing());
		assertEquals(app.getString(R.string.home_music_pause), host.text("music_status"));
		host.tap("music_operator_button");
		assertEquals(current, playing());
		assertEquals(app.getString(R.string.home_music_play), host.text("music_status"));
	}

	@Test
	public void aSongIsSharedOnceDownloadedAndDeletedFromTheBox() throws Exception {
		// 51 MB is 53,477,376 bytes, just over the 50 MB share limit that this test checks.
		int size = 51 * 1024 * 1024; // a WAV header before 51 MB of silence that the disk does not hold
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts the 36 header bytes that follow it plus the data. The format fields
		// describe mono 8-bit PCM at 8000 Hz, and the data chunk declares size bytes.
		header.put("RIFF".getBytes()).putInt(size + 36).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(size);
		// The file is written straight to the disk with no media info, because only its listing
		// and size matter here.
		try (RandomAccessFile big = new RandomAccessFile(new File(box.nas.disk(), "Music/Ben/Red/Big.wav"), "rw")) {
			big.write(header.array());
			// Extending the length makes the file report 44 + size bytes without writing the
			// silence.
			big.setLength(44 + size);
		}
		host.tap("left_button");
		// Leaving and reopening the music area reloads the list, which now includes Big.
		host.tap("music_area");
		host.settle(500);
		assertEquals("One Anna-Blue;Two Anna-Blue;Big Ben-Red;Three Ben-Red;", rows(list(0)));
		tapInRow(list(0), 2, R.id.music_list_menu_share); // over 50 MB: not shared
		assertTrue(host.screen(), host.screen().contains(app.getString(R.string.can_not_share)));
		// The size check refuses the share before the box is asked for the file's path.
		assertFalse(box.nas.calls().toString().contains("mediaPhysicalPathGet"));
		host.tap("dialog_button1");

		// Row 1 is Two, small enough to share.
		tapInRow(list(0), 1, R.id.music_list_menu_share);
		host.settle(1000);
		// The other app receives a chooser, whose EXTRA_INTENT is the ACTION_SEND carrying the
		// downloaded file.
		Intent send = host.otherApp().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("Two.wav", shared.getName());
		// Equal bytes show that the whole song came down from the box.
		assertArrayEquals(Files.readAllBytes(new File(box.nas.disk(), "Music/Anna/Blue/Two.wav").toPath()),
				Files.readAllBytes(shared.toPath()));

		tapRow(list(0), 0); // the player's menu shares what plays
		host.tap("right_button");
		// In the player's popup menu, row 0 is share.
		tapRow((ListView) ((MusicPlayActivity) host.top()).menuPopup.getContentView().findViewById(R.id.menu_list), 0);
		host.settle(1000);
		send = host.otherApp().getParcelableExtra(Intent.EXTRA_INTENT);
		shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("One.wav", shared.getName());
		assertArrayEquals(Files.readAllBytes(new File(box.nas.disk(), "Music/Anna/Blue/One.wav").toPath()),
				Files.readAllBytes(shared.toPath()));

		host.tap("left_button");
		tapInRow(list(0), 1, R.id.music_list_menu_delete);
		// dialog_button2 confirms the delete.
		host.tap("dialog_button2");
		host.settle(5500); // the list waits for the box's refresh at most 5 s
		assertFalse(new File(box.nas.disk(), "Music/Anna/Blue/Two.wav").exists());
		// Only Two has left the list.
		assertEquals("One Anna-Blue;Big Ben-Red;Three Ben-Red;", rows(list(0)));
	}

	@Test
	public void throughTheRelayTheListsComeFromTheBoxsMediaListsAndSongsDoNotPlay() {
		// Returns to the main screen so that the network settings change before the music area
		// opens again.
		host.tap("left_button");
		// as a login through the relay leaves them: net type 0, the relay's local port to the media server
		((BeaconApplication) app).setNetType(0);
		// Points the media-server client at the box's HTTP port.
		SoapClient.setTwonkyPort(box.nas.httpPort());
		host.tap("music_area");
		host.settle(500);
		assertEquals("One Anna-Blue;Two Anna-Blue;Three Ben-Red;", rows(list(0)));
		tapRow(list(0), 0);
		// Through the relay a tapped song shows a toast and leaves the phone's player idle.
		assertEquals(app.getString(R.string.internet_music_player_no_support), ShadowToast.getTextOfLatestToast());
		assertNull(playing());
		host.tap("tab_artist");
		tapRow(list(1), 0);
		assertEquals("One Anna-Blue;Two Anna-Blue;", rows(list(0)));
		assertTrue(box.nas.calls().toString().contains("mediaListGet id=0$1$8, mediamanager.mediaListGet id=0$1$11, mediamanager.mediaListGet id=0$1$11$0"));
		tapInRow(list(0), 1, R.id.music_list_menu_share); // off the LAN the download asks first
		assertTrue(host.screen(), host.screen().contains(app.getString(R.string.share_in_internet_info)));
		// dialog_button2 accepts the download.
		host.tap("dialog_button2");
		host.settle(1000);
		Intent send = host.otherApp().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Two.wav", new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getName());
	}
}
