/*
 * Drives the picture screens against a box holding three blank PNGs of different sizes, so that a
 * thumbnail's or page's bitmap width (40, 30 or 20) tells which picture it shows. Each test logs
 * in and opens the pictures, then either waits for a grid's thumbnails or opens the viewer at a
 * position on the All page. The viewer tests pinch, page, run the slideshow and pick menu entries
 * by index: 1 download, 2 share, 3 details, 4 delete, 5 print. They then check the box's disk, the
 * phone's download folder, the box's print record or the latest toast.
 */
package com.lenovo.homecloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.homecloud.content.AppPaths;
import com.lenovo.homecloud.network.SoapClient;
import com.lenovo.homecloud.widget.GalleryViewPager;
import com.lenovo.homecloud.widget.TouchImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Pictures on the box, from the main screen's media page: albums, timeline and all pictures with
 * their thumbnails, the viewer with its pages, zoom, details and slideshow, and its menu's
 * download, share, delete and print.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	@Rule
	public final Box box = new Box("user.alice=secret1,alice@example.org,user,1", "printer.paper=1");
	private final Host host = new Host().licensed(); // media control installed earlier, with its licence

	/** Three pictures: Trip/a (40x30) and Trip/b (30x40) from July 2017, Home/c (20x20) from 2020. */
	@Before
	public void pictures() throws Exception {
		picture("Photos/Trip/a.png", 40, 30, 1500000000000L);
		picture("Photos/Trip/b.png", 30, 40, 1500000000000L);
		picture("Photos/Home/c.png", 20, 20, 1600000000000L);
	}

	private void picture(String path, int w, int h, long time) throws Exception {
		File f = new File(box.nas.disk(), path);
		f.getParentFile().mkdirs();
		// The picture's content does not matter; only its width and height identify it.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		// The modification time places the picture in the timeline's year and month groups.
		f.setLastModified(time);
	}

	/** Logs in, closes the first login's transfer settings and opens the main screen's pictures. */
	private Object openPictures() {
		box.home(host, "alice", "secret1");
		// Returns whatever the tap brings to the front, which the first test checks is the tab
		// activity.
		return host.tap("picture_cover");
	}

	/** The grid's thumbnails are the pictures of these widths, once the loads have come in (5 s at most). */
	private void assertThumbnails(int id, int... widths) {
		// Polls for up to 5000 ms until the widths match, then asserts, so a mismatch fails with
		// both arrays shown.
		host.settleUntil(() -> Arrays.equals(widths, thumbnails((ViewGroup) host.find("picture_grid"), id)), 5000);
		assertArrayEquals(widths, thumbnails((ViewGroup) host.find("picture_grid"), id));
	}

	/** The widths of the bitmaps shown by the image views with the id in the grid's cells. */
	private static int[] thumbnails(ViewGroup grid, int id) {
		int[] widths = new int[grid.getChildCount()];
		for (int i = 0; i < widths.length; i++) {
			Drawable d = ((ImageView) grid.getChildAt(i).findViewById(id)).getDrawable();
			// -1 marks a cell whose image view shows no bitmap yet, such as a placeholder or an
			// empty view.
			widths[i] = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
		}
		return widths;
	}

	/** Opens the viewer from the All page at the picture (0 c, 1 a, 2 b). */
	private PicturePlayActivity view(int position) {
		openPictures();
		host.tap("tab_all");
		host.settle(500);
		host.tapItem("picture_grid", position);
		// settle returns the activity in front, which after the tap is the viewer.
		return (PicturePlayActivity) host.settle(500);
	}

	private static TouchImageView page(PicturePlayActivity viewer) {
		// The image view of the page that the pager shows.
		return ((GalleryViewPager) viewer.pager).mCurrentView;
	}

	@Test
	public void albumsTimelineAndAllShowTheBoxsPicturesAndAnAlbumOpensItsPictures() {
		assertTrue(openPictures() instanceof PictureTabActivity);
		host.settle(500);
		String albums = host.screen();
		// Albums are listed by name with their counts, so Home shows c (20) and Trip shows its
		// first picture a (40).
		assertTrue(albums, albums.contains("Albums\n  Timeline\n  All\n  Home\n  1\n  Trip\n  2\n"));
		assertThumbnails(R.id.photo_thumbnail, 20, 40);

		host.tap("tab_time");
		host.settle(500);
		String timeline = host.screen();
		// The newest year comes first, and tapping its month opens only c.
		assertTrue(timeline, timeline.contains("2020\n  2020-09\n  1\n  2017\n  2017-07\n  2\n"));
		assertTrue(host.tapItem("time_line_grid", 0) instanceof PictureListActivity);
		host.settle(500);
		assertTrue(host.screen(), host.screen().contains("2020-09"));
		assertThumbnails(R.id.picture_thumbnail, 20);
		host.tap("left_button");

		host.tap("tab_all");
		host.settle(500);
		// The All page holds c, a and b, in that order.
		assertThumbnails(R.id.picture_thumbnail, 20, 40, 30);

		host.tap("tab_photo");
		// Item 1 of the albums is Trip.
		assertTrue(host.tapItem("picture_grid", 1) instanceof PictureListActivity);
		host.settle(500);
		assertTrue(host.screen(), host.screen().contains("Trip"));
		assertThumbnails(R.id.picture_thumbnail, 40, 30);
	}

	@Test
	public void theViewerPagesZoomsAndShowsDetails() {
		PicturePlayActivity viewer = view(1);
		TouchImageView picture = page(viewer);
		assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		float[] fitted = new float[9];
		// Value 0 of the fitted matrix is the x scale before the pinch.
		picture.getImageMatrix().getValues(fitted);

		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		// The two fingers start 141 px apart, then move to 198 px and finally 311 px, a spread of
		// about 2.2 times.
		float[][] spread = { { 100, 100, 200, 200 }, { 80, 80, 220, 220 }, { 40, 40, 260, 260 } };
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 0; i < spread.length; i++) {
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = spread[i][0];
			at[0].y = spread[i][1];
			at[1].x = spread[i][2];
			at[1].y = spread[i][3];
			// The first step adds the second finger as pointer index 1; the later steps move both
			// fingers.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (i + 1), action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		float[] zoomed = new float[9];
		picture.getImageMatrix().getValues(zoomed);
		// Value 0 is the x scale, which must exceed 1.5 times the fitted scale after the spread.
		assertTrue(zoomed[0] + " > " + fitted[0], zoomed[0] > fitted[0] * 1.5f);

		viewer.pager.beginFakeDrag();
		// Dragging left by 60% of the width turns from page 1 to page 2.
		viewer.pager.fakeDragBy(-viewer.pager.getWidth() * 0.6f);
		viewer.pager.endFakeDrag();
		host.settle(500);
		assertEquals(2, viewer.pager.getCurrentItem());

		host.tap("right_button");
		host.tapItem("menu_list", 3);
		String details = host.screen();
		// Menu item 3 opens the details of b, which the drag brought into view.
		assertTrue(details, details.contains("[dialog]\n  Details\n  Name: b\n  Time: 2017-07-14\n"));
		assertTrue(details, details.contains("Height: 40\n  Width: 30\n"));
	}

	@Test
	public void theSlideshowShowsTheNextPictureEvery3sUntilATapStopsIt() {
		// The viewer starts on b (30); search_button starts the slideshow, which hides the pager
		// and shows pictures in autoDisplayButton.
		PicturePlayActivity viewer = view(2);
		host.tap("search_button");
		assertEquals(View.GONE, viewer.pager.getVisibility());
		assertEquals(30, ((BitmapDrawable) viewer.autoDisplayButton.getDrawable()).getBitmap().getWidth());
		host.settle(3100);
		// After 3.1 s the slideshow wraps round from b to c (20), and after another 3.1 s it shows
		// a (40).
		assertEquals(20, ((BitmapDrawable) viewer.autoDisplayButton.getDrawable()).getBitmap().getWidth());
		host.settle(3100);
		assertEquals(40, ((BitmapDrawable) viewer.autoDisplayButton.getDrawable()).getBitmap().getWidth());
		host.tap("auto_display");
		assertEquals(View.VISIBLE, viewer.pager.getVisibility());
		// Tapping the slideshow stops it, and the pager returns at a (index 1) and stays there.
		assertEquals(1, viewer.pager.getCurrentItem());
		host.settle(3100);
		assertEquals(1, viewer.pager.getCurrentItem());

		// stopped on the last picture, after the slideshow has wrapped round to the first
		host.tap("search_button");
		host.settle(3100);
		// Restarted from a, the slideshow shows b after 3.1 s, so the stop leaves the pager at
		// index 2.
		assertEquals(30, ((BitmapDrawable) viewer.autoDisplayButton.getDrawable()).getBitmap().getWidth());
		host.tap("auto_display");
		assertEquals(2, viewer.pager.getCurrentItem());
		host.tap("right_button");
		host.tapItem("menu_list", 3);
		assertTrue(host.screen(), host.screen().contains("Name: b\n"));
	}

	@Test
	public void downloadAndShareFetchThePictureToThePhone() throws Exception {
		view(2);
		host.tap("right_button");
		// Menu item 1 downloads the shown picture into AppPaths.downloadDir under its own name.
		host.tapItem("menu_list", 1);
		host.settle(1500);
		byte[] b = Files.readAllBytes(new File(box.nas.disk(), "Photos/Trip/b.png").toPath());
		assertArrayEquals(b, Files.readAllBytes(new File(AppPaths.downloadDir, "b.png").toPath()));

		host.tap("right_button");
		// Menu item 2 shares, which hands the other app a chooser around an ACTION_SEND with the
		// downloaded file.
		host.tapItem("menu_list", 2);
		host.settle(1500);
		Intent chooser = host.otherApp();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(b, Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));
	}

	@Test
	public void deleteRemovesThePictureFromTheBoxAndPrintSendsItToTheBoxsPrinter() {
		PicturePlayActivity viewer = view(1);
		host.tap("right_button");
		host.tapItem("menu_list", 5);
		host.settle(500);
		// Menu item 5 prints a, and the box records that file's path.
		assertEquals("[Photos/Trip/a.png]", box.nas.printed().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.send_suc), ShadowToast.getTextOfLatestToast());
		host.tap("right_button");
		host.tapItem("menu_list", 5);
		host.settle(500);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.run_out_of_paper), ShadowToast.getTextOfLatestToast());

		host.tap("right_button");
		// Menu item 4 deletes a after dialog_button2 confirms, and the pager drops from 3 pages to
		// 2.
		host.tapItem("menu_list", 4);
		host.tap("dialog_button2");
		host.settle(500);
		assertFalse(new File(box.nas.disk(), "Photos/Trip/a.png").exists());
		assertEquals(2, viewer.pager.getAdapter().getCount());
		// Deleting the two remaining pictures empties the viewer, which then gives way to the tab
		// activity.
		for (int i = 0; i < 2; i++) {
			host.tap("right_button");
			host.tapItem("menu_list", 4);
			host.tap("dialog_button2");
			host.settle(500);
		}
		assertFalse(new File(box.nas.disk(), "Photos/Trip/b.png").exists() || new File(box.nas.disk(), "Photos/Home/c.png").exists());
		assertTrue(host.screen(), host.top() instanceof PictureTabActivity);
	}

	@Test
	public void throughTheRelayTheAlbumsTimelineAndPicturesComeFromTheBoxsMediaLists() {
		// Logs in first, so that only the picture screens run through the relay settings set next.
		box.home(host, "alice", "secret1");
		// as a login through the relay leaves them: net type 0, the relay's local port to the media server
		((BeaconApplication) RuntimeEnvironment.getApplication()).setNetType(0);
		SoapClient.setTwonkyPort(box.nas.httpPort());
		host.tap("picture_cover");
		host.settle(500);
		assertTrue(host.screen(), host.screen().contains("All\n  Home\n  1\n  Trip\n  2\n"));
		assertThumbnails(R.id.photo_thumbnail, 20, 40);
		host.tap("tab_time");
		host.settle(500);
		String timeline = host.screen();
		assertTrue(timeline, timeline.contains("2017\n  2017-07\n  2\n") && timeline.contains("2020\n  2020-09\n  1\n"));
		host.tap("tab_photo");
		assertTrue(host.tapItem("picture_grid", 1) instanceof PictureListActivity);
		host.settle(500);
		assertThumbnails(R.id.picture_thumbnail, 40, 30);
		host.tapItem("picture_grid", 1);
		assertEquals(30, ((BitmapDrawable) page((PicturePlayActivity) host.settle(500)).getDrawable()).getBitmap().getWidth());
		// The relay path must have fetched the box's media lists.
		assertTrue(box.nas.calls().toString(), box.nas.calls().toString().contains("mediaListGet id=0$2$24$1"));
	}
}
