/*
 * Shows page 3 of the screen, pager child 4, whenever its view is clicked.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class FrameClickListener implements View.OnClickListener
{
	private EffectScreen screen;
	
	FrameClickListener(EffectScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public final void onClick(View v)
	{
		screen.showPage(3);
	}
}
