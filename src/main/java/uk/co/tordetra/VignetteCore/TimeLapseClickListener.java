/*
 * Click handler for the Time lapse button; it only opens page 3, the time-lapse picker, where the
 * mode is saved.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class TimeLapseClickListener implements View.OnClickListener {
	private ShootingModeSettingsPage settings;
	
	TimeLapseClickListener(ShootingModeSettingsPage settings) {
		this.settings = settings;
	}
	
	public final void onClick(View view) {
		settings.showPage(3);
	}
}
