package uk.co.tordetra.VignetteCore;

import android.content.DialogInterface;

/**
 * Begins the reset thread when the user confirms.
 */
final class ResetConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Parent class.
     */
    final FactoryReset factoryReset;

    /**
     * Sets the parent class.
     *
     * @param caller Parent class.
     */
    ResetConfirmListener(final FactoryReset caller) {
        // Kept so the reset thread can reach the activity.
        this.factoryReset = caller;
    }

    /**
     * Starts the reset thread.
     *
     * @param dialog It's just this dialog invoking us.
     * @param id     Maybe tells us what the clicky button was; not used
     *               anyway.
     */
    @Override
    public final void onClick(final DialogInterface dialog,
                              final int id) {
        // The deletion runs on its own thread so the click handler returns at once instead of
        // blocking the UI thread.
        Thread t = new ResetThread(this);
        t.start();
    }

}
