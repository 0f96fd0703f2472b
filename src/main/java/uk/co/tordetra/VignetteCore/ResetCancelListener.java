package uk.co.tordetra.VignetteCore;

import android.content.DialogInterface;

/**
 * Closes the reset activity when the user cancels the reset.
 */
final class ResetCancelListener implements DialogInterface.OnClickListener {

    /**
     * Parent class.
     */
    private FactoryReset factoryReset;

    /**
     * Sets the parent class to finish.
     *
     * @param caller Parent class.
     */
    ResetCancelListener(final FactoryReset caller) {
        // Kept so the cancel button can close the activity.
        this.factoryReset = caller;
    }

    /**
     * Finishes this activity.
     *
     * @param dialog It's just this dialog invoking us.
     * @param id     Maybe tells us what the clicky button was; not used
     *               anyway.
     */
    @Override
    public final void onClick(final DialogInterface dialog,
                              final int id) {
        // Only closes the activity; no reset thread is started and no files or preferences are
        // touched on this path.
        factoryReset.finish();
    }
}
