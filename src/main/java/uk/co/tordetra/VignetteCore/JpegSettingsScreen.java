/*
 * Shows JPEG saving options as a paged screen. Page 0 holds a column of labelled dropdown buttons,
 * and pages 1 to 5 hold the option lists for size, quality, folder, filename and geotag. Each
 * button's listener calls showPage with its list's index. Each list's onEntryClicked stores the
 * chosen value in PreferenceStore, returns to page 0 and relabels the matching button through the
 * package-visible fields here. buildUi creates the buttons and lists, and initialise then refills
 * the size list from the stored supported sizes, so buildUi must run before initialise.
 */
package uk.co.tordetra.VignetteCore;

import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

import uk.co.tordetra.VIE.VIE;

/**
 * JPEG settings screen
 */
public abstract class JpegSettingsScreen extends PagedScreen
{
	// Buttons for JPEG settings screen.
	Button sizeButton;         // Quick access to size options
	/**
	 * Package-visible so the matching option list can set the button text after a choice is made.
	 */
	Button qualityButton;      // Quick access to quality options
	Button folderButton;       // Quick access to save location options
	Button filenameButton;     // Quick access to filename style options
	Button geotagButton;       // Quick access to geotag options

	// Option menus for JPEG settings screen
	private ExpandableMenuList sizeOptions; // Photo size options.
	/**
	 * Entries are "label#value". The option classes store the part after the first '#', and
	 * LabelFormatter.findLabel maps a stored value back to its label for the button.
	 */
	ExpandableMenuList folderOptions;   // Save location options.
	ExpandableMenuList filenameOptions; // Filename options.
	ExpandableMenuList geotagOptions;   // Geotag options.
	
	JpegSettingsScreen(Vignette owner)
	{
		super(owner);
	}

	/**
	 * Load values from parameter store and setup available resolutions.
	 */
	@Override
	public final void initialise()
	{
		super.initialise();

		// initialise rebuilds the list every time it runs; without the clear, a second call would
		// append a duplicate set of sizes.
		sizeOptions.clearGroups();
		// Comma-separated size tags, "S,M" if unset. Tags other than S, M, L, XL, XXL and XXXL add
		// nothing. For example, "S,L" with largesize "2.0" gives two groups, the second labelled
		// "L - 2.0 megapixels" with a second line below it.
		String[] jpegSizeTags = PreferenceStore.getString("jpegsizevalues", "S,M").split(",");
		
		for (int i = 0; i < jpegSizeTags.length; i++)
		{
			if ("S".equals(jpegSizeTags[i]))
				sizeOptions.addGroup("S - 0.3 megapixels");
			else if ("M".equals(jpegSizeTags[i]))
				sizeOptions.addGroup("M - 0.8 megapixels\nNot available in Vignette demo version");
			else if ("L".equals(jpegSizeTags[i]))
				sizeOptions.addGroup("L - "
						+ PreferenceStore.getString("largesize", "1.9")
						+ " megapixels\nNot available in Vignette demo version");
			else if ("XL".equals(jpegSizeTags[i]))
				sizeOptions.addGroup("X - 3.1 megapixels\nNot available in Vignette demo version");
			else if ("XXL".equals(jpegSizeTags[i]))
				sizeOptions.addGroup("X - 5.0 megapixels\nNot available in Vignette demo version");
			else if ("XXXL".equals(jpegSizeTags[i]))
				sizeOptions.addGroup("X - 8.0 megapixels\nNot available in Vignette demo version");
		}

		// Set the button text; the size is always "S" here
		if ("S".equals("S"))
			sizeButton.setText("S - 0.3 megapixels");
		else if ("M".equals("S"))
			sizeButton.setText("M - 0.8 megapixels");
		else if ("L".equals("S"))
			sizeButton.setText("L - " + PreferenceStore.getString("largesize", "1.9") + " megapixels");
		else if ("XL".equals("S"))
			sizeButton.setText("X - 3.1 megapixels");
		else if ("XXL".equals("S"))
			sizeButton.setText("X - 5.0 megapixels");
		else if ("XXXL".equals("S"))
			sizeButton.setText("X - 8.0 megapixels");
	}
	
