/*
 * Drives the app under Robolectric with native graphics, from the viewfinder to the editor. AppRun
 * launches the activity, starts the camera and taps the screen. ShadowPictureCamera's static jpeg
 * and pictures fields supply and count the captured pictures, so each test sets them before the
 * shutter fires. Focus is driven by hand through the extracted ShadowCamera, whose auto-focus
 * callback the test invokes itself. overlayColour then reads the viewfinder overlay's resulting
 * colour by reflection.
 */
package uk.co.tordetra.VignetteCore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;

import java.io.File;

import android.graphics.Color;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import uk.co.tordetra.VIE.VIE;

/** Taking a picture from the viewfinder, and what the editor does with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
	@Test
	public void touchFocusesAndTheShutterTakesTheProcessedPicture() throws Exception {
		final Vignette vignette = AppRun.launch().get();
		CameraConfigurator controller = AppRun.startCamera(vignette);
		// The filter preference is set before the shutter so that the processed picture carries
		// this effect; the last assertion depends on it.
		PreferenceStore.setValue("filter", "0.2, 21, 42, 37, 0, 21, 42, 37, 0, 21, 42, 37, 0");
		// A 640 by 480 JPEG of the single colour 0xFFC04020, whose red (0xC0) and blue (0x20)
		// differ by 160. A result whose red and blue lie within 16 of each other therefore shows
		// that the effect changed the colours rather than passing them through.
		ShadowPictureCamera.jpeg = AppRun.jpeg(640, 480, 0xFFC04020);

		// The tap in the viewfinder starts auto-focus. The shadow only records the request, so the
		// test waits for it and then calls the focus callback itself.
		AppRun.tap(vignette, 400, 240);
		final ShadowCamera camera = Shadow.extract(controller.camera);
		assertTrue("touch focuses", AppRun.waitFor(() -> camera.hasRequestedAutoFocus()));
		camera.invokeAutoFocusCallback(true, controller.camera);
		// Gives the focus result time to reach the overlay before its colour is read.
		AppRun.idle(200);
		assertEquals("focused", 0xff00, overlayColour());

		// The tap at 760,40 acts as the shutter: the wait below ends only once the editor holds a
		// bitmap.
		AppRun.tap(vignette, 760, 40);
		assertTrue("the editor shows the processed picture", AppRun.waitFor(() -> vignette.editView.bitmap != null));
		assertTrue(VIE.hasStoredImage(vignette));
		// Samples the centre pixel of the edited bitmap; the picture is one flat colour, so any
		// pixel stands for the whole.
		int middle = vignette.editView.bitmap.getPixel(vignette.editView.bitmap.getWidth() / 2, vignette.editView.bitmap.getHeight() / 2);
		assertTrue("the chosen effect is applied " + Integer.toHexString(middle), Math.abs(Color.red(middle) - Color.blue(middle)) < 16);
	}

	@Test
	public void theCameraKeyFocusesWhenDownAndShootsWhenUp() throws Exception {
		final Vignette vignette = AppRun.launch().get();
		CameraConfigurator controller = AppRun.startCamera(vignette);
		ShadowPictureCamera.jpeg = AppRun.jpeg(640, 480, 0xFFC04020);
		final ShadowCamera camera = Shadow.extract(controller.camera);

		// On key down the app must only focus, and the shot must wait for key up.
		vignette.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		assertTrue("key down focuses", AppRun.waitFor(() -> camera.hasRequestedAutoFocus()));
		// A failed focus must set the overlay to its failure value and still leave key up able to
		// shoot.
		camera.invokeAutoFocusCallback(false, controller.camera);
		AppRun.idle(200);
		assertEquals("focus failed", 0xff0000, overlayColour());
		vignette.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
		assertTrue("key up shoots", AppRun.waitFor(() -> vignette.editView.bitmap != null));
	}

	@Test
	public void anEmptyPictureIsRetakenThreeTimesBeforeItFails() throws Exception {
		final Vignette vignette = AppRun.launch().get();
		CameraConfigurator controller = AppRun.startCamera(vignette);
		// An empty byte array makes every capture fail. The counter is reset so that the loop
		// below can count captures from one.
		ShadowPictureCamera.jpeg = new byte[0];
		ShadowPictureCamera.pictures = 0;
		AppRun.tap(vignette, 400, 240);
		final ShadowCamera camera = Shadow.extract(controller.camera);
		assertTrue(AppRun.waitFor(() -> camera.hasRequestedAutoFocus()));
		camera.invokeAutoFocusCallback(true, controller.camera);
		AppRun.idle(200);
		AppRun.tap(vignette, 760, 40);
		// each retry opens a new camera, which takes the picture once its preview has run
		for (int i = 1; i <= 4; i++) {
			final int taken = i;
			// i runs to 4: the first shot plus three retries. Each is awaited before the next
			// camera is started for the following attempt.
			assertTrue("picture " + i, AppRun.waitFor(() -> ShadowPictureCamera.pictures == taken));
			AppRun.startCamera(vignette);
		}
		// After the fourth empty picture the retry counter is back at zero and nothing was stored.
		assertEquals("then it gives up", 0, vignette.homeView.retryCount);
		assertFalse(VIE.hasStoredImage(vignette));
	}

	@Test
	public void afterAPictureTheViewfinderIconsWorkAgain() throws Exception {
		final Vignette vignette = AppRun.launch().get();
		AppRun.startCamera(vignette);
		AppRun.takePicture(vignette);
		// AppRun.menu is false when the item is not offered, as the caller test below relies on;
		// Discard must lead back to the home view.
		assertTrue(AppRun.menu(vignette, "Discard"));
		assertTrue(AppRun.waitFor(() -> vignette.currentView == vignette.homeView));
		AppRun.startCamera(vignette);

		// The viewfinder's touch zones must respond again after the editor was shown and left.
		AppRun.tap(vignette, 40, 40);
		assertTrue("zone 1 opens the zoom mode panel", vignette.activePanel == vignette.zoomPanel);
	}

	@Test
	public void aCallerGetsThePictureInlineOrAtItsOutputUri() throws Exception {
		// Without EXTRA_OUTPUT, the caller receives the picture as a Bitmap in the result's "data"
		// extra.
		final Vignette inline = AppRun.launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)).get();
		AppRun.startCamera(inline);
		AppRun.takePicture(inline);
		assertFalse("no saving for a caller", AppRun.menu(inline, "Save and close"));
		AppRun.menu(inline, "Accept");
		assertTrue(AppRun.waitFor(() -> shadowOf(inline).getResultCode() == Activity.RESULT_OK));
		Bitmap data = shadowOf(inline).getResultIntent().getParcelableExtra("data");
		assertNotNull(data);

		// With EXTRA_OUTPUT pointing at a file in the cache directory, the JPEG is written there
		// instead. Decoding the file proves it is a readable image.
		File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
		final Vignette toUri = AppRun.launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output))).get();
		AppRun.startCamera(toUri);
		AppRun.takePicture(toUri);
		AppRun.menu(toUri, "Accept");
		assertTrue(AppRun.waitFor(() -> shadowOf(toUri).getResultCode() == Activity.RESULT_OK));
		assertNotNull("a JPEG at the output URI", BitmapFactory.decodeFile(output.getPath()));
	}

	@Test
	public void theShutterSoundFollowsTheSetting() throws Exception {
		// Every media player reports a 60000 ms track with no preparation delay, so a sound that
		// was started is still playing when isPlaying is checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Each setting gets a freshly launched activity, so that a player started in an earlier
		// case cannot satisfy a later assertion.
		Vignette vignette = AppRun.launch().get();
		PreferenceStore.setValue("shuttersound", "vibrate");
		AppRun.startCamera(vignette);
		AppRun.takePicture(vignette);
		Vibrator vibrator = (Vibrator) vignette.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 250, 250 }, shadowOf(vibrator).getPattern());
		assertFalse(vignette.clickPlayer.isPlaying() || vignette.shutterPlayer.isPlaying());

		vignette = AppRun.launch().get();
		PreferenceStore.setValue("shuttersound", "default");
		AppRun.startCamera(vignette);
		AppRun.takePicture(vignette);
		assertTrue(vignette.clickPlayer.isPlaying());

		vignette = AppRun.launch().get();
		PreferenceStore.setValue("shuttersound", "vignette");
		AppRun.startCamera(vignette);
		AppRun.takePicture(vignette);
		assertTrue("the app's own sound", vignette.shutterPlayer.isPlaying());
		assertFalse(vignette.clickPlayer.isPlaying());
	}

	/**
	 * Reads the overlayColor field of the static viewfinder by reflection. getDeclaredField finds
	 * the field whatever its access, and setAccessible lets getInt read it. The call throws if the
	 * field is renamed or does not hold an int.
	 */
	private static int overlayColour() throws Exception {
		java.lang.reflect.Field colour = ViewfinderOverlay.class.getDeclaredField("overlayColor");
		colour.setAccessible(true);
		return colour.getInt(Vignette.viewfinder);
	}
}
