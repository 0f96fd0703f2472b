/*
 * Click handler for the Normal button: stores "normal" as the shooting mode, then calls markResume
 * and onBack on the settings page.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class NormalModeClickListener implements View.OnClickListener {
	private ShootingModeSettingsPage settings;
	
	NormalModeClickListener(ShootingModeSettingsPage settings) {
		this.settings = settings;
	}
	
	public final void onClick(View view) {
		PreferenceStore.setValue("shootingmode", "normal");
		settings.markResume();
		settings.onBack();
	}
}
