/*
 * Applies a chosen favourite entry. The item is split on '#' and its fields are stored in the
 * preference keys, then the screen is rebuilt and returned to page 0.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;

final class FavouriteSelectionHandler extends ExpandableMenuList
{
	private EffectScreen screen;
	
	FavouriteSelectionHandler(EffectScreen screen, Context context)
	{
		super(context);
		this.screen = screen;
	}

	@Override
	public final void onEntryClicked(String item)
	{
		String[] descr = item.split("#");
		// Two fields carry only name and key. Six fields, the form SaveFavouriteListener writes,
		// also carry the filter and frame names and values. Any other count leaves the stored
		// settings unchanged, yet the screen is still refreshed.
		if (descr.length == 2)
		{
			PreferenceStore.setValue("favouritename", descr[0]);
			PreferenceStore.setValue("favourite", descr[1]);
		}
		else if (descr.length == 6)
		{
			PreferenceStore.setValue("favouritename", descr[0]);
			PreferenceStore.setValue("favourite", descr[1]);
			PreferenceStore.setValue("filtername", descr[2]);
			PreferenceStore.setValue("filter", descr[3]);
			PreferenceStore.setValue("framename", descr[4]);
			PreferenceStore.setValue("frame", descr[5]);
		}
		screen.initialise();
		screen.markResume();
		screen.showPage(0);
		screen.initialise();
	}
}
