/*
 * Click handler for the Self timer button; it only opens page 1, the self-timer picker, where the
 * mode is saved.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class SelfTimerClickListener implements View.OnClickListener {
	private ShootingModeSettingsPage settings;
	
	SelfTimerClickListener(ShootingModeSettingsPage settings) {
		this.settings = settings;
	}
	
	public final void onClick(View view) {
		settings.showPage(1);
	}
}
