package uk.co.tordetra.VignetteCore;

import android.widget.SeekBar;

/**
 * Saves brightness only when a drag ends, ignoring intermediate progress; the value is stored as
 * decimal text, e.g. progress 7 becomes "7".
 */
final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener
{
	private CameraSettingsScreen panel;
	
	/**
	 * Constructor.
	 * 
	 * @param panel Settings menu
	 */
	BrightnessSeekListener(final CameraSettingsScreen panel)
	{
		super();
		this.panel=panel;
	}
	
	// required method
	public final void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser)
	{
	}
	
	// required method
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}
	
	// handle stop slide event
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		/* Store the new value */
		PreferenceStore.setValue("newbrightness",new Integer(panel.brightnessBar.getProgress()).toString());
		
		panel.markResume();
	}
}
