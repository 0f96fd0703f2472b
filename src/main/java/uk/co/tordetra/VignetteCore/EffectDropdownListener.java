package uk.co.tordetra.VignetteCore;

import android.view.View;

final class EffectDropdownListener implements View.OnClickListener
{
	private MainScreen screen;
	
	EffectDropdownListener(MainScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public final void onClick(View view)
	{
		// Page 1 holds the effect presets list.
		screen.showPage(1);
	}
}
