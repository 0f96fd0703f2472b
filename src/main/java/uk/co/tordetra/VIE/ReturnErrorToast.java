/*
 * Runs on the UI thread after a failed preview return: it shows a toast, sets RESULT_CANCELED and
 * finishes the calling activity, so the caller gets no image.
 */
package uk.co.tordetra.VIE;

import android.app.Activity;
import android.widget.Toast;

final class ReturnErrorToast implements Runnable {
	private PreviewReturnThread returnThread;

	ReturnErrorToast(PreviewReturnThread returnThread) {
		this.returnThread = returnThread;
	}
	
	@Override
	public final void run() {
		Toast.makeText(returnThread.activity, "Can't share this file", Toast.LENGTH_SHORT).show();
		returnThread.activity.setResult(Activity.RESULT_CANCELED);
		returnThread.activity.finish();
	} 
}
