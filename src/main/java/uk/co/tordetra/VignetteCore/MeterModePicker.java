package uk.co.tordetra.VignetteCore;

import android.content.Context;

/*
 * MeterModePicker class
 * Expandable list of metering modes. Selecting a metering mode
 * stores the metering mode setting, updates the settings screen
 * and shows the chosen mode on its metering button
 */
final class MeterModePicker extends ExpandableMenuList
{
	private CameraSettingsScreen panel;

	MeterModePicker(CameraSettingsScreen parent, Context context) 
	{
		super(context);
		panel = parent;
	}

	@Override
	public final void onEntryClicked(String item)
	{				
		// The value is stored before the refresh so the refreshed screen reads the new mode. For
		// example, "meter-spot" shows as "Spot".
		PreferenceStore.setValue("metermode", item);
		panel.markResume();
		panel.showPage(0);
		panel.meteringButton.setText(LabelFormatter.formatLabel(item));
	}
}
