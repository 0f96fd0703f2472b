/*
 * Resets the camera settings: each key written by the option lists and seek listeners is removed
 * from PreferenceStore, then the panels are rebuilt.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class ResetSettingsListener implements View.OnClickListener
{
	private CameraSettingsScreen panel;
	
	/**
	 * Constructor.
	 * 
	 * @param panel Settings menu
	 */
	ResetSettingsListener(final CameraSettingsScreen panel)
	{
		super();
		this.panel=panel;
	}
	
	/**
	 * Respond to click event.
	 * 
	 * @param view	Button
	 */
	public final void onClick(final View view)
	{
		PreferenceStore.remove("camera");
		PreferenceStore.remove("scenemode");
		PreferenceStore.remove("whitebalance");
		PreferenceStore.remove("sensitivity");
		PreferenceStore.remove("focusmode");
		PreferenceStore.remove("metermode");
		PreferenceStore.remove("antibanding");
		PreferenceStore.remove("imagestabilisation");
		PreferenceStore.remove("shuttersound");
		PreferenceStore.remove("newbrightness");
		PreferenceStore.remove("newexposure");
		PreferenceStore.remove("contrast");
		PreferenceStore.remove("saturation");
		PreferenceStore.remove("sharpness");
		// Rebuilding lets the buttons and seek bars show their unset state again.
		panel.buildPanels();
	}
}
