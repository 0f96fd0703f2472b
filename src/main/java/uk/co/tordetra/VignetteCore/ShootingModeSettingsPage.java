/*
 * Builds the shooting-mode settings as a paged screen: mode buttons at index 0, the self-timer
 * picker at 1, the composition-guide picker at 2 and the time-lapse picker at 3. Modes needing no
 * extra choice store their name through their own click listener; Self timer and Time lapse
 * instead call showPage with 1 or 3, and those pickers store the mode together with the chosen
 * seconds. The composition guide is chosen on page 2 and shown on viewfinderButton, which
 * ViewfinderPicker relabels through the package-visible fields.
 */
package uk.co.tordetra.VignetteCore;

import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

public abstract class ShootingModeSettingsPage extends PagedScreen {
	/**
	 * Package-visible so ViewfinderPicker can look up the label for a stored value and reset
	 * viewfinderButton's text after a choice.
	 */
	ExpandableMenuList viewfinderPicker;
	Button viewfinderButton;
	
	ShootingModeSettingsPage(Vignette context) {
		super(context);
	}
	
	@Override
	public final void buildUi(Vignette context) {
		setTitle("Shooting mode");
		setDescription("<b>Normal</b><br>Take a single picture, with autofocus, and display a preview.<br><br><b>Fixed focus</b><br>Take a single picture, without autofocus, and display a preview.<br><br><b>Blind</b><br>Blank the viewfinder, and take a single picture without autofocus or preview.<br><br><b>Fast shot</b><br>Take a single picture without autofocus or preview.<br><br><b>Steady shot</b><br>Autofocus, then wait until the device is held steady before taking a single picture.<br><br><b>Self timer</b><br>Autofocus, then take a single picture after a set number of seconds.<br><br><b>Time lapse</b><br>Automatically take several pictures a set number of seconds apart.<br><br><b>Strip</b><br>Take 4 pictures and join them together in a single strip.<br><br><b>Grid</b><br>Take 4 pictures and join them together in a single grid.<br><br><b>Double</b><br>Take 2 pictures and superimpose them.<br><br><b>Composition guide</b><br>The composition guide to show in the viewfinder.");
		
		// The two timing pickers are held only in locals; their listeners open them with
		// showPage(1) and showPage(3), matching the indexes passed to addView below.
		ExpandableMenuList selfTimerPicker;
		ExpandableMenuList timeLapsePicker;
		
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		
		// Mode buttons go three to a horizontal row, with Double alone in the last row; each row
		// is added to the column before a new row is started.
		LinearLayout subBox = new LinearLayout(context);
		subBox.setOrientation(LinearLayout.HORIZONTAL);
		
		Button button = new Button(context);
		button.setText("Normal");
		// Each button gets its own icon object with its own mode value; the values follow no
		// layout order (Blind takes 3, Fast shot 2, Steady shot 6), so moving a button must keep
		// its number.
		ShootingModeIcon icon = new ShootingModeIcon();
		icon.mode = 0;
		button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		subBox.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		button.setOnClickListener(new NormalModeClickListener(this));
		
		button = new Button(context);
		button.setText("Fixed focus");
		icon = new ShootingModeIcon();
		icon.mode = 1;
		button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		subBox.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		button.setOnClickListener(new FixedFocusClickListener(this));
		
		button = new Button(context);
		button.setText("Blind");
		icon = new ShootingModeIcon();
		icon.mode = 3;
		button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		subBox.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		button.setOnClickListener(new BlindClickListener(this));
		
		box.addView(subBox, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		subBox = new LinearLayout(context);
		subBox.setOrientation(LinearLayout.HORIZONTAL);
		
		button = new Button(context);
		button.setText("Fast shot");
		icon = new ShootingModeIcon();
		icon.mode = 2;
		button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		subBox.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		button.setOnClickListener(new FastShotClickListener(this));
		
		button = new Button(context);
		button.setText("Steady shot");
		icon = new ShootingModeIcon();
		icon.mode = 6;
		button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		subBox.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		button.setOnClickListener(new SteadyShotClickListener(this));
		
		button = new Button(context);
		button.setText("Self timer");
		icon = new ShootingModeIcon();
		icon.mode = 5;
		button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		subBox.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Self timer stores nothing here: its listener only opens page 1, and the mode is saved
		// once a time is picked.
		button.setOnClickListener(new SelfTimerClickListener(this));
		
		box.addView(subBox, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		subBox = new LinearLayout(context);
		subBox.setOrientation(LinearLayout.HORIZONTAL);
		
		button = new Button(context);
		button.setText("Time lapse");
		icon = new ShootingModeIcon();
		icon.mode = 7;
		button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		subBox.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Time lapse likewise only opens page 3; the mode is saved by the picker there.
		button.setOnClickListener(new TimeLapseClickListener(this));

		button = new Button(context);
		button.setText("Strip");
		icon = new ShootingModeIcon();
		icon.mode = 8;
		button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		subBox.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		button.setOnClickListener(new StripClickListener(this));

		button = new Button(context);
		button.setText("Grid");
		icon = new ShootingModeIcon();
		icon.mode = 9;
		button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		subBox.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		button.setOnClickListener(new GridClickListener(this));
		
		box.addView(subBox, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		subBox = new LinearLayout(context);
		subBox.setOrientation(LinearLayout.HORIZONTAL);
		
		button = new Button(context);
		button.setText("Double");
		icon = new ShootingModeIcon();
		icon.mode = 10;
		button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		subBox.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		button.setOnClickListener(new DoubleModeClickListener(this));

		box.addView(subBox, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		box.addView(createLabel("Composition guide"), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Shows the label of the current composition guide as a dropdown; clicking it opens page
		// 2.
		viewfinderButton = new Button(context);
		viewfinderButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		box.addView(viewfinderButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		viewfinderButton.setOnClickListener(new ViewfinderButtonClickListener(this));
		
		viewfinderPicker = new ViewfinderPicker(this, context);
		// Entries hold a label, an optional newline and description, then '#' and the stored
		// value; ViewfinderPicker keeps the text after the first '#', so choosing the
		// rule-of-thirds entry saves "thirds".
		viewfinderPicker.addGroup("Normal#normal");
		viewfinderPicker.addGroup("Framed\nBlack out the areas of the viewfinder that will be cropped.#framed");
		viewfinderPicker.addGroup("Rule of thirds\n3x3 grid with equally spaced lines.#thirds");
		viewfinderPicker.addGroup("Golden ratio\n3x3 grid with lines spaced according to the golden ratio.#golden");
		// Set only after the entries are added, because findLabel searches this picker for the
		// stored value, which defaults to "normal" when none is saved.
		viewfinderButton.setText(LabelFormatter.findLabel(PreferenceStore.getString("viewfindermode", "normal"), viewfinderPicker));
		
		selfTimerPicker = new SelfTimerPicker(this, context);
		// Each entry must end in " seconds", since SelfTimerPicker strips that suffix: "30
		// seconds" is stored as "30".
		selfTimerPicker.addGroup("2 seconds");
		selfTimerPicker.addGroup("5 seconds");
		selfTimerPicker.addGroup("10 seconds");
		selfTimerPicker.addGroup("30 seconds");
		selfTimerPicker.addGroup("60 seconds");
		
		timeLapsePicker = new TimeLapsePicker(this, context);
		// Same suffix rule in TimeLapsePicker: "120 seconds" is stored as "120".
		timeLapsePicker.addGroup("15 seconds");
		timeLapsePicker.addGroup("30 seconds");
		timeLapsePicker.addGroup("60 seconds");
		timeLapsePicker.addGroup("120 seconds");
		timeLapsePicker.addGroup("240 seconds");
		
		// These indexes are the page numbers the listeners and pickers pass to showPage, so
		// reordering them means changing those calls too.
		addView(box, 0);
		addView(selfTimerPicker, 1);
		addView(viewfinderPicker, 2);
		addView(timeLapsePicker, 3);
	}
}
