/*
 * Runs on the UI thread after a failed share and only shows a toast; unlike the return case, the
 * activity is left open.
 */
package uk.co.tordetra.VIE;

import android.widget.Toast;

final class ShareErrorToast implements Runnable {
	private PreviewShareThread sharingThread;

	ShareErrorToast(PreviewShareThread sharingThread) {
		this.sharingThread = sharingThread;
	}
	
	@Override
	public final void run() {
		Toast.makeText(sharingThread.activity, "Can't share this file", Toast.LENGTH_SHORT).show();
	} 
}
