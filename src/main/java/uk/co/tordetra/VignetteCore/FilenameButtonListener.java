package uk.co.tordetra.VignetteCore;

import android.view.View;

/**
 * Listen for the save filename button being pressed.
 */
final class FilenameButtonListener implements View.OnClickListener
{
	private JpegSettingsScreen owner; // JPEG settings screen which contains this button
	
	FilenameButtonListener(JpegSettingsScreen owner)
	{
		this.owner = owner;
	}

	/**
	 * Page 4 is filenameOptions, as added in buildUi.
	 */
	@Override
	public void onClick(View v)
	{
		// Show filename options
		owner.showPage(4);
	}
}
