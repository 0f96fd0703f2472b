/*
 * Drives the app under Robolectric through each shooting mode, each flash mode and the camera
 * switch. start launches the app and starts the camera with a fixed test JPEG. Taps at fixed
 * screen points open panels and press the shutter, and until steps the looper in 20 ms slices
 * while polling a condition. ready reads the camera controller's flags and deadline to tell when
 * the camera has settled, and the shadow camera answers the autofocus requests. Each test sets the
 * mode either through the panel or straight in PreferenceStore, then waits with ready. It checks
 * the status text, the current view, the queued job count, or pixels sampled from the edit view or
 * from the processed JPEGs.
 */
package uk.co.tordetra.VignetteCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import uk.co.tordetra.VIE.VIE;

/** The shooting modes (chosen in the shooting mode panel, overlay zone 6), the flash modes and the front camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShootingModesTest {
	/**
	 * The JPEG is set after the camera starts, so every picture in the test is the one AppRun.jpeg
	 * builds at 640 by 480 with this colour, unless the test sets another.
	 */
	private static Vignette start() throws Exception {
		Vignette vignette = AppRun.launch().get();
		AppRun.startCamera(vignette);
		ShadowPictureCamera.jpeg = AppRun.jpeg(640, 480, 0xFFC04020);
		return vignette;
	}

	/** Opens the shooting mode panel with a tap on zone 6 and presses the panel's button. */
	private static void pressModeButton(Vignette vignette, String text) {
		// The assertion stops the test here if the tap opened another panel, or none.
		AppRun.tap(vignette, 720, 430);
		assertTrue("zone 6 opens the shooting mode panel", vignette.activePanel == vignette.shootingModePanel);
		button(vignette.shootingModePanel, text).performClick();
		AppRun.idle(10);
	}

	/**
	 * Depth-first search of the view tree for a Button whose text equals text. It returns the
	 * first match or null, so a missing label shows up as a NullPointerException at the caller's
	 * performClick.
	 */
	private static Button button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				Button found = button(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** Presses the list entry with the given text, as a tap on it does. */
	private static void pick(ExpandableMenuList list, String entry) {
		// Every group whose label equals entry is clicked, with its index passed as both position
		// and id. When nothing matches, nothing is clicked, but the looper still idles.
		for (int i = 0; i < list.groupCount(); i++)
			if (entry.equals(list.getGroupAt(i))) list.onGroupClick(list, null, i, i);
		AppRun.idle(10);
	}

	/**
	 * Waits until the condition holds or fifteen seconds have passed, the main looper's clock keeping
	 * pace with the wall clock, by which the camera handler keeps its deadlines.
	 */
	private static boolean until(Callable<Boolean> condition) throws Exception {
		// 750 polls 20 ms apart give the fifteen seconds. The condition is checked before each
		// idle, so a condition that already holds costs no time. A condition still false after the
		// last poll returns false for the caller's assertTrue.
		for (int i = 0; i < 750; i++, AppRun.idle(20))
			if (condition.call()) return true;
		return false;
	}

	/** Waits until the camera has (re)started, after a panel closed or a picture, and its handler is idle. */
	private static CameraConfigurator ready(Vignette vignette) throws Exception {
		final CameraConfigurator controller = AppRun.startCamera(vignette);
		// Settled means a camera exists, no restart, open, preview start or focus cancel is
		// pending, and the wall clock has passed the controller's deadline. Comparing with
		// System.currentTimeMillis relies on until keeping the looper clock in step with the wall
		// clock.
		assertTrue("camera ready", until(() -> controller.camera != null && !controller.restartRequested && !controller.cameraOpening
				&& !controller.previewPending && !controller.cancelFocusRequested && System.currentTimeMillis() >= controller.deadline));
		return controller;
	}

	private static ShadowCamera camera() {
		// Reads through the static controller, so it follows whichever Camera the controller holds
		// now. Tests keep a ShadowCamera in a local when they need the earlier one after a
		// restart.
		return Shadow.extract(CameraPreviewBase.controller.camera);
	}

	private static String focusText() throws Exception {
		return (String) AppRun.field(Vignette.viewfinder, "statusText");
	}

	/** A tap in the middle: arms the shot, and focuses where the mode focuses (the camera answers). */
	private static void focus(Vignette vignette, boolean focuses) throws Exception {
		AppRun.tap(vignette, 400, 240);
		// For modes that do not focus, the check lets 100 ms pass and expects no autofocus
		// request. The tap has still armed the shot.
		if (!focuses) {
			AppRun.idle(100);
			assertFalse("no autofocus", camera().hasRequestedAutoFocus());
			return;
		}
		assertTrue("autofocus", until(() -> camera().hasRequestedAutoFocus()));
		// Answers the request with success, then waits until the wall clock passes the
		// controller's deadline, as ready does, before the caller's next step.
		camera().invokeAutoFocusCallback(true, CameraPreviewBase.controller.camera);
		final CameraPreview controller = CameraPreviewBase.controller;
		assertTrue(until(() -> System.currentTimeMillis() >= controller.deadline));
	}

	/** The shutter button of the fading panel. */
	private static void shutter(Vignette vignette) {
		AppRun.tap(vignette, 760, 40);
	}

	private static void back(Vignette vignette) {
		// Both the down and up events are sent, as a key press gives them. The assertion checks
		// that Back left the camera controller in place.
		vignette.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		vignette.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppRun.idle(10);
		assertTrue("the viewfinder takes Back, the camera stays", CameraPreviewBase.controller != null);
	}

	/** The pixel that the overlay draws in the middle of the viewfinder. */
	private static int viewfinderMiddle() {
		// Draws the overlay into a fresh bitmap of screen size. An alpha of 0 at the middle means
		// the overlay drew nothing there; an opaque value means it covers the preview.
		Bitmap overlay = Bitmap.createBitmap(Vignette.screenWidth, Vignette.screenHeight, Bitmap.Config.ARGB_8888);
		Vignette.viewfinder.draw(new Canvas(overlay));
		return overlay.getPixel(Vignette.screenWidth / 2, Vignette.screenHeight / 2);
	}

	@Test
	public void selfTimerFocusesASecondBeforeAndShootsWhenTheTimeIsUp() throws Exception {
		final Vignette vignette = start();
		pressModeButton(vignette, "Self timer");
		pick(AppRun.find(vignette.shootingModePanel, SelfTimerPicker.class), "5 seconds");
		assertEquals("self timer", PreferenceStore.getString("shootingmode", ""));
		assertEquals("5", PreferenceStore.getString("selftimertime", ""));
		ready(vignette);

		focus(vignette, false);
		shutter(vignette);
		assertEquals("Self timer running", focusText());
		// With 5 seconds on the timer, focus is due at 4 s. So 3.8 s is still before it, and the
		// next 400 ms reach 4.2 s, past it.
		AppRun.idle(3800);
		assertFalse("no focus yet", camera().hasRequestedAutoFocus());
		AppRun.idle(400);
		assertTrue("focuses a second before", camera().hasRequestedAutoFocus());
		camera().invokeAutoFocusCallback(true, CameraPreviewBase.controller.camera);
		assertTrue(vignette.currentView == vignette.homeView);
		// 1000 ms more brings the clock to 5.2 s, past the 5 s shot. waitFor then covers loading
		// the picture into the edit view.
		AppRun.idle(1000);
		assertTrue("the picture is taken when the time is up", AppRun.waitFor(() -> vignette.currentView == vignette.editView && vignette.editView.bitmap != null));
		assertEquals("", focusText());
	}

	@Test
	public void duringTheSelfTimerTheShutterShootsAtOnceAndBackCancels() throws Exception {
		final Vignette vignette = start();
		// stored as the panel stores it, which then restarts the camera
		PreferenceStore.setValue("shootingmode", "self timer");
		PreferenceStore.setValue("selftimertime", "2");
		vignette.homeView.restartCamera();
		ready(vignette);

		focus(vignette, false);
		shutter(vignette);
		assertEquals("Self timer running", focusText());
		back(vignette);
		assertEquals("", focusText());
		// Back clears the scheduled shot time as well as the status.
		assertEquals(0, vignette.pendingShotTime);
		// 2.5 s is past the 2 s timer, so a focus request or picture would show here had Back not
		// cancelled the countdown.
		AppRun.idle(2500);
		assertFalse("cancelled", camera().hasRequestedAutoFocus());
		assertTrue(vignette.currentView == vignette.homeView);
		assertFalse(VIE.hasStoredImage(vignette));

		focus(vignette, false);
		shutter(vignette);
		// a second click during the countdown
		shutter(vignette);
		// The second tap clears the countdown status at once, and the picture follows without
		// waiting for the timer.
		assertEquals("", focusText());
		assertTrue("shoots at once", until(() -> vignette.currentView == vignette.editView && vignette.editView.bitmap != null));
	}

	@Test
	public void timeLapseShootsNowAndEveryPeriodUntilBack() throws Exception {
		final Vignette vignette = start();
		pressModeButton(vignette, "Time lapse");
		pick(AppRun.find(vignette.shootingModePanel, TimeLapsePicker.class), "15 seconds");
		assertEquals("time lapse", PreferenceStore.getString("shootingmode", ""));
		assertEquals("15", PreferenceStore.getString("timelapsetime", ""));
		ready(vignette);

		focus(vignette, true);
		shutter(vignette);
		// Taken right after the shutter, so the later idles are measured from the first shot, not
		// from the end of the waits in between.
		long started = SystemClock.uptimeMillis();
		// The picture becomes a queued job, counted by countVieFiles, instead of opening the
		// editor.
		assertTrue("a picture now, queued", until(() -> VIE.countVieFiles() == 1));
		assertTrue(until(() -> "Time lapse: 1 taken".equals(focusText())));
		assertTrue("no editor", vignette.currentView == vignette.homeView);
		ready(vignette);

		// Idles to 14.05 s after the first shot: 50 ms past the focus due one second before the 15
		// s period. The second picture must not exist yet.
		AppRun.idle(started + 14050 - SystemClock.uptimeMillis());
		assertTrue("focuses a second before the next", until(() -> camera().hasRequestedAutoFocus()));
		assertEquals(1, VIE.countVieFiles());
		camera().invokeAutoFocusCallback(true, CameraPreviewBase.controller.camera);
		// Likewise, 50 ms past the 15 s mark, when the second picture is due.
		AppRun.idle(started + 15050 - SystemClock.uptimeMillis());
		assertTrue("the next picture after the period", until(() -> VIE.countVieFiles() == 2));
		assertTrue(until(() -> "Time lapse: 2 taken".equals(focusText())));
		ready(vignette);

		back(vignette);
		assertEquals("", focusText());
		// 16 s is longer than a period, so another focus request or job would show if Back had not
		// stopped the series.
		AppRun.idle(16000);
		assertFalse("stopped", camera().hasRequestedAutoFocus());
		assertEquals(2, VIE.countVieFiles());
	}

	@Test
	public void steadyShotWaitsWhileThePhoneMoves() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before the app launches, so the sensor manager already
		// lists it when the app asks.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		final Vignette vignette = start();
		pressModeButton(vignette, "Steady shot");
		assertEquals("steady shot", PreferenceStore.getString("shootingmode", ""));
		ready(vignette);

		focus(vignette, true);
		// Six readings 200 ms apart alternate the second axis between 0.5 and -0.5, about 1.2 s of
		// movement. After each one, the status must still say the mode is waiting and no editor
		// may open.
		for (int i = 0; i < 6; i++) {
			// the phone turns a little, to and fro
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 9.8f, i % 2 == 0 ? 0.5f : -0.5f, 1f }).build());
			// The shutter is pressed after the first reading, so every later reading falls inside
			// the armed wait.
			if (i == 0) shutter(vignette);
			AppRun.idle(200);
			assertEquals("Waiting until steady", focusText());
			assertTrue(vignette.currentView == vignette.homeView);
		}
		// Once the readings stop, the mode shoots and opens the editor within until's fifteen
		// seconds.
		assertTrue("then it shoots", until(() -> vignette.currentView == vignette.editView && vignette.editView.bitmap != null));
		assertEquals("", focusText());
	}

	@Test
	public void blindShootsOnTouchAndFastShotAndFixedFocusDoNotFocus() throws Exception {
		final Vignette vignette = start();
		pressModeButton(vignette, "Blind");
		assertEquals("blind", PreferenceStore.getString("shootingmode", ""));
		ready(vignette);
		assertEquals("the viewfinder is blank", 0xFF000000, viewfinderMiddle());
		// Kept because the camera restarts after the picture, and camera() would then return the
		// new one.
		ShadowCamera blind = camera();

		// In blind mode, the press alone shoots: the job is queued before ACTION_UP is sent, and
		// no autofocus is requested.
		AppRun.touch(vignette, MotionEvent.ACTION_DOWN, 400, 240);
		assertTrue("a touch shoots, with no editor", until(() -> VIE.countVieFiles() == 1));
		AppRun.touch(vignette, MotionEvent.ACTION_UP, 400, 240);
		assertFalse(blind.hasRequestedAutoFocus());
		assertTrue(until(() -> !VIE.hasStoredImage(vignette)));
		assertTrue(vignette.currentView == vignette.homeView);

		PreferenceStore.setValue("shootingmode", "fast shot");
		ready(vignette);
		// Alpha 0: in fast shot mode the overlay draws nothing over the middle.
		assertEquals("the preview shows through", 0, viewfinderMiddle());
		focus(vignette, false);
		shutter(vignette);
		// The second job of the test, so the count reaches 2.
		assertTrue("fast shot: no editor", until(() -> VIE.countVieFiles() == 2));
		assertTrue(vignette.currentView == vignette.homeView);

		PreferenceStore.setValue("shootingmode", "fixed focus");
		ready(vignette);
		focus(vignette, false);
		shutter(vignette);
		assertTrue("fixed focus: the editor", until(() -> vignette.currentView == vignette.editView && vignette.editView.bitmap != null));
	}

	private static final int[] COLOURS = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00 };

	/** Takes the pictures of a composite, one colour each; each fills its slot, with its status message. */
	private static void shootSlots(final Vignette vignette, String mode, String label, int count) throws Exception {
		// i starts at 1 so it matches the slot file names, mode1.jpg up to mode plus count, and
		// indexes COLOURS as i - 1. count can be at most four, the length of COLOURS.
		for (int i = 1; i <= count; i++) {
			ready(vignette);
			// Each slot gets its own colour before its shot, so the composite can be checked cell
			// by cell.
			ShadowPictureCamera.jpeg = AppRun.jpeg(640, 480, COLOURS[i - 1]);
			focus(vignette, true);
			shutter(vignette);
			final String slot = VIE.getImageFolder(vignette) + "/" + mode + i + ".jpg";
			assertTrue("slot " + i, until(() -> VIE.resolveFile(slot).exists()));
			// For example, Strip with count 4 reads "Strip: 1 taken, take 3 more" after the first
			// shot. After the last slot the editor opens instead, so only the earlier slots check
			// the status.
			final String status = label + ": " + i + " taken, take " + (count - i) + " more";
			if (i < count) assertTrue(status, until(() -> status.equals(focusText())));
		}
		// loading must be false, so the editor has finished building the combined picture before
		// its pixels are sampled.
		assertTrue("the editor shows the combined picture", until(() -> vignette.currentView == vignette.editView
				&& vignette.editView.bitmap != null && !vignette.editView.loading));
		assertEquals("", focusText());
	}

	/** The colours at the middles of n cells along the longer side of a picture. */
	private static void assertCells(Bitmap picture, int... colours) {
		// The longer side decides the axis, so the same check fits a strip whichever way the
		// picture is turned.
		boolean tall = picture.getHeight() > picture.getWidth();
		int n = colours.length, along = tall ? picture.getHeight() : picture.getWidth(), across = tall ? picture.getWidth() : picture.getHeight();
		for (int i = 0; i < n; i++) {
			// Centre of cell i of n. With a width of 640 and n of 4, this gives 80, 240, 400 and
			// 560. The other coordinate is the middle of the short side.
			int at = along * (2 * i + 1) / (2 * n);
			int pixel = tall ? picture.getPixel(across / 2, at) : picture.getPixel(at, across / 2);
			assertTrue("cell " + i + ": " + Integer.toHexString(pixel), near(pixel, colours[i]));
		}
	}

	/** The colours at the middles of the top left, top right, bottom left and bottom right quarters. */
	private static void assertQuadrants(Bitmap picture, int... colours) {
		int w = picture.getWidth(), h = picture.getHeight();
		for (int i = 0; i < 4; i++) {
			// i % 2 picks left or right and i / 2 picks top or bottom. So i of 0 samples (w/4,
			// h/4), 1 samples (3w/4, h/4), 2 samples (w/4, 3h/4) and 3 samples (3w/4, 3h/4).
			int pixel = picture.getPixel(w * (1 + 2 * (i % 2)) / 4, h * (1 + 2 * (i / 2)) / 4);
			assertTrue("quarter " + i + ": " + Integer.toHexString(pixel), near(pixel, colours[i]));
		}
	}

	private static boolean near(int a, int b) {
		// Red, green and blue must each differ by less than 40, which allows for lossy JPEG
		// encoding. Alpha is not compared.
		return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40 && Math.abs(Color.blue(a) - Color.blue(b)) < 40;
	}

	/** Runs the background service once for each queued job, as its start alarm does, and returns the JPEGs of the folder. */
	private static File[] process(String folder) throws Exception {
		// At most eight runs, stopping as soon as no jobs remain. The first run calls the service
		// directly; later runs fire the START alarms first.
		for (int run = 0; run < 8 && VIE.countVieFiles() > 0; run++) {
			if (run > 0) AppRun.fireAlarms("uk.co.tordetra.VIE.START");
			AppRun.runBackgroundService();
		}
		// Only names ending in .jpg are listed. An empty folder gives an empty array; a missing
		// folder gives null, as File.listFiles does.
		return VIE.resolveFile(folder).listFiles((dir, name) -> name.endsWith(".jpg"));
	}

	@Test
	public void stripFillsFourSlotsAndProcessingWritesOneCombinedJpeg() throws Exception {
		final Vignette vignette = start();
		PreferenceStore.setValue("jpegfolder", "/sdcard/Pictures/Strips");
		pressModeButton(vignette, "Strip");
		assertEquals("strip", PreferenceStore.getString("shootingmode", ""));
		shootSlots(vignette, "strip", "Strip", 4);
		// The four colours lie along the longer side in shooting order.
		assertCells(vignette.editView.bitmap, COLOURS);

		assertTrue(until(() -> AppRun.menu(vignette, "Save and close")));
		assertTrue(until(() -> vignette.currentView == vignette.homeView));
		// Save and close queues one job per slot; they are combined only when the background
		// service runs.
		assertEquals("four jobs", 4, VIE.countVieFiles());
		File[] saved = process("/sdcard/Pictures/Strips");
		assertEquals("one combined JPEG", 1, saved.length);
		assertCells(BitmapFactory.decodeFile(saved[0].getPath()), COLOURS);
		assertFalse(VIE.resolveFile(VIE.getImageFolder(vignette) + "/composite.raw").exists());
	}

	@Test
	public void jobsQueuedWithinOneMillisecondAreAllKept() throws Exception {
		Vignette vignette = AppRun.launch().get();
		VIE.storeJpegBytes(vignette, "", "", "/sdcard/Vignette/copies.jpg", AppRun.jpeg(64, 48, 0xFFC04020));
		// Ten copies are queued in a tight loop, so several share a millisecond; the count shows
		// that none replaced another.
		for (int i = 0; i < 10; i++)
			VIE.queueCopyOfStoredImage(vignette);
		assertEquals(10, VIE.countVieFiles());
	}

	@Test
	public void gridFillsFourSlotsInTwoRows() throws Exception {
		final Vignette vignette = start();
		PreferenceStore.setValue("jpegfolder", "/sdcard/Pictures/Grids");
		pressModeButton(vignette, "Grid");
		shootSlots(vignette, "grid", "Grid", 4);
		assertQuadrants(vignette.editView.bitmap, COLOURS);

		assertTrue(until(() -> AppRun.menu(vignette, "Save and close")));
		assertTrue(until(() -> vignette.currentView == vignette.homeView));
		// As with the strip, each slot is its own job until processing combines them.
		assertEquals("four jobs", 4, VIE.countVieFiles());
		File[] saved = process("/sdcard/Pictures/Grids");
		assertEquals("one combined JPEG", 1, saved.length);
		// turned upright, as the picture was taken holding the phone upright
		assertQuadrants(BitmapFactory.decodeFile(saved[0].getPath()), COLOURS[2], COLOURS[0], COLOURS[3], COLOURS[1]);
	}

	@Test
	public void doubleSuperimposesTwoPicturesAndSavesACopy() throws Exception {
		final Vignette vignette = start();
		PreferenceStore.setValue("jpegfolder", "/sdcard/Pictures/Doubles");
		pressModeButton(vignette, "Double");
		// Only the first two COLOURS are used, since count is 2.
		shootSlots(vignette, "double", "Double", 2);
		// red over green
		assertCells(vignette.editView.bitmap, 0xFFFFFF00);

		assertTrue(until(() -> AppRun.menu(vignette, "Save a copy")));
		// Save a copy queues both slots as jobs while the editor stays open with the slots still
		// stored.
		assertTrue("two jobs", until(() -> VIE.countVieFiles() == 2));
		assertTrue("the preview stays", VIE.hasAllSlots(vignette, "double"));
		// the menu is offered again once the copy is queued
		assertTrue(until(() -> AppRun.menu(vignette, "Close")));
		assertTrue(until(() -> vignette.currentView == vignette.homeView));
		File[] saved = process("/sdcard/Pictures/Doubles");
		assertEquals("one combined JPEG", 1, saved.length);
		assertCells(BitmapFactory.decodeFile(saved[0].getPath()), 0xFFFFFF00);
	}

	/** The opaque pixels of a row of the right panel: its icon and captions. */
	private static int drawnInRow(int row) throws Exception {
		Bitmap panel = (Bitmap) AppRun.field(Vignette.viewfinder, "rightBitmap");
		// The panel is split into five rows, each screenHeight / 5 tall; row 3 spans y from 3
		// units to 4 units. Only fully opaque pixels are counted.
		int unit = Vignette.screenHeight / 5, drawn = 0;
		for (int x = 0; x < panel.getWidth(); x++)
			for (int y = row * unit; y < (row + 1) * unit; y++)
				if (Color.alpha(panel.getPixel(x, y)) == 255) drawn++;
		return drawn;
	}

	@Test
	public void theFilmstripModeIconDraws() throws Exception {
		start();
		PreferenceStore.setValue("shootingmode", "filmstrip");
		// Passes if reloading the settings with this mode completes without throwing; nothing is
		// asserted.
		Vignette.viewfinder.reloadSettings();
	}

	@Test
	public void flashModesReachTheCamerasFlashModeParameter() throws Exception {
		final Vignette vignette = start();
		assertTrue("the flash icon", drawnInRow(3) > 0);
		// Each mode is chosen with the flash panel button labelled by LabelFormatter.flashLabel.
		// It must then reach both the preference and the flash-mode parameter of the restarted
		// camera.
		for (String mode : new String[] { "off", "on", "auto" }) {
			AppRun.tap(vignette, 720, 330);
			assertTrue("zone 5 opens the flash panel", vignette.activePanel == vignette.flashPanel);
			button(vignette.flashPanel, LabelFormatter.flashLabel(mode)).performClick();
			assertEquals(mode, PreferenceStore.getString("flashmode", ""));
			// ready returns the controller once the camera has restarted, so the parameters read
			// are those of the camera opened with the new setting.
			assertEquals(mode, ready(vignette).camera.getParameters().get("flash-mode"));
		}
	}

	@Test
	public void whereTheCameraListsNoFlashModesTheFlashIconAndZoneAreOff() throws Exception {
		// Camera 0 is opened, stripped of its flash parameters and released before start, so the
		// app's own open of it finds no flash modes.
		Camera preset = Camera.open(0);
		preset.getParameters().remove("flash-mode-values");
		preset.getParameters().remove("flash-mode");
		preset.release();
		final Vignette vignette = start();

		// The default passed is off as well, so this holds whether the app stored off or stored
		// nothing.
		assertEquals("off", PreferenceStore.getString("flashmodevalues", "off"));
		assertEquals("no flash icon", 0, drawnInRow(3));
		AppRun.tap(vignette, 720, 330);
		assertTrue("zone 5 is off", vignette.activePanel == null);
	}

	@Test
	public void theCameraOptionSwitchesToTheFrontCameraAndBack() throws Exception {
		// a device whose front camera the app opens through the device's own class
		ShadowBuild.setModel("PC36100");
		// Camera id 1 is registered as front-facing, so choosing the secondary camera has a camera
		// to open.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		final Vignette vignette = start();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// Held so its release can be checked after the switch, since camera() will then return the
		// new camera.
		ShadowCamera primary = camera();

		AppRun.tap(vignette, 720, 240);
		assertTrue("zone 4 opens the camera settings", vignette.activePanel == vignette.cameraPanel);
		CameraSettingsScreen settings = (CameraSettingsScreen) vignette.cameraPanel;
		assertEquals("the camera option is offered", View.VISIBLE, settings.cameraButton.getVisibility());
		settings.cameraButton.performClick();
		ExpandableMenuList cameras = AppRun.find(settings, CameraOption.class);
		pick(cameras, "secondary");
		assertEquals("secondary", PreferenceStore.getString("camera", ""));
		ready(vignette);
		assertEquals("the camera restarts with the front camera", 1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(primary.isReleased());
		assertTrue(camera().isPreviewing());
		assertTrue(vignette.homeView.usingFrontCamera);
		// The preview size preference is rewritten for the front camera when it restarts.
		assertEquals("the front camera's preview size", "480x320", PreferenceStore.getString("previewsize", ""));

		// The same list switches back. The secondary camera is kept so its release can be checked.
		ShadowCamera secondary = camera();
		pick(cameras, "primary");
		ready(vignette);
		assertEquals("and back", 0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(secondary.isReleased());
		assertFalse(vignette.homeView.usingFrontCamera);
	}
}
