/*
 * Click handler for the composition-guide button; it opens page 2, where the ViewfinderPicker is
 * added.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class ViewfinderButtonClickListener implements View.OnClickListener {
	private ShootingModeSettingsPage settings;
	
	ViewfinderButtonClickListener(ShootingModeSettingsPage settings) {
		this.settings = settings;
	}
	
	public final void onClick(View view) {
		settings.showPage(2);
	}
}
