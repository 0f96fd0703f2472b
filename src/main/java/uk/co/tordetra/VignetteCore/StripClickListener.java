/*
 * Click handler for the Strip button: stores "strip" as the shooting mode, then calls markResume
 * and onBack on the settings page.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class StripClickListener implements View.OnClickListener {
	private ShootingModeSettingsPage settings;
	
	StripClickListener(ShootingModeSettingsPage settings) {
		this.settings = settings;
	}
	
	public final void onClick(View view) {
		PreferenceStore.setValue("shootingmode", "strip");
		settings.markResume();
		settings.onBack();
	}
}
