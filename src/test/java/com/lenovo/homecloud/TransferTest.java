/*
 * Tests file transfers between the app and the Box rule's storage. Its disk() folder is written
 * and read directly, rate() slows transfers down and calls() records each request the app makes.
 * Helpers seed random files on the box or on the phone's storage, optionally listed in the media
 * database, then wait with host.settleUntil and compare bytes on the other side. Each test logs in
 * as alice, drives screens by view id and checks files, task-list rows, alarms or toasts.
 * closeTheApp ends the screens and the connection after each test.
 */
package com.lenovo.homecloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.mouse.ConnectionManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Downloads, uploads, the task list, camera backup and folder sync, against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	/**
	 * A single ordinary user, alice, whose Private/alice folder the upload, backup and sync tests
	 * use.
	 */
	@Rule
	public final Box box = new Box("user.alice=secret1,alice@example.org,user,1");
	private final Host host = new Host();

	/** Closes what the app left open (its screens, with the media control and push connection they run). */
	@After
	public void closeTheApp() {
		BaseActivity.finishAll();
		// The short settle lets the finished screens run their teardown on the main looper before
		// the connection is cut.
		host.settle(100);
		ConnectionManager.getInstance().disconnect();
	}

	/** Writes size random bytes into the file; its bytes. */
	private static byte[] random(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		byte[] data = new byte[size];
		// Seeding with the size makes the content depend only on the size, so big.bin and
		// movie.bin, both 1 MiB, hold identical bytes.
		new Random(size).nextBytes(data);
		Files.write(f.toPath(), data);
		return data;
	}

	/** A file of random bytes on the box's disk; its bytes. */
	private byte[] disk(String path, int size) throws Exception {
		// The path is relative to the box's disk, e.g. "Documents/Trip/a.jpg"; mkdirs in random()
		// creates the folders along it.
		return random(new File(box.nas.disk(), path), size);
	}

	private void until(BooleanSupplier done, long ms) {
		host.settleUntil(done, ms);
	}

	private Activity open(String button) {
		return box.openFiles(host, "alice", "secret1", button);
	}

	private int row(String list, String name) {
		return Box.row(host, list, name);
	}

	/** The row of the task list's page (0 downloads, 1 uploads) that shows the file name, or null. */
	private View taskRow(int page, String name) {
		// Reads the pages of the TaskActivity on top, so the task list must be showing. The first
		// row whose file_name text matches exactly is returned; null once a task has left the
		// page, which the tests wait on for finished or deleted tasks.
		ViewGroup items = ((View) ((TaskActivity) host.top()).pages.get(page)).findViewById(R.id.item_container);
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView text = items.getChildAt(i).findViewById(R.id.file_name);
			if (text != null && name.equals(text.getText().toString())) {
				return items.getChildAt(i);
			}
		}
		return null;
	}

	private static String percent(View row) {
		// Compared as shown text, not as a number, so any change of the label counts as progress.
		return ((TextView) row.findViewById(R.id.has_finish_percent)).getText().toString();
	}

	@Test
	public void downloadsFilesAndFoldersWithProgressPauseResumeAndDelete() throws Exception {
		byte[] big = disk("Documents/big.bin", 1024 * 1024);
		byte[] a = disk("Documents/Trip/a.jpg", 10000);
		byte[] b = disk("Documents/Trip/Day2/b.txt", 5000);
		disk("Documents/movie.bin", 1024 * 1024);
		byte[] gone = disk("Documents/gone.bin", 3000);
		// Slowing the box keeps the 1 MiB download running long enough to catch progress and to
		// pause it part-way.
		box.nas.rate(200 * 1024);
		open("public_file_btn");
		host.tapItem("file_list", row("file_list", "Documents"));
		host.tapInItem("file_list", row("file_list", "big.bin"), "file_list_menu_download");
		// Two back taps return to the main screen, whose right button opens the task list.
		host.tap("left_button");
		host.tap("left_button");
		assertTrue(host.tap("right_button") instanceof TaskActivity);
		View row = taskRow(0, "big.bin");
		String shown = percent(row);
		// The first percent shown is kept and must change within 5 s, so live progress reaches the
		// row and not just the final state.
		until(() -> !percent(row).equals(shown), 5000); // the download's progress reaches the list
		// The same pause button toggles: this click pauses, the one further down resumes, and on a
		// failed row it starts the task again.
		row.findViewById(R.id.pause).performClick();
		host.settle(300);
		File tmp = new File(AppPaths.downloadDir, "big.bin.tmp");
		// The .tmp size after 300 ms must stay the same over the next 600 ms, so pausing stops the
		// writes and not only the display.
		long paused = tmp.length();
		host.settle(600);
		assertEquals(paused, tmp.length());
		// A paused download holds a partial file, strictly between empty and the full 1 MiB.
		assertTrue(paused > 0 && paused < big.length);
		box.nas.rate(0);
		row.findViewById(R.id.pause).performClick();
		File got = new File(AppPaths.downloadDir, "big.bin");
		until(() -> got.exists(), 10000);
		// Once complete the file loses its .tmp suffix and matches the box's bytes exactly.
		assertArrayEquals(big, Files.readAllBytes(got.toPath()));
		until(() -> taskRow(0, "big.bin") == null, 2000);
		// The calls log shows the app asked for the file's MD5 by its path relative to the share.
		assertTrue(box.nas.calls().contains("filemanager.fileMd5Get filepath=Documents/big.bin"));

		host.tap("left_button");
		host.tap("data_manager");
		host.tap("public_file_btn");
		host.tapItem("file_list", row("file_list", "Documents"));
		// Holding the Trip row starts selection mode; its check box then selects the folder for
		// muti_download.
		host.holdItem("file_list", row("file_list", "Trip"));
		host.tapInItem("file_list", row("file_list", "Trip"), "selected");
		host.tap("muti_download");
		File tripA = new File(AppPaths.downloadDir, "Trip/a.jpg");
		File tripB = new File(AppPaths.downloadDir, "Trip/Day2/b.txt");
		// The folder's tree is rebuilt under the download folder, nested Day2 included.
		until(() -> tripA.exists() && tripB.exists(), 5000);
		assertArrayEquals(a, Files.readAllBytes(tripA.toPath()));
		assertArrayEquals(b, Files.readAllBytes(tripB.toPath()));

		File away = new File(box.nas.disk(), "gone.bin");
		// Moving the file away after the listing was loaded leaves its row showing, so its
		// download starts and then fails.
		assertTrue(new File(box.nas.disk(), "Documents/gone.bin").renameTo(away)); // gone from the box since it was listed
		host.tapInItem("file_list", row("file_list", "gone.bin"), "file_list_menu_download");
		// Slowing the box again keeps movie.bin in progress when its task is deleted.
		box.nas.rate(100 * 1024);
		host.tapInItem("file_list", row("file_list", "movie.bin"), "file_list_menu_download");
		host.tap("left_button");
		host.tap("left_button");
		host.tap("right_button");
		File movie = new File(AppPaths.downloadDir, "movie.bin.tmp");
		until(() -> movie.length() > 0, 5000);
		taskRow(0, "movie.bin").findViewById(R.id.delete).performClick();
		// dialog_button2 confirms the delete; the row goes at once, and after 500 ms neither the
		// .tmp nor a finished file remains.
		host.tap("dialog_button2");
		assertEquals(null, taskRow(0, "movie.bin"));
		host.settle(500);
		assertFalse(movie.exists() || new File(AppPaths.downloadDir, "movie.bin").exists());

		View failed = taskRow(0, "gone.bin");
		// The failed gone.bin task stays in the list with its warning icon visible.
		assertEquals(View.VISIBLE, failed.findViewById(R.id.task_warn).getVisibility());
		assertTrue(away.renameTo(new File(box.nas.disk(), "Documents/gone.bin")));
		// With the file back in place, the failed row's button restarts the download, which then
		// completes with the original bytes.
		failed.findViewById(R.id.pause).performClick();
		File back = new File(AppPaths.downloadDir, "gone.bin");
		until(() -> back.exists(), 5000);
		assertArrayEquals(gone, Files.readAllBytes(back.toPath()));
	}

	/** A file on the phone's storage, listed in its media database's table (images, video, audio) unless null. */
	private byte[] phone(String path, int size, String table) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		byte[] data = random(f, size);
		// With a null table the file only exists on disk, as the camera backup and local file
		// upload find files by folder.
		if (table != null) {
			ContentValues values = new ContentValues();
			values.put("_data", f.getPath());
			values.put("_size", size);
			// The title is the name up to its first dot, e.g. "p1" for p1.jpg.
			values.put("title", f.getName().substring(0, f.getName().indexOf('.')));
			values.put("width", 640);
			values.put("height", 480);
			// Every row gets the same 640x480 size and 67500 ms duration, whichever table it goes
			// into.
			values.put("duration", 67500);
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(Uri.parse("content://media/external/" + table + "/media"), values);
		}
		return data;
	}

	private byte[] box(String path) throws Exception {
		return Files.readAllBytes(new File(box.nas.disk(), path).toPath());
	}

	/** Waits until the box holds each of the files with the given bytes (path, bytes, path, bytes ...). */
	private void onTheBox(Object... pathsAndBytes) throws Exception {
		BooleanSupplier all = () -> {
			for (int i = 0; i < pathsAndBytes.length; i += 2) {
				// Only lengths are compared while waiting, as a cheap test of arrival; a missing
				// file reads as length 0. The full byte comparison follows once all lengths match.
				if (new File(box.nas.disk(), (String) pathsAndBytes[i]).length() != ((byte[]) pathsAndBytes[i + 1]).length) {
					return false;
				}
			}
			return true;
		};
		until(all, 5000);
		for (int i = 0; i < pathsAndBytes.length; i += 2) {
			// The path is the assertion's message, so a failure names the file that differs.
			assertArrayEquals((String) pathsAndBytes[i], (byte[]) pathsAndBytes[i + 1], box((String) pathsAndBytes[i]));
		}
	}

	/** Opens the upload page of the main screen's upload menu (0 videos, 1 pictures, 2 music, 3 files) once it has loaded. */
	private Activity upload(int entry) {
		host.tap("file_upload_button");
		host.tapItem("menu_list", entry);
		// The three media entries wait until their select-all right button shows, meaning the list
		// has loaded. Entry 3 opens the local file browser, which the caller checks instead.
		if (entry < 3) {
			until(() -> host.find("right_button").getVisibility() == View.VISIBLE, 5000);
		}
		return host.top();
	}

	@Test
	public void uploadsThePhonesPicturesVideosMusicAndFilesToTheChosenFolder() throws Exception {
		byte[] p1 = phone("Pictures/p1.jpg", 300000, "images");
		byte[] p2 = phone("Pictures/p2.jpg", 1000, "images");
		byte[] v1 = phone("Movies/v1.mp4", 2000, "video");
		byte[] m1 = phone("Music/m1.mp3", 3000, "audio");
		byte[] m2 = phone("Music/m2.mp3", 4000, "audio");
		box.home(host, "alice", "secret1");

		UpLoadActivity pictures = (UpLoadActivity) upload(1);
		// Select all marks both pictures, which upload to Photo, the pictures page's folder when
		// none is chosen.
		host.tap("right_button"); // select all
		((View) pictures.pages.get(0)).findViewById(R.id.picture_upload).performClick();
		onTheBox("Photo/p1.jpg", p1, "Photo/p2.jpg", p2);

		UpLoadActivity videos = (UpLoadActivity) upload(0);
		View page = (View) videos.pages.get(0);
		// file_logo opens the box's folder picker; two back taps reach its top, and private_list
		// then start choose Private/alice.
		page.findViewById(R.id.file_logo).performClick();
		until(() -> host.top() instanceof FileManageActivity, 5000);
		host.tap("left_button");
		host.tap("left_button");
		host.tap("private_list");
		host.tap("start");
		assertTrue(((TextView) page.findViewById(R.id.upload_to_address)).getText().toString().contains("Private/alice"));
		host.tap("right_button");
		page.findViewById(R.id.music_upload).performClick();
		onTheBox("Private/alice/v1.mp4", v1);

		UpLoadActivity music = (UpLoadActivity) upload(2);
		AdapterView<?> list = ((View) music.pages.get(0)).findViewById(R.id.music_list);
		// Clicking only row 1 selects m2.mp3 alone, so m1.mp3 must not reach the box.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		((View) music.pages.get(0)).findViewById(R.id.music_upload).performClick();
		onTheBox("Music/m2.mp3", m2);
		assertFalse(new File(box.nas.disk(), "Music/m1.mp3").exists());

		byte[] a = phone("Docs/a.txt", 100, null);
		byte[] b = phone("Docs/Old/b.txt", 200, null);
		// A file outside Docs, in a folder the test never opens.
		phone("Notes/c.txt", 300, null);
		assertTrue(upload(3) instanceof LocalFileUploadActivity);
		host.tapItem("local_file_list", row("local_file_list", "Docs"));
		TextView name = ((ViewGroup) host.find("local_file_list")).getChildAt(row("local_file_list", "a.txt")).findViewById(R.id.file_name);
		// The name's view must be at least as wide as its measured text, or the name would be cut
		// beside the check box.
		assertTrue(name.getWidth() >= name.getPaint().measureText("a.txt")); // the name shows beside the check box
		host.tap("file_logo");
		until(() -> host.top() instanceof FileManageActivity, 5000);
		host.tap("left_button");
		// Choosing start from the picker's top sets Public as the target; select all then takes
		// a.txt and the Old folder, whose nesting is kept.
		host.tap("start");
		host.tap("right_button");
		host.tap("file_upload");
		onTheBox("Public/a.txt", a, "Public/Old/b.txt", b);
	}

	private long count(String call) {
		// Counts only exact matches, so a call with other arguments does not count.
		return box.nas.calls().stream().filter(call::equals).count();
	}

	@Test
	public void backsUpNewCameraPicturesOnceToThePublicOrPrivateBackupFolder() throws Exception {
		byte[] c1 = phone("DCIM/Camera/c1.jpg", 5000, null);
		byte[] v1 = phone("DCIM/Camera/v1.mp4", 6000, null);
		// Neither picture nor video, so the backup must leave it behind.
		phone("DCIM/Camera/notes.txt", 100, null);
		box.home(host, "alice", "secret1");
		host.tap("left_button");
		assertTrue(host.tap("album_backup") instanceof SettingHCCAlbumBackupActivity);
		host.tap("automatic_backup_local_picture_togglebutton");
		// Backups go to a folder for the user and the phone's model.
		String folder = "Camera_Auto_Upload/alice/" + Build.MODEL + "/";
		onTheBox(folder + "c1.jpg", c1, folder + "v1.mp4", v1);
		byte[] c2 = phone("DCIM/Camera/c2.jpg", 7000, null);
		// A picture taken after backup is on gets uploaded with no further tap.
		onTheBox(folder + "c2.jpg", c2);
		host.settle(500);
		// c1.jpg's MD5 is asked for exactly once although c2 started another pass, so files
		// already backed up are not checked or sent again.
		assertEquals(1, count("filemanager.fileMd5Get filepath=" + folder + "c1.jpg"));
		assertFalse(new File(box.nas.disk(), folder + "notes.txt").exists());

		host.tap("backup_to_private_folder_togglebutton");
		String mine = "Private/alice/Camera_Auto_Upload/" + Build.MODEL + "/";
		// Turning on the private folder sends every camera file again, under
		// Private/alice/Camera_Auto_Upload/<model>/.
		onTheBox(mine + "c1.jpg", c1, mine + "c2.jpg", c2, mine + "v1.mp4", v1);
		// After pic_file_types only pictures are backed up: c3.jpg arrives but v2.mp4 does not,
		// and c3.jpg skips the public folder.
		host.tap("pic_file_types");
		phone("DCIM/Camera/v2.mp4", 8000, null);
		byte[] c3 = phone("DCIM/Camera/c3.jpg", 9000, null);
		onTheBox(mine + "c3.jpg", c3);
		host.settle(500);
		assertFalse(new File(box.nas.disk(), mine + "v2.mp4").exists() || new File(box.nas.disk(), folder + "c3.jpg").exists());
		assertEquals(1, count("filemanager.fileMd5Get filepath=" + mine + "c1.jpg"));
	}

	/** Writes the text into the file, last modified at the time (0: now); its bytes. */
	private static byte[] write(File f, String text, long time) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// With time 0 the file keeps the modification time the write gave it.
		if (time > 0) {
			f.setLastModified(time);
		}
		return text.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void syncsTheFolderBothWaysByHandAndOnItsSchedule() throws Exception {
		String boxSync = "Private/alice/Auto_Sync/";
		byte[] r1 = disk(boxSync + "remote.txt", 100);
		byte[] r2 = disk(boxSync + "Trips/r2.txt", 200);
		disk(boxSync + "both.txt", 10);
		disk(boxSync + "old.txt", 10);
		disk(boxSync + "Notes/n.txt", 10);
		box.home(host, "alice", "secret1");
		// The phone side of the sync is the folder the application names.
		File local = new File(((BeaconApplication) RuntimeEnvironment.getApplication()).getSyncFolder());
		// The first sync runs on its own after login and ends with a syncmanager.syncDirDone call;
		// the 200 ms settle lets the last local writes land.
		until(() -> box.nas.calls().stream().anyMatch(c -> c.startsWith("syncmanager.syncDirDone")), 5000);
		host.settle(200);
		assertArrayEquals(r1, Files.readAllBytes(new File(local, "remote.txt").toPath()));
		assertArrayEquals(r2, Files.readAllBytes(new File(local, "Trips/r2.txt").toPath()));

		// changes on both sides; the rule: the phone's copy wins
		host.tap("left_button");
		assertTrue(host.tap("sync_folder") instanceof SettingHCCSyscFolderActivity);
		host.tap("sysc_rules_client_priority_layout");
		host.tap("left_button");
		host.tap("left_button");
		// Ten seconds ahead of now, so the edited files are newer than the last sync on both
		// sides.
		long later = System.currentTimeMillis() + 10000;
		byte[] mine = write(new File(local, "local.txt"), "mine", 0);
		byte[] edited = write(new File(local, "remote.txt"), "edited on the phone", later);
		assertTrue(new File(local, "Trips/r2.txt").delete());
		byte[] phoneBoth = write(new File(local, "both.txt"), "phone's both", later);
		// both.txt changes on both sides at the same time, so only the chosen rule decides which
		// copy wins.
		write(new File(box.nas.disk(), boxSync + "both.txt"), "box's both", later);
		byte[] b2 = disk(boxSync + "box2.txt", 300);
		assertTrue(new File(box.nas.disk(), boxSync + "old.txt").delete());
		assertTrue(host.tap("right_button") instanceof TaskActivity);
		host.tap("syn_btn");
		// Under the phone-wins rule, the new local file, the local edit and the phone's both.txt
		// all reach the box.
		onTheBox(boxSync + "local.txt", mine, boxSync + "remote.txt", edited, boxSync + "both.txt", phoneBoth);
		// Changes on the box still come down where there is no conflict: box2.txt arrives and
		// old.txt, deleted on the box, goes from the phone.
		until(() -> new File(local, "box2.txt").exists() && !new File(local, "old.txt").exists(), 5000);
		assertArrayEquals(b2, Files.readAllBytes(new File(local, "box2.txt").toPath()));
		// The local delete of Trips/r2.txt is carried to the box.
		assertFalse(new File(box.nas.disk(), boxSync + "Trips/r2.txt").exists());
		until(() -> host.screen().contains("Last sync"), 5000);

		// every hour, the box's copy wins; the alarm comes while the phone is off the Wi-Fi
		host.tap("left_button");
		host.tap("left_button");
		host.tap("sync_folder");
		host.tap("sysc_rules_hcc_priority_layout");
		host.tap("sysc_every_hour");
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Picks the alarm whose PendingIntent carries the sync receiver's action; get() fails the
		// test if none is scheduled.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().stream().filter(a -> a.operation != null
				&& "com.lenovo.homecloud.asynctask.syncalarmreceiver".equals(shadowOf(a.operation).getSavedIntent().getAction()))
				.findFirst().get();
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(alarm.triggerAtTime);
		// The trigger lies on a full hour, e.g. 10:00:00, and at most an hour ahead.
		assertEquals(0, next.get(Calendar.MINUTE) * 60 + next.get(Calendar.SECOND)); // the next full hour
		assertTrue(alarm.triggerAtTime - System.currentTimeMillis() <= 3600000);
		host.tap("left_button");
		host.tap("left_button");
		host.tap("right_button");
		later += 20000;
		write(new File(local, "both.txt"), "phone's both again", later);
		// The box's copy is made a second newer, but it is the box-wins rule that makes it win
		// here.
		byte[] boxBoth = write(new File(box.nas.disk(), boxSync + "both.txt"), "box's both again", later + 1000);
		byte[] b3 = disk(boxSync + "box3.txt", 400);
		host.wifi(false);
		// The clock is moved to the trigger time before firing, so the app sees the hour reached.
		ShadowSystemClock.advanceBy(Duration.ofMillis(alarm.triggerAtTime - System.currentTimeMillis()));
		shadowOf(alarms).fireAlarm(alarm);
		// With Wi-Fi off the sync task waits, and box3.txt must not arrive while it does.
		until(() -> host.screen().contains(string(R.string.task_waiting_wifi)), 5000);
		host.settle(500);
		assertFalse(new File(local, "box3.txt").exists());
		host.wifi(true);
		// Turning Wi-Fi back on lets the waiting sync finish: box3.txt comes down and the box's
		// both.txt replaces the phone's.
		until(() -> new File(local, "box3.txt").exists(), 5000);
		assertArrayEquals(b3, Files.readAllBytes(new File(local, "box3.txt").toPath()));
		until(() -> host.screen().contains("Last sync"), 5000);
		assertArrayEquals(boxBoth, Files.readAllBytes(new File(local, "both.txt").toPath()));

		host.tap("left_button");
		host.tap("data_manager");
		assertTrue(host.tap("local_user_sync_file_btn") instanceof LocalUserSyncFileActivity);
		for (String name : new String[] { "Notes", "Trips", "box3.txt", "both.txt", "local.txt" }) {
			// Each folder and file left by the two syncs is looked up in the local sync folder's
			// list.
			row("local_file_list", name);
		}
	}

	@Test
	public void aCrashIsLoggedAndTheTaskServiceStopsItsTransfersAndRestartsTheApp() throws Exception {
		disk("Documents/big.bin", 1024 * 1024);
		// Slowing the box keeps the download running when the crash comes.
		box.nas.rate(100 * 1024);
		open("public_file_btn");
		host.tapItem("file_list", row("file_list", "Documents"));
		host.tapInItem("file_list", row("file_list", "big.bin"), "file_list_menu_download");
		File tmp = new File(AppPaths.downloadDir, "big.bin.tmp");
		until(() -> tmp.length() > 0, 5000);
		List<Integer> exits = new ArrayList<>();
		// checkPermission allows everything else, while checkExit records the status and throws,
		// so the app's exit call ends neither the JVM nor the test.
		System.setSecurityManager(new SecurityManager() { // the process's end is recorded, and the test's JVM goes on
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit");
			}
		});
		try {
			Thread crash = new Thread(() -> {
				// An exception nobody catches on a plain thread goes to the default
				// uncaught-exception handler, where the crash handling runs.
				throw new IllegalStateException("a fault on the app's thread");
			});
			crash.start();
			// Joining makes sure the handler, and the exit it calls, have finished before the
			// checks.
			crash.join();
		} finally {
			// Removed in finally so later tests run without it even if the join is interrupted.
			System.setSecurityManager(null);
		}
		// Exactly one exit, with status 0.
		assertEquals(List.of(0), exits);
		File[] logs = new File(AppPaths.logDir).listFiles();
		// Only the first file in the log folder is read, since listFiles gives no order and one
		// log is expected.
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("a fault on the app's thread"));
		host.settle(500); // the chunk on its way lands
		long stopped = tmp.length();
		host.settle(500);
		// After a chunk already sent has landed, the partial file must stop growing: the task
		// service stopped the transfer.
		assertEquals(stopped, tmp.length());
		assertTrue(host.top() instanceof StartActivity);
		assertEquals(string(R.string.exception), ShadowToast.getTextOfLatestToast());
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
