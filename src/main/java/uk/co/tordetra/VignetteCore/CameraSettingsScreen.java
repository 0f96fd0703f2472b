/*
 * Builds the camera hardware settings screen and keeps it in step with stored capability strings.
 * buildUi creates one vertical page of labelled dropdown buttons and seek bars, plus nine menu
 * pages whose fixed indices 1 to 9 are the numbers the button listeners pass to showPage.
 * initialise then reads each "...values" list or "...max" preference. A lone default such as
 * "auto", "off" or "0" hides the control; any other value refills the menu or sets the bar range,
 * sets the button text and appends a help paragraph. The two methods share all button, menu and
 * bar state through the fields, and concrete subclasses supply buildPanels.
 */
package uk.co.tordetra.VignetteCore;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Build the layouts used for the settings screen.
 * 
 */
public abstract class CameraSettingsScreen extends PagedScreen {

	/// List of available sensitivities
	private ExpandableMenuList sensitivityList;
	/// Button for viewing and changing sensitivity
	Button sensitivityButton;
	/// Label for sensitivity settings
	private TextView sensitivityLabel;
	/// List of available white balance modes
	private ExpandableMenuList whiteBalanceList;
	/// Button for viewing and changing white balance mode
	Button whiteBalanceButton;
	/// Label for white balance settings
	private TextView whiteBalanceLabel;
	/// List of available camera
	private ExpandableMenuList cameraList;
	/// Button for viewing and changing camera
	Button cameraButton;
	/// Label for camera choice
	private TextView cameraLabel;
	/// List of available scene modes
	private ExpandableMenuList sceneModeList;
	/// Button for viewing and changing scene mode
	Button sceneModeButton;
	/// Label for scene mode
	private TextView sceneModeLabel;
	/// List of available focus distances
	private ExpandableMenuList focusList;
	/// Button for viewing and changing focus distance
	Button focusButton;
	/// Label for focus distance
	private TextView focusLabel;
	/// List of metering modes
	private ExpandableMenuList meteringList;
	/// Button for viewing and changing metering mode
	Button meteringButton;
	/// Label for metering mode
	private TextView meteringLabel;
	/// List of anti-banding modes
	private ExpandableMenuList antibandingList;
	/// Button for viewing and changing anti-banding mode
	Button antibandingButton;
	/// Label for anti-banding mode
	private TextView antibandingLabel;
	/// List of image stabilisation modes
	private ExpandableMenuList stabilisationList;
	/// Button for viewing and changing image stabilisation mode
	Button stabilisationButton;
	/// Label for image stabilisation mode
	private TextView stabilisationLabel;
	/// SeekBar for exposure
	SeekBar exposureBar;
	/// Label for exposure
	private TextView exposureLabel;
	/// SeekBar for brightness
	SeekBar brightnessBar;
	/// Label for brightness
	private TextView brightnessLabel;
	/// SeekBar for contrast
	SeekBar contrastBar;
	/// Label for contrast
	private TextView contrastLabel;
	/// SeekBar for saturation
	SeekBar saturationBar;
	/// Label for saturation
	private TextView saturationLabel;
	/// SeekBar for sharpness
	SeekBar sharpnessBar;
	/// Label for sharpness
	private TextView sharpnessLabel;
	/// List of shutter sounds
	ExpandableMenuList shutterSoundList;
	/// Button for viewing and changing shutter sound
	Button shutterSoundButton;

	/**
	 * Construct a new CameraSettingsScreen.
	 * 
	 * @param mainActivity
	 *            the activity to which this screen belongs
	 */
	CameraSettingsScreen(Vignette mainActivity) {
		// Only hands the activity to PagedScreen. Every view field stays null until buildUi
		// assigns it, so initialise cannot run before buildUi without a NullPointerException.
		super(mainActivity);
	}

