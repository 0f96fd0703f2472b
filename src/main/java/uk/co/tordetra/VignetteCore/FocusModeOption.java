package uk.co.tordetra.VignetteCore;

import android.content.Context;

/**
 * Focus mode option for camera settings menu.
 */
final class FocusModeOption extends ExpandableMenuList
{
	private CameraSettingsScreen screen; // Settings maintenance screen
	
	/**
	 * The settings screen reference is kept so a click can store the value, switch pages and
	 * relabel focusButton.
	 */
	FocusModeOption(CameraSettingsScreen settings, Context context)
	{
		super(context);
		screen = settings;
	}

	@Override
	public void onEntryClicked(String entryValue)
	{
		// Store the selected value and return to the main page.
		PreferenceStore.setValue("focusmode", entryValue);
		
		// The raw entry is stored as-is under "focusmode", and the button shows the same value
		// after formatting.
		screen.markResume();
		screen.showPage(0);
		
		screen.focusButton.setText(LabelFormatter.formatLabel(entryValue));
	}
}
