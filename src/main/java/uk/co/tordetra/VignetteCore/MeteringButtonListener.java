/*
 * Listener that keeps the settings screen it was given and calls showPage(6) on every click,
 * whichever view was clicked.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

/**
 * Opens page 6 of the settings screen when clicked.
 */
final class MeteringButtonListener implements View.OnClickListener {
    private CameraSettingsScreen menu;
    
    MeteringButtonListener(CameraSettingsScreen menu) {
        this.menu = menu;
    }
    
    @Override
    public final void onClick(View view) {
        menu.showPage(6);
    }
}
