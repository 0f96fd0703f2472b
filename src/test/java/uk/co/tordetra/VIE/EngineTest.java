/*
 * Robolectric tests with native graphics that drive VIE's static API end to end. render stores a
 * JPEG, applies a filter string and a frame string, and builds a preview whose centre and edge
 * pixels the colour tests check. The remaining tests run render for its side effects or call
 * writeJpeg directly. They check that no scratch file stays open, that a truncated saved.vie makes
 * PreviewReturnThread toast and cancel, and that a non-ASCII comment is stored intact.
 */
package uk.co.tordetra.VIE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.co.tordetra.VignetteCore.AppRun;

/** The image engine turns a stored picture into a processed one, through the calls the camera activity makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	/**
	 * Set before each test from Robolectric's application; every VIE call takes it.
	 */
	private Application context;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context = RuntimeEnvironment.getApplication();
	}

	/** Stores an orange picture as the camera activity does, applies the filter and frame, renders the preview. */
	private Bitmap render(String filter, String frame) {
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFFA05020);
		// a light strip at the top sets the film curve's white point
		for (int x = 0; x < 640; x++) for (int y = 0; y < 40; y++) photo.setPixel(x, y, 0xFFF0F0F0);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		VIE.storeJpegBytes(context, "", "", "/sdcard/Vignette/test.jpg", jpeg.toByteArray());
		VIE.setQuality(context, 85);
		VIE.setComment(context, "Created with Vignette for Android");
		// The strings go in exactly as given; the malformed-filter test relies on VIE accepting
		// bad strings without throwing.
		VIE.updateStoredImage(context, 1.0f, filter, frame);
		assertTrue(VIE.hasStoredImage(context));
		// At 513 by 385, centre() samples (256, 192) and edge() samples (1, 192).
		Bitmap preview = VIE.createPreview(context, 513, 385);
		assertNotNull(preview);
		return preview;
	}

	private static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static int edge(Bitmap bitmap) {
		return bitmap.getPixel(1, bitmap.getHeight() / 2);
	}

	@Test
	public void blackAndWhiteEffectWithBlackFrame() {
		Bitmap result = render("0.2, 21, 42, 37, 0, 21, 42, 37, 0, 21, 42, 37, 0", "96, 72, 96, 72, 100, 75, 100, 75, 0, 0, 0, black");
		int middle = centre(result);
		// Grey means the three channels are within 12 of each other; green above 40 rules out a
		// black centre.
		assertTrue("grey photo " + Integer.toHexString(middle), Math.abs(Color.red(middle) - Color.blue(middle)) < 12
				&& Math.abs(Color.green(middle) - Color.blue(middle)) < 12 && Color.green(middle) > 40);
		int border = edge(result);
		// Every channel below 16 counts as black.
		assertTrue("black frame " + Integer.toHexString(border), Color.red(border) < 16 && Color.green(border) < 16 && Color.blue(border) < 16);
	}

	@Test
	public void colourSwapWithWhiteFrame() {
		Bitmap result = render("0, 0, 0, 100, 0, 0, 100, 0, 0, 100, 0, 0, 0", "96, 72, 96, 72, 100, 75, 100, 75, 0, 0, 0");
		int middle = centre(result);
		// Passes only if blue exceeds red by more than 60, the reverse of the red-over-blue photo
		// kept by the malformed test.
		assertTrue("red and blue swapped " + Integer.toHexString(middle), Color.blue(middle) > Color.red(middle) + 60);
		int border = edge(result);
		// This frame string has no colour entry, and the test expects white borders from it.
		assertTrue("white frame " + Integer.toHexString(border), Color.red(border) > 240 && Color.green(border) > 240 && Color.blue(border) > 240);
	}

	@Test
	public void malformedFilterFallsBackToTheUnchangedColours() {
		Bitmap result = render("strong, 21, 42", "no frame");
		int middle = centre(result);
		assertTrue("photo colours kept " + Integer.toHexString(middle), Color.red(middle) > Color.blue(middle) + 60);
		// Instead of fixed colours, the edge only has to lean the same way as the centre, red over
		// blue, which shows photo pixels rather than a frame colour.
		assertEquals("no frame: the photo reaches the edge", Color.red(centre(result)) > Color.blue(centre(result)),
				Color.red(edge(result)) > Color.blue(edge(result)));
	}

	@Test
	public void aDecodeLeavesNoFileOpen() throws Exception {
		render("0.2, 21, 42, 37, 0, 21, 42, 37, 0, 21, 42, 37, 0", "no frame");
		// Counts this process's descriptors whose path contains the resolved scratch path; render
		// has already returned the finished preview, so any descriptor still open here counts.
		assertEquals("the scratch file is closed", 0, AppRun.openFiles(VIE.resolveFile("/sdcard/VIE/scratch").getPath()));
	}

	@Test
	public void unreadableSavedDataReachesTheCallerAsAnError() throws Exception {
		render("0.2, 21, 42, 37, 0, 21, 42, 37, 0, 21, 42, 37, 0", "no frame");
		// the card filled up while the settings were saved
		RandomAccessFile saved = new RandomAccessFile(VIE.resolveFile(VIE.getImageFolder(context) + "/saved.vie"), "rw");
		// Halving the length, for example from 1000 bytes to 500, leaves only the first half of
		// the saved data.
		saved.setLength(saved.length() / 2);
		saved.close();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// run is called directly instead of start, so the thread's work finishes on the test
		// thread before the toast and the result are checked.
		new PreviewReturnThread(caller).run();
		assertEquals("Can't share this file", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(caller).getResultCode());
	}

	@Test
	public void aCommentOutsideAsciiKeepsTheJpegWhole() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putBoolean("exif", true);
		bundle.putString("comment", "Effect: Caf\u00e9 \u2013 \u2600");
		VIE.resolveFile("/sdcard/VIE").mkdirs();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		VIE.writeJpeg(bundle, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), out);
		byte[] jpeg = out.toByteArray();
		// the comment segment follows the start marker and the EXIF segment
		int comment = 4 + ((jpeg[4] & 0xFF) << 8 | jpeg[5] & 0xFF);
		// This segment's length sits at comment+2 and comment+3, and its text starts at comment+4.
		int length = (jpeg[comment + 2] & 0xFF) << 8 | jpeg[comment + 3] & 0xFF;
		byte[] text = bundle.getString("comment").getBytes();
		// The compared range ends one byte before the segment does, so the segment must hold the
		// comment's default-charset bytes plus exactly one further byte.
		assertTrue("the whole comment", Arrays.equals(text, Arrays.copyOfRange(jpeg, comment + 4, comment + 1 + length)));
		// The byte right after the segment has to start the next marker.
		assertEquals("a marker after it", (byte) 0xFF, jpeg[comment + 2 + length]);
	}
}
