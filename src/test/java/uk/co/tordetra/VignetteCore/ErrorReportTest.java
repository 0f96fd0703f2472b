/*
 * Drives every way the app reaches the VIEError screen and checks what that screen shows. Two
 * tests make the running app fail: one with a bad stored setting during start, one with an
 * uncaught exception on a new thread. Both read the "error" extra of the next started activity.
 * crashReport passes made-up throwables straight to CrashReporter. The last test opens VIEError
 * directly under each storage state set through the Robolectric shadows. makeRoom sets the free
 * space that the screen's diagnosis reads, and show returns the screen's text with the URL of its
 * first link.
 */
package uk.co.tordetra.VignetteCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import uk.co.tordetra.VIE.VIE;

/** Error reports: the start reporter, VIE.showError and the crash reporter open VIEError, which diagnoses the storage. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
	/**
	 * Because it carries both annotations, this reset runs around every test in the class, at its
	 * start and again at its end.
	 */
	@Before
	@After
	public void newProcess() throws Exception {
		AppRun.newProcess();
	}

	@Test
	public void startErrorOpensTheErrorScreen() throws Exception {
		// a stored setting of the wrong type breaks onCreate
		EntryPointsTest.prefs().edit().putString("htcsense", "yes").commit();
		AppRun.launch(new Intent(Intent.ACTION_MAIN).setClassName(EntryPointsTest.app(), "uk.co.tordetra.VignetteDemo.Vignette")).get();
		Intent error = null;
		// The error screen is polled for, up to 50 checks 100 ms apart (about 5 seconds), because
		// it need not have started by the time launch returns. If it never starts, error stays
		// null and the next line throws.
		for (int i = 0; i < 50 && error == null; i++) {
			Thread.sleep(100);
			error = shadowOf(EntryPointsTest.app()).getNextStartedActivity();
		}
		assertEquals("uk.co.tordetra.VIE.VIEError", error.getComponent().getClassName());
		assertTrue(error.getStringExtra("error").startsWith("VignetteDemo.Vignette: Error when starting app: java.lang.ClassCastException"));

		// With 100000 free blocks the storage check finds nothing wrong, so the text says the
		// cause is unknown while the report link still carries the original error.
		makeRoom(100000);
		String[] shown = show(error);
		assertTrue(shown[0].contains("The cause of the error could not be determined."));
		assertTrue(shown[1].contains("Error when starting app: java.lang.ClassCastException"));
	}

	@Test
	public void crashOpensTheErrorScreenWithItsPlace() throws Exception {
		AppRun.launch(new Intent(Intent.ACTION_MAIN).setClassName(EntryPointsTest.app(), "uk.co.tordetra.VignetteDemo.Vignette")).get();
		Thread crashing = new Thread(() -> Integer.parseInt("x"));
		assertTrue("the process ends", AppRun.ExitTrap.exits(() -> {
			crashing.start();
			try {
				// Joining waits until the crashing thread, and the handling of its uncaught
				// exception, has finished before exits returns; that is why the next started
				// activity can be read at once, without polling.
				crashing.join();
			} catch (InterruptedException e) {
			}
		}));
		Intent error = shadowOf(EntryPointsTest.app()).getNextStartedActivity();
		assertEquals("uk.co.tordetra.VIE.VIEError", error.getComponent().getClassName());
		// The expected summary gives the file and line of the lambda in this class, together with
		// parseInt, the method of the topmost frame, which lies in java.lang.
		assertTrue(error.getStringExtra("error").matches("java.lang.NumberFormatException in VignetteDemo, ErrorReportTest.java line \\d+ parseInt"));
	}

	@Test
	public void crashReportLooksAtTheCauseWhenNoFrameIsTheApps() throws Exception {
		Vignette vignette = AppRun.launch(new Intent(Intent.ACTION_MAIN).setClassName(EntryPointsTest.app(), "uk.co.tordetra.VignetteDemo.Vignette")).get();
		StackTraceElement outside = new StackTraceElement("android.os.Handler", "dispatchMessage", "Handler.java", 99);
		IllegalStateException cause = new IllegalStateException();
		cause.setStackTrace(new StackTraceElement[] { new StackTraceElement("java.io.File", "list", "File.java", 1), new StackTraceElement("uk.co.tordetra.VIE.VIE", "countVieFiles", "VIE.java", 800), outside });
		RuntimeException wrapper = new RuntimeException(cause);
		wrapper.setStackTrace(new StackTraceElement[] { outside });
		assertEquals("java.lang.IllegalStateException in VignetteDemo, VIE.java line 800 list", crashReport(vignette, wrapper));

		RuntimeException foreign = new RuntimeException();
		foreign.setStackTrace(new StackTraceElement[] { outside });
		// With no cause and only a Handler frame, no frame is the app's, and the summary handed on
		// is empty.
		assertEquals("", crashReport(vignette, foreign));
	}

	@Test
	public void errorScreenFindsTheStorageProblem() throws Exception {
		Intent error = new Intent().setClassName(EntryPointsTest.app(), "uk.co.tordetra.VIE.VIEError").putExtra("error", "VIE.VIE: failure");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(show(error)[0].contains("No SD card found."));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(show(error)[0].contains("Cannot write to the SD card."));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertTrue(show(error)[0].contains("The SD card cannot be accessed."));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The assertions expect 4883 free blocks to be reported as 19MB, below the 32MB the screen
		// asks for.
		makeRoom(4883);
		String[] shown = show(error);
		assertTrue(shown[0].contains("There is not enough free space on the SD card (19MB). VIE requires at least 32MB free space."));
		assertTrue(shown[1].contains("Error on " + android.os.Build.MODEL + ": There is not enough free space on the SD card (19MB)."));
		makeRoom(100000);
		shown = show(error);
		assertTrue(shown[0].contains("The cause of the error could not be determined."));
		assertTrue(shown[1].endsWith(": VIE.VIE: failure"));
	}

	/** Gives the external storage the given number of free blocks. */
	private static void makeRoom(int blocks) {
		// registerStats takes total, free and available blocks in that order, so the volume is
		// twice the given size and every free block is available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), blocks * 2, blocks, blocks);
	}

	/** Opens the error screen with the intent; returns its text and the report link. */
	private static String[] show(Intent intent) throws Exception {
		TextView view = EntryPointsTest.findText(EntryPointsTest.open(intent).getWindow().getDecorView(), "VIE encountered an error.");
		Spanned text = (Spanned) view.getText();
		// Only the first URLSpan is read; if the text holds no link the array is empty and this
		// throws.
		return new String[] { text.toString(), text.getSpans(0, text.length(), URLSpan.class)[0].getURL() };
	}

	/** Hands the exception to a crash reporter of the app; returns the summary that the error screen was given. */
	private static String crashReport(Vignette vignette, Throwable exception) {
		// errorReported is static and crashReport runs twice in one test, so it is cleared each
		// time before the reporter is called.
		Vignette.errorReported = false;
		assertTrue(AppRun.ExitTrap.exits(() -> new CrashReporter(vignette).uncaughtException(Thread.currentThread(), exception)));
		return shadowOf(EntryPointsTest.app()).getNextStartedActivity().getStringExtra("error");
	}
}
