/*
 * Menu list for picking the camera: a pick is stored under "camera", the panel returns to page 0,
 * the camera button is relabelled and the panels are rebuilt.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;

final class CameraOption extends ExpandableMenuList
{
	private CameraSettingsScreen panel;
	
	/**
	 * Constructor.
	 * 
	 * @param panel Settings menu
	 */
	CameraOption(final CameraSettingsScreen panel,final Context context)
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
		PreferenceStore.setValue("camera",value);
		
		panel.showPage(0);
		panel.cameraButton.setText(LabelFormatter.formatLabel(value));
		// A camera change rebuilds the panels instead of only calling markResume.
		panel.buildPanels();
	}
}
