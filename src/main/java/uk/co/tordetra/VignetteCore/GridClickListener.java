/*
 * Click handler for the Grid button: stores "grid" as the shooting mode, then calls markResume and
 * onBack on the settings page.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class GridClickListener implements View.OnClickListener {
	private ShootingModeSettingsPage settings;
	
	GridClickListener(ShootingModeSettingsPage settings) {
		this.settings = settings;
	}
	
	public final void onClick(View view) {
		PreferenceStore.setValue("shootingmode", "grid");
		settings.markResume();
		settings.onBack();
	}
}
