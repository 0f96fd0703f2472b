package uk.co.tordetra.VignetteCore;

import android.view.View;

/**
 * Listen for the quality button being pressed.
 */
final class QualityButtonListener implements View.OnClickListener
{
	private JpegSettingsScreen owner; // JPEG settings screen which contains this button
	
	QualityButtonListener(JpegSettingsScreen owner)
	{
		this.owner = owner;
	}

	/**
	 * Page 2 is qualityOptions, the quality menu added in buildUi.
	 */
	@Override
	public void onClick(View v)
	{
		// Show quality options
		owner.showPage(2);
	}
}
