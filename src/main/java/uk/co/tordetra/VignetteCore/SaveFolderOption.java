package uk.co.tordetra.VignetteCore;

import android.content.Context;

/**
 * Folder option for folder menu.
 */
final class SaveFolderOption extends ExpandableMenuList
{
	private JpegSettingsScreen owner; // JPEG settings screen which contains this button

	SaveFolderOption(JpegSettingsScreen owner, Context context)
	{
		super(context);
		this.owner = owner;
	}

	/**
	 * Only the path after the first '#' is stored. The label is then found again by matching that
	 * path against folderOptions.
	 */
	@Override
	public void onEntryClicked(String entryValue)
	{
		// Store the selected value and return to the main page.
		PreferenceStore.setValue("jpegfolder", entryValue.split("#", 2)[1]);
		
		owner.markResume();
		owner.showPage(0);

		// Show the label of the selected value on the button
		owner.folderButton.setText(LabelFormatter.findLabel(entryValue.split("#", 2)[1],
				owner.folderOptions));
	}
}
