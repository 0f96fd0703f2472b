package uk.co.tordetra.VignetteCore;

import android.view.View;

final class ZoomOffListener implements View.OnClickListener
{
	private ZoomModePanel zoomMenu;
	
	/**
	 * Constructor.
	 * 
	 * @param	zoomMenu	Zoom Mode menu
	 */
	ZoomOffListener(final ZoomModePanel zoomMenu)
	{
		super();
		this.zoomMenu=zoomMenu;
	}
	
	/**
	 * Respond to click event.
	 * 
	 * @param view	Button
	 */
	public final void onClick(final View view)
	{
		// Store the mode before onBack leaves the page; the value must be one of off, zoom or
		// crop.
		PreferenceStore.setValue("zoommode","off");
		zoomMenu.markResume();
		zoomMenu.onBack();
	}
}
