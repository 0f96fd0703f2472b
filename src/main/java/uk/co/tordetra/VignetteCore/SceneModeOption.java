package uk.co.tordetra.VignetteCore;

import android.content.Context;

/**
 * Option list for scene mode; like the camera option, it rebuilds all panels after storing.
 */
final class SceneModeOption extends ExpandableMenuList
{
	private CameraSettingsScreen panel;
	
	/**
	 * Constructor.
	 * 
	 * @param	panel		Settings menu
	 * @param	context		Context
	 */
	SceneModeOption(final CameraSettingsScreen panel,final Context context)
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
		PreferenceStore.setValue("scenemode",value);
		
		panel.showPage(0);
		panel.sceneModeButton.setText(LabelFormatter.formatLabel(value));
		// Rebuilt last, after the new value is stored and the button is relabelled.
		panel.buildPanels();
	}
}
