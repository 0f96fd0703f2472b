/*
 * Shows a vertical column of filter check boxes. On every change it reads the stored filter
 * setting, rebuilds its list of codes, each followed by "+", and writes all fields back. Reading,
 * editing and writing all happen in one listener call. A flag guards it so that the boxes it
 * unchecks don't start nested rebuilds. Some boxes form exclusive pairs, and among the six colour
 * filters only the clicked one stays checked.
 */
package uk.co.tordetra.VignetteCore;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * Check boxes that edit field 13 of the stored "filter" preference, a list of comma-separated
 * fields; field 14, the tint angle, is kept. Any change renames the filter set "Custom".
 */
public final class FilterOptionsView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Each box maps to one code in the rebuilt list, in the order the onCheckedChanged calls apply
	 * them.
	 */
	CheckBox extraVignette;
	CheckBox filmGrain;
	CheckBox softFocusHalo;
	CheckBox pastelColours;
	CheckBox monochrome;
	CheckBox redFilter;
	CheckBox yellowFilter;
	CheckBox greenFilter;
	CheckBox cyanFilter;
	CheckBox blueFilter;
	CheckBox magentaFilter;
	CheckBox lightLeaks;
	CheckBox extraLightLeaks;
	CheckBox gradientLandscape;
	CheckBox gradientPortrait;
	CheckBox tiltShiftLandscape;
	CheckBox tiltShiftPortrait;
	CheckBox negative;
	CheckBox underexpose;
	CheckBox overexpose;
	CheckBox digitalCameraTimestamp;
	
	/**
	 * Any code that sets these boxes from the stored filter should set this first. Otherwise each
	 * setChecked call writes the preference and renames the set.
	 */
	boolean updating = false;
	
	private Vignette activity;
	
	
	/**
	 * The boxes start unchecked; the constructor does not read the stored filter.
	 */
	FilterOptionsView(Vignette context) {
		
		super(context);
		
		activity = context;
		
		setOrientation(LinearLayout.VERTICAL);
		
		extraVignette = createCheckBox("Extra vignette");
		filmGrain = createCheckBox("Film grain");
		softFocusHalo = createCheckBox("Soft-focus halo");
		pastelColours = createCheckBox("Pastel colours");
		monochrome = createCheckBox("Monochrome");
		redFilter = createCheckBox("Red filter");
		yellowFilter = createCheckBox("Yellow filter");
		greenFilter = createCheckBox("Green filter");
		cyanFilter = createCheckBox("Cyan filter");
		blueFilter = createCheckBox("Blue filter");
		magentaFilter = createCheckBox("Magenta filter");
		lightLeaks = createCheckBox("Light leaks");
		extraLightLeaks = createCheckBox("Extra light leaks");
		gradientLandscape = createCheckBox("Graduate colours (landscape)");
		gradientPortrait = createCheckBox("Graduate colours (portrait)");
		tiltShiftLandscape = createCheckBox("Tilt-shift (landscape)");
		tiltShiftPortrait = createCheckBox("Tilt-shift (portrait)");
		negative = createCheckBox("Negative");
		underexpose = createCheckBox("Underexpose");
		overexpose = createCheckBox("Overexpose");
		digitalCameraTimestamp = createCheckBox("Digital camera style timestamp");
		
	}
	
	
	/**
	 * Each box uses this view as its listener and fills the width, so the column follows the call
	 * order in the constructor.
	 */
	private CheckBox createCheckBox(String text) {
		
		CheckBox checkBox = new CheckBox(activity);
		
		checkBox.setText(text);
		checkBox.setOnCheckedChangeListener(this);
		
		addView(checkBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		return checkBox;
		
	}
	
	
	/**
	 * Only the box just clicked unchecks its partner; if both are still checked, the master's code
	 * wins. Both codes are always removed first, so at most one is appended. Example: clicking
	 * Pastel colours while Monochrome is checked unchecks Monochrome, removes "mono+" and
	 * "colourise+", then appends "colourise+".
	 */
	private static String addExclusive (CompoundButton clicked, String filters, CheckBox masterCheckBox, String masterCode, CheckBox slaveCheckBox, String slaveCode) {
		
		if (masterCheckBox == clicked) {
			
			slaveCheckBox.setChecked(false);
			
		}
		else if (slaveCheckBox == clicked) {
			
			masterCheckBox.setChecked(false);
			
		}
		
		if (masterCheckBox.isChecked()) {
			
			return filters.replace(masterCode + "+", "").replace(slaveCode + "+", "") + masterCode + "+";
			
		}
		else if (slaveCheckBox.isChecked()) {
			
			return filters.replace(masterCode + "+", "").replace(slaveCode + "+", "") + slaveCode + "+";
			
		}
		
		return filters.replace(masterCode + "+", "").replace(slaveCode + "+", "");
		
	}
	
	
	/**
	 * Removing every copy before appending keeps the code at most once and moves it to the end.
	 * Example: "nofilm+halo+" with halo checked gives "nofilm+halo+".
	 */
	private static String addFilter (String filters, CheckBox checkBox, String code) {
		
		if (checkBox.isChecked()) {
			
			return filters.replace(code + "+", "") + code + "+";
			
		}
		
		return filters.replace(code + "+", "");
		
	}
	
	
	@Override
	public final void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
		
		// ignore events triggered by the setChecked() calls made below;
		// the "updating" field is used to avoid re-entrant calls
		
		if (updating) {
			
			return;
			
		}
		
		updating = true;
		
		// read the current filter settings
		
		String[] valueArray = { "0", "100", "0", "0", "0", "0", "100", "0", "0", "0", "0", "100", "0", "", "" };
		
		// If fewer than 15 tokens are stored, the loop stops at the first missing one with an
		// exception, which is ignored. Later entries keep the defaults above; with the default
		// string's 14 tokens, field 14 stays empty.
		try {
			
			String values = PreferenceStore.getString("filter", "0, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0, nofilm");
			String[] tokens = values.split(",");
			
			// Only the first 15 tokens are read, each trimmed of the spaces written after the
			// commas.
			for (int i = 0; i < 15; i++) {
				
				valueArray[i] = tokens[i].trim();
				
			}
			
		}
		catch (Exception e) {}
		
		// update the filter string based on the checked status of each check box
		
		String filters = valueArray[13] + "+";
		
		// Example starting from a stored "nofilm": filters begins as "nofilm+", and with only Film
		// grain checked these calls leave "nofilm+filmgrain+".
		filters = addFilter(filters, extraVignette, "vignette");
		filters = addFilter(filters, filmGrain, "filmgrain");
		filters = addFilter(filters, softFocusHalo, "halo");
		// buttonView is passed so each pair can tell which of its boxes was just clicked.
		filters = addExclusive(buttonView, filters, pastelColours, "colourise", monochrome, "mono");
		filters = addFilter(filters, redFilter, "rfilter");
		filters = addFilter(filters, yellowFilter, "yfilter");
		filters = addFilter(filters, greenFilter, "gfilter");
		filters = addFilter(filters, cyanFilter, "cfilter");
		filters = addFilter(filters, blueFilter, "bfilter");
		filters = addFilter(filters, magentaFilter, "mfilter");
		filters = addExclusive(buttonView, filters, lightLeaks, "leak", extraLightLeaks, "leaky");
		filters = addExclusive(buttonView, filters, gradientLandscape, "lgrad", gradientPortrait, "pgrad");
		filters = addExclusive(buttonView, filters, tiltShiftLandscape, "ltilt", tiltShiftPortrait, "ptilt");
		filters = addFilter(filters, negative, "negative");
		filters = addFilter(filters, underexpose, "under");
		filters = addFilter(filters, overexpose, "over");
		filters = addFilter(filters, digitalCameraTimestamp, "digitaltimestamp");
		
		// ensure only one colour filter is selected by clicking
		
		if (
			(buttonView == redFilter)
			|| (buttonView == yellowFilter)
			|| (buttonView == greenFilter)
			|| (buttonView == cyanFilter)
			|| (buttonView == blueFilter)
			|| (buttonView == magentaFilter)
		) {
			
			// Read before the six boxes are cleared, since clearing them also clears the clicked
			// one; restoring it leaves at most one colour filter checked.
			boolean checked = buttonView.isChecked();
			
			redFilter.setChecked(false);
			yellowFilter.setChecked(false);
			greenFilter.setChecked(false);
			cyanFilter.setChecked(false);
			blueFilter.setChecked(false);
			magentaFilter.setChecked(false);
			
			buttonView.setChecked(checked);
			
			// Every colour code is stripped so that the single one appended below is the only
			// colour code left.
			filters = filters.replace("rfilter+", "").replace("yfilter+", "").replace("gfilter+", "").replace("cfilter+", "").replace("bfilter+", "").replace("mfilter+", "");
			
			if (redFilter.isChecked()) {
				
				filters += "rfilter+";
				
			}
			else if (yellowFilter.isChecked()) {
				
				filters += "yfilter";
				
			}
			else if (greenFilter.isChecked()) {
				
				filters += "gfilter";
				
			}
			else if (cyanFilter.isChecked()) {
				
				filters += "cfilter";
				
			}
			else if (blueFilter.isChecked()) {
				
				filters += "bfilter";
				
			}
			else if (magentaFilter.isChecked()) {
				
				filters += "mfilter";
				
			}
			
		}
		
		// write out the new filter settings to preferences
		
		valueArray[13] = filters.trim();
		
		String filterValues = "";
		
		// Each field, the last included, is followed by ", ". The trailing token this leaves is
		// ignored on the next read, which takes only 15 tokens.
		for (int i = 0; i < 15; i++) {
			
			filterValues += valueArray[i] + ", ";
			
		}
		
		PreferenceStore.setValue("filter", filterValues);
		PreferenceStore.setValue("filtername", "Custom");
		
		// Reset only after every setChecked call above, so all the events those calls fire are
		// ignored.
		updating = false;
		
	}
	
	
}
