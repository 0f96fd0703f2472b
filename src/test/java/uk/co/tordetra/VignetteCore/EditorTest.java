/*
 * Exercises the editor's menu after a picture is taken. Each test starts through start(), which
 * gives a launched activity with a running camera, then shoots with AppRun.takePicture and chooses
 * items with AppRun.menu. Results are checked through the VIE queue count, the files written under
 * resolved paths, the media store via the content resolver, and what the edit view draws.
 * drawnWidth measures the drawn preview, so rotation can be seen without knowing the picture's
 * size.
 */
package uk.co.tordetra.VignetteCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import uk.co.tordetra.VIE.VIE;

/** The editor's menu: keep, copy, discard, rotate, effects and share, and the background processing of a kept picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
	/**
	 * Shared setup: takePicture needs a started camera to shoot.
	 */
	private Vignette start() throws Exception {
		Vignette vignette = AppRun.launch().get();
		AppRun.startCamera(vignette);
		return vignette;
	}

	@Test
	public void saveAndCloseProcessesThePictureInTheBackground() throws Exception {
		final Vignette vignette = start();
		// Kept pictures go to this folder; the test later resolves the same path through
		// VIE.resolveFile to find them.
		PreferenceStore.setValue("jpegfolder", "/sdcard/Pictures/Kept");
		AppRun.takePicture(vignette);

		assertTrue(AppRun.menu(vignette, "Save and close"));
		assertTrue("back to the viewfinder", AppRun.waitFor(() -> vignette.currentView == vignette.homeView));
		// Until the background service runs, the picture only sits in the VIE queue, yet the
		// viewfinder's photoCount already counts it.
		assertEquals("one picture queued", 1, VIE.countVieFiles());
		assertEquals(1, AppRun.field(Vignette.viewfinder, "photoCount"));

		AppRun.runBackgroundService();
		File folder = VIE.resolveFile("/sdcard/Pictures/Kept");
		// Only names made of digits followed by .jpg are counted, so other files in the folder
		// don't affect the count.
		File[] saved = folder.listFiles((dir, name) -> name.matches("[0-9]+\\.jpg"));
		assertEquals(1, saved.length);
		// ISO-8859-1 maps each byte to the char of the same value, so the JPEG's binary markers
		// can be matched as text. FF D8 opens the file, and FF E1 is the APP1 segment that carries
		// EXIF.
		String jpeg = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.ISO_8859_1);
		assertTrue("EXIF data", jpeg.startsWith("\u00ff\u00d8\u00ff\u00e1", 0) && jpeg.contains("Exif"));
		assertTrue("comment", jpeg.contains("Created with Vignette for Android\nEffect: "));
		// The media store's _data column holds the lower-cased path, so the query lower-cases the
		// saved file's path to match it.
		Cursor row = vignette.getContentResolver().query(VIE.getContentUri(), new String[] { "_data" }, "_data = ?",
				new String[] { saved[0].toString().toLowerCase() }, null);
		assertEquals("in the media store", 1, row.getCount());
		row.close();
		// Processing empties the queue.
		assertEquals(0, VIE.countVieFiles());

		// Firing the FINISH alarm makes the viewfinder recount; the result is now zero because the
		// queue is empty.
		AppRun.fireAlarms("uk.co.tordetra.VIE.FINISH");
		assertEquals("the count refreshes", 0, AppRun.field(Vignette.viewfinder, "photoCount"));
	}

	@Test
	public void saveACopyKeepsThePreviewAndDiscardLeavesIt() throws Exception {
		final Vignette vignette = start();
		AppRun.takePicture(vignette);

		assertTrue(AppRun.menu(vignette, "Save a copy"));
		// The queue count is polled rather than checked at once.
		assertTrue("a copy queued", AppRun.waitFor(() -> VIE.countVieFiles() == 1));
		assertTrue("the preview stays", VIE.hasStoredImage(vignette));
		// A second Save a copy is no longer offered, so the same picture is queued only once.
		assertFalse("saved once", AppRun.menu(vignette, "Save a copy"));

		assertTrue(AppRun.menu(vignette, "Close"));
		assertTrue(AppRun.waitFor(() -> vignette.currentView == vignette.homeView));
		assertFalse("closed", VIE.hasStoredImage(vignette));
		// Closing drops the preview but not the copy already queued.
		assertEquals("the copy stays queued", 1, VIE.countVieFiles());
	}

	@Test
	public void rotateTurnsThePreview() throws Exception {
		Vignette vignette = start();
		AppRun.takePicture(vignette);
		// Rotate toggles the flag. Its starting value is not fixed, so only the change is checked.
		boolean rotated = vignette.rotated;
		int before = drawnWidth(vignette);

		assertTrue(AppRun.menu(vignette, "Rotate"));
		assertEquals(!rotated, vignette.rotated);
		int after = drawnWidth(vignette);
		// A quarter turn of a non-square picture swaps its long and short sides. For example, with
		// widths 600 and 450, 450 is under 0.8 × 600 = 480 and passes; a width that barely changed
		// would fail.
		assertTrue("turned " + before + " " + after, Math.min(before, after) < Math.max(before, after) * 0.8);
	}

	@Test
	public void effectsOpensTheEffectPanelOverTheEditorAndClosingRendersAgain() throws Exception {
		final Vignette vignette = start();
		AppRun.takePicture(vignette);

		assertTrue(AppRun.menu(vignette, "Effects"));
		assertTrue(vignette.activePanel == vignette.effectPanel);
		FilterSelectionHandler effects = AppRun.find(vignette.effectPanel, FilterSelectionHandler.class);
		// Clicks every group whose label starts with Ilford, passing the group index as both
		// position arguments.
		for (int i = 0; i < effects.groupCount(); i++)
			if (String.valueOf(effects.getGroupAt(i)).startsWith("Ilford")) effects.onGroupClick(effects, null, i, i);
		((View) AppRun.field(vignette.effectPanel, "closeIcon")).performClick();
		assertTrue("rendered again in black and white", AppRun.waitFor(() -> {
			Bitmap b = vignette.editView.bitmap;
			// A null bitmap counts as not yet rendered; the returned expression checks b again, so
			// the placeholder 0 never passes.
			int middle = b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			return b != null && Math.abs(Color.red(middle) - Color.blue(middle)) < 16;
		}));
	}

	@Test
	public void shareThisPreviewSendsTheSavedPreview() throws Exception {
		final Vignette vignette = start();
		AppRun.takePicture(vignette);

		assertTrue(AppRun.menu(vignette, "Share this preview"));
		Intent chooser = null;
		// Polls up to 100 times with AppRun.idle(50) between tries, because the chooser may not
		// have been started when the menu call returns.
		for (int i = 0; i < 100 && chooser == null; i++) {
			AppRun.idle(50);
			chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual ACTION_SEND intent, whose EXTRA_STREAM is a media store
		// URI.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		Cursor row = vignette.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		assertTrue(row.moveToFirst());
		// the media store keeps paths in lower case, as on a memory card
		File[] shared = VIE.resolveFile("/sdcard/VIE/" + vignette.getPackageName() + "/shared").listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, shared.length);
		// Exactly one JPEG sits in the shared folder, and the media store row points at it.
		assertEquals(shared[0].toString().toLowerCase(), row.getString(0));
		assertTrue(shared[0].length() > 0);
		row.close();
	}

	/** How wide the editor draws its preview: the span of columns across its middle row that are not black. */
	private static int drawnWidth(Vignette vignette) {
		// Draws the edit view into an off-screen ARGB bitmap of the view's own size, so what it
		// shows can be read pixel by pixel.
		Bitmap screen = Bitmap.createBitmap(vignette.editView.getWidth(), vignette.editView.getHeight(), Bitmap.Config.ARGB_8888);
		vignette.editView.draw(new Canvas(screen));
		int first = -1, last = -1;
		for (int x = 0; x < screen.getWidth(); x++)
			if ((screen.getPixel(x, screen.getHeight() / 2) & 0xFFFFFF) > 0x101010) {
				if (first < 0) first = x;
				last = x;
			}
		// If no column qualifies, both stay -1 and the width is 0; a single bright column also
		// gives 0.
		return last - first;
	}
}
