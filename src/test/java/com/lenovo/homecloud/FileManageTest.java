/*
 * Drives the app through its file screens the way a user taps them, then checks both the screen's
 * text and the files on the box's disk or the phone's storage. Each test lays out files with
 * disk(), logs in with open(), and finds rows with row(), which waits until a name is listed
 * before its position is used. shows() and toast() wait for what the box's replies bring about
 * before asserting, as those replies arrive while the app runs. JUnit makes a new instance for
 * each test, so each gets its own Box with a fresh temp disk, which the rule deletes afterwards.
 */
package com.lenovo.homecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.lenovo.homecloud.content.AppPaths;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The box's files from the main screen's file-manager page, against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileManageTest {

	/**
	 * Starts the box before each test and stops it after; open() logs in as alice with secret1,
	 * and the admin account, password admin, is used by the test that makes folders in the public
	 * root.
	 */
	@Rule
	public final Box box = new Box("user.alice=secret1,alice@example.org,user,1", "user.admin=admin,admin@example.org,admin,1");
	/**
	 * One Host drives the app for the whole test; Box.tapTheBox keeps it, so the rule's stop
	 * closes the app before the box goes down.
	 */
	private final Host host = new Host();

	/** A file (or, with null text, a folder) on the box's disk. */
	private File disk(String path, String text) throws Exception {
		File f = file(path);
		// Parent folders are made first, so a nested path works in one call.
		f.getParentFile().mkdirs();
		if (text == null) {
			f.mkdirs();
		} else {
			// Written as UTF-8, replacing any file already there; the file is returned so a caller
			// can set its time.
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		return f;
	}

	private File file(String path) {
		// Resolves against the disk that Box.start made, so it only works once the rule has
		// started the box.
		return new File(box.nas.disk(), path);
	}

	/** Runs the app until what the box's replies bring about holds, at most 5 s. */
	private void until(BooleanSupplier done) {
		host.settleUntil(done, 5000);
	}

	/** Waits for the toast with the string and checks that it is the last one shown. */
	private void toast(int id) {
		// showedToast looks at every toast since the last reset, so the wait also passes on an
		// earlier one; the check on the latest toast then fails if another has been shown since.
		until(() -> ShadowToast.showedToast(string(id)));
		assertEquals(string(id), ShadowToast.getTextOfLatestToast());
	}

	/** Taps the row that shows the name: the intent that then goes to another app's screen. */
	private Intent openRow(String list, String name) {
		// The wait compares references, so it ends when a new intent has gone out, even one equal
		// to the last.
		Intent before = host.otherApp();
		host.tapItem(list, row(list, name));
		until(() -> host.otherApp() != before);
		return host.otherApp();
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
	}

	/** Logs in as alice and taps the file-manager page's button (public_file_btn, private_file_btn ...). */
	private Activity open(String button) {
		return open("alice", "secret1", button);
	}

	private Activity open(String user, String password, String button) {
		return box.openFiles(host, user, password, button);
	}

	private int row(String list, String name) {
		return Box.row(host, list, name);
	}

	/** Waits until the screen shows each text and none of the texts after "!". */
	private void shows(String... texts) {
		// A text with a leading ! passes when the screen lacks it without the mark, a plain text
		// when the screen has it: for !Private, a screen containing Private makes both sides true
		// and so fails.
		BooleanSupplier all = () -> {
			String screen = host.screen();
			for (String text : texts) {
				if (text.startsWith("!") == screen.contains(text.substring(text.startsWith("!") ? 1 : 0))) {
					return false;
				}
			}
			return true;
		};
		until(all);
		// Checked again after the wait, so a screen that never matched fails with its whole text
		// as the message.
		assertTrue(host.screen(), all.getAsBoolean());
	}

	@Test
	public void browsesPublicAndPrivateFoldersWithTheBoxsNamesSizesAndDates() throws Exception {
		// Set as both files' last-modified time and formatted below in the local time zone with
		// the list's pattern.
		long monday = 1709560800000L;
		disk("Music/Rock/song.mp3", "la la la").setLastModified(monday);
		// 1536 characters of x, so 1536 bytes, which the list shows as 1536 / 1024 = 1.50KB.
		disk("Documents/notes.txt", new String(new char[1536]).replace('\0', 'x')).setLastModified(monday);
		disk("Private/alice/Trip/a.jpg", "jpg");
		assertTrue(open("public_file_btn") instanceof FileManageActivity);
		// The header is the title, then the path, which is empty at the root; Private is on the
		// disk at the root yet stays out of the public list.
		shows("Public\n\n", "Music", "Documents", "!Private");
		host.tapItem("file_list", row("file_list", "Documents"));
		shows("Public\n/Documents\n", "notes.txt", "1.50KB", new SimpleDateFormat("yyyy/MM/dd    HH:mm").format(new Date(monday)));
		// left_button goes up one folder at a time; from the root it returns to MainActivity, as
		// the last tap checks.
		host.tap("left_button");
		host.tapItem("file_list", row("file_list", "Music"));
		host.tapItem("file_list", row("file_list", "Rock"));
		shows("Public\n/Music/Rock\n", "song.mp3");
		host.tap("left_button");
		shows("Public\n/Music\n", "Rock", "!song.mp3");
		host.tap("left_button");
		shows("Public\n\n", "Documents");
		assertTrue(host.tap("left_button") instanceof MainActivity);

		// The private list starts in the user's own folder under Private, so its header shows
		// alice and the paths below it.
		host.tap("private_file_btn");
		host.tapItem("file_list", row("file_list", "Trip"));
		shows("alice/Trip\n", "a.jpg");
		host.tap("left_button");
		shows("alice\n", "Trip", "!a.jpg");
		assertTrue(host.tap("left_button") instanceof MainActivity);
	}

	@Test
	public void opensDocumentsAndPicturesOverWebdavAndStreamsMusic() throws Exception {
		disk("Documents/notes.txt", "first draft");
		disk("Documents/manual.pdf", "%PDF-1.4");
		disk("Documents/face.jpg", "jpeg bytes");
		disk("Music/song.mp3", "la la la");
		open("public_file_btn");
		host.tapItem("file_list", row("file_list", "Documents"));

		// A document opens in another app as a local copy: the intent's data is a file path whose
		// bytes equal the box's file.
		Intent view = openRow("file_list", "notes.txt");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		File local = new File(view.getData().getPath());
		assertEquals("first draft", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
		// The copy is changed and its time moved 2000 ms later; after the viewer closes, the copy
		// is deleted and the new text is on the box.
		Files.write(local.toPath(), "second draft".getBytes(StandardCharsets.UTF_8));
		local.setLastModified(local.lastModified() + 2000);
		host.comeBack(Activity.RESULT_CANCELED, null);
		until(() -> !local.exists());
		assertEquals("second draft", read("Documents/notes.txt"));

		view = openRow("file_list", "manual.pdf");
		assertEquals("application/pdf", view.getType());
		assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));
		host.comeBack(Activity.RESULT_CANCELED, null);

		// A picture opens for editing; the editor's result is a different file, handed back with
		// RESULT_OK, whose bytes replace the box's picture and which is then removed.
		assertEquals(Intent.ACTION_EDIT, openRow("file_list", "face.jpg").getAction());
		File edited = new File(local.getParentFile(), "edited.jpg");
		Files.write(edited.toPath(), "retouched".getBytes(StandardCharsets.UTF_8));
		host.comeBack(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(edited)));
		until(() -> !edited.exists());
		assertEquals("retouched", read("Documents/face.jpg"));
		// the lock was given back: it opens again, with no question
		assertEquals(Intent.ACTION_EDIT, openRow("file_list", "face.jpg").getAction());
		assertFalse(host.screen(), ShadowDialog.getLatestDialog().isShowing());
		host.comeBack(Activity.RESULT_CANCELED, null);

		host.tap("left_button");
		host.tapItem("file_list", row("file_list", "Music"));
		// Music is not copied: the intent's data is a URL on the box's HTTP port, and reading it
		// gives the file's bytes.
		view = openRow("file_list", "song.mp3");
		assertEquals("audio/mpeg", view.getType());
		try (InputStream in = new URL(view.getDataString()).openStream()) {
			assertEquals("la la la", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void makesRenamesAndDeletesAndReportsWhatTheBoxRefuses() throws Exception {
		disk("Documents/Old", null);
		disk("Documents/a.txt", "a");
		disk("Documents/b.txt", "b");
		disk("Documents/c.txt", "c");
		disk("Documents/d.txt", "d");
		open("admin", "admin", "public_file_btn");
		assertTrue(host.tap("right_button") instanceof NewFileActivity);
		// Private is refused as a new folder name, with the format message.
		host.type("new_name", "Private");
		host.tap("rename");
		toast(R.string.odm_error_folder_format_not_correct);
		host.type("new_name", "Letters");
		EditText name = (EditText) host.find("new_name");
		name.setSelection(7);
		name.append(" "); // a space typed at the end is trimmed off
		assertEquals("Letters", name.getText().toString());
		name.setText("Letters".repeat(36) + "ab"); // 254 bytes, the longest name
		name.setSelection(254);
		// At 36 × 7 + 2 = 254 ASCII bytes nothing more is taken, so the appended c is dropped.
		name.append("c");
		assertEquals("Letters".repeat(36) + "ab", name.getText().toString());
		name.setSelection(0, 254); // the whole name pasted over with one as long, but longer in bytes
		// 253 x plus one character of three UTF-8 bytes makes 256 bytes, over 254, so the whole
		// character is cut and the 253 x are left.
		name.getText().replace(0, 254, "x".repeat(253) + "\u5b57");
		assertEquals("x".repeat(253), name.getText().toString());
		name.setSelection(0, 253);
		// 90 three-byte characters are 270 bytes; 84 of them are 252 and an 85th would make 255,
		// so 84 stay.
		name.getText().replace(0, 253, "\u5b57".repeat(90));
		assertEquals("\u5b57".repeat(84), name.getText().toString());
		host.type("new_name", "Letters");
		host.tap("rename");
		// The new folder opens at once, with its path in the header.
		shows("Public\n/Letters\n");
		assertTrue(file("Letters").isDirectory());
		host.tap("left_button");
		host.tapItem("file_list", row("file_list", "Documents"));

		host.tap("right_button");
		host.type("new_name", "Old");
		host.tap("rename");
		// A name already in this folder is refused, while Letters, which exists only in the root,
		// is taken here.
		toast(R.string.odm_error_folder_already_exist);
		host.type("new_name", "Letters");
		host.tap("rename");
		shows("Public\n/Documents/Letters\n");
		assertTrue(file("Documents/Letters").isDirectory());
		host.tap("left_button");

		// file_menu opens the row's menu; its items are then tapped in the same row.
		host.tapInItem("file_list", row("file_list", "a.txt"), "file_menu");
		assertTrue(host.tapInItem("file_list", row("file_list", "a.txt"), "file_list_menu_rename") instanceof ReNameActivity);
		// Spaces only, then another file's name, then a free name: only the last renames, and the
		// content stays.
		host.type("new_name", "   ");
		host.tap("rename");
		toast(R.string.file_list_file_space_only);
		host.type("new_name", "b.txt");
		host.tap("rename");
		toast(R.string.odm_error_new_file_name_exist);
		host.type("new_name", "apple.txt");
		host.tap("rename");
		shows("apple.txt", "!a.txt");
		assertEquals("a", read("Documents/apple.txt"));
		host.tapInItem("file_list", row("file_list", "Old"), "file_list_menu_rename");
		host.type("new_name", "Older");
		host.tap("rename");
		shows("Older");
		assertTrue(file("Documents/Older").isDirectory());

		host.tapInItem("file_list", row("file_list", "Older"), "file_list_menu_delete");
		// dialog_button2 confirms the delete.
		host.tap("dialog_button2");
		shows("!Older");
		assertFalse(file("Documents/Older").exists());
		host.tapInItem("file_list", row("file_list", "apple.txt"), "file_list_menu_delete");
		host.tap("dialog_button2");
		shows("!apple.txt");
		assertFalse(file("Documents/apple.txt").exists());
		assertEquals(string(R.string.file_list_deletesuc), ShadowToast.getTextOfLatestToast());

		// A long press starts multiple selection; each tap on selected adds a row, and the screen
		// shows the count, here (2).
		host.holdItem("file_list", row("file_list", "b.txt"));
		host.tapInItem("file_list", row("file_list", "b.txt"), "selected");
		host.tapInItem("file_list", row("file_list", "c.txt"), "selected");
		shows("(2)");
		host.tap("muti_delete");
		host.tap("dialog_button2");
		shows("d.txt", "!b.txt", "!c.txt");
		assertFalse(file("Documents/b.txt").exists() || file("Documents/c.txt").exists());
		assertTrue(file("Documents/d.txt").exists());

		// Back at the root, the box refuses to delete the top-level Documents folder: its message
		// shows and d.txt is still on the disk.
		host.tap("left_button");
		host.holdItem("file_list", row("file_list", "Documents"));
		host.tapInItem("file_list", row("file_list", "Documents"), "selected");
		host.tap("muti_delete");
		host.tap("dialog_button2");
		toast(R.string.odm_error_filedeletev2_can_not_del_9997);
		assertTrue(file("Documents/d.txt").exists());
	}

	@Test
	public void copiesAndMovesToTheFolderPickedInCopyOrMove() throws Exception {
		disk("Documents/a.txt", "a");
		disk("Documents/b.txt", "b");
		disk("Documents/Old/c.txt", "c");
		disk("Backup/b.txt", "old b");
		open("public_file_btn");
		host.tapItem("file_list", row("file_list", "Documents"));

		assertTrue(host.tapInItem("file_list", row("file_list", "a.txt"), "file_list_menu_copyto") instanceof CopyOrMoveActivity);
		// private_list moves the picker to the user's private root, shown as alice; start copies
		// there and returns to the source folder, which still lists a.txt.
		host.tap("private_list");
		shows("alice\n");
		host.tap("start");
		toast(R.string.file_list_copysuc);
		shows("Public\n/Documents\n", "a.txt");
		assertEquals("a", read("Private/alice/a.txt"));

		host.tapInItem("file_list", row("file_list", "b.txt"), "file_list_menu_copyto");
		host.tap("public_list");
		host.tapItem("file_list", row("file_list", "Backup"));
		host.tap("start");
		// A file already in the target is not overwritten: the copy fails, the exists message was
		// among the toasts, and Backup keeps its old text.
		toast(R.string.file_list_copyfail);
		assertTrue(ShadowToast.showedToast(string(R.string.file_list_fileexist)));
		assertEquals("old b", read("Backup/b.txt"));
		// btn_cancel leaves the picker for the folder it came from.
		host.tap("btn_cancel");
		shows("Public\n/Documents\n");

		disk("Private/alice/Old", null); // a folder's copy that the box refuses ends as one too
		host.tapInItem("file_list", row("file_list", "Old"), "file_list_menu_copyto");
		host.tap("private_list");
		shows("alice\n");
		// Clears earlier toasts, so the exists message checked next must come from this copy.
		ShadowToast.reset();
		host.tap("start");
		toast(R.string.file_list_copyfail);
		assertTrue(ShadowToast.showedToast(string(R.string.file_list_fileexist)));
		// Nothing is merged into the existing folder: c.txt is not copied in.
		assertFalse(file("Private/alice/Old/c.txt").exists());
		host.tap("btn_cancel");
		shows("Public\n/Documents\n");

		// A file and a folder moved together land in Backup with the folder's content, and both
		// leave Documents.
		host.holdItem("file_list", row("file_list", "a.txt"));
		host.tapInItem("file_list", row("file_list", "a.txt"), "selected");
		host.tapInItem("file_list", row("file_list", "Old"), "selected");
		assertTrue(host.tap("muti_moveto") instanceof CopyOrMoveActivity);
		host.tap("public_list");
		host.tapItem("file_list", row("file_list", "Backup"));
		host.tap("start");
		toast(R.string.file_list_movesuc);
		shows("Public\n/Documents\n", "b.txt", "!a.txt", "!Old");
		assertEquals("a", read("Backup/a.txt"));
		assertEquals("c", read("Backup/Old/c.txt"));
		assertFalse(file("Documents/a.txt").exists() || file("Documents/Old").exists());
	}

	@Test
	public void sharesAndUnsharesAPrivateFolder() throws Exception {
		disk("Private/alice/Trip/a.jpg", "jpg");
		disk("Private/alice/Music", null);
		disk("Music", null);
		open("private_file_btn");
		// A private folder whose name is already in the public root cannot be shared.
		host.tapInItem("file_list", row("file_list", "Music"), "file_list_menu_share");
		toast(R.string.file_list_same_folder_name_exist);
		host.tapInItem("file_list", row("file_list", "Trip"), "file_menu");
		// Sharing puts Trip in the public list with its content.
		host.tapInItem("file_list", row("file_list", "Trip"), "file_list_menu_share");
		toast(R.string.file_list_sharesuc);
		host.tap("left_button");
		host.tap("public_file_btn");
		host.tapItem("file_list", row("file_list", "Trip"));
		shows("Public\n/Trip\n", "a.jpg");
		host.tap("left_button");
		// Two steps up: from /Trip to the public root, then to MainActivity.
		host.tap("left_button");

		host.tap("private_file_btn");
		// Sharing a shared folder again takes the share back, so Trip leaves the public list while
		// Music stays.
		host.tapInItem("file_list", row("file_list", "Trip"), "file_list_menu_share");
		toast(R.string.file_list_sharecanclesuc);
		host.tap("left_button");
		host.tap("public_file_btn");
		shows("Music", "!Trip");
	}

	@Test
	public void searchFindsFilesUnderTheFolderAndOpensAFoundFolder() throws Exception {
		disk("Music/Rock/Summer song.mp3", "la");
		disk("Music/Summer/old.mp3", "la");
		disk("Documents/summer.txt", "hot");
		open("public_file_btn");
		host.tapItem("file_list", row("file_list", "Music"));
		shows("Public\n/Music\n");
		// The search covers the folder that is shown, here /Music.
		assertTrue(host.tap("search_button") instanceof FileSearchList);
		host.type("title_search", "winter");
		host.tap("file_search");
		toast(R.string.file_list_no_result);
		host.type("title_search", "summer");
		host.tap("file_search");
		// Searching summer from /Music finds two, Summer song.mp3 and the folder Summer, matched
		// regardless of case; summer.txt under Documents lies outside the folder, and old.mp3 does
		// not match.
		shows(String.format(string(R.string.file_list_resultnum), 2), "Summer song.mp3", "Summer", "!summer.txt");
		// Tapping a found folder opens it in the file list at its path.
		assertTrue(host.tapItem("search_list", row("search_list", "Summer")) instanceof FileManageActivity);
		shows("Public\n/Music/Summer\n", "old.mp3");
	}

	@Test
	public void localFilesAreListedOpenedCopiedMovedAndDeleted() throws Exception {
		File downloads = new File(AppPaths.downloadDir);
		// AppPaths keeps the first test's storage: the app's folder lies in external storage, as on a phone
		ShadowEnvironment.setExternalStorageDirectory(new File(AppPaths.beaconDir).getParentFile().toPath());
		File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
		docs.mkdirs();
		downloads.mkdirs();
		// Each file holds its own name, so a copy can be checked by its bytes; gone.txt serves the
		// case of a file that vanishes.
		for (String name : new String[] { "report.txt", "photo.jpg", "old.txt", "gone.txt" }) {
			Files.write(new File(downloads, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(open("loacl_download_btn") instanceof LocalFileListActivity);
		shows("report.txt", "photo.jpg", "old.txt");

		// A local file opens in place: the intent's path is the file in the download folder, with
		// no copy.
		Intent view = openRow("local_file_list", "report.txt");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(new File(downloads, "report.txt").getPath(), view.getData().getPath());
		host.comeBack(Activity.RESULT_CANCELED, null);

		host.tapInItem("local_file_list", row("local_file_list", "report.txt"), "file_menu");
		host.tapInItem("local_file_list", row("local_file_list", "report.txt"), "file_list_menu_copyto");
		// The target list shows external storage, where Docs and Beacon lie; start_operation runs
		// the copy, which leaves the source.
		host.tapItem("local_file_list", row("local_file_list", "Docs"));
		host.tap("start_operation");
		toast(R.string.copy_finish);
		assertEquals("report.txt", new String(Files.readAllBytes(new File(docs, "report.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(downloads, "report.txt").exists());

		host.tapInItem("local_file_list", row("local_file_list", "photo.jpg"), "file_list_menu_moveto");
		host.tapItem("local_file_list", row("local_file_list", "Docs"));
		host.tap("start_operation");
		toast(R.string.move_finish);
		shows("report.txt", "!photo.jpg");
		assertTrue(new File(docs, "photo.jpg").exists() && !new File(downloads, "photo.jpg").exists());

		host.tapInItem("local_file_list", row("local_file_list", "gone.txt"), "file_list_menu_moveto");
		new File(downloads, "gone.txt").delete(); // by another app, while the target is picked
		host.tap("start_operation");
		// The missing file is reported, yet the move still ends with its finish message and puts
		// nothing in Docs.
		until(() -> ShadowToast.showedToast(string(R.string.file_no_exist)));
		toast(R.string.move_finish);
		assertTrue(host.top() instanceof LocalFileListActivity && !new File(docs, "gone.txt").exists());

		host.tapInItem("local_file_list", row("local_file_list", "report.txt"), "file_list_menu_moveto");
		// Beacon then download leads to the folder the file is already in.
		host.tapItem("local_file_list", row("local_file_list", "Beacon"));
		host.tapItem("local_file_list", row("local_file_list", "download"));
		// Clears the earlier finish toast, so the one checked next comes from this move.
		ShadowToast.reset();
		host.tap("start_operation"); // into the folder it is in: the file stays as it was
		toast(R.string.move_finish);
		assertEquals("report.txt", new String(Files.readAllBytes(new File(downloads, "report.txt").toPath()), StandardCharsets.UTF_8));

		host.tapInItem("local_file_list", row("local_file_list", "old.txt"), "file_list_menu_delete");
		// Confirmed with dialog_button2, the file leaves both the list and the disk.
		host.tap("dialog_button2");
		toast(R.string.delete_finsih);
		shows("report.txt", "!old.txt");
		assertFalse(new File(downloads, "old.txt").exists());
	}

	private String string(int id) {
		// Read from the top activity's resources, so it needs a screen open and is only called
		// after open().
		return host.top().getString(id);
	}
}
