/*
 * Click listener for the camera dropdown button. Any click opens page 1, where buildUi places the
 * camera choice menu.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class CameraButtonListener implements View.OnClickListener
{
	private CameraSettingsScreen page;
	
	CameraButtonListener(CameraSettingsScreen page)
	{
		this.page = page;
	}
	
	@Override
	public final void onClick(View view)
	{
		// Opens page 1 of the settings screen.
		page.showPage(1);
	}
}
