/*
 * Click handler for the Double button: stores "double" as the shooting mode, then calls markResume
 * and onBack on the settings page.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class DoubleModeClickListener implements View.OnClickListener {
	private ShootingModeSettingsPage settings;
	
	DoubleModeClickListener(ShootingModeSettingsPage settings) {
		this.settings = settings;
	}
	
	public final void onClick(View view) {
		PreferenceStore.setValue("shootingmode", "double");
		settings.markResume();
		settings.onBack();
	}
}
