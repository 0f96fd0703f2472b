/*
 * Opens page 1 of the screen on click; showPage maps that to pager child 2.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class EffectDropdownListener implements View.OnClickListener
{
	private EffectScreen screen;
	
	EffectDropdownListener(EffectScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public final void onClick(View view)
	{
		screen.showPage(1);
	}
}
