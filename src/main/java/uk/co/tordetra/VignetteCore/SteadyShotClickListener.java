/*
 * Click handler for the Steady shot button: stores "steady shot" as the shooting mode, then calls
 * markResume and onBack on the settings page.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class SteadyShotClickListener implements View.OnClickListener {
	private ShootingModeSettingsPage settings;
	
	SteadyShotClickListener(ShootingModeSettingsPage settings) {
		this.settings = settings;
	}
	
	public final void onClick(View view) {
		PreferenceStore.setValue("shootingmode", "steady shot");
		settings.markResume();
		settings.onBack();
	}
}
