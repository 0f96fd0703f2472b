package uk.co.tordetra.VignetteCore;

import android.content.Context;

/**
 * Option list for white balance; a chosen entry is stored as given and shown on the settings
 * button.
 */
final class WhiteBalanceOption extends ExpandableMenuList
{
	/**
	 * Constructor.
	 * 
	 * @param	panel		Settings menu
	 * @param	context		Context
	 */
	WhiteBalanceOption(CameraSettingsScreen panel,final Context context)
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
		PreferenceStore.setValue("whitebalance",value);
		
		// After storing, close the list, return to panel 0 and relabel the button with the chosen
		// value.
		panel.markResume();
		panel.showPage(0);
		panel.whiteBalanceButton.setText(LabelFormatter.formatLabel(value));
	}
	
	private CameraSettingsScreen panel;
}
