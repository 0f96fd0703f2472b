/*
 * Picker for the self-timer delay: a choice stores the "self timer" mode and its seconds ("10
 * seconds" stores "10"), returns to page 0 and calls onBack.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;

final class SelfTimerPicker extends ExpandableMenuList {
	private ShootingModeSettingsPage settings;
	
	SelfTimerPicker(ShootingModeSettingsPage settings, Context context) {
		super(context);
		this.settings = settings;
	}
	
	@Override
    final void onEntryClicked(String text) {
		PreferenceStore.setValue("shootingmode", "self timer");
		PreferenceStore.setValue("selftimertime", text.replace(" seconds", ""));
		settings.markResume();
		settings.showPage(0);
		settings.onBack();
	}
}
