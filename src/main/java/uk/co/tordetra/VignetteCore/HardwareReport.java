package uk.co.tordetra.VignetteCore;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.FileInputStream;

import uk.co.tordetra.VIE.VIE;

/**
 * Assemble a hardware compatibility report, and present it to the user so that they can e-mail it
 * to the developers.
 * 
 */
public class HardwareReport extends Activity {

	@Override
	public void onStart() {
		super.onStart();

		String report = "";

		// Assemble the header
		String packageName = getPackageName().replace("uk.co.tordetra.", "");
		report = report + "Board: " + Build.BOARD + "\nModel: " + Build.MODEL + "\nDevice: "
				+ Build.DEVICE;

		// Assemble the rest of the report
		report = report + "\nHeap size: " + Runtime.getRuntime().maxMemory() + " bytes";
		report = report + "\nDefault parameters: "
				+ PreferenceStore.getString("defaultparameters", "No parameters found");
		report = report + "\nCurrent parameters: "
				+ PreferenceStore.getString("currentparameters", "No parameters found");
		report = report + "\nPreview size: " + PreferenceStore.getString("previewsize", "Unknown");
		report = report + "\nViewfinder size: "
				+ PreferenceStore.getString("viewfindersize", "Unknown");
		// The "primary" default is the same single-camera value CameraSettingsScreen checks to hide the
		// camera choice.
		report = report + "\nCameras detected: "
				+ PreferenceStore.getString("cameravalues", "primary");
		report = report + "\nResolutions detected: "
				+ PreferenceStore.getString("jpegsizevalues", "None");
		report = report + "\nScene modes detected: "
				+ PreferenceStore.getString("scenemodevalues", "None");
		report = report + "\nFlash modes detected: "
				+ PreferenceStore.getString("flashmodevalues", "None");
		report = report + "\nWhite balances detected: "
				+ PreferenceStore.getString("whitebalancevalues", "None");
		report = report + "\nSensitivities detected: "
				+ PreferenceStore.getString("sensitivityvalues", "None");
		report = report + "\nFocus distances detected: "
				+ PreferenceStore.getString("focusmodevalues", "None");
		report = report + "\nMetering modes detected: "
				+ PreferenceStore.getString("metermodevalues", "None");
		report = report + "\nAnti-banding modes detected: "
				+ PreferenceStore.getString("antibandingvalues", "None");
		report = report + "\nImage stabilisation modes detected: "
				+ PreferenceStore.getString("imagestabilisationvalues", "None");
		// These five lines print each slider's stored maximum. A "0" here is the value
		// CameraSettingsScreen treats as unsupported, and it hides that slider.
		report = report + "\nExposure levels detected: "
				+ PreferenceStore.getString("newexposuremax", "0");
		report = report + "\nBrightness levels detected: "
				+ PreferenceStore.getString("newbrightnessmax", "0");
		report = report + "\nContrast levels detected: "
				+ PreferenceStore.getString("contrastmax", "0");
		report = report + "\nSaturation levels detected: "
				+ PreferenceStore.getString("saturationmax", "0");
		report = report + "\nSharpness levels detected: "
				+ PreferenceStore.getString("sharpnessmax", "0");

		// Attempt to include the contents of the debugging log in the report
		try { // Read the contents of the debugging log into a string
			// The buffer is sized from the log file's current length, cast to int. Any failure
			// while sizing, opening or reading the file falls into the catch below.
			byte[] logBuffer = new byte[(int) VIE.resolveFile("/sdcard/VIE/logfile").length()];
			FileInputStream fis = new FileInputStream(VIE.resolveFile("/sdcard/VIE/logfile"));
			fis.read(logBuffer);
			fis.close();
			report = report + "\n\nDebug log:\n" + new String(logBuffer);
		} catch (Exception e) {
			// The report is still sent without the log, so a missing or unreadable log never stops
			// the e-mail.
			report = report + "\n\nError when reading debug log.";
		}

		// Start an e-mail composition Intent using the report as the message body
		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		// Configure the e-mail message
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "reports@camera-app.example" });
		// The subject uses the package name with the "uk.co.tordetra." prefix stripped. For
		// example, "uk.co.tordetra.Vignette" becomes "Vignette".
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, packageName + " camera hardware report for "
				+ Build.MODEL);
		emailIntent.putExtra(Intent.EXTRA_TEXT, report);
		emailIntent.setType("text/plain");

		// The chooser lets the user pick the mail app. finish() runs straight after, so this
		// activity closes while the chooser is still on screen.
		startActivity(Intent.createChooser(emailIntent, "Send e-mail via"));
		finish();
	}
}
