/*
 * Builds the application settings page as a column of checkboxes, each mirroring one boolean flag
 * in PreferenceStore. buildUi loads every flag into its box before attaching this page as the
 * listener, so filling the boxes writes nothing back. After that, each toggle reaches
 * onCheckedChanged, which calls markResume and then writes the new state under the matching key,
 * found by comparing the sender with the stored checkbox fields. The keep-unlocked box is the one
 * inverted mapping: it shows and stores the negation of the "nokeepunlocked" flag.
 */
package uk.co.tordetra.VignetteCore;

import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public abstract class GeneralSettingsPage extends PagedScreen implements CompoundButton.OnCheckedChangeListener {
	/**
	 * The checkbox fields exist so onCheckedChanged can tell by reference which box fired; each
	 * pairs with one preference key.
	 */
	private CheckBox tapShutterBox;
	private CheckBox volumeShutterBox;
	private CheckBox autoSaveBox;
	private CheckBox saveOriginalsBox;
	private CheckBox videoButtonBox;
	private CheckBox detectOrientationBox;
	private CheckBox keepScreenOnBox;
	private CheckBox keepUnlockedBox;
	private CheckBox fullViewfinderBox;

	GeneralSettingsPage(Vignette context) {
		super(context);
	}

    @Override
    public final void buildUi(Vignette context) {
        setTitle("Application settings");
		setDescription("<b>Touch screen anywhere to take picture</b><br>Take a picture when the centre of the screen is touched.<br><br><b>Press volume keys to take picture</b><br>Take a picture when the volume keys are pressed.<br><br><b>Auto-save</b><br>Automatically save and close photos after 3 seconds. You can still edit a photo if you press the menu button or touch the screen before it is saved.<br><br><b>Save originals</b><br>Save an unedited copy of every picture taken.<br><br><b>Video camera button</b><br>Display a button to switch to the video camera application.<br><br><b>Always detect orientation</b><br>Always detect the orientation of the phone, regardless of the operating system setting.<br><br><b>Keep screen on</b><br>Keep the screen on while the viewfinder is shown.<br><br><b>Keep phone unlocked</b><br>Keep the phone unlocked while the application is running.<br><br><b>Show full viewfinder</b><br>Shrink the viewfinder image to fit on the screen");
        
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        
        // Every box follows the same steps: set the text, load the stored flag, add it full-width,
        // and only then attach the listener, because setChecked on a box that already has a
        // listener would fire it and call markResume during construction.
        tapShutterBox = new CheckBox(context);
        tapShutterBox.setText("Touch screen anywhere to take picture");
        tapShutterBox.setChecked(PreferenceStore.getFlag("tapshutter"));
        box.addView(tapShutterBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tapShutterBox.setOnCheckedChangeListener(this);
        
        volumeShutterBox = new CheckBox(context);
        volumeShutterBox.setText("Press volume keys to take picture");
        volumeShutterBox.setChecked(PreferenceStore.getFlag("volumeshutter"));
        box.addView(volumeShutterBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        volumeShutterBox.setOnCheckedChangeListener(this);
        
        autoSaveBox = new CheckBox(context);
        autoSaveBox.setText("Auto-save");
        // Auto-save is stored under "noprompt"; ShowPreviewTask reads that flag to schedule its
        // auto-save task three seconds after it runs.
        autoSaveBox.setChecked(PreferenceStore.getFlag("noprompt"));
        box.addView(autoSaveBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        autoSaveBox.setOnCheckedChangeListener(this);
        
        saveOriginalsBox = new CheckBox(context);
        saveOriginalsBox.setText("Save originals");
        saveOriginalsBox.setChecked(PreferenceStore.getFlag("saveoriginals"));
        box.addView(saveOriginalsBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        saveOriginalsBox.setOnCheckedChangeListener(this);
        
        videoButtonBox = new CheckBox(context);
        videoButtonBox.setText("Video camera button");
        videoButtonBox.setChecked(PreferenceStore.getFlag("videocamerabutton"));
        box.addView(videoButtonBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        videoButtonBox.setOnCheckedChangeListener(this);
        
        detectOrientationBox = new CheckBox(context);
        detectOrientationBox.setText("Always detect orientation");
        detectOrientationBox.setChecked(PreferenceStore.getFlag("detectorientation"));
        box.addView(detectOrientationBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        detectOrientationBox.setOnCheckedChangeListener(this);
        
        keepScreenOnBox = new CheckBox(context);
        keepScreenOnBox.setText("Keep screen on");
        keepScreenOnBox.setChecked(PreferenceStore.getFlag("keepscreenon"));
        box.addView(keepScreenOnBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        keepScreenOnBox.setOnCheckedChangeListener(this);
        
        keepUnlockedBox = new CheckBox(context);
        keepUnlockedBox.setText("Keep phone unlocked");
        // Inverted: the stored flag records the opposite of the box, so an unset "nokeepunlocked"
        // shows the box ticked, and unticking it stores true.
        keepUnlockedBox.setChecked(!PreferenceStore.getFlag("nokeepunlocked"));
        box.addView(keepUnlockedBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        keepUnlockedBox.setOnCheckedChangeListener(this);
        
        fullViewfinderBox = new CheckBox(context);
        fullViewfinderBox.setText("Show full viewfinder");
        fullViewfinderBox.setChecked(PreferenceStore.getFlag("fullviewfinder"));
        box.addView(fullViewfinderBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        fullViewfinderBox.setOnCheckedChangeListener(this);
        
        // The column is added at index 0 and is the only view this page adds.
        addView(box, 0);
    }
    
	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked) {
        markResume();
        
		// Matching is by reference, so at most one branch runs per event and the branch order does
		// not matter.
		if (view == tapShutterBox) PreferenceStore.putFlag("tapshutter", checked);
		else if (view == volumeShutterBox) PreferenceStore.putFlag("volumeshutter", checked);
		else if (view == autoSaveBox) PreferenceStore.putFlag("noprompt", checked);
		else if (view == saveOriginalsBox) PreferenceStore.putFlag("saveoriginals", checked);
		else if (view == videoButtonBox) PreferenceStore.putFlag("videocamerabutton", checked);
		else if (view == detectOrientationBox) PreferenceStore.putFlag("detectorientation", checked);
		else if (view == keepScreenOnBox) PreferenceStore.putFlag("keepscreenon", checked);
		else if (view == keepUnlockedBox) PreferenceStore.putFlag("nokeepunlocked", !checked);
		else if (view == fullViewfinderBox) PreferenceStore.putFlag("fullviewfinder", checked);
	}
}
