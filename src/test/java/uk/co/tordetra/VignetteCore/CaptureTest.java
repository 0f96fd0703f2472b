package uk.co.tordetra.VignetteCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import uk.co.tordetra.VIE.VIE;

/** Taking a picture from the viewfinder, and what the editor does with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
	@Test
	public void touchFocusesAndTheShutterTakesTheProcessedPicture() throws Exception {
		final Vignette vignette = AppRun.launch().get();
		CameraConfigurator controller = AppRun.startCamera(vignette);
		PreferenceStore.setValue("filter", "0.2, 21, 42, 37, 0, 21, 42, 37, 0, 21, 42, 37, 0");
		ShadowPictureCamera.jpeg = AppRun.jpeg(640, 480, 0xFFC04020);

		AppRun.tap(vignette, 400, 240);
		final ShadowCamera camera = Shadow.extract(controller.camera);
		assertTrue("touch focuses", AppRun.waitFor(() -> camera.hasRequestedAutoFocus()));
		camera.invokeAutoFocusCallback(true, controller.camera);
		AppRun.idle(200);
		assertEquals("focused", 0xff00, overlayColour());

		AppRun.tap(vignette, 760, 40);
		assertTrue("the editor shows the processed picture", AppRun.waitFor(() -> vignette.editView.bitmap != null));
		assertTrue(VIE.hasStoredImage(vignette));
		int middle = vignette.editView.bitmap.getPixel(vignette.editView.bitmap.getWidth() / 2, vignette.editView.bitmap.getHeight() / 2);
		assertTrue("the chosen effect is applied " + Integer.toHexString(middle), Math.abs(Color.red(middle) - Color.blue(middle)) < 16);
	}

	@Test
	public void afterAPictureTheViewfinderIconsWorkAgain() throws Exception {
		final Vignette vignette = AppRun.launch().get();
		AppRun.startCamera(vignette);
		AppRun.takePicture(vignette);
		assertTrue(AppRun.menu(vignette, "Discard"));
		assertTrue(AppRun.waitFor(() -> vignette.currentView == vignette.homeView));
		AppRun.startCamera(vignette);

		AppRun.tap(vignette, 40, 40);
		assertTrue("zone 1 opens the zoom mode panel", vignette.activePanel == vignette.framePanel);
	}

	private static int overlayColour() throws Exception {
		java.lang.reflect.Field colour = ViewfinderOverlay.class.getDeclaredField("overlayColor");
		colour.setAccessible(true);
		return colour.getInt(Vignette.viewfinder);
	}
}
