/*
 * Click handler for the Fast shot button: stores "fast shot" as the shooting mode, then calls
 * markResume and onBack on the settings page.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class FastShotClickListener implements View.OnClickListener {
	private ShootingModeSettingsPage settings;
	
	FastShotClickListener(ShootingModeSettingsPage settings) {
		this.settings = settings;
	}
	
	public final void onClick(View view) {
		PreferenceStore.setValue("shootingmode", "fast shot");
		settings.markResume();
		settings.onBack();
	}
}
