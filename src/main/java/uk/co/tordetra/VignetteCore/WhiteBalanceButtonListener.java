package uk.co.tordetra.VignetteCore;

import android.view.View;

/**
 * Button handler that switches the settings screen to panel 2; it has no other effect.
 */
final class WhiteBalanceButtonListener implements View.OnClickListener
{
	private CameraSettingsScreen panel;
	
	/**
	 * Constructor.
	 * 
	 * @param panel Settings menu
	 */
	WhiteBalanceButtonListener(final CameraSettingsScreen panel)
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
		panel.showPage(2);
	}
}
