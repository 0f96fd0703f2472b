package uk.co.tordetra.VignetteCore;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

/**
 * Dialog OK handler that turns the typed name and the current settings into a launcher shortcut.
 */
final class ShortcutCreateListener implements DialogInterface.OnClickListener
{
	private Shortcut shortcut;
	private EditText nameBox;
	
	ShortcutCreateListener(Shortcut parent, EditText name)
	{
		shortcut = parent;
		nameBox = name;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) 
	{ 
		//If a shortcut name has been entered, create and return the shortcut intent
		String name = "" + nameBox.getText();
		name = name.trim();
		// For a blank or whitespace-only name, no result is set and the activity closes.
		if (name.length() > 0)
		{
			//Generate the shortcut intent using the current preference values
			Intent shortcutIntent = new Intent("uk.co.tordetra.Vignette.SHORTCUT");
			shortcutIntent.setClassName(shortcut.getApplication().getPackageName(), shortcut.getApplication().getPackageName() + ".Vignette");
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);						
			
			PreferenceStore.prefs = shortcut.getSharedPreferences("Vignette", android.content.Context.MODE_PRIVATE);
			
			//Copy the desired shortcut preferences to the matching extras in the new intent
			String[] stringExtras = { "zoommode", "favouritename", "favourite", "filtername", "filter", "framename", "frame", "jpegsize", "jpegquality", "jpegfolder", "jpegfilename", "geotag", "scenemode", "whitebalance", "sensitivity", "focusmode", "metermode", "antibanding", "imagestabilisation", "newexposure", "newbrightness", "contrast", "saturation", "sharpness", "shuttersound", "flashmode", "shootingmode", "viewfindermode" };
			
			// Each key has its own try, so one failing key is skipped and the rest are still
			// copied.
			for (String s : stringExtras) 
				try { shortcutIntent.putExtra(s, PreferenceStore.getString(s, "")); } catch (Exception ex) { }

			String[] flagExtras = { "tapshutter", "noprompt", "saveoriginals", "videocamerabutton", "detectorientation", "keepscreenon", "nokeepunlocked" };
			
			for (String s : flagExtras) 
				try { shortcutIntent.putExtra(s, PreferenceStore.getFlag(s)); } catch (Exception ex) { }
	
			// The caller receives the target intent, the name and the icon resource together.
			Intent result = new Intent();
			result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			result.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(shortcut, shortcut.getResources().getIdentifier("vignette", "drawable", shortcut.getPackageName())));
			shortcut.setResult(Activity.RESULT_OK, result);
			shortcut.finish();
		}
		else
			shortcut.finish();
	}
}
