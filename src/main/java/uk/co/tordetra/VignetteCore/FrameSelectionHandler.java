/*
 * Applies a chosen frame entry to the stored frame name and values. It then clears any favourite,
 * rebuilds the screen and returns to page 0.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;

final class FrameSelectionHandler extends FrameOptions
{
	private EffectScreen screen;
	
	FrameSelectionHandler(EffectScreen screen, Context context)
	{
		super(context);
		this.screen = screen;
	}

	@Override
	public final void onEntryClicked(String item)
	{
		PreferenceStore.setValue("framename", item.split("#", 2)[0].split("\n", 2)[0].trim());
		if (item.startsWith("Fullscreen"))
		{
			// Entries starting with Fullscreen repeat one value four times: screen height as a
			// percentage of width, capped at 75. For example, 480 by 800 gives 60, while 800 by
			// 480 gives 166 and is capped to 75.
			int percent = (int)(Vignette.screenHeight * 100f / Vignette.screenWidth);
			if (percent > 75)
				percent = 75;
			PreferenceStore.setValue("frame", "100, " + percent + ", 100, " + percent + ", 100, " + percent + ", 100, " + percent + ", 0, 0, 0");
		}
		else
			PreferenceStore.setValue("frame", item.split("#", 2)[1].trim());
		PreferenceStore.setValue("favouritename", "");
		PreferenceStore.setValue("favourite", "");
		screen.initialise();
		screen.markResume();
		screen.showPage(0);
	}
}
