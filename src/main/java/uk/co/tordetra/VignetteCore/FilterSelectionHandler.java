/*
 * Applies a chosen filter preset and clears any favourite, then rebuilds the screen and returns to
 * page 0. The first line of the text before the first '#' becomes the name, and the rest becomes
 * the values: "Name\nNote#1, 2" stores "Name" and "1, 2".
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;

final class FilterSelectionHandler extends EffectPresets
{
	private EffectScreen screen;
	
	FilterSelectionHandler(EffectScreen screen, Context context)
	{
		super(context);
		this.screen = screen;
	}

	@Override
	public final void onEntryClicked(String item)
	{
		PreferenceStore.setValue("filtername", item.split("#", 2)[0].split("\n", 2)[0].trim());
		// An item without '#' has no index 1, so this line throws.
		PreferenceStore.setValue("filter", item.split("#", 2)[1].trim());
		PreferenceStore.setValue("favouritename", "");
		PreferenceStore.setValue("favourite", "");
		screen.initialise();
		screen.markResume();
		screen.showPage(0);
	}
}
