/*
 * Click listener bound at construction to one CameraSettingsScreen; every click, from whatever
 * view, calls showPage with the fixed number 8.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

/**
 * Button handler that switches the settings screen to panel 8.
 */
final class StabilisationButtonListener implements View.OnClickListener
{
	/**
	 * Assigned once in the constructor; if it is null, every click throws NullPointerException.
	 */
	private CameraSettingsScreen panel;
	
	/**
	 * Constructor.
	 * 
	 * @param panel Settings menu
	 */
	StabilisationButtonListener(final CameraSettingsScreen panel)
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
		panel.showPage(8);
	}
}
