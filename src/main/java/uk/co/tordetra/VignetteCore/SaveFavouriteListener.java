/*
 * Saves the current settings as a new favourite when the dialog's button is pressed. The typed
 * name is cleaned first. If it is not empty, a '#'-joined record is added holding the name, a
 * timestamp key, and the filter and frame names and values. That favourite is then made current, a
 * resume is marked and the screen is rebuilt.
 */
package uk.co.tordetra.VignetteCore;

import android.content.DialogInterface;

final class SaveFavouriteListener implements DialogInterface.OnClickListener
{
	private EffectScreen screen;
	
	SaveFavouriteListener(EffectScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// '#' is stripped because it separates record fields; if the trimmed, formatted name is
		// empty, nothing is saved.
		String name = LabelFormatter.formatLabel((screen.nameInput.getText() + "").trim().replace("#", ""));
		if (name.length() > 0)
		{
			PreferenceStore.setValue("favouritename", name);
			String time = System.currentTimeMillis() + "";
			// The six fields match the six-field form FavouriteSelectionHandler reads back. The
			// current time in milliseconds becomes the favourite key, and defaults fill in any
			// setting never stored.
			PreferenceStore.addFavourite(name + "#" + time + "#" + PreferenceStore.getString("filtername", "None") + "#" + PreferenceStore.getString("filter", "0, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0") + "#" + PreferenceStore.getString("framename", "None") + "#" + PreferenceStore.getString("frame", "100, 75, 100, 75, 100, 75, 100, 75, 0, 0, 0"));
			PreferenceStore.setValue("favouritename", name);
			PreferenceStore.setValue("favourite", time);
			screen.markResume();
			screen.initialise();
		}
	}
}
