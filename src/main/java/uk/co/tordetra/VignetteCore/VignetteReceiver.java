package uk.co.tordetra.VignetteCore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Receive the signal from the camera button and launch the still image camera, unless the Button
 * Shortcuts app is installed.
 * 
 */
public class VignetteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CAMERA_BUTTON.equals(intent.getAction())) {
			try { // Find out if Button Shortcuts is installed
				// getPackageInfo throws when the package is absent, and only then does this
				// receiver take over the button. If the package is installed, nothing here happens
				// and the broadcast is left for it.
				context.getPackageManager().getPackageInfo("com.socialnmobile.buttonshortcuts", 0);
			} catch (Exception e) {
				// Stop the broadcast from reaching other receivers
				try { // Ignore nonfatal exception
					// Aborting an ordered broadcast keeps other receivers from also reacting to
					// the button. Any exception is swallowed so the camera launch below still
					// happens.
					abortBroadcast();
				} catch (java.lang.Exception shouldntHappen) {
				}

				// Launch the still image camera
				Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
				// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an
				// Activity.
				cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
						| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				context.startActivity(cameraIntent);
			}
		}
	}
}
