package uk.co.tordetra.VignetteCore;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.File;

/**
 * Ask the user to confirm a factory reset of Vignette.
 * 
 */
public class FactoryReset extends Activity {

	/**
	 * Delete the specified file or directory and its contents
	 * 
	 * @param dir
	 *            the path of the file to be deleted
	 * @return true if the deletion was successful, false otherwise
	 */
	public static boolean deleteRecursively(File dir) {
		// Children are deleted first because File.delete only removes an empty directory. The
		// first child that fails stops the walk and returns false, so anything not yet visited is
		// left in place.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// Plain files skip the loop and come straight here, so a single file is deleted directly.
		return dir.delete();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Configure the alert dialog box that will warn the user and give them a chance to cancel
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Vignette factory reset");
		alert.setMessage("Your settings, favourites and unprocessed pictures will be lost.");
		alert.setNegativeButton("Cancel", new ResetCancelListener(this));
		alert.setPositiveButton("Continue", new ResetConfirmListener(this));

		AlertDialog dialog = alert.create();
		dialog.show();
	}
}
