/*
 * Picker for the composition guide: stores the text after the first '#' of the chosen entry,
 * returns to page 0 and relabels the page's viewfinder button, without calling onBack.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;

final class ViewfinderPicker extends ExpandableMenuList {
	private ShootingModeSettingsPage settings;
	
	ViewfinderPicker(ShootingModeSettingsPage settings, Context context) {
		super(context);
		this.settings = settings;
	}
	
	@Override
	public final void onEntryClicked(String value) {
		PreferenceStore.setValue("viewfindermode", value.split("#", 2)[1]);
		settings.markResume();
		settings.showPage(0);
		settings.viewfinderButton.setText(LabelFormatter.findLabel(value.split("#", 2)[1], settings.viewfinderPicker));
	}
}
