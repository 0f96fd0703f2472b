package uk.co.tordetra.VignetteCore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/** Starts the app the way Android starts it, and brings its camera up through the host's camera stand-in. */
final class AppRun {
	private AppRun() {
	}

	/** Resolves the launcher intent of the manifest and runs that activity through create, start and resume. */
	static ActivityController<? extends Vignette> launch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Application application = RuntimeEnvironment.getApplication();
		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		return launch(launcher);
	}

	/** Runs the activity that the intent resolves to. */
	static ActivityController<? extends Vignette> launch(Intent intent) throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		String name = application.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Class<? extends Vignette> activity = Class.forName(name).asSubclass(Vignette.class);
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** Gives the preview its surface and runs the camera handler until the preview has started. */
	static CameraConfigurator startCamera(Vignette vignette) {
		idle(100);
		CameraConfigurator controller = (CameraConfigurator) CameraPreviewBase.controller;
		ShadowSurfaceView surface = Shadow.extract(controller);
		surface.getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, Vignette.previewWidth, Vignette.previewHeight);
		for (int i = 0; i < 100 && (controller.camera == null || controller.previewPending || controller.cameraOpening); i++)
			idle(100);
		idle(100);
		return controller;
	}

	/** Draws the activity's screen as a device shows it over a black camera image, after the overlay's slide-in frames. */
	static Bitmap screenshot(Vignette vignette) {
		View screen = vignette.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame < 8; frame++) {
			idle(60);
			bitmap.eraseColor(0);
			screen.draw(new Canvas(bitmap));
		}
		// the viewfinder cuts a transparent hole for the camera's surface
		Bitmap shown = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		shown.eraseColor(0xFF000000);
		new Canvas(shown).drawBitmap(bitmap, 0, 0, null);
		return shown;
	}

	/** Lets the main looper run for the given time, with the app's background threads running meanwhile. */
	static void idle(long millis) {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
