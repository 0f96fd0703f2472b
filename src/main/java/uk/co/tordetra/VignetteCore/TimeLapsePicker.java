/*
 * Picker for the time-lapse interval: a choice stores the "time lapse" mode and its seconds ("60
 * seconds" stores "60"), returns to page 0 and calls onBack.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;

final class TimeLapsePicker extends ExpandableMenuList {
	private ShootingModeSettingsPage settings;
	
	TimeLapsePicker(ShootingModeSettingsPage settings, Context context) {
		super(context);
		this.settings = settings;
	}
	
	@Override
    final void onEntryClicked(String text) {
		PreferenceStore.setValue("shootingmode", "time lapse");
		PreferenceStore.setValue("timelapsetime", text.replace(" seconds", ""));
		settings.markResume();
		settings.showPage(0);
		settings.onBack();
	}
}
