package uk.co.tordetra.VignetteCore;

import android.view.View;

/**
 * Selects flash on when the user presses its button in the flash mode menu.
 */
final class FlashOnListener implements View.OnClickListener {
    /**
     * Target object.
     */
    private FlashModeControl flashControl;

    /**
     * Sets target object.
     *
     * @param flashControl Recognised as the menu in use.
     */
    FlashOnListener(final FlashModeControl flashControl) {
        this.flashControl = flashControl;
    }

    /**
     * Stores the flash mode and leaves the menu.
     *
     * @param view The clicked button.
     */
    @Override
    public final void onClick(final View view) {
        // Saves "on" under the flashmode key before marking the screen and leaving, so the value
        // is stored before the menu closes.
        PreferenceStore.setValue("flashmode", "on");
        flashControl.markResume();
        flashControl.onBack();
    }
}
