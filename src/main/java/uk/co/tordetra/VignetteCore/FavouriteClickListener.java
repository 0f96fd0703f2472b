/*
 * Shows page 4 of the screen whenever its view is clicked.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class FavouriteClickListener implements View.OnClickListener
{
	private EffectScreen screen;
	
	FavouriteClickListener(EffectScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public final void onClick(View v)
	{
		screen.showPage(4);
	}
}
