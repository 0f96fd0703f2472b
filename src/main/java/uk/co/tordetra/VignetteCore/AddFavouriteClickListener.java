/*
 * Clears the screen's name input and then shows its add dialog, so each new favourite starts from
 * an empty name.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class AddFavouriteClickListener implements View.OnClickListener
{
	private EffectScreen screen;
	
	AddFavouriteClickListener(EffectScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public final void onClick(View v)
	{
		screen.nameInput.setText("");
		screen.addDialog.show();
	}
}
