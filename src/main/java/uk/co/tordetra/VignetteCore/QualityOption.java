package uk.co.tordetra.VignetteCore;

import android.content.Context;

/**
 * Quality option for quality menu.
 */
final class QualityOption extends ExpandableMenuList
{
	private JpegSettingsScreen owner; // JPEG settings screen which contains this button

	QualityOption(JpegSettingsScreen owner, Context context)
	{
		super(context);
		this.owner = owner;
	}

	/**
	 * Unlike the other JPEG menus, these entries hold no '#', so the whole entry is both stored
	 * and formatted for the button.
	 */
	@Override
	public void onEntryClicked(String entryValue)
	{
		// Store the selected value and return to the main page.
		// entryValue strings are saved quality parameters.
		PreferenceStore.setValue("jpegquality", entryValue);
		
		owner.markResume();
		owner.showPage(0);

		// Show the label of the selected value on the button
		owner.qualityButton.setText(LabelFormatter.formatLabel(entryValue));
	}
}
