/*
 * Checks the gallery of the save folder that the menu opens. The first test takes three pictures
 * through the viewfinder and processes only two, so one job stays queued. It then checks the
 * grid's order, the thumbnails that are drawn, and viewing, sharing and deleting through media
 * store URIs. Finally it runs the queued job through its START and FINISH alarms. Other tests
 * cover an empty folder (a toast), a camera folder (handed to the system gallery by bucketId), and
 * a job with no data or a thumbs folder that cannot be made. openGallery always goes through the
 * menu and asserts the VIEGallery intent before opening it.
 */
package uk.co.tordetra.VignetteCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.tordetra.VIE.VIE;

/** The gallery of the save folder, opened from the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
	@Test
	public void galleryListsDrawsViewsSharesAndDeletesThePictures() throws Exception {
		final Vignette vignette = AppRun.launch().get();
		String[] names = new String[3];
		for (int i = 0; i < 3; i++) {
			// the viewfinder's new preview gets its surface
			AppRun.startCamera(vignette);
			AppRun.takePicture(vignette);
			// The name is read before saving, while the stored file is still the one just taken.
			names[i] = new File(VIE.getStoredFilename(vignette)).getName();
			assertTrue(AppRun.menu(vignette, "Save and close"));
			assertTrue(AppRun.waitFor(() -> vignette.currentView == vignette.homeView));
			// the first two are processed, the last stays queued
			if (i < 2) AppRun.runBackgroundService();
		}

		Activity gallery = openGallery(vignette);
		GridView grid = AppRun.find(gallery.getWindow().getDecorView(), GridView.class);
		Adapter adapter = grid.getAdapter();
		// The queued picture, names[2], comes first; the processed ones follow newest first, so
		// the order is names[2], names[1], names[0].
		assertEquals("queued first, then newest first", 3, adapter.getCount());
		for (int i = 0; i < 3; i++)
			assertEquals(names[2 - i], adapter.getItem(i));
		assertTrue("thumbnails made", AppRun.waitFor(() -> thumbnail(names[0]).exists() && thumbnail(names[1]).exists()));
		// Drawing the grid into a bitmap of its own size makes the cells draw; the queued picture
		// has no thumbnail yet, so its cell's bitmap stays null.
		grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
		assertNull("the queued picture waits", AppRun.field(grid.getChildAt(0), "bitmap"));
		assertNotNull("thumbnail drawn", AppRun.field(grid.getChildAt(1), "bitmap"));
		assertNotNull(AppRun.field(grid.getChildAt(2), "bitmap"));

		File picture = VIE.resolveFile("/sdcard/Vignette/" + names[1]);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent view = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// path reads the _data column of the media store row that the view intent's URI points at.
		assertEquals(picture.toString().toLowerCase(), path(gallery, view.getData()));

		contextMenu(grid, 1, "Share");
		// The share intent arrives wrapped in a chooser, so the ACTION_SEND intent is taken from
		// its EXTRA_INTENT.
		Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(picture.toString().toLowerCase(), path(gallery, uri));

		contextMenu(grid, 1, "Delete");
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertTrue("Cancel keeps it", picture.exists() && adapter.getCount() == 3);
		contextMenu(grid, 1, "Delete");
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertFalse("deleted", picture.exists());
		// path returns null once the URI has no row, so the delete also removed the picture's
		// media store row.
		assertNull("its row too", path(gallery, uri));
		assertEquals(2, adapter.getCount());
		// With the middle picture gone, names[0] moves up into position 1.
		assertEquals(names[0], adapter.getItem(1));

		// the queued picture is processed; its FINISH makes its thumbnail
		AppRun.fireAlarms("uk.co.tordetra.VIE.START");
		AppRun.runBackgroundService();
		assertFalse(thumbnail(names[2]).exists());
		AppRun.fireAlarms("uk.co.tordetra.VIE.FINISH");
		assertTrue(AppRun.waitFor(() -> thumbnail(names[2]).exists()));
		grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
		assertNotNull("and draws it", AppRun.field(grid.getChildAt(0), "bitmap"));
	}

	@Test
	public void anEmptyFolderSaysSoAndTheCameraFolderAsksTheSystemGallery() throws Exception {
		Vignette vignette = AppRun.launch().get();
		openGallery(vignette);
		assertEquals("There are no photos in the Vignette gallery yet.", ShadowToast.getTextOfLatestToast());

		PreferenceStore.setValue("jpegfolder", "/sdcard/DCIM/Camera");
		assertTrue(AppRun.menu(vignette, "Gallery"));
		Intent intent = shadowOf(vignette).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The expected bucketId is the String hashCode of the folder's lowercased path.
		assertEquals("" + VIE.resolveFile("/sdcard/DCIM/Camera").getPath().toLowerCase().hashCode(), intent.getData().getQueryParameter("bucketId"));
		// With no component, the intent is left for the system to resolve to whatever gallery
		// handles it.
		assertNull(intent.getComponent());
	}

	@Test
	public void aBrokenJobOrThumbsFolderKeepsTheGalleryWhole() throws Exception {
		Vignette vignette = AppRun.launch().get();
		// a job whose data was never written, beside the folder's pictures
		VIE.resolveFile("/sdcard/VIE/.1.vie").createNewFile();
		VIE.resolveFile("/sdcard/Vignette").mkdirs();
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" }) {
			java.io.FileOutputStream out = new java.io.FileOutputStream(VIE.resolveFile("/sdcard/Vignette/" + name));
			out.write(AppRun.jpeg(64, 48, 0xFF808080));
			out.close();
		}
		Adapter adapter = AppRun.find(openGallery(vignette).getWindow().getDecorView(), GridView.class).getAdapter();
		assertEquals(3, adapter.getCount());
		// Waits both for a thumbnail and for the scan thread to end, so the count of open files
		// below is not taken mid-scan.
		assertTrue(AppRun.waitFor(() -> thumbnail("a.jpg").exists() && scanEnded()));
		// openFiles counts files still open under the thumbs folder; 0 means the scan closed every
		// thumbnail it wrote.
		assertEquals("thumbnails closed", 0, AppRun.openFiles(thumbnail("").getPath()));
		// the broken job is taken up and fails: its FINISH names no file
		VIE.scheduleStartAlarm(vignette);
		AppRun.runBackgroundService();
		AppRun.fireAlarms("uk.co.tordetra.VIE.FINISH");

		// the thumbs folder can't be made: the scan ends quietly
		for (File thumb : thumbnail("").listFiles()) thumb.delete();
		thumbnail("").delete();
		// A plain file takes the thumbs folder's place, so the folder cannot be created as a
		// directory under that path.
		thumbnail("").createNewFile();
		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread, including the scan thread, are recorded here; the
		// old handler comes back in finally so later tests keep it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			openGallery(vignette);
			assertTrue(AppRun.waitFor(() -> scanEnded()));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertNull(crash[0]);
	}

	private static boolean scanEnded() {
		// getAllStackTraces lists only live threads, so the scan is over once none of them has a
		// class name ending in ".ThumbnailScanThread".
		return Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getClass().getName().endsWith(".ThumbnailScanThread"));
	}

	private static Activity openGallery(Vignette vignette) throws Exception {
		assertTrue(AppRun.menu(vignette, "Gallery"));
		Intent intent = shadowOf(vignette).getNextStartedActivity();
		assertEquals("uk.co.tordetra.VIE.VIEGallery", intent.getComponent().getClassName());
		return EntryPointsTest.open(intent);
	}

	private static File thumbnail(String name) {
		// With an empty name this returns the thumbs folder itself.
		return VIE.resolveFile("/sdcard/VIE/uk.co.tordetra.VignetteDemo/thumbs/" + name);
	}

	/** The file that a media store URI names, or null if it has no row. */
	private static String path(Activity activity, Uri uri) {
		Cursor row = activity.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
		String path = row.moveToFirst() ? row.getString(0) : null;
		row.close();
		return path;
	}

	private static void confirm(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The photo will be deleted.", shadowOf(dialog).getMessage());
		// The dialog's button is clicked and the looper idled, so the delete or cancel has been
		// handled before the caller checks the result.
		dialog.getButton(button).performClick();
		AppRun.idle(10);
	}

	/** Long-presses a cell and picks the item of the context menu that opens. */
	private static void contextMenu(GridView grid, int position, String item) {
		assertTrue(grid.getChildAt(position).performLongClick());
		ListView menu = AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < menu.getCount(); i++)
			if (item.equals(menu.getAdapter().getItem(i).toString())) menu.performItemClick(menu.getChildAt(i), i, i);
		AppRun.idle(10);
	}
}
