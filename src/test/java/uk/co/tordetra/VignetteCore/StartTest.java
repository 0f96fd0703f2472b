/*
 * Checks in one pass that the launcher starts the app's activity and that the unsigned build is
 * asked to finish. It also checks that the viewfinder still comes up, with camera 0 opened and
 * previewing and the overlay active, and that the screen shows the icons.
 */
package uk.co.tordetra.VignetteCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/** The app starts from its launcher intent, behind the signature check, and brings the viewfinder up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void launcherStartsTheViewfinder() throws Exception {
		Vignette vignette = AppRun.launch().get();
		assertEquals("uk.co.tordetra.VignetteDemo.Vignette", vignette.getClass().getName());
		assertTrue("the unsigned build is refused", vignette.isFinishing());

		CameraConfigurator controller = AppRun.startCamera(vignette);
		assertNotNull("camera opened", controller.camera);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue("preview started", ((ShadowCamera) Shadow.extract(controller.camera)).isPreviewing());
		// The overlay's active flag is private, so it is read by reflection from the static
		// viewfinder instance.
		Field active = ViewfinderOverlay.class.getDeclaredField("active");
		active.setAccessible(true);
		assertTrue("overlay active", active.getBoolean(Vignette.viewfinder));
		assertFalse("no error report", Vignette.errorReported);
		assertEquals("default favourites", 4, PreferenceStore.getFavourites().length);

		// the favourite star is drawn in the top cell of the right panel
		Bitmap screen = AppRun.screenshot(vignette);
		// The region spans 60 columns (width-100 to width-41) and 70 rows (10 to 79), 4200 pixels,
		// and more than 100 of them must have a green channel above 150.
		int bright = 0;
		for (int x = screen.getWidth() - 100; x < screen.getWidth() - 40; x++)
			for (int y = 10; y < 80; y++)
				if (Color.green(screen.getPixel(x, y)) > 150) bright++;
		assertTrue("icons drawn", bright > 100);
	}
}
