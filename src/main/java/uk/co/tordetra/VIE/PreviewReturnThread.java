/*
 * Builds a preview from the saved job data off the UI thread and hands it back to the activity
 * that asked for it. If the caller gave an EXTRA_OUTPUT URI, the preview is written there as a
 * JPEG; otherwise the bitmap is attached to the result intent. Any failure is logged and passed to
 * ReturnErrorToast on the UI thread, which cancels the result.
 */
package uk.co.tordetra.VIE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

final class PreviewReturnThread extends Thread {
	/**
	 * Package-visible so ReturnErrorToast can reach the activity to show its toast, set the result
	 * and finish.
	 */
	final Activity activity;
	
	PreviewReturnThread(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// A failure reading the saved data or making the preview reaches the error toast too.
		try {
			Bundle sourceBundle = VIE.readVieData(VIE.getImageFolder(activity) + "/saved.vie");
			Bitmap previewBitmap = VIE.createPreview(activity, 584, 438);
			Uri uri = (Uri) activity.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (uri == null) {
				// No output URI, return the bitmap inline
				activity.setResult(Activity.RESULT_OK, new Intent("inline-data").putExtra("data", previewBitmap));
				activity.finish();
				VieLog.writeLog("Attached preview bitmap to intent");
			} else {
				VIE.writeJpeg(sourceBundle, previewBitmap, activity.getContentResolver().openOutputStream(uri));
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
				VieLog.writeLog("Saved preview JPEG to content URI");
			}
		} catch (Throwable t) {
			VieLog.writeLog("Error when returning preview image: " + t.toString());
			activity.runOnUiThread(new ReturnErrorToast(this));
		}
	}
}
