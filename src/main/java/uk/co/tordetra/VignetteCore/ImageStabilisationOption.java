package uk.co.tordetra.VignetteCore;

import android.content.Context;

/**
 * Option list for image stabilisation; a chosen entry is stored as given and shown on the settings
 * button.
 */
final class ImageStabilisationOption extends ExpandableMenuList
{
	private CameraSettingsScreen panel;
	
	/**
	 * Constructor.
	 * 
	 * @param	panel		Settings menu
	 * @param	context		Context
	 */
	ImageStabilisationOption(final CameraSettingsScreen panel,final Context context)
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
		PreferenceStore.setValue("imagestabilisation",value);
						
		// After storing, close the list, return to panel 0 and relabel the button with the chosen
		// value.
		panel.markResume();
		panel.showPage(0);
		panel.stabilisationButton.setText(LabelFormatter.formatLabel(value));
	}
}
