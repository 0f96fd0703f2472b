package uk.co.tordetra.VignetteCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import uk.co.tordetra.VIE.VIE;

/** Importing a picture: from the menu's picker (file or media store), or sent from another app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest {
	private static File picture() throws Exception {
		// Each call rewrites picked.jpg in the app's cache folder with a 640×480 JPEG.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(AppRun.jpeg(640, 480, 0xFF2060C0));
		out.close();
		return file;
	}

	private static ShadowActivity.IntentForResult pick(Vignette vignette) {
		assertTrue(AppRun.menu(vignette, "Import"));
		ShadowActivity.IntentForResult picker = shadowOf(vignette).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());
		assertEquals(999, picker.requestCode);
		return picker;
	}

	/** Picks the picture at the given URI in the menu's picker; true once the editor shows it. */
	private static boolean opens(final Vignette vignette, Uri picked) throws Exception {
		ShadowActivity.IntentForResult picker = pick(vignette);
		// The picker's result carries the picked URI as its data, as a real picker's would.
		shadowOf(vignette).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// Loading runs after the result returns, so both the switch to the edit view and a
		// non-null bitmap are polled for.
		return AppRun.waitFor(() -> vignette.currentView == vignette.editView && vignette.editView.bitmap != null);
	}

	@Test
	public void aPickedFileOpensInTheEditor() throws Exception {
		final Vignette vignette = AppRun.launch().get();
		assertTrue(opens(vignette, Uri.fromFile(picture())));
	}

	@Test
	public void aRandomFavouriteWithNoFavouritesLeftStillOpensThePicture() throws Exception {
		final Vignette vignette = AppRun.launch().get();
		PreferenceStore.setValue("favourite", "random");
		PreferenceStore.setValue("favourites", "");
		assertTrue(opens(vignette, Uri.fromFile(picture())));
	}

	@Test
	public void aPickedMediaStoreRowOpensWithItsLocation() throws Exception {
		final Vignette vignette = AppRun.launch().get();
		ContentValues row = new ContentValues();
		row.put("_data", picture().getPath());
		row.put("datetaken", 1234567890000L);
		row.put("orientation", 0);
		row.put("latitude", 51.5);
		row.put("longitude", -0.25);
		// The row points _data at the picked file and adds a time in milliseconds and a location;
		// the insert returns the URI of that row.
		Uri uri = vignette.getContentResolver().insert(VIE.getContentUri(), row);

		assertTrue(opens(vignette, uri));
		// saved.vie in the image folder must carry the row's datetaken as "time" and its latitude
		// and longitude.
		android.os.Bundle stored = VIE.readVieData(VIE.getImageFolder(vignette) + "/saved.vie");
		assertEquals(1234567890000L, stored.getLong("time"));
		assertEquals(51.5, stored.getDouble("latitude"), 0.0001);
		assertEquals(-0.25, stored.getDouble("longitude"), 0.0001);
	}

	@Test
	public void aCancelledPickChangesNothing() throws Exception {
		Vignette vignette = AppRun.launch().get();
		ShadowActivity.IntentForResult picker = pick(vignette);
		shadowOf(vignette).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		// The looper idles for 500 ms so that anything the cancelled result started would have run
		// before nothing is asserted to have changed.
		AppRun.idle(500);
		assertFalse(VIE.hasStoredImage(vignette));
		assertTrue(vignette.currentView == vignette.homeView);
	}

	@Test
	public void aPictureSentFromAnotherAppOpensInTheEditor() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture()));
		final Vignette vignette = AppRun.launch(send).get();
		assertTrue(AppRun.waitFor(() -> vignette.currentView == vignette.editView && vignette.editView.bitmap != null));
		assertTrue(AppRun.menu(vignette, "Save and close"));
		// Saving queues one job, which countVieFiles sees, and the activity's importing flag is
		// still set afterwards.
		assertTrue("queued for processing", AppRun.waitFor(() -> VIE.countVieFiles() == 1));
		assertTrue(vignette.importing);
	}
}
