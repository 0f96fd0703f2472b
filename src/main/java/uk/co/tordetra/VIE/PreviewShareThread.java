/*
 * Saves a preview JPEG into a per-package shared folder and opens a chooser to send it, all off
 * the UI thread. The folder and its .nomedia marker are made first, and a failure there is only
 * logged. A failure saving or sharing posts ShareErrorToast to the UI thread.
 */
package uk.co.tordetra.VIE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;

final class PreviewShareThread extends Thread {
	/**
	 * Package-visible so ShareErrorToast can show its toast against this activity.
	 */
	final Activity activity;
	private Bundle sourceBundle;
	
	PreviewShareThread(Activity activity, Bundle bundle) {
		this.activity = activity;
		sourceBundle = bundle;
	}
	
	@Override
	public final void run() {
		VieLog.writeLog("Making shared previews folder");
		VIE.resolveFile("/sdcard/VIE/" + activity.getPackageName() + "/shared").mkdirs();
		
		// Add .nomedia if not exists
		if (!VIE.resolveFile("/sdcard/VIE/" + activity.getPackageName() + "/shared/.nomedia").exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(VIE.resolveFile("/sdcard/VIE/" + activity.getPackageName() + "/shared/.nomedia"));
				fos.write(("").getBytes());
				fos.flush(); fos.close();
				fos = null;
			} catch (Throwable t) {
				VieLog.writeLog("Error when creating .nomedia file: " + t.toString());
			}
		}
		
		// Naming by the current time in milliseconds gives each share its own file.
		String filename = "/sdcard/VIE/" + activity.getPackageName() + "/shared/" + System.currentTimeMillis() + ".jpg";
		try {
			VieLog.writeLog("Saving preview as JPEG");
			Bitmap previewBitmap = VIE.createPreview(activity, 584, 438);
			Uri uri = VIE.saveToGallery(activity, sourceBundle, previewBitmap, filename);
			
			Intent intent = new Intent();
			intent.setAction("android.intent.action.SEND");
			intent.setType("image/jpeg");
			intent.putExtra("android.intent.extra.STREAM", uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(Intent.createChooser(intent, "Share preview via"));
			VieLog.writeLog("Started chooser to share preview");
		} catch (Throwable t) {
			VieLog.writeLog("Error when sharing preview: " + t.toString());
			activity.runOnUiThread(new ShareErrorToast(this));
		}
	}
}
