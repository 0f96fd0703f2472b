package uk.co.tordetra.VignetteCore;

import android.content.Context;

/**
 * Geotag option for geotag menu.
 */
final class GeotagOption extends ExpandableMenuList
{
	private JpegSettingsScreen owner; // JPEG settings screen which contains this button

	GeotagOption(JpegSettingsScreen owner, Context context)
	{
		super(context);
		this.owner = owner;
	}

	/**
	 * With split limit 2, any later '#' stays in the value. An entry without '#' throws
	 * ArrayIndexOutOfBoundsException at index 1.
	 */
	@Override
	public void onEntryClicked(String entryValue)
	{
		// Store the selected value and return to the main page.
		PreferenceStore.setValue("geotag", entryValue.split("#", 2)[1]);
		
		// Every option menu marks the screen for resume and returns to page 0 before relabelling
		// its button.
		owner.markResume();
		owner.showPage(0);

		// Show the label of the selected value on the button
		owner.geotagButton.setText(LabelFormatter.findLabel(entryValue.split("#", 2)[1],
				owner.geotagOptions));
	}
}