	/**
	 * Prepare the CameraSettingsScreen for use.
	 */
	@Override
	public final void initialise() {
		// The superclass setup runs first. Each control is then shown or hidden from stored
		// capability strings, so this must run after buildUi has created every view.
		super.initialise();
		// Help text is collected only for the controls left visible, so the description always
		// matches what the screen shows.
		String description = "";

		// Hide the camera selection buttons when only one camera is accessible
		if ("primary".equals(PreferenceStore.getString("cameravalues", "primary"))) {
			// Only the exact stored text "primary" hides the control. For example, "primary,b" is
			// not equal, so the label and button are shown and the menu gets both names.
			cameraLabel.setVisibility(View.GONE);
			cameraButton.setVisibility(View.GONE);
		} else {
			// Both branches set visibility explicitly, so a later initialise call after the stored
			// lists change can show a control that an earlier call hid.
			cameraLabel.setVisibility(View.VISIBLE);
			cameraButton.setVisibility(View.VISIBLE);
			// Clear the dropdown menu, and enter the camera choices into it
			cameraList.clearGroups();
			// Each comma-separated name becomes one menu entry. For example, "a,b" gives two
			// entries, in stored order.
			String[] temp = PreferenceStore.getString("cameravalues", "primary").split(",");
			// split(",") keeps surrounding spaces and drops trailing empty strings. So "a,b," also
			// gives two entries, while "a, b" gives "a" and " b".
			for (int i = 0; i < temp.length; i++) {
				// Entries are added as the raw stored strings. Only the button text goes through
				// LabelFormatter.
				cameraList.addGroup(temp[i]);
			}
			// The button shows the currently stored camera, falling back to "primary" when none is
			// set.
			cameraButton
					.setText(LabelFormatter.formatLabel(PreferenceStore.getString("camera",
							"primary")));
			// Help paragraphs follow the order of these checks (camera, white balance,
			// sensitivity, scene mode, focus and so on), not the on-screen order, where scene mode
			// comes second.
			description = description + "<b>Camera</b><br>"
					+ "Switch between the available cameras.<br><br>";
		}

		// Hide the white balance selection buttons when it cannot be changed
		if ("auto".equals(PreferenceStore.getString("whitebalancevalues", "auto"))) {
			// For example, a stored "auto,daylight" differs from "auto", so the control is shown
			// and the menu gets both entries. A missing key falls back to "auto" and hides the
			// control.
			whiteBalanceLabel.setVisibility(View.GONE);
			whiteBalanceButton.setVisibility(View.GONE);
		} else {
			whiteBalanceLabel.setVisibility(View.VISIBLE);
			whiteBalanceButton.setVisibility(View.VISIBLE);
			// Clear the dropdown menu, and enter the white balance values into it
			whiteBalanceList.clearGroups();
			String[] temp = PreferenceStore.getString("whitebalancevalues", "auto").split(",");
			for (int i = 0; i < temp.length; i++) {
				// "custom" is never offered in the menu. If the stored setting is already
				// "custom", the button below still displays it.
				if (!"custom".equals(temp[i])) { // Hide "Custom" option
					// For example, with "auto,custom" the control is shown, yet the menu holds
					// only "auto".
					whiteBalanceList.addGroup(temp[i]);
				}
			}
			// The text comes from the stored "whitebalance" value, not from the menu, so it can
			// name a mode that the menu leaves out.
			whiteBalanceButton.setText(LabelFormatter.formatLabel(PreferenceStore.getString(
					"whitebalance", "auto")));
			description = description + "<b>White balance</b><br>"
					+ "Select the setting that most closely matches the main light source.<br><br>";
		}

		// Hide the sensitivity selection buttons when it cannot be changed
		if ("auto".equals(PreferenceStore.getString("sensitivityvalues", "auto"))) {
			// Sensitivity follows the same pattern, with "sensitivityvalues" as the list and
			// "sensitivity" as the current value, both defaulting to "auto".
			sensitivityLabel.setVisibility(View.GONE);
			sensitivityButton.setVisibility(View.GONE);
		} else {
			sensitivityLabel.setVisibility(View.VISIBLE);
			sensitivityButton.setVisibility(View.VISIBLE);
			// Clear the dropdown menu, and enter the sensitivity values into it
			sensitivityList.clearGroups();
			// A list such as "auto,100,200" becomes three entries, "auto" included. Only an exact
			// lone "auto" hides the control.
			String[] temp = PreferenceStore.getString("sensitivityvalues", "auto").split(",");
			for (int i = 0; i < temp.length; i++) {
				sensitivityList.addGroup(temp[i]);
			}
			sensitivityButton.setText(LabelFormatter.formatLabel(PreferenceStore.getString(
					"sensitivity", "auto")));
			description = description + "<b>Sensitivity</b><br>"
					+ "Use higher values for moving subjects or low light conditions.<br><br>";
		}

		// Hide the scene mode selection buttons when it cannot be changed
		if ("auto".equals(PreferenceStore.getString("scenemodevalues", "auto"))) {
			// Scene mode is handled fourth here, although its button is second on the main page.
			// Its menu is page 4.
			sceneModeLabel.setVisibility(View.GONE);
			sceneModeButton.setVisibility(View.GONE);
		} else {
			sceneModeLabel.setVisibility(View.VISIBLE);
			sceneModeButton.setVisibility(View.VISIBLE);
			// Clear the dropdown menu, and enter the scene mode values into it
			sceneModeList.clearGroups();
			// Scene mode entries are added in stored order with no filtering, unlike white
			// balance.
			String[] temp = PreferenceStore.getString("scenemodevalues", "auto").split(",");
			for (int i = 0; i < temp.length; i++) {
				sceneModeList.addGroup(temp[i]);
			}
			sceneModeButton.setText(LabelFormatter.formatLabel(PreferenceStore.getString(
					"scenemode", "auto")));
			description = description + "<b>Scene mode</b><br>"
					+ "Automatic settings for specific types of scene.<br><br>";
		}

		// Hide the focus distance selection buttons when it cannot be changed
		if ("auto".equals(PreferenceStore.getString("focusmodevalues", "auto"))) {
			// Focus reads "focusmodevalues" for the menu and "focusmode" for the button text.
			focusLabel.setVisibility(View.GONE);
			focusButton.setVisibility(View.GONE);
		} else {
			focusLabel.setVisibility(View.VISIBLE);
			focusButton.setVisibility(View.VISIBLE);
			// Clear the dropdown menu, and enter the focus distance values into it
			focusList.clearGroups();
			String[] temp = PreferenceStore.getString("focusmodevalues", "auto").split(",");
			for (int i = 0; i < temp.length; i++) {
				focusList.addGroup(temp[i]);
			}
			focusButton.setText(LabelFormatter.formatLabel(PreferenceStore.getString("focusmode",
					"auto")));
			description = description + "<b>Focus distance</b><br>"
					+ "The focus distance to use in auto-focus shooting modes.<br><br>";
		}

		// Hide the metering mode selection button when it cannot be changed
		if ("auto".equals(PreferenceStore.getString("metermodevalues", "auto"))) {
			// Metering uses the keys "metermodevalues" and "metermode". Its menu, a
			// MeterModePicker, is page 6.
			meteringLabel.setVisibility(View.GONE);
			meteringButton.setVisibility(View.GONE);
		} else {
			meteringLabel.setVisibility(View.VISIBLE);
			meteringButton.setVisibility(View.VISIBLE);
			// Clear the menu, and enter the metering mode values into it
			meteringList.clearGroups();
			String[] temp = PreferenceStore.getString("metermodevalues", "auto").split(",");
			for (int i = 0; i < temp.length; i++) {
				meteringList.addGroup(temp[i]);
			}
			meteringButton.setText(LabelFormatter.formatLabel(PreferenceStore.getString(
					"metermode", "auto")));
			description = description + "<b>Metering mode</b><br>"
					+ "The method to use for determining exposure.<br><br>";
		}

		// Hide the anti-banding mode selection button when it cannot be changed
		if ("off".equals(PreferenceStore.getString("antibandingvalues", "off"))) {
			// Anti-banding and stabilisation treat "off", not "auto", as the lone default. A
			// stored "auto" on its own would therefore still show the control with a single entry.
			antibandingLabel.setVisibility(View.GONE);
			antibandingButton.setVisibility(View.GONE);
		} else {
			antibandingLabel.setVisibility(View.VISIBLE);
			antibandingButton.setVisibility(View.VISIBLE);
			// Clear the menu, and enter the anti-banding mode values into it
			antibandingList.clearGroups();
			String[] temp = PreferenceStore.getString("antibandingvalues", "off").split(",");
			for (int i = 0; i < temp.length; i++) {
				// These entries fill page 7, the page that AntibandingButtonListener opens.
				antibandingList.addGroup(temp[i]);
			}
			antibandingButton.setText(LabelFormatter.formatLabel(PreferenceStore.getString(
					"antibanding", "off")));
			description = description + "<b>Anti-banding</b><br>"
					+ "Avoid the dark bands visible when taking a photo of a CRT TV or monitor.<br><br>";
		}

		// Hide the image stabilisation mode selection button when it cannot be changed
		if ("off".equals(PreferenceStore.getString("imagestabilisationvalues", "off"))) {
			// Stabilisation reads "imagestabilisationvalues" and "imagestabilisation", and it
			// hides only on an exact "off".
			stabilisationLabel.setVisibility(View.GONE);
			stabilisationButton.setVisibility(View.GONE);
		} else {
			stabilisationLabel.setVisibility(View.VISIBLE);
			stabilisationButton.setVisibility(View.VISIBLE);
			// Clear the menu, and enter the image stabilisation mode values into it
			stabilisationList.clearGroups();
			String[] temp = PreferenceStore.getString("imagestabilisationvalues", "off").split(
					",");
			for (int i = 0; i < temp.length; i++) {
				stabilisationList.addGroup(temp[i]);
			}
			stabilisationButton.setText(LabelFormatter.formatLabel(PreferenceStore.getString(
					"imagestabilisation", "off")));
			description = description + "<b>Image stabilisation</b><br>"
					+ "Stabilise the image to avoid blurring.<br><br>";
		}

		// Hide the exposure SeekBar when it is not supported (maximum is zero)
		if ("0".equals(PreferenceStore.getString("newexposuremax", "0"))) {
			// The max is compared as text before any parsing, so a missing or "0" value hides the
			// bar without calling parseInt.
			exposureLabel.setVisibility(View.GONE);
			exposureBar.setVisibility(View.GONE);
		} else {
			// Exposure uses the "new"-prefixed keys "newexposuremax" and "newexposure".
			exposureLabel.setVisibility(View.VISIBLE);
			exposureBar.setVisibility(View.VISIBLE);
			// A stored max that is not a whole number makes parseInt throw NumberFormatException.
			// That ends initialise before the later controls and setDescription run.
			int max = Integer.parseInt(PreferenceStore.getString("newexposuremax", "0"));
			// -1 marks a value that has never been set. For example, a max of 12 starts the bar at
			// 6. Integer division rounds down, so a max of 5 starts at 2.
			int value = Integer.parseInt(PreferenceStore.getString("newexposure", "-1"));
			// Default to the middle value if one has not been set
			if (value == -1) {
				value = max / 2;
			}
			// setMax comes before setProgress so the progress is not clamped against the bar's
			// previous maximum. A stored value above the old limit would otherwise be cut down.
			exposureBar.setMax(max);
			// SeekBar keeps progress within 0..max. For example, a stored 15 with a max of 12
			// shows 12.
			exposureBar.setProgress(value);
			description = description + "<b>Exposure</b><br>"
					+ "Adjust the exposure of the photo.<br><br>";
		}

		// Hide the brightness SeekBar when it is not supported (maximum is zero)
		if ("0".equals(PreferenceStore.getString("newbrightnessmax", "0"))) {
			brightnessLabel.setVisibility(View.GONE);
			brightnessBar.setVisibility(View.GONE);
		} else {
			brightnessLabel.setVisibility(View.VISIBLE);
			brightnessBar.setVisibility(View.VISIBLE);
			// Same midpoint default as exposure. For example, a max of 10 starts at 5.
			int max = Integer.parseInt(PreferenceStore.getString("newbrightnessmax", "0"));
			// Brightness reads "newbrightnessmax" and "newbrightness", and -1 again marks an unset
			// value.
			int value = Integer.parseInt(PreferenceStore.getString("newbrightness", "-1"));
			// Default to the middle value if one has not been set
			if (value == -1) {
				value = max / 2;
			}
			brightnessBar.setMax(max);
			brightnessBar.setProgress(value);
			description = description + "<b>Brightness</b><br>"
					+ "Adjust the brightness of the photo.<br><br>";
		}

		// Hide the contrast SeekBar when it is not supported (maximum is zero)
		if ("0".equals(PreferenceStore.getString("contrastmax", "0"))) {
			contrastLabel.setVisibility(View.GONE);
			contrastBar.setVisibility(View.GONE);
		} else {
			contrastLabel.setVisibility(View.VISIBLE);
			contrastBar.setVisibility(View.VISIBLE);
			// Same midpoint default as exposure and brightness.
			int max = Integer.parseInt(PreferenceStore.getString("contrastmax", "0"));
			// Contrast reads "contrastmax" and "contrast", without the "new" prefix that the
			// exposure and brightness keys carry.
			int value = Integer.parseInt(PreferenceStore.getString("contrast", "-1"));
			// Default to the middle value if one has not been set
			if (value == -1) {
				value = max / 2;
			}
			contrastBar.setMax(max);
			contrastBar.setProgress(value);
			description = description + "<b>Contrast</b><br>"
					+ "Adjust the contrast of the photo.<br><br>";
		}

		// Hide the saturation SeekBar when it is not supported (maximum is zero)
		if ("0".equals(PreferenceStore.getString("saturationmax", "0"))) {
			saturationLabel.setVisibility(View.GONE);
			saturationBar.setVisibility(View.GONE);
		} else {
			saturationLabel.setVisibility(View.VISIBLE);
			saturationBar.setVisibility(View.VISIBLE);
			// Same midpoint default as the sliders above.
			int max = Integer.parseInt(PreferenceStore.getString("saturationmax", "0"));
			int value = Integer.parseInt(PreferenceStore.getString("saturation", "-1"));
			// Default to the middle value if one has not been set
			if (value == -1) {
				// A max of 1 gives a starting value of 0, because 1 / 2 is 0 in integer division.
				value = max / 2;
			}
			saturationBar.setMax(max);
			saturationBar.setProgress(value);
			description = description + "<b>Saturation</b><br>"
					+ "Adjust the saturation of the photo.<br><br>";
		}

		// Hide the sharpness SeekBar when it is not supported (maximum is zero)
		if ("0".equals(PreferenceStore.getString("sharpnessmax", "0"))) {
			sharpnessLabel.setVisibility(View.GONE);
			sharpnessBar.setVisibility(View.GONE);
		} else {
			sharpnessLabel.setVisibility(View.VISIBLE);
			sharpnessBar.setVisibility(View.VISIBLE);
			int max = Integer.parseInt(PreferenceStore.getString("sharpnessmax", "0"));
			// For example, a sharpness max of 10 with nothing stored starts the bar at 0, not 5.
			int value = Integer.parseInt(PreferenceStore.getString("sharpness", "-1"));
			// Default to zero if a value has not been set
			if (value == -1) {
				// Unlike the other sliders, sharpness starts at 0 rather than the midpoint when
				// unset.
				value = 0;
			}
			sharpnessBar.setMax(max);
			sharpnessBar.setProgress(value);
			description = description + "<b>Sharpness</b><br>"
					+ "Adjust the sharpness of the photo.<br><br>";
		}

		// Shutter sound is always shown, so its help text is added unconditionally. It comes last,
		// with no trailing line breaks.
		description = description + "<b>Shutter sound</b><br>"
				+ "The shutter sound to make when a photo is taken.";
		// The markup string is passed on as built. With every optional control hidden, only the
		// shutter sound paragraph remains.
		setDescription(description);
	}

