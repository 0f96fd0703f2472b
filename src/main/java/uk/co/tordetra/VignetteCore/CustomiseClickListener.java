package uk.co.tordetra.VignetteCore;

import android.view.View;

final class CustomiseClickListener implements View.OnClickListener
{
	private MainScreen screen;
	
	CustomiseClickListener(MainScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public final void onClick(View v)
	{
		screen.markResume();
		PreferenceStore.setValue("filtername", "Custom");
		PreferenceStore.setValue("favouritename", "");
		PreferenceStore.setValue("favourite", "");
		screen.initialise();
		// updating stays true while the boxes are set from the stored filter and is reset before
		// leaving.
		FilterOptionsView options = screen.filterOptionsPanel;
		options.updating = true;
		String filtername = "";
		// The option keywords are the 14th comma-separated field of the filter. If that field is
		// missing, every box ends unchecked.
		try
		{
			filtername = PreferenceStore.getString("filter", "").split(",")[13];
		}
		catch (Exception e) {}
		options.extraVignette.setChecked(filtername.contains("vignette"));
		options.filmGrain.setChecked(filtername.contains("filmgrain"));
		options.softFocusHalo.setChecked(filtername.contains("halo"));
		options.pastelColours.setChecked(filtername.contains("colourise"));
		options.monochrome.setChecked(filtername.contains("mono"));
		options.redFilter.setChecked(filtername.contains("rfilter"));
		options.yellowFilter.setChecked(filtername.contains("yfilter"));
		options.greenFilter.setChecked(filtername.contains("gfilter"));
		options.cyanFilter.setChecked(filtername.contains("cfilter"));
		options.blueFilter.setChecked(filtername.contains("bfilter"));
		options.magentaFilter.setChecked(filtername.contains("mfilter"));
		// Matching is by substring, and "leaky" also contains "leak", so plain light leaks must
		// exclude it.
		options.lightLeaks.setChecked(filtername.contains("leak") && !filtername.contains("leaky"));
		options.extraLightLeaks.setChecked(filtername.contains("leaky"));
		options.gradientLandscape.setChecked(filtername.contains("lgrad"));
		options.gradientPortrait.setChecked(filtername.contains("pgrad"));
		options.tiltShiftLandscape.setChecked(filtername.contains("ltilt"));
		options.tiltShiftPortrait.setChecked(filtername.contains("ptilt"));
		options.negative.setChecked(filtername.contains("negative"));
		options.underexpose.setChecked(filtername.contains("under"));
		options.overexpose.setChecked(filtername.contains("over"));
		options.digitalCameraTimestamp.setChecked(filtername.contains("digitaltimestamp"));
		options.updating = false;
		// Page 2 is the effect options page.
		screen.showPage(2);
	}
}
