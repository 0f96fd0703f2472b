/*
 * On OK in the delete confirmation, removes the favourite whose key is stored under "favourite",
 * then rebuilds the screen reached through the parent listener.
 */
package uk.co.tordetra.VignetteCore;

import android.content.DialogInterface;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
	private DeleteFavouriteClickListener parent;

	ConfirmDeleteListener(DeleteFavouriteClickListener parent)
	{
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// With no stored key, the fallback "xxx" is what gets passed to removeFavourite.
		PreferenceStore.removeFavourite(PreferenceStore.getString("favourite", "xxx"));
		parent.screen.initialise();
	}
}
