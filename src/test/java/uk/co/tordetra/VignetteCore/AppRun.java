/*
 * Test harness that simulates an app process in Robolectric. newProcess wipes external storage and
 * resets the static fields the app keeps between runs. launch resolves an intent to a Vignette
 * subclass and builds it, and the other helpers drive the app through touches, menu items, alarms
 * and service starts. Every wait goes through idle, which sleeps briefly in real time so
 * background threads advance, then runs the main looper for simulated time. waitFor, startCamera
 * and ExitTrap.exits repeat idle up to fixed limits.
 */
package uk.co.tordetra.VignetteCore;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import mediastore.MediaStoreProvider;

import uk.co.tordetra.VIE.VIE;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/** Starts the app the way Android starts it, and brings its camera up through the host's camera stand-in. */
public final class AppRun {
	private AppRun() {
	}

	/** Resolves the launcher intent of the manifest and runs that activity through create, start and resume. */
	static ActivityController<? extends Vignette> launch() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		// The same intent the launcher sends; launch(Intent) starts a new process before building
		// the activity.
		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		return launch(launcher);
	}

	/** A new process on a device: mounted empty storage, a camera, the app's statics afresh and the media store there. */
	static void newProcess() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// Removes everything under external storage, recursively, so files from an earlier test do
		// not survive; a missing directory lists as null and is skipped.
		java.io.File[] stored = Environment.getExternalStorageDirectory().listFiles();
		if (stored != null) for (java.io.File file : stored) delete(file);
		// Static fields outlive a test's activity, so each is reset here the way a fresh process
		// would have it; externalDirReady is private in VIE, hence the reflection.
		java.lang.reflect.Field externalDirReady = VIE.class.getDeclaredField("externalDirReady");
		externalDirReady.setAccessible(true);
		externalDirReady.setBoolean(null, false);
		PreferenceStore.prefs = null;
		Vignette.errorReported = false;
		Vignette.portrait = true;
		ShadowPictureCamera.jpeg = null;
		// Registers MediaStoreProvider under the "media" authority, the platform media store's
		// authority.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	private static void delete(java.io.File file) {
		// Children go first because File.delete fails on a non-empty directory; failed deletes are
		// ignored.
		java.io.File[] children = file.listFiles();
		if (children != null) for (java.io.File child : children) delete(child);
		file.delete();
	}

	/** Runs the activity that the intent resolves to, in a new process. */
	static ActivityController<? extends Vignette> launch(Intent intent) throws Exception {
		newProcess();
		Application application = RuntimeEnvironment.getApplication();
		// resolveActivity picks the manifest activity the intent matches; asSubclass throws
		// ClassCastException if that class is not a Vignette.
		String name = application.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Class<? extends Vignette> activity = Class.forName(name).asSubclass(Vignette.class);
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** Gives the preview its surface and runs the camera handler until the preview has started. */
	static CameraConfigurator startCamera(Vignette vignette) {
		idle(100);
		// The cast throws if the static controller is any other kind of CameraPreview.
		CameraConfigurator controller = (CameraConfigurator) CameraPreviewBase.controller;
		ShadowSurfaceView surface = Shadow.extract(controller);
		// Emitting surfaceChanged at Vignette's preview size delivers the surface callback a
		// device would send to the controller's SurfaceView.
		surface.getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, Vignette.previewWidth, Vignette.previewHeight);
		// At most 100 rounds of 100 ms looper time, 10 seconds in all, until a camera exists and
		// no preview, open or restart is pending; when the limit runs out it returns anyway,
		// without failing.
		for (int i = 0; i < 100 && (controller.camera == null || controller.previewPending || controller.cameraOpening || controller.restartRequested); i++)
			idle(100);
		idle(100);
		return controller;
	}

	/** A JPEG of the given size, one colour, as a camera hands it. */
	static byte[] jpeg(int width, int height, int colour) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Takes a picture in the normal shooting mode: a touch focuses, the camera focuses, the shutter takes it; waits for the editor's preview. */
	static void takePicture(final Vignette vignette) throws Exception {
		// A picture a test set earlier is kept; otherwise the shadow camera returns a 640 by 480
		// one-colour JPEG.
		if (ShadowPictureCamera.jpeg == null) ShadowPictureCamera.jpeg = jpeg(640, 480, 0xFFC04020);
		final CameraPreview controller = CameraPreviewBase.controller;
		tap(vignette, 400, 240);
		final ShadowCamera camera = Shadow.extract(controller.camera);
		// The first tap has to make the app request autofocus; success is then reported back
		// through the shadow camera, and the second tap follows at (760, 40).
		if (!waitFor(() -> camera.hasRequestedAutoFocus())) throw new AssertionError("no autofocus");
		camera.invokeAutoFocusCallback(true, controller.camera);
		idle(200);
		tap(vignette, 760, 40);
		// the editor renders a small preview, then a larger one
		if (!waitFor(() -> vignette.currentView == vignette.editView && vignette.editView.bitmap != null
				&& !Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread instanceof BitmapLoaderThread))) throw new AssertionError("no preview");
	}

	/** A finger's tap at a point of the screen, through the activity's dispatch. */
	static void tap(Vignette vignette, float x, float y) {
		touch(vignette, MotionEvent.ACTION_DOWN, x, y);
		touch(vignette, MotionEvent.ACTION_UP, x, y);
	}

	static void touch(Vignette vignette, int action, float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		// The down time and event time are both now, with no meta state; the event is recycled as
		// soon as dispatch returns.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		vignette.dispatchTouchEvent(event);
		event.recycle();
		idle(10);
	}

	/** Presses an options menu item as the system menu does: prepares the menu, then selects the item with that title. */
	static boolean menu(Vignette vignette, String title) {
		RoboMenu menu = new RoboMenu(vignette);
		// A fresh RoboMenu filled by onPrepareOptionsMenu, so the items reflect the activity's
		// state at this moment.
		vignette.onPrepareOptionsMenu(menu);
		// Only the first item whose title matches exactly is selected; the method returns false if
		// none matches.
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				vignette.onOptionsItemSelected(menu.getItem(i));
				idle(10);
				return true;
			}
		return false;
	}

	/**
	 * Runs the background service the way the system does once VIEReceiver has asked for it: a new
	 * process, whose end (System.exit) is trapped here. Returns when the processing task has ended.
	 */
	static void runBackgroundService() throws Exception {
		Intent started = null;
		// Drains every recorded service start and keeps the last one aimed at VIE; starts of other
		// services are consumed as well.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			if (next.getComponent() != null && VIE.class.getName().equals(next.getComponent().getClassName())) started = next;
		if (started == null) throw new AssertionError("the background service was not started");
		java.lang.reflect.Field taskStarted = VIE.class.getDeclaredField("taskStarted");
		taskStarted.setAccessible(true);
		// Reset so the new service instance starts as it would in a fresh process.
		taskStarted.setBoolean(null, false);
		final Intent service = started;
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions on other threads, such as an Exit thrown on a background thread, are
		// silenced while the service runs; the finally block restores the earlier handler even
		// when the assertion fails.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
		try {
			if (!ExitTrap.exits(() -> Robolectric.buildService(VIE.class, service).create().startCommand(0, 1)))
				throw new AssertionError("the background task did not end");
			idle(10);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	/** Turns System.exit into an exception while installed; JDK 17 allows a security manager, with a warning. */
	static final class ExitTrap extends SecurityManager {
		/**
		 * volatile because checkExit can run on a thread other than the loop in exits that reads
		 * the flag.
		 */
		static volatile boolean exited;

		static final class Exit extends SecurityException {
		}

		@Override
		public void checkExit(int status) {
			// The flag is set before the throw, so exits sees the exit even if the code that
			// called System.exit swallows the Exit.
			exited = true;
			throw new Exit();
		}

		/**
		 * Allows every other permission, including the one needed to remove this manager at the
		 * end of exits.
		 */
		@Override
		public void checkPermission(java.security.Permission permission) {
		}

		/** Runs the action, then the main looper, until the app asks to end the process. */
		static boolean exits(Runnable action) {
			exited = false;
			System.setSecurityManager(new ExitTrap());
			try {
				// At most 600 rounds: the action runs on the first round, then each round adds 50
				// ms of looper time, about 30 seconds in all.
				for (int i = 0; i < 600 && !exited; i++)
					try {
						if (i == 0) action.run();
						else idle(50);
					} catch (RuntimeException e) {
						// After an exit, exceptions are the Exit unwinding, for example through
						// the looper, and are dropped; any exception before the exit propagates.
						if (!exited) throw e;
					}
				return exited;
			} finally {
				// Removed in finally so later tests run without the trap.
				System.setSecurityManager(null);
			}
		}
	}

	/** Fires the alarms the app has set for broadcasts with the given action. */
	static void fireAlarms(String action) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// Alarms without a PendingIntent are skipped; alarms are matched by the saved intent's
		// action, and each match fires once.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				alarms.fireAlarm(alarm);
		idle(10);
	}

	/** The first view of the given class in a view tree. */
	static <T> T find(View view, Class<T> type) {
		// Depth-first, checking a view before its children, so the first match in that order wins;
		// returns null if nothing matches.
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	/** The value of a field that the code keeps private. */
	static Object field(Object owner, String name) throws Exception {
		// Walks from the runtime class up through its superclasses, so a private field declared in
		// a parent is found; if not even Object declares it, NoSuchFieldException is rethrown.
		for (Class<?> type = owner.getClass(); ; type = type.getSuperclass())
			try {
				java.lang.reflect.Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) throw e;
			}
	}

	/** The number of files open in this process whose path contains the text. */
	public static int openFiles(String path) throws Exception {
		int count = 0;
		// Each entry of /proc/self/fd is a symbolic link to an open file; an entry closed between
		// listing and reading throws and is skipped.
		for (java.io.File fd : new java.io.File("/proc/self/fd").listFiles())
			try {
				if (java.nio.file.Files.readSymbolicLink(fd.toPath()).toString().contains(path)) count++;
			} catch (java.io.IOException gone) {
			}
		return count;
	}

	/** Waits, the main looper running, until the condition holds or ten seconds have passed. */
	static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++)
			idle(50);
		// Checked once more after the loop, so a condition that becomes true on the last idle
		// still counts.
		return condition.call();
	}

	/** Draws the activity's screen as a device shows it over a black camera image, after the overlay's slide-in frames. */
	static Bitmap screenshot(Vignette vignette) {
		View screen = vignette.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Eight frames of 60 ms looper time, each drawn over a cleared bitmap; only the last frame
		// is kept.
		for (int frame = 0; frame < 8; frame++) {
			idle(60);
			bitmap.eraseColor(0);
			screen.draw(new Canvas(bitmap));
		}
		// the viewfinder cuts a transparent hole for the camera's surface
		Bitmap shown = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing onto opaque black makes every transparent pixel read as black; a pixel with
		// alpha 0 becomes 0xFF000000.
		shown.eraseColor(0xFF000000);
		new Canvas(shown).drawBitmap(bitmap, 0, 0, null);
		return shown;
	}

	/** Lets the main looper run for the given time, with the app's background threads running meanwhile. */
	static void idle(long millis) {
		try {
			// The 20 ms of real sleep gives background threads time to post their results before
			// the looper's simulated clock advances; an interrupt only cuts the sleep short.
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