	@Override
	public final void buildUi(Vignette owner)
	{
		setTitle("JPEG file settings");

		setDescription("<b>Resolution</b><br>The maximum photo size to save "
				+ "(the actual size will vary depending on the selected frame style).<br>"
				+ "3.1 megapixels is the recommended maximum. "
				+ "Photos over 3.1 megapixels may suffer loss of colour fidelity.<br><br>"
				+ "<b>Quality</b><br>The JPEG compression quality to use. "
				+ "Higher quality results in larger files.<br><br>"
				+ "<b>Save folder</b><br>The folder to save photos in.<br><br>"
				+ "<b>Save filename</b><br>The filename style to use when saving photos.<br><br>"
				+ "<b>Store location data</b><br>"
				+ "Store the location the photo was taken.");

		// Page 0: labels and buttons stacked vertically and centred.
		LinearLayout jSettingsArea = new LinearLayout(owner);
		jSettingsArea.setOrientation(LinearLayout.VERTICAL);
		jSettingsArea.setGravity(Gravity.CENTER);

		// Size
		jSettingsArea.addView(createLabel("Resolution"), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// The btn_dropdown background makes each button look like a dropdown. This button's text
		// is set only in initialise, not here.
		sizeButton = new Button(owner);
		sizeButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		jSettingsArea.addView(sizeButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Opens page 1. The size list is added as that page at the end of buildUi, but only
		// initialise fills it.
		sizeButton.setOnClickListener(new ResolutionButtonListener(this));

		// Resolution options
		sizeOptions = new ResolutionOption(this, owner);

		// Quality
		jSettingsArea.addView(createLabel("Quality"), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		qualityButton = new Button(owner);
		// The stored quality is formatted directly, because quality entries are plain values with
		// no "label#value" split.
		qualityButton.setText(LabelFormatter.formatLabel(PreferenceStore.getString("jpegquality","normal")));
		qualityButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		jSettingsArea.addView(qualityButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		qualityButton.setOnClickListener(new QualityButtonListener(this));

		// Kept local because QualityOption relabels qualityButton from the entry value alone. The
		// group strings are the exact values stored under jpegquality.
		ExpandableMenuList qualityOptions = new QualityOption(this, owner);
		qualityOptions.addGroup("low");
		qualityOptions.addGroup("normal");
		qualityOptions.addGroup("fine");
		qualityOptions.addGroup("superfine");

		// Save folder
		jSettingsArea.addView(createLabel("Save folder"), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		folderButton = new Button(owner);
		folderButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		jSettingsArea.addView(folderButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		folderButton.setOnClickListener(new SaveFolderButtonListener(this));
		
		folderOptions = new SaveFolderOption(this, owner);
		// The default "/sdcard/Vignette" used below for the button text matches this first entry,
		// so the button still shows a label when nothing is stored.
		folderOptions.addGroup("Vignette folder"
				+ "#" + "/sdcard/Vignette");
		folderOptions.addGroup("Default camera folder"
				+ "#" + "/sdcard/DCIM/Camera");
		
		// At most one external SD entry is added: external_sd is checked first, and sd is checked
		// only if external_sd is not a directory.
		if ((new File("/sdcard/external_sd")).isDirectory())
		{
			folderOptions.addGroup("External SD card#/sdcard/external_sd/Vignette");
		}
		else if ((new File("/sdcard/sd")).isDirectory())
		{
			folderOptions.addGroup("External SD card#/sdcard/sd/Vignette");
		}
		
		if ((new File("/emmc")).isDirectory())
		{
			folderOptions.addGroup("Internal storage#/emmc/Vignette");
		}
		
		// Exactly one DCIM entry is added: 100MEDIA if it resolves to a directory, otherwise
		// 100ANDRO.
		if (VIE.resolveFile("/sdcard/DCIM/100MEDIA").isDirectory())
		{
			folderOptions.addGroup("DCIM standard folder"
					+ "#" + "/sdcard/DCIM/100MEDIA");
		}
		else
		{
			folderOptions.addGroup("DCIM standard folder"
					+ "#" + "/sdcard/DCIM/100ANDRO");
		}
		
		// This must follow all the folder addGroup calls, since findLabel searches this list for
		// the stored path.
		folderButton.setText(LabelFormatter.findLabel(
				PreferenceStore.getString("jpegfolder", "/sdcard/Vignette"),
				folderOptions));
		
		// Filename style
		jSettingsArea.addView(createLabel("Save filename"), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		filenameButton = new Button(owner);
		filenameButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		jSettingsArea.addView(filenameButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		filenameButton.setOnClickListener(new FilenameButtonListener(this));

		filenameOptions = new FilenameOption(this, owner);
		// The label's second line shows an example filename. The value after '#' (milliseconds or
		// date) is what FilenameOption stores under jpegfilename.
		filenameOptions.addGroup("Milliseconds\nnnnnnnnnnn.jpg#milliseconds");
		filenameOptions.addGroup("Date and time\nyyyy-mm-dd-hh-mm-ss-nnn.jpg#date");
		filenameButton.setText(LabelFormatter.findLabel(
				PreferenceStore.getString("jpegfilename", "milliseconds"),
				filenameOptions));
		
		// Geotagging
		jSettingsArea.addView(createLabel("Store location data"), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		geotagButton = new Button(owner);
		geotagButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		jSettingsArea.addView(geotagButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		geotagButton.setOnClickListener(new GeotagButtonListener(this));

		// The values off, network and gps are what GeotagOption stores under geotag.
		geotagOptions = new GeotagOption(this, owner);
		geotagOptions.addGroup("Off#off");
		geotagOptions.addGroup("Use wireless networks#network");
		geotagOptions.addGroup("Use GPS satellites#gps");
		// The stored geotag value, "off" if unset, is mapped to its label; for example, "gps"
		// shows "Use GPS satellites".
		geotagButton.setText(LabelFormatter.findLabel(
				PreferenceStore.getString("geotag", "off"),
				geotagOptions));

		// Add pages to the screen
		addView(jSettingsArea, 0);
		// The page indexes must match the listeners' showPage numbers: 1 size, 2 quality, 3
		// folder, 4 filename, 5 geotag. Each option list returns to page 0.
		addView(sizeOptions, 1);
		addView(qualityOptions, 2);
		addView(folderOptions, 3);
		addView(filenameOptions, 4);
		addView(geotagOptions, 5);
	}
	
}
