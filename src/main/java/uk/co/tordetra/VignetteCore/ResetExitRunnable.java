package uk.co.tordetra.VignetteCore;

/**
 * Exits the application once files and preferences have been deleted.
 */
final class ResetExitRunnable implements Runnable {
    /**
     * The parent thread.
     */
    private ResetThread resetThread;

    /**
     * Sets the parent thread.
     *
     * @param thread Recognised as parent.
     */
    ResetExitRunnable(final ResetThread thread) {
        this.resetThread = thread;
    }

    /**
     * Exits the application.
     */
    @Override
    public final void run() {
        // Runs on the UI thread and ends the whole process, not only this activity.
        System.exit(0);
        this.resetThread.resetListener.factoryReset.finish();
    }
}
