/*
 * Reaches the app's secondary activities and receivers the way the system would. Tests build
 * intents or follow help links, resolve them through the package manager and run the resolved
 * class with Robolectric. Helpers share the steps: open resolves and runs an activity, helpLink
 * follows a help link and returns the intent it started, findText walks the view tree, click
 * presses a dialog button, and nameShortcut drives the shortcut dialog. Results are read from
 * started intents, activity results, preferences and files.
 */
package uk.co.tordetra.VignetteCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's other entry points, each reached through the manifest or the intents the code sends. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
	/**
	 * The two annotations make this run both before and after every test, so each test starts and
	 * ends with AppRun.newProcess.
	 */
	@Before
	@After
	public void newProcess() throws Exception {
		AppRun.newProcess();
	}

	@Test
	public void shortcutStoresTheSettingsAndItsLaunchRestoresThem() throws Exception {
		// Writes straight to the "Vignette" SharedPreferences, setting the state the shortcut
		// should capture.
		prefs().edit().putString("shootingmode", "grid").putBoolean("videocamerabutton", true).commit();
		Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		// A name of only spaces gives no OK result; nameShortcut reports that as null after
		// checking that the activity finished.
		assertNull("an empty name makes nothing", nameShortcut(create, "  "));
		Intent result = nameShortcut(create, "Grid shots");
		assertEquals("Grid shots", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		// Both settings are changed before the launch, so the assertions below can pass only if
		// the shortcut intent restores them.
		PreferenceStore.setValue("shootingmode", "normal");
		PreferenceStore.remove("videocamerabutton");
		Vignette vignette = AppRun.launch(result.<Intent>getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).get();
		// The shortcut opens the activity class in the VignetteDemo package, which get() returns
		// typed as a Vignette.
		assertEquals("uk.co.tordetra.VignetteDemo.Vignette", vignette.getClass().getName());
		assertEquals("grid", PreferenceStore.getString("shootingmode", ""));
		assertTrue(PreferenceStore.getFlag("videocamerabutton"));
	}

	@Test
	public void factoryResetCancelKeepsAndContinueDeletes() throws Exception {
		Vignette vignette = AppRun.launch().get();
		// Settings live in shared_prefs/Vignette.xml beside the files directory, and app files
		// under VIE on external storage. Both must exist first, so that their removal later is
		// meaningful.
		File settings = new File(vignette.getFilesDir().getParent(), "shared_prefs/Vignette.xml");
		File files = new File(Environment.getExternalStorageDirectory(), "VIE");
		assertTrue(settings.exists() && files.isDirectory());
		Intent link = helpLink(vignette, "factory defaults");

		Activity reset = open(link);
		assertEquals("FactoryReset", reset.getClass().getSimpleName());
		// Cancel finishes the reset screen and leaves both in place.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(reset.isFinishing());
		assertTrue(settings.exists() && files.isDirectory());

		open(link);
		// A second reset screen is opened from the same link. Confirming ends the process, which
		// ExitTrap catches and reports, and afterwards both are gone.
		assertTrue("the process ends", AppRun.ExitTrap.exits(() -> click(DialogInterface.BUTTON_POSITIVE)));
		assertFalse(settings.exists());
		assertFalse(files.exists());
	}

	@Test
	public void hardwareReportMailsTheCameraParametersAndLog() throws Exception {
		Vignette vignette = AppRun.launch().get();
		AppRun.startCamera(vignette);
		Activity report = open(helpLink(vignette, "camera hardware report"));
		// The report activity finishes at once, after handing a mail chooser to the system.
		assertTrue(report.isFinishing());

		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The mail must carry the currentparameters preference, which starting the camera filled
		// with at least a preview-size entry.
		String parameters = PreferenceStore.getString("currentparameters", "");
		assertTrue(parameters.contains("preview-size="));
		assertTrue(text.contains("Current parameters: " + parameters));
		assertTrue(text.contains("Debug log:\nVignette: ") && text.contains("Started camera preview"));
	}

	@Test
	public void cameraButtonStartsTheStillCameraUnlessButtonShortcutsHasIt() throws Exception {
		// An ordered broadcast of the camera button reaches the app's receiver. The idle lets the
		// receiver run before the started activity is read.
		app().sendOrderedBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON), null);
		AppRun.idle(10);
		Intent camera = shadowOf(app()).getNextStartedActivity();
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
		// The intent sent is the generic still-camera action, and the package manager resolves it
		// to the app's own activity.
		assertEquals("uk.co.tordetra.VignetteDemo.Vignette", app().getPackageManager().resolveActivity(camera, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

		// Once the package named here is installed, the receiver starts nothing.
		PackageInfo buttonShortcuts = new PackageInfo();
		buttonShortcuts.packageName = "com.socialnmobile.buttonshortcuts";
		shadowOf(app().getPackageManager()).installPackage(buttonShortcuts);
		app().sendOrderedBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON), null);
		AppRun.idle(10);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void videoButtonStopsTheCaptureAndStartsTheFirstVideoCameraThatAnswers() throws Exception {
		prefs().edit().putBoolean("videocamerabutton", true).commit();
		Vignette vignette = AppRun.launch().get();
		AppRun.startCamera(vignette);
		// checkActivities(true) makes startActivity throw for intents that no installed activity
		// handles, so only the component added here can answer.
		shadowOf(app()).checkActivities(true);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.camera", "com.android.camera.VideoCamera"));
		// The tap near the bottom-left corner is what this test uses to press the video button
		// enabled by videocamerabutton.
		AppRun.tap(vignette, 10, Vignette.screenHeight - 10);
		AppRun.idle(100);
		// Capture is torn down first: the static controller is cleared and the home view has no
		// children left.
		assertNull("capture stopped", CameraPreviewBase.controller);
		assertEquals(0, vignette.homeView.getChildCount());
		assertEquals("com.android.camera.VideoCamera", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("Vignette", Activity.MODE_PRIVATE);
	}

	/** Runs the activity that the package manager resolves the intent to. */
	static Activity open(Intent intent) throws Exception {
		// resolveActivity returns null if nothing handles the intent, and the dereference then
		// throws. Otherwise the resolved class name is loaded and run through create to resume by
		// setup().
		String name = app().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/** Opens the help panel and follows its link with the given text; returns the intent the link sent. */
	static Intent helpLink(Vignette vignette, String label) {
		// The panel is shown first so its views exist. A link is followed only when its span text
		// equals label exactly, and the next started activity is returned, or null if none
		// started.
		vignette.showPanel(vignette.helpPanel);
		TextView help = findText(vignette.helpPanel, label);
		Spanned text = (Spanned) help.getText();
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class))
			if (label.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) span.onClick(help);
		return shadowOf(app()).getNextStartedActivity();
	}

	static TextView findText(View view, String text) {
		// Searches depth-first with children in order, returning the first TextView whose text
		// contains the string, or null.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	private static void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		AppRun.idle(10);
	}

	/** Types the name into the Shortcut activity's dialog and presses OK; returns the activity's result, null if it set none. */
	private static Intent nameShortcut(Intent create, String name) throws Exception {
		Activity shortcut = open(create);
		assertEquals("Shortcut", shortcut.getClass().getSimpleName());
		// The name goes into the first EditText found in the dialog's window.
		AppRun.find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(name);
		click(DialogInterface.BUTTON_POSITIVE);
		// Without an OK result, the activity must still have finished.
		if (shadowOf(shortcut).getResultCode() != Activity.RESULT_OK) {
			assertTrue("no shortcut, and the screen closes", shortcut.isFinishing());
			return null;
		}
		return shadowOf(shortcut).getResultIntent();
	}
}
