package uk.co.tordetra.VignetteCore;

import android.content.Context;

/**
 * Filename style option for filename menu.
 */
final class FilenameOption extends ExpandableMenuList
{
	private JpegSettingsScreen owner; // JPEG settings screen which contains this button

	FilenameOption(JpegSettingsScreen owner, Context context)
	{
		super(context);
		this.owner = owner;
	}

	/**
	 * Only the style after the first '#' is stored, e.g. "date". An entry without '#' throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void onEntryClicked(String entryValue)
	{
		// Store the selected value and return to the main page.
		PreferenceStore.setValue("jpegfilename", entryValue.split("#", 2)[1]);
		
		owner.markResume();
		owner.showPage(0);

		// Show the label of the selected value on the button
		owner.filenameButton.setText(LabelFormatter.findLabel(entryValue.split("#", 2)[1],
				owner.filenameOptions));
	}
}
