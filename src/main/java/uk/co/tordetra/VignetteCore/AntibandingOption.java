package uk.co.tordetra.VignetteCore;

import android.content.Context;

/**
 * Option list for antibanding; a chosen entry is stored as given and shown on the settings button.
 */
final class AntibandingOption extends ExpandableMenuList
{
	private CameraSettingsScreen panel;
	
	/**
	 * Constructor.
	 * 
	 * @param	panel		Settings menu
	 * @param	context		Context
	 */
	AntibandingOption(final CameraSettingsScreen panel,final Context context)
	{
		super(context);
		this.panel=panel;
	}
	
	/**
	 * Store value.
	 * 
	 * @param value		Setting value
	 */
	public final void onEntryClicked(final String value)
	{
		PreferenceStore.setValue("antibanding",value);
		
		// After storing, close the list, return to panel 0 and relabel the button with the chosen
		// value.
		panel.markResume();
		panel.showPage(0);
		panel.antibandingButton.setText(LabelFormatter.formatLabel(value));
	}
}
