package uk.co.tordetra.VignetteCore;

import android.view.View;

/**
 * Listen for the geotag button being pressed.
 */
final class GeotagButtonListener implements View.OnClickListener
{
	private JpegSettingsScreen owner; // JPEG settings screen which contains this button
	
	GeotagButtonListener(JpegSettingsScreen owner)
	{
		this.owner = owner;
	}

	/**
	 * Page 5 is geotagOptions, which is added last in buildUi.
	 */
	@Override
	public void onClick(View v)
	{
		// Show geotag settings screen
		owner.showPage(5);
	}
}
