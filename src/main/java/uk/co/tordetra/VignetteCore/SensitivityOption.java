/*
 * Menu list for sensitivity: a pick is stored under "sensitivity", the panel is marked for resume,
 * returned to page 0 and the sensitivity button relabelled.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;

final class SensitivityOption extends ExpandableMenuList
{
	private CameraSettingsScreen panel;
	
	/**
	 * Constructor.
	 * 
	 * @param panel Settings menu
	 */
	SensitivityOption(final CameraSettingsScreen panel,final Context context)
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
		PreferenceStore.setValue("sensitivity",value);
		
		panel.markResume();
		panel.showPage(0);
		panel.sensitivityButton.setText(LabelFormatter.formatLabel(value));
	}
}
