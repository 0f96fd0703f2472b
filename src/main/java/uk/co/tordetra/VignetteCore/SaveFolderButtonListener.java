package uk.co.tordetra.VignetteCore;

import android.view.View;

/**
 * Listen for the save folder button being pressed.
 */
final class SaveFolderButtonListener implements View.OnClickListener
{
	private JpegSettingsScreen owner; // JPEG settings screen which contains this button
	
	SaveFolderButtonListener(JpegSettingsScreen owner)
	{
		this.owner = owner;
	}

	/**
	 * Page 3 is folderOptions, and this index must match its buildUi position.
	 */
	@Override
	public void onClick(View v)
	{
		// Show save folder options
		owner.showPage(3);
	}
}
