/*
 * Menu list for the shutter sound, whose entries carry the setting after a '#'.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;

final class ShutterSoundOption extends ExpandableMenuList
{
	private CameraSettingsScreen panel;
	
	/**
	 * Constructor.
	 * 
	 * @param panel Settings menu
	 */
	ShutterSoundOption(final CameraSettingsScreen panel,final Context context)
	{
		super(context);
		this.panel=panel;
	}
	
	/**
	 * Store value.
	 * 
	 * @param value Setting value
	 */
	public final void onEntryClicked(final String value)
	{
		// Only the text after the first '#' is stored, so "a#b#c" stores "b#c"; an entry without
		// '#' throws here.
		PreferenceStore.setValue("shuttersound",(value.split("#",2))[1]);

		panel.markResume();
		panel.showPage(0);
		// The label comes from shutterSoundList by lookup rather than being formatted from the
		// value.
		panel.shutterSoundButton.setText(LabelFormatter.findLabel((value.split("#",2))[1],panel.shutterSoundList));
	}
}
