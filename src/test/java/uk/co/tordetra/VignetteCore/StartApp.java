/*
 * Starts the app under Robolectric with native graphics and prints what it finds instead of
 * asserting anything. The launched activity is handed to the camera start and then to the
 * screenshot, which is saved as a PNG under target.
 */
package uk.co.tordetra.VignetteCore;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/** The start command (mvn test -Dtest=StartApp): runs the app under the host and writes a picture of its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Vignette vignette = AppRun.launch().get();
		System.out.println("Started " + vignette.getClass().getName()
				+ (vignette.isFinishing() ? "; the signature check refused this unsigned build (finish requested)" : ""));
		CameraConfigurator controller = AppRun.startCamera(vignette);
		// The camera field is null when no camera opened, so the shadow is extracted only when
		// there is a camera to ask about its preview.
		ShadowCamera camera = controller.camera == null ? null : (ShadowCamera) Shadow.extract(controller.camera);
		System.out.println("Camera " + (camera == null ? "not opened" : camera.isPreviewing() ? "opened, preview running" : "opened, no preview"));
		Bitmap screen = AppRun.screenshot(vignette);
		File png = new File("target/vignette-start.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The static error flag is read last, after launch, camera start and screenshot have all
		// run.
		System.out.println("Screen " + screen.getWidth() + "x" + screen.getHeight() + " written to " + png
				+ (Vignette.errorReported ? "; an error report was raised" : "; no error report"));
	}
}
