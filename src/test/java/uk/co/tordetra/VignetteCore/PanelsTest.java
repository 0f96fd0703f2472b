/*
 * Opens each panel of the camera overlay as a user would: by tapping screen zones, pressing Menu
 * or Back, typing keys, clicking buttons, picking list entries and dragging sliders. It then
 * checks the stored preferences and what the restarted camera, the drawn overlay or the next
 * picture shows. Under @Config, DeviceCamera replaces the Camera shadow so the camera reports the
 * settings in DeviceCamera.settings, which deviceSettings resets to DEVICE before each test. start
 * sets the vignette field that every helper reads through activePanel, whose child 0 is the bar of
 * icons and child 1 a ViewAnimator of pages. restarted waits for the camera to reopen before its
 * parameters are read.
 */
package uk.co.tordetra.VignetteCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import uk.co.tordetra.VIE.VIE;

/** The overlay's zones, the panels they open, and what each panel stores and applies when it closes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PanelsTest {
	/** Settings a device camera offers beyond the host's defaults, under the keys its driver uses. */
	private static final String DEVICE = "scene-mode=auto;scene-mode-values=auto,night,beach;whitebalance=auto;whitebalance-values=auto,daylight,cloudy-daylight"
			+ ";picture-iso=auto;picture-iso-values=auto,100,400;focus-mode=auto;focus-mode-values=auto,macro,infinity"
			+ ";exposure=frame-average;exposure-values=frame-average,center-weighted,spot-metering;antibanding=auto;antibanding-values=auto,50hz,60hz"
			+ ";image-stabilization=off;image-stabilization-values=off,on;brightness=3;brightness-min=0;brightness-max=6"
			+ ";contrast=5;contrast-min=0;contrast-max=10;saturation=5;saturation-min=0;saturation-max=10;sharpness=0;sharpness-min=0;sharpness-max=10"
			+ ";flash-mode=auto;flash-mode-values=off,auto,on";

	/** Test shadow: the host's camera with a device's settings; like a device, it hands out a copy of its parameters. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowPictureCamera {
		/**
		 * Not final, so a test can swap in other settings before start; since it is static and
		 * outlives each test, deviceSettings puts DEVICE back every time.
		 */
		static String settings = DEVICE;
		@RealObject
		private Camera camera;
		private boolean set = false;

		@Implementation
		@Override
		protected Camera.Parameters getParameters() {
			// On the first call only, the device settings are appended to the host's flattened
			// parameters and parsed back into held, so keys also among the host defaults take the
			// device's value, which comes later. The set flag keeps later calls from undoing what
			// the app has set since.
			Camera.Parameters held = super.getParameters();
			if (!set) held.unflatten(held.flatten() + ";" + settings);
			set = true;
			// A fresh Parameters for this camera is built through reflection and filled from
			// held's flattened form, so changes made to the returned object leave held as it was.
			Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class, ClassParameter.from(Camera.class, camera));
			copy.unflatten(held.flatten());
			return copy;
		}
	}

	private Vignette vignette;

	@Before
	public void deviceSettings() {
		DeviceCamera.settings = DEVICE;
	}

	/**
	 * The activity goes into vignette before the camera starts, since every helper reads that
	 * field. The controller is returned so optionsMenu can send windowFocusChanged.
	 */
	private ActivityController<? extends Vignette> start() throws Exception {
		ActivityController<? extends Vignette> controller = AppRun.launch();
		vignette = controller.get();
		AppRun.startCamera(vignette);
		return controller;
	}

	/** Waits until the camera has restarted with the stored settings and the overlay is active again. */
	private Camera.Parameters restarted() {
		// Idles once so the restart can begin, then polls up to 100 times, 100 ms apart, until the
		// controller holds a camera and none of its pending, opening or restart flags is set. It
		// idles once more before reading the parameters, which under DeviceCamera come back as a
		// copy.
		AppRun.idle(100);
		for (int i = 0; i < 100 && (CameraPreviewBase.controller.camera == null || CameraPreviewBase.controller.previewPending
				|| CameraPreviewBase.controller.cameraOpening || CameraPreviewBase.controller.restartRequested); i++)
			AppRun.idle(100);
		AppRun.idle(100);
		return CameraPreviewBase.controller.camera.getParameters();
	}

	private static String pref(String key) {
		return PreferenceStore.getString(key, "");
	}

	private void touch(int action, float x, float y) {
		AppRun.touch(vignette, action, x, y);
	}

	private void tap(float x, float y) {
		AppRun.tap(vignette, x, y);
		AppRun.idle(100);
	}

	/** Taps a zone of the overlay: 1 the top left cell, 2 to 6 the right panel's rows, 7 the bottom left cell. */
	private void zone(int n) {
		// Worked example for a 480-pixel screen height: unit is 96 and cell 160. Zone 1 taps (80,
		// 48), zone 7 taps (80, 432), and zone 4 taps 80 in from the right edge at y = 96 × 2 + 48
		// = 240.
		int unit = Vignette.screenHeight / 5, cell = Vignette.screenHeight / 3;
		if (n == 1) tap(cell / 2, unit / 2);
		else if (n == 7) tap(cell / 2, Vignette.screenHeight - unit / 2);
		else tap(Vignette.screenWidth - cell / 2, unit * (n - 2) + unit / 2);
	}

	private void key(int code) {
		// Down and up go straight to the activity's dispatchKeyEvent, skipping the window's input
		// stages that type uses, so no focus moves.
		vignette.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		vignette.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		AppRun.idle(100);
	}

	/** A key typed on a keyboard, through the window's input stages, which also move the focus. */
	private void type(int code) {
		long t = SystemClock.uptimeMillis();
		// Both events share one timestamp and a repeat count of 0. Going through ViewRootImpl lets
		// Tab move the focus and Space act on the focused box.
		vignette.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		vignette.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
		AppRun.idle(100);
	}

	private static View find(View view, String text) {
		// A view that is not visible is skipped together with all its children, so hidden pages
		// are never matched. The search is depth first and returns the first exact match; buttons
		// match too, since they are TextViews.
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The page the active panel shows. */
	private View page() {
		return ((ViewAnimator) vignette.activePanel.getChildAt(1)).getCurrentView();
	}

	/** Clicks the button of the open panel (or of the screen) that reads text. */
	private void click(String text) {
		// With no panel open it searches the whole window, which is where the items of the app's
		// own menu panel are.
		View button = find(vignette.activePanel != null ? vignette.activePanel : vignette.getWindow().getDecorView(), text);
		assertNotNull(text, button);
		button.performClick();
		AppRun.idle(100);
	}

	/** The control that follows the label on the open panel's first page. */
	private View control(String label) {
		View text = find(page(), label);
		assertNotNull(label, text);
		ViewGroup row = (ViewGroup) text.getParent();
		// The control is the label's next sibling in the same row; a label that is last in its row
		// would give null here.
		return row.getChildAt(row.indexOfChild(text) + 1);
	}

	/** Picks an entry of the list on the open panel's page, opening its group first as a user does. */
	private void choose(String label) {
		ExpandableListView list = AppRun.find(page(), ExpandableListView.class);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Groups are tried in order, each group's children before the group itself. A collapsed
		// group is expanded first, as its children have no flat position until it is open. If no
		// entry matches, the test fails.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (matches(adapter.getChild(g, c), label)) {
					if (!list.isGroupExpanded(g)) clickItem(list, ExpandableListView.getPackedPositionForGroup(g));
					clickItem(list, ExpandableListView.getPackedPositionForChild(g, c));
					return;
				}
			if (matches(adapter.getGroup(g), label)) {
				clickItem(list, ExpandableListView.getPackedPositionForGroup(g));
				return;
			}
		}
		fail("no entry " + label);
	}

	private static boolean matches(Object entry, String label) {
		// Entries read "label#id", so only the text before the first '#' counts; "Entry#entry"
		// gives "Entry". An entry matches when its first line equals the label ignoring case, or
		// when the text contains the label with case kept.
		String text = ((String) entry).split("#", 2)[0].trim();
		return text.split("\n")[0].trim().equalsIgnoreCase(label) || text.contains(label);
	}

	private static void clickItem(ExpandableListView list, long packed) {
		int flat = list.getFlatListPosition(packed);
		// The flat position becomes a child index by subtracting the first visible position, so
		// the entry must be on screen; the id is the one the list reports for that position.
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
		AppRun.idle(100);
	}

	/** Drags a slider to the given progress with the finger, as a user does. */
	private void slide(SeekBar bar, int progress) {
		float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		// The finger starts at the far end of the bar from the target and moves onto it. Example:
		// with max 10 and progress 9, x lies 90% along the track inside the padding, and since 18
		// > 10 the drag starts at 0.
		float x = bar.getPaddingLeft() + width * progress / bar.getMax(), start = progress * 2 > bar.getMax() ? 0 : bar.getWidth();
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		assertEquals(progress, bar.getProgress());
	}

	/** Closes the open panel with its close icon. */
	private void close() {
		ViewGroup bar = (ViewGroup) vignette.activePanel.getChildAt(0);
		// In the panel's bar, child 2 is the close icon; help uses child 0.
		assertTrue(bar.getChildAt(2).performClick());
		AppRun.idle(100);
	}

	/** Opens the open panel's help page with its help icon and returns the text it shows. */
	private String help() {
		ViewGroup bar = (ViewGroup) vignette.activePanel.getChildAt(0);
		assertTrue(bar.getChildAt(0).performClick());
		return AppRun.find(page(), TextView.class).getText().toString();
	}

	/** The lines the overlay draws over the preview. */
	private static ShadowLegacyCanvas drawOverlay() {
		// Depends on the class's LEGACY graphics mode, where the canvas shadow is a
		// ShadowLegacyCanvas that records each call; tests that switch to NATIVE cannot use it.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Vignette.screenWidth, Vignette.screenHeight, Bitmap.Config.ARGB_8888));
		Vignette.viewfinder.draw(canvas);
		return Shadow.extract(canvas);
	}

	/** A picture as the camera hands it: blue, with a red middle half. */
	private static byte[] redMiddle() {
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		Canvas middle = new Canvas(picture);
		// The clip of 160–480 by 120–360 is the middle half of each side of the 640×480 picture.
		middle.clipRect(160, 120, 480, 360);
		middle.drawColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		return jpeg.toByteArray();
	}

	private static boolean red(int colour) {
		// The loose limits allow for the colour drift that JPEG compression adds.
		return Color.red(colour) > 200 && Color.green(colour) < 60 && Color.blue(colour) < 60;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void zoomModePanel() throws Exception {
		start();
		zone(1);
		assertSame(vignette.zoomPanel, vignette.activePanel);
		click("Zoom");
		assertNull("the button closes the panel", vignette.activePanel);
		assertEquals("zoom", pref("zoommode"));
		zone(1);
		click("No zoom");
		assertEquals("off", pref("zoommode"));
		// The left panel below the top band is split into 11 steps. On a 480-pixel screen, unit is
		// 96 and step is 34, so these touches land at y = 96 + 170 + 5 = 271, inside step 5.
		int unit = Vignette.screenHeight / 5, step = (Vignette.screenHeight - unit) / 11;
		touch(MotionEvent.ACTION_DOWN, 40, unit + step * 5 + 5);
		touch(MotionEvent.ACTION_UP, 40, unit + step * 5 + 5);
		assertEquals("with zoom off the left panel does not zoom", 1f, Vignette.viewfinder.getZoom(), 0.001f);

		zone(1);
		click("Crop");
		assertEquals("crop", pref("zoommode"));
		// a drag down the left panel sets the zoom factor in tenths
		touch(MotionEvent.ACTION_DOWN, 40, unit + step * 2 + 5);
		touch(MotionEvent.ACTION_MOVE, 40, unit + step * 4 + 5);
		touch(MotionEvent.ACTION_UP, 40, unit + step * 5 + 5);
		// The drag began in step 2, yet the release in step 5 leaves a zoom of 0.5.
		assertEquals(0.5f, Vignette.viewfinder.getZoom(), 0.001f);
		ShadowPictureCamera.jpeg = redMiddle();
		AppRun.takePicture(vignette);
		Bitmap picture = vignette.editView.bitmap;
		// A crop at 0.5 keeps just the middle half, which is the red area, so pixels 2 in from
		// opposite corners are both red.
		assertTrue("the picture is cropped to its middle", red(picture.getPixel(2, 2)) && red(picture.getPixel(picture.getWidth() - 3, picture.getHeight() - 3)));
	}

	@Test
	@Config(shadows = DeviceCamera.class)
	public void flashPanel() throws Exception {
		start();
		zone(5);
		assertSame(vignette.flashPanel, vignette.activePanel);
		String help = help();
		assertTrue(help, help.contains("Never use the flash.") && help.contains("Use the flash automatically in low light.") && help.contains("Always use the flash."));
		key(KeyEvent.KEYCODE_BACK);
		assertSame("Back leaves the help page", vignette.flashPanel, vignette.activePanel);
		click("Flash on");
		assertNull(vignette.activePanel);
		assertEquals("on", pref("flashmode"));
		assertEquals("the restarted camera carries the mode", "on", restarted().get("flash-mode"));
		zone(5);
		click("Flash off");
		assertEquals("off", restarted().get("flash-mode"));
		zone(5);
		click("Auto flash");
		assertEquals("auto", restarted().get("flash-mode"));
	}

	@Test
	@Config(shadows = DeviceCamera.class)
	public void cameraSettingsPanel() throws Exception {
		ShadowBuild.setModel("GT-I9000"); // a device with a front camera
		start();
		zone(4);
		assertSame(vignette.cameraPanel, vignette.activePanel);
		control("Camera").performClick();
		choose("secondary");
		// The secondary camera is asked for as camera-id 2, and choosing primary drops the key
		// altogether.
		assertEquals("the camera restarts at once as the front camera", "2", restarted().get("camera-id"));
		assertNull("the front camera has no scene modes", find(page(), "Scene mode"));
		control("Camera").performClick();
		choose("primary");
		assertNull(restarted().get("camera-id"));

		control("Scene mode").performClick();
		choose("night");
		assertEquals("night", restarted().get("scene-mode"));
		String[][] lists = { { "White balance", "daylight" }, { "Sensitivity", "400" }, { "Focus distance", "macro" },
				{ "Metering mode", "spot-metering" }, { "Anti-banding", "50hz" }, { "Image stabilisation", "on" }, { "Shutter sound", "Vibrate" } };
		for (String[] list : lists) {
			control(list[0]).performClick();
			choose(list[1]);
			// Each list choice keeps the camera panel open, unlike the zoom and flash buttons,
			// which close theirs.
			assertEquals(list[0], vignette.cameraPanel, vignette.activePanel);
		}
		String[] sliders = { "Exposure", "Brightness", "Contrast", "Saturation", "Sharpness" };
		int[] values = { 9, 5, 8, 2, 4 };
		for (int i = 0; i < sliders.length; i++)
			slide((SeekBar) control(sliders[i]), values[i]);
		close();
		assertNull(vignette.activePanel);
		Camera.Parameters parameters = restarted();
		assertEquals("daylight", parameters.get("whitebalance"));
		assertEquals("400", parameters.get("picture-iso"));
		assertEquals("macro", parameters.get("focus-mode"));
		assertEquals("spot-metering", parameters.get("exposure"));
		assertEquals("50hz", parameters.get("antibanding"));
		assertEquals("on", parameters.get("image-stabilization"));
		assertEquals("3", parameters.get("exposure-compensation"));
		assertEquals("5", parameters.get("brightness"));
		assertEquals("8", parameters.get("contrast"));
		assertEquals("2", parameters.get("saturation"));
		assertEquals("4", parameters.get("sharpness"));
		assertEquals("vibrate", pref("shuttersound"));

		zone(4);
		// Resetting brings back DEVICE's own defaults, such as brightness 3 and frame-average
		// metering, and clears the shutter sound preference.
		click("Reset to defaults");
		parameters = restarted();
		assertEquals("frame-average", parameters.get("exposure"));
		assertEquals("0", parameters.get("exposure-compensation"));
		assertEquals("3", parameters.get("brightness"));
		assertEquals("0", parameters.get("sharpness"));
		assertEquals("", pref("shuttersound"));
		close();
	}

	@Test
	@Config(shadows = DeviceCamera.class)
	public void brightnessAsListOfValues() throws Exception {
		DeviceCamera.settings = "brightness=0;brightness-values=-2,-1,0,1,2";
		start();
		zone(4);
		SeekBar bar = (SeekBar) control("Brightness");
		// Five listed values give a slider from 0 to 4, so position 1 selects the second value,
		// -1.
		assertEquals("the slider steps through the list", 4, bar.getMax());
		slide(bar, 1);
		close();
		assertEquals("-1", restarted().get("brightness"));
	}

	@Test
	public void shootingModePanel() throws Exception {
		start();
		String[][] modes = { { "Fixed focus", "fixed focus" }, { "Blind", "blind" }, { "Fast shot", "fast shot" }, { "Steady shot", "steady shot" },
				{ "Strip", "strip" }, { "Grid", "grid" }, { "Double", "double" }, { "Normal", "normal" } };
		for (String[] mode : modes) {
			zone(6);
			assertSame(vignette.shootingModePanel, vignette.activePanel);
			click(mode[0]);
			assertNull(vignette.activePanel);
			assertEquals(mode[1], pref("shootingmode"));
			// Waiting for the camera after each choice means the next zone tap meets an active
			// overlay.
			restarted();
		}
		zone(6);
		click("Self timer");
		choose("10 seconds");
		assertNull(vignette.activePanel);
		assertEquals("self timer", pref("shootingmode"));
		assertEquals("10", pref("selftimertime"));
		restarted();
		zone(6);
		click("Time lapse");
		choose("30 seconds");
		assertEquals("time lapse", pref("shootingmode"));
		assertEquals("30", pref("timelapsetime"));
		restarted();

		// corner marks by default; the guide lines divide the frame by thirds or by the golden ratio
		assertEquals(16, drawOverlay().getLinePaintHistoryCount());
		String[][] guides = { { "Rule of thirds", "thirds", "0.333" }, { "Golden ratio", "golden", "0.382" } };
		for (String[] guide : guides) {
			zone(6);
			control("Composition guide").performClick();
			choose(guide[0]);
			assertEquals(guide[1], pref("viewfindermode"));
			assertSame("the panel stays open", vignette.shootingModePanel, vignette.activePanel);
			close();
			restarted();
			ShadowLegacyCanvas overlay = drawOverlay();
			assertEquals(8, overlay.getLinePaintHistoryCount());
			float x = overlay.getDrawnLine(2).startX / Vignette.screenWidth; // a vertical line across the full-width frame
			// min(x, 1 - x) gives the same figure whichever side the line is on: a third for
			// thirds, and 1 - 0.618 = 0.382 for the golden ratio. Locale.ROOT keeps the decimal
			// point a full stop.
			assertEquals(guide[2], String.format(java.util.Locale.ROOT, "%.3f", Math.min(x, 1 - x)));
		}
	}

	@Test
	public void appSettingsPanel() throws Exception {
		start();
		key(KeyEvent.KEYCODE_MENU);
		click("Settings");
		assertSame(vignette.settingsPanel, vignette.activePanel);
		String[][] boxes = { { "Touch screen anywhere to take picture", "tapshutter" }, { "Press volume keys to take picture", "volumeshutter" },
				{ "Auto-save", "noprompt" }, { "Save originals", "saveoriginals" }, { "Video camera button", "videocamerabutton" },
				{ "Always detect orientation", "detectorientation" }, { "Keep screen on", "keepscreenon" }, { "Show full viewfinder", "fullviewfinder" } };
		for (String[] box : boxes) {
			click(box[0]);
			assertTrue(box[1], PreferenceStore.getFlag(box[1]));
		}
		click("Keep phone unlocked");
		assertTrue("stored inverted", PreferenceStore.getFlag("nokeepunlocked"));
		assertFalse("nothing applies before closing", Vignette.viewfinder.getKeepScreenOn());
		close();
		assertNull(vignette.activePanel);
		assertTrue(Vignette.viewfinder.getKeepScreenOn());
		assertTrue("orientation follows the device", vignette.autoRotate);
		// The private videoCameraButton field is read by reflection.
		assertTrue("the video camera button shows", (Boolean) ReflectionHelpers.getField(Vignette.viewfinder, "videoCameraButton"));
		AppRun.idle(200);
		assertEquals("the full viewfinder fits the screen's height at 4:3", 640, Vignette.previewWidth);

		key(KeyEvent.KEYCODE_MENU);
		click("Settings");
		click("Keep screen on");
		assertFalse(PreferenceStore.getFlag("keepscreenon"));
		close();
		assertFalse(Vignette.viewfinder.getKeepScreenOn());
	}

	@Test
	public void helpPanel() throws Exception {
		start();
		key(KeyEvent.KEYCODE_MENU);
		click("Help");
		assertSame(vignette.helpPanel, vignette.activePanel);
		TextView text = AppRun.find(page(), TextView.class);
		assertTrue(text.getText().toString().startsWith("Focusing and taking pictures"));
		String[][] links = { { "factory defaults", "uk.co.tordetra.VignetteCore.FactoryReset" }, { "camera hardware report", "uk.co.tordetra.VignetteCore.HardwareReport" } };
		Spanned spanned = (Spanned) text.getText();
		for (String[] link : links) {
			int at = spanned.toString().indexOf(link[0]);
			// The span is taken at the first character of the link's phrase; the started intent is
			// resolved through the package manager to find which activity it reaches.
			URLSpan[] spans = spanned.getSpans(at, at + 1, URLSpan.class);
			spans[0].onClick(text);
			Intent intent = shadowOf(vignette).getNextStartedActivity();
			assertEquals(link[1], vignette.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		}
		assertTrue(help().startsWith("This is the help screen for the help screen."));
		key(KeyEvent.KEYCODE_BACK);
		assertSame("Back leaves the help page", vignette.helpPanel, vignette.activePanel);
		// The first Back left the help page; this second one closes the panel.
		key(KeyEvent.KEYCODE_BACK);
		assertNull(vignette.activePanel);
	}

	@Test
	public void optionsMenu() throws Exception {
		// Auto-rotate is switched on and an accelerometer registered so the app's orientation
		// follows the sensor events sent below; the window is given focus before any key is sent.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		start().windowFocusChanged(true);
		View decor = vignette.getWindow().getDecorView();

		// upright, the app's own menu panel
		key(KeyEvent.KEYCODE_MENU);
		assertNotNull(find(decor, "Gallery"));
		key(KeyEvent.KEYCODE_BACK);
		assertNull("Back closes the menu", find(decor, "Gallery"));
		key(KeyEvent.KEYCODE_MENU);
		click("Gallery");
		assertEquals("uk.co.tordetra.VIE.VIEGallery", shadowOf(vignette).getNextStartedActivity().getComponent().getClassName());
		key(KeyEvent.KEYCODE_MENU);
		click("Import");
		ShadowActivity.IntentForResult pick = shadowOf(vignette).getNextStartedActivityForResult();
		assertEquals(999, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		key(KeyEvent.KEYCODE_MENU);
		click("Help");
		assertSame(vignette.helpPanel, vignette.activePanel);
		key(KeyEvent.KEYCODE_BACK);
		assertNull(vignette.activePanel);
		key(KeyEvent.KEYCODE_MENU);
		click("Settings");
		// on a keyboard, Tab moves to a box and Space ticks it
		View keep = find(vignette.activePanel, "Keep screen on");
		// Tab is typed up to 20 times, until the box holds the focus.
		for (int i = 0; i < 20 && !keep.isFocused(); i++)
			type(KeyEvent.KEYCODE_TAB);
		type(KeyEvent.KEYCODE_SPACE);
		assertTrue(PreferenceStore.getFlag("keepscreenon"));
		type(KeyEvent.KEYCODE_BACK);
		assertNull("Back closes the panel", vignette.activePanel);
		assertTrue("and applies it", Vignette.viewfinder.getKeepScreenOn());

		// on its side, the system menu
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 9.81f, 0, 0 }).build());
		assertFalse(Vignette.portrait);
		key(KeyEvent.KEYCODE_MENU);
		assertNull("no menu panel", find(decor, "Gallery"));
		Menu menu = new RoboMenu(vignette);
		assertTrue(vignette.onPrepareOptionsMenu(menu));
		assertEquals("Gallery Import Settings Help", titles(menu));
		assertTrue(vignette.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(1)));
		assertEquals(999, shadowOf(vignette).getNextStartedActivityForResult().requestCode);
		assertTrue(vignette.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(3)));
		assertSame(vignette.helpPanel, vignette.activePanel);
		// With a panel open, onPrepareOptionsMenu returns false, so the system menu does not show.
		assertFalse("no menu over a panel", vignette.onPrepareOptionsMenu(menu));
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(vignette.onPrepareOptionsMenu(menu));
		assertTrue(vignette.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(2)));
		assertSame(vignette.settingsPanel, vignette.activePanel);
		key(KeyEvent.KEYCODE_BACK);
		assertNull(vignette.activePanel);

		// Back on the viewfinder leaves the app, stopping the camera
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(vignette.isFinishing());
		assertNull(CameraPreviewBase.controller);
		// Leaving the app also empties the home view and clears CameraPreviewBase.controller.
		assertEquals(0, vignette.homeView.getChildCount());
	}

	/** The two captions the viewfinder's first row (effect and frame, or favourite) draws after the last call. */
	private static String row() {
		ShadowLegacyCanvas canvas = Shadow.extract(ReflectionHelpers.getField(Vignette.viewfinder, "rightCanvas"));
		// Takes the first two text draws since the last reset, or "" if fewer than two were drawn,
		// then clears the history. Tests call it once before changing anything so the later call
		// sees only new draws.
		String row = canvas.getTextHistoryCount() < 2 ? "" : canvas.getDrawnTextEvent(0).text + " / " + canvas.getDrawnTextEvent(1).text;
		canvas.resetCanvasHistory();
		return row;
	}

	@Test
	public void effectAndFramePanel() throws Exception {
		start();
		row();
		zone(2);
		assertSame(vignette.effectPanel, vignette.activePanel);
		control("Effect").performClick();
		choose("Retro yellow");
		assertEquals("Retro yellow", pref("filtername"));
		// The first 13 fields are the matrix, field 13 holds the flags and field 14 the tint.
		// Ticking Extra vignette and unticking Film grain below turns the flags from filmgrain to
		// vignette.
		assertEquals("0.2, 70, 0, 0, 30, 0, 60, 30, 10, 0, 30, 60, 10, filmgrain, 60", pref("filter"));
		click("Customise");
		click("Extra vignette");
		click("Film grain");
		assertEquals("Custom", pref("filtername"));
		String[] fields = pref("filter").split(",");
		// The flags may be joined with '+', so it is removed before comparing.
		assertEquals("the boxes rewrite the flags", "vignette", fields[13].replace("+", "").trim());
		assertEquals("and keep the tint", "60", fields[14].trim());
		assertTrue("and the matrix", pref("filter").startsWith("0.2, 70, 0, 0, 30, 0, 60, 30, 10, 0, 30, 60, 10, "));
		key(KeyEvent.KEYCODE_BACK);
		control("Frame").performClick();
		choose("Circle");
		assertEquals("Circle", pref("framename"));
		assertEquals("75, 75, 75, 75, 84, 84, 84, 84, 0, 100, 100", pref("frame"));
		close();
		assertNull(vignette.activePanel);
		assertEquals("Custom / Circle", row());

		zone(2);
		control("Effect").performClick();
		choose("Random from all effects");
		control("Frame").performClick();
		choose("Random from all frames");
		assertEquals("random all", pref("filter"));
		assertEquals("random all", pref("frame"));
		assertNull("nothing to customise", find(page(), "Customise"));
		close();
		assertEquals("Random / Random", row());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theNextPictureHasTheEffectAndFrame() throws Exception {
		start();
		zone(2);
		control("Effect").performClick();
		choose("Ilford");
		control("Frame").performClick();
		choose("Square");
		close();
		AppRun.takePicture(vignette);
		Bitmap picture = vignette.editView.bitmap;
		assertEquals("a square frame", picture.getWidth(), picture.getHeight());
		int middle = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
		assertTrue("in black and white " + Integer.toHexString(middle), Math.abs(Color.red(middle) - Color.blue(middle)) < 16);
	}

	@Test
	public void aTapOnAnEntryWithoutChoicesIsHandledOnce() throws Exception {
		start();
		final int[] handled = { 0 };
		// The subclass counts calls to onEntryClicked instead of acting on them.
		ExpandableMenuList list = new ExpandableMenuList(vignette) {
			@Override
			void onEntryClicked(String which) {
				handled[0]++;
			}
		};
		list.addGroup("Entry#entry");
		// Position 0 is the only group, which has no children; a single click must reach
		// onEntryClicked exactly once.
		list.performItemClick(null, 0, 0);
		assertEquals(1, handled[0]);
		assertTrue("and it stays open", list.isGroupExpanded(0));
	}

	@Test
	public void aRandomFrameIsNeverTheKfSquareThatTheMenuLeavesOut() throws Exception {
		start();
		for (int i = 0; i < 500; i++) {
			// Both the "Square" group and the "all" choice are drawn 500 times each.
			assertFalse(FrameOptions.pickRandomFrame("Square").startsWith("KF square"));
			assertFalse(FrameOptions.pickRandomFrame("all").startsWith("KF square"));
		}
	}

	@Test
	public void favourites() throws Exception {
		start();
		zone(2);
		control("Favourites").performClick();
		ExpandableListView list = AppRun.find(page(), ExpandableListView.class);
		String shown = "";
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
			shown += ((String) list.getExpandableListAdapter().getGroup(i)).split("#")[0] + ",";
		assertEquals("the defaults and the random choice", "Holga-style,Diana-style,Polaroid-style,Retro,Random,", shown);
		choose("Diana-style");
		assertEquals("2", pref("favourite"));
		assertEquals("Toy camera", pref("filtername"));
		assertEquals("Square bordered", pref("framename"));
		assertNull("a favourite is not added again", find(page(), "Add to favourites"));

		control("Effect").performClick();
		choose("Velvia");
		// Choosing an effect by hand clears the selected favourite, since the settings no longer
		// match one.
		assertEquals("", pref("favourite"));
		click("Add to favourites");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An empty name leaves the four default favourites.
		assertEquals("an empty name adds nothing", 4, PreferenceStore.getFavourites().length);
		click("Add to favourites");
		AppRun.find(dialog.getWindow().getDecorView(), EditText.class).setText("vivid #1");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
		assertEquals(5, PreferenceStore.getFavourites().length);
		// "vivid #1" is stored as "Vivid 1": the '#' that list entries use to split label from id
		// is dropped, and the first letter is capitalised.
		assertEquals("Vivid 1", pref("favouritename"));
		String id = pref("favourite");

		control("Favourites").performClick();
		choose("Holga-style");
		assertEquals("Toy camera BW", pref("filtername"));
		control("Favourites").performClick();
		choose("Vivid 1");
		assertEquals(id, pref("favourite"));
		assertEquals("Velvia", pref("filtername"));
		click("Delete from favourites");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
		assertEquals(4, PreferenceStore.getFavourites().length);
		assertEquals("", pref("favourite"));

		control("Favourites").performClick();
		choose("Random");
		assertEquals("random", pref("favourite"));
		assertNotNull(find(page(), "Random from favourites"));
		row();
		close();
		// The second caption is empty when a random favourite is selected.
		assertEquals("Random / ", row());

		// with a single favourite there is nothing to choose from at random
		for (String name : new String[] { "Holga-style", "Diana-style", "Polaroid-style" }) {
			zone(2);
			control("Favourites").performClick();
			choose(name);
			click("Delete from favourites");
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppRun.idle(100);
			close();
		}
		zone(2);
		control("Favourites").performClick();
		// Only Retro is left, and the list offers no Random entry for it, so the group count is 1.
		assertEquals(1, AppRun.find(page(), ExpandableListView.class).getExpandableListAdapter().getGroupCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void jpegSettingsPanel() throws Exception {
		start();
		zone(3);
		assertSame(vignette.jpegPanel, vignette.activePanel);
		// Each row gives the label, the entry to pick, the preference key, the stored value, and
		// the text the control shows afterwards.
		String[][] lists = { { "Quality", "fine", "jpegquality", "fine", "Fine" }, { "Save folder", "Default camera folder", "jpegfolder", "/sdcard/DCIM/Camera", "Default camera folder" },
				{ "Save filename", "Date and time", "jpegfilename", "date", "Date and time" }, { "Store location data", "Use GPS satellites", "geotag", "gps", "Use GPS satellites" } };
		for (String[] list : lists) {
			control(list[0]).performClick();
			choose(list[1]);
			assertEquals(list[3], pref(list[2]));
			assertEquals(list[4], ((TextView) control(list[0])).getText().toString());
		}
		LocationManager locations = (LocationManager) vignette.getSystemService(Context.LOCATION_SERVICE);
		// No location listener exists before the panel closes; geotagging starts on close, with
		// one listener each for GPS and network.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		close();
		assertEquals("geotag starts location updates", 1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		restarted();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.125);
		shadowOf(locations).simulateLocation(here);

		AppRun.takePicture(vignette);
		AppRun.menu(vignette, "Save and close");
		assertTrue(AppRun.waitFor(() -> vignette.currentView == vignette.homeView));
		AppRun.runBackgroundService();
		File[] saved = VIE.resolveFile("/sdcard/DCIM/Camera").listFiles();
		assertEquals(1, saved.length);
		// The name follows year-month-day-hour-minute-second-millisecond, in the date format
		// picked above.
		assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d{3}\\.jpg"));
		// Fine quality must give the table step that quality 95 produces.
		assertEquals("quality 95", 2, lumaQuantiser(Files.readAllBytes(saved[0].toPath())));
		Cursor row = vignette.getContentResolver().query(VIE.getContentUri(), new String[] { "latitude", "longitude" }, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(51.5, row.getDouble(0), 1e-6);
		assertEquals(-0.125, row.getDouble(1), 1e-6);
		row.close();
	}

	/** The first step of a JPEG's first quantisation table, which the encoder's quality sets (95 gives 2, 85 gives 5). */
	private static int lumaQuantiser(byte[] jpeg) {
		// Starts after the two bytes of SOI and looks for the FF DB marker of a quantisation
		// table. The two bytes after the marker are the length and the next holds precision and
		// table id, so the first table value sits 5 bytes in. It returns -1 if no table is found.
		for (int i = 2; i + 5 < jpeg.length; i++)
			if ((jpeg[i] & 0xff) == 0xff && (jpeg[i + 1] & 0xff) == 0xdb) return jpeg[i + 5] & 0xff;
		return -1;
	}

	private static String titles(Menu menu) {
		String titles = "";
		for (int i = 0; i < menu.size(); i++)
			titles += (i == 0 ? "" : " ") + menu.getItem(i).getTitle();
		return titles;
	}
}
