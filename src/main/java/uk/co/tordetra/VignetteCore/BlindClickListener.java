/*
 * Click handler for the Blind button: stores "blind" as the shooting mode, then calls markResume
 * and onBack on the settings page.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class BlindClickListener implements View.OnClickListener {
	private ShootingModeSettingsPage settings;
	
	BlindClickListener(ShootingModeSettingsPage settings) {
		this.settings = settings;
	}
	
	public final void onClick(View view) {
		PreferenceStore.setValue("shootingmode", "blind");
		settings.markResume();
		settings.onBack();
	}
}
