package uk.co.tordetra.VignetteCore;

import android.os.Environment;

import java.io.File;

/**
 * Does the factory reset then exits the activity.
 */
final class ResetThread extends Thread {
    /**
     * The object that needs to know when we're done.
     */
    final ResetConfirmListener resetListener;

    /**
     * Sets the object to notify.
     *
     * @param caller Object to notify.
     */
    ResetThread(final ResetConfirmListener caller) {
        super();
        this.resetListener = caller;
    }

    /**
     * Does the reset.
     */
    @Override
    public final void run() {

        // Deletes three places in turn: the VIE folder on external storage, the same folder under
        // /emmc, then shared_prefs.
        File externalFolder = new File(Environment.getExternalStorageDirectory().
                getAbsolutePath() + "/VIE");
        FactoryReset.deleteRecursively(externalFolder);

        File emmcFolder = new File("/emmc/VIE");
        FactoryReset.deleteRecursively(emmcFolder);

        // The parent of the files directory is the app's data directory, so this removes all its
        // stored preference files.
        File prefsFolder = new File(resetListener.factoryReset.getFilesDir().
                getParent() + "/shared_prefs");
        FactoryReset.deleteRecursively(prefsFolder);

        // Queued on the UI thread only after all three deletions have returned.
        resetListener.factoryReset.runOnUiThread(
                new ResetExitRunnable(this));
    }
}
