package uk.co.tordetra.VignetteCore;

import android.view.View;

/**
 * Listen for the resolution button being pressed.
 */
final class ResolutionButtonListener implements View.OnClickListener
{
	private JpegSettingsScreen owner; // JPEG settings screen which contains this button
	
	ResolutionButtonListener(JpegSettingsScreen owner)
	{
		this.owner = owner;
	}

	/**
	 * Page 1 is sizeOptions, as added in buildUi, and the indices must stay matched.
	 */
	@Override
	public void onClick(View v)
	{
		// Show resolution options
		owner.showPage(1);
	}
}
