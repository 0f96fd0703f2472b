/*
 * Turns the current settings into a custom filter. It detaches them from any favourite, marks a
 * resume and rebuilds the screen. It then ticks each box on the filter options panel from keywords
 * found in the stored filter string, and opens page 2.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class CustomiseClickListener implements View.OnClickListener
{
	private EffectScreen screen;
	
	CustomiseClickListener(EffectScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public final void onClick(View v)
	{
		screen.markResume();
		// Naming the filter Custom and blanking both favourite keys means the screen no longer
		// treats these settings as a saved favourite.
		PreferenceStore.setValue("filtername", "Custom");
		PreferenceStore.setValue("favouritename", "");
		PreferenceStore.setValue("favourite", "");
		screen.initialise();
		FilterOptionsView options = screen.filterOptionsPanel;
		// updating stays true for every setChecked call below and is cleared only after the last
		// one, before the page is shown.
		options.updating = true;
		String keywords = "";
		try
		{
			// Keywords are the fourteenth comma-separated field. The default filter "0, 100, ...
			// 100, 0" has only 13 fields, so index 13 throws, keywords stays empty and every box
			// ends up unticked.
			keywords = PreferenceStore.getString("filter", "").split(",")[13];
		}
		catch (Exception e) {}
		options.extraVignette.setChecked(keywords.contains("vignette"));
		options.filmGrain.setChecked(keywords.contains("filmgrain"));
		options.softFocusHalo.setChecked(keywords.contains("halo"));
		options.pastelColours.setChecked(keywords.contains("colourise"));
		options.monochrome.setChecked(keywords.contains("mono"));
		options.redFilter.setChecked(keywords.contains("rfilter"));
		options.yellowFilter.setChecked(keywords.contains("yfilter"));
		options.greenFilter.setChecked(keywords.contains("gfilter"));
		options.cyanFilter.setChecked(keywords.contains("cfilter"));
		options.blueFilter.setChecked(keywords.contains("bfilter"));
		options.magentaFilter.setChecked(keywords.contains("mfilter"));
		// Matching is by substring and "leaky" contains "leak", so the extra test keeps plain
		// light leaks unticked when only the extra option is stored.
		options.lightLeaks.setChecked(keywords.contains("leak") && !keywords.contains("leaky"));
		options.extraLightLeaks.setChecked(keywords.contains("leaky"));
		options.gradientLandscape.setChecked(keywords.contains("lgrad"));
		options.gradientPortrait.setChecked(keywords.contains("pgrad"));
		options.tiltShiftLandscape.setChecked(keywords.contains("ltilt"));
		options.tiltShiftPortrait.setChecked(keywords.contains("ptilt"));
		options.negative.setChecked(keywords.contains("negative"));
		options.underexpose.setChecked(keywords.contains("under"));
		options.overexpose.setChecked(keywords.contains("over"));
		options.digitalCameraTimestamp.setChecked(keywords.contains("digitaltimestamp"));
		options.updating = false;
		screen.showPage(2);
	}
}
