/*
 * Click handler for the Fixed focus button: stores "fixed focus" as the shooting mode, then calls
 * markResume and onBack on the settings page.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class FixedFocusClickListener implements View.OnClickListener {
	private ShootingModeSettingsPage settings;
	
	FixedFocusClickListener(ShootingModeSettingsPage settings) {
		this.settings = settings;
	}
	
	public final void onClick(View view) {
		PreferenceStore.setValue("shootingmode", "fixed focus");
		settings.markResume();
		settings.onBack();
	}
}
