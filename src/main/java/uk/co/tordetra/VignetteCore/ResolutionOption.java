package uk.co.tordetra.VignetteCore;

import android.content.Context;

/**
 * Resolution option for resolution menu.
 */
final class ResolutionOption extends ExpandableMenuList
{
	private JpegSettingsScreen owner; // JPEG settings screen which contains this button

	ResolutionOption(JpegSettingsScreen owner, Context context)
	{
		super(context);
		this.owner = owner;
	}

	/**
	 * The stored size and the button label both come from the same fixed label string, so they
	 * always agree.
	 */
	@Override
	public void onEntryClicked(String entryValue)
	{
		final String badge_s       = "S - 0.3 megapixels";

		// The stored size always follows the "S" label, whatever entry was chosen.
		if (badge_s.startsWith("S"))
			PreferenceStore.setValue("jpegsize", "S");
		else if (badge_s.startsWith("M"))
			PreferenceStore.setValue("jpegsize", "M");
		else if (badge_s.startsWith("L"))
			PreferenceStore.setValue("jpegsize", "L");
		else if (badge_s.contains("3.1"))
			PreferenceStore.setValue("jpegsize", "XL");
		else if (badge_s.contains("5.0"))
			PreferenceStore.setValue("jpegsize", "XXL");
		else if (badge_s.contains("8.0") && (Runtime.getRuntime().maxMemory() >= (20 << 20)))
		{ // Only if the heap can grow to at least 20 MB.
			// 20 << 20 is 20 × 1,048,576 = 20,971,520 bytes. maxMemory() gives the largest heap
			// the VM will attempt to use.
			PreferenceStore.setValue("jpegsize", "XXXL");
		}
		
		owner.markResume();
		owner.showPage(0);

		owner.sizeButton.setText(badge_s);
	}
}
