package uk.co.tordetra.VignetteCore;

import android.view.View;

/**
 * Opens page 6 of the settings screen when clicked.
 */
final class MenuClickListener implements View.OnClickListener {
    private SettingsScreen menu;
    
    MenuClickListener(SettingsScreen menu) {
        this.menu = menu;
    }
    
    @Override
    public final void onClick(View view) {
        menu.showPage(6);
    }
}