	/**
	 * Generate all the UI layouts used on the settings screen.
	 */
	@Override
	public final void buildUi(Vignette mainActivity) {
		// buildUi creates every view and menu. initialise later decides visibility and contents,
		// so the fields are only non-null after this has run.
		setTitle("Camera hardware settings");

		// Create a vertical LinearLayout for all the buttons and SeekBars
		LinearLayout mainLayout = new LinearLayout(mainActivity);
		// Vertical orientation stacks each label above its control in the order they are added
		// below, which is the on-screen order.
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// Every control goes into this single vertical layout, which becomes page 0.
		mainLayout.setGravity(Gravity.CENTER);

		// Add a label and button for the camera setting
		cameraLabel = createLabel("Camera");
		// Every label gets FILL_PARENT in both dimensions, while each control gets WRAP_CONTENT
		// height. The pairs below repeat this pattern.
		mainLayout.addView(cameraLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Plain Buttons act as selectors. A click swaps the screen to the matching menu page
		// through showPage, as CameraButtonListener does for page 1.
		cameraButton = new Button(mainActivity);
		// The stock dropdown background makes a plain Button look like a drop-down selector.
		cameraButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		mainLayout.addView(cameraButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Each dropdown button gets its own listener class. The menu each one pairs with is placed
		// at a fixed page index at the end of this method.
		cameraButton.setOnClickListener(new CameraButtonListener(this));
		// Menus are created here but only join the screen as pages at the end. The camera menu
		// stays empty until initialise fills it.
		cameraList = new CameraOption(this, mainActivity);

		// Add a label and button for the scene mode setting
		sceneModeLabel = createLabel("Scene mode");
		mainLayout.addView(sceneModeLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		sceneModeButton = new Button(mainActivity);
		sceneModeButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		mainLayout.addView(sceneModeButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The buttons are laid out in a different order from the pages. Scene mode is second on
		// the main page but page 4.
		sceneModeButton.setOnClickListener(new SceneModeButtonListener(this));
		sceneModeList = new SceneModeOption(this, mainActivity);

		// Add a label and button for the white balance setting
		whiteBalanceLabel = createLabel("White balance");
		mainLayout.addView(whiteBalanceLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		whiteBalanceButton = new Button(mainActivity);
		whiteBalanceButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		mainLayout.addView(whiteBalanceButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Each button listener receives this screen, so its click can call showPage on it.
		whiteBalanceButton.setOnClickListener(new WhiteBalanceButtonListener(this));
		whiteBalanceList = new WhiteBalanceOption(this, mainActivity);

		// Add a label and button for the sensitivity setting
		sensitivityLabel = createLabel("Sensitivity");
		mainLayout.addView(sensitivityLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		sensitivityButton = new Button(mainActivity);
		sensitivityButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		mainLayout.addView(sensitivityButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		sensitivityButton.setOnClickListener(new SensitivityButtonListener(this));
		sensitivityList = new SensitivityOption(this, mainActivity);

		// Add a label and button for the focus distance setting
		focusLabel = createLabel("Focus distance");
		mainLayout.addView(focusLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		focusButton = new Button(mainActivity);
		focusButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		mainLayout.addView(focusButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		focusButton.setOnClickListener(new FocusButtonListener(this));
		focusList = new FocusModeOption(this, mainActivity);

		// Add a label and button for the metering mode setting
		meteringLabel = createLabel("Metering mode");
		mainLayout.addView(meteringLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		meteringButton = new Button(mainActivity);
		meteringButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		mainLayout.addView(meteringButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		meteringButton.setOnClickListener(new MeteringButtonListener(this));
		// The metering menu is a MeterModePicker rather than an ...Option class, but it still
		// takes this screen and the activity and becomes page 6.
		meteringList = new MeterModePicker(this, mainActivity);

		// Add a label and button for the anti-banding mode setting
		antibandingLabel = createLabel("Anti-banding");
		mainLayout.addView(antibandingLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		antibandingButton = new Button(mainActivity);
		antibandingButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		mainLayout.addView(antibandingButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		antibandingButton.setOnClickListener(new AntibandingButtonListener(this));
		// This menu becomes page 7, matching the index that AntibandingButtonListener uses.
		antibandingList = new AntibandingOption(this, mainActivity);

		// Add a label and button for the image stabilisation mode setting
		stabilisationLabel = createLabel("Image stabilisation");
		mainLayout.addView(stabilisationLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		stabilisationButton = new Button(mainActivity);
		stabilisationButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		mainLayout.addView(stabilisationButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		stabilisationButton.setOnClickListener(new StabilisationButtonListener(this));
		stabilisationList = new ImageStabilisationOption(this, mainActivity);

		// Add a label and SeekBar for the exposure value
		exposureLabel = createLabel("Exposure");
		mainLayout.addView(exposureLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// SeekBars get no dropdown background and no click listener. Value changes go only through
		// the seek listener attached next.
		exposureBar = new SeekBar(mainActivity);
		// The listener is attached before initialise sets max and progress, so it also receives
		// those programmatic changes with fromUser false.
		exposureBar.setOnSeekBarChangeListener(new ExposureSeekListener(this));
		mainLayout.addView(exposureBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Add a label and SeekBar for the brightness value
		brightnessLabel = createLabel("Brightness");
		mainLayout.addView(brightnessLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		brightnessBar = new SeekBar(mainActivity);
		// Like the button listeners, each seek listener is handed this screen.
		brightnessBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
		mainLayout.addView(brightnessBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Add a label and SeekBar for the contrast value
		contrastLabel = createLabel("Contrast");
		mainLayout.addView(contrastLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		contrastBar = new SeekBar(mainActivity);
		contrastBar.setOnSeekBarChangeListener(new ContrastSeekListener(this));
		mainLayout.addView(contrastBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Add a label and SeekBar for the saturation value
		saturationLabel = createLabel("Saturation");
		mainLayout.addView(saturationLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		saturationBar = new SeekBar(mainActivity);
		saturationBar.setOnSeekBarChangeListener(new SaturationSeekListener(this));
		mainLayout.addView(saturationBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Add a label and SeekBar for the sharpness value
		sharpnessLabel = createLabel("Sharpness");
		mainLayout.addView(sharpnessLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		sharpnessBar = new SeekBar(mainActivity);
		sharpnessBar.setOnSeekBarChangeListener(new SharpnessSeekListener(this));
		mainLayout.addView(sharpnessBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Add a label and button for the shutter sound setting
		TextView shutterLabel = createLabel("Shutter sound");
		// The shutter label is kept only as a local because initialise never changes its
		// visibility.
		mainLayout.addView(shutterLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		shutterSoundButton = new Button(mainActivity);
		shutterSoundButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		mainLayout.addView(shutterSoundButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		shutterSoundButton.setOnClickListener(new ShutterSoundButtonListener(this));
		shutterSoundList = new ShutterSoundOption(this, mainActivity);
		// Enter the possible shutter sounds into the menu
		shutterSoundList.addGroup("Silent#silent");
		shutterSoundList.addGroup("Vibrate#vibrate");
		shutterSoundList.addGroup("Default#default");
		shutterSoundList.addGroup("Vignette#vignette");
		// Unlike the other buttons, this text is set once here, by looking the stored value up in
		// the menu entries rather than formatting it. initialise does not refresh it.
		shutterSoundButton.setText(LabelFormatter.findLabel(
				PreferenceStore.getString("shuttersound", "silent"), shutterSoundList));

		// Add a blank label to act as separator
		mainLayout.addView(createLabel(" "), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// Add a button to revert all camera hardware settings to their defaults
		Button resetButton = new Button(mainActivity);
		// Unlike the selectors above, this button has no dropdown background and opens no page.
		resetButton.setText("Reset to defaults");
		mainLayout.addView(resetButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		resetButton.setOnClickListener(new ResetSettingsListener(this));

		// Insert the LinearLayout and the ExpandableMenuLists as this screen's pages
		addView(mainLayout, 0);
		// The camera menu is still empty here, and it stays empty when initialise hides the camera
		// control.
		addView(cameraList, 1);
		addView(whiteBalanceList, 2);
		addView(sensitivityList, 3);
		// Scene mode is page 4 although its button is second on screen. White balance, third on
		// screen, is page 2.
		addView(sceneModeList, 4);
		addView(focusList, 5);
		addView(meteringList, 6);
		addView(antibandingList, 7);
		addView(stabilisationList, 8);
		// Shutter sound is the last page. Its menu is filled in buildUi, while every other menu is
		// filled in initialise.
		addView(shutterSoundList, 9);
	}

	/**
	 * Implemented by the concrete settings screen.
	 */
	abstract void buildPanels();
}
