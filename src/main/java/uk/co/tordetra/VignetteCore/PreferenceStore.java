/*
 * Wraps the app's private "Vignette" SharedPreferences with static helpers for boolean flags,
 * trimmed strings and a newline-separated favourites list stored under "favourites". Each write
 * commits at once and is skipped when nothing would change.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference manager class
 */
public final class PreferenceStore
{
    public static SharedPreferences prefs = null;

    public static void setFlag(String key)
    {
	if (!getFlag(key))
	{
	    // Get the saved preferences for this application
	    SharedPreferences.Editor e = PreferenceStore.getPrefs().edit();
	    e.putBoolean(key, true);
	    // Commit the changes
	    e.commit();
	}
    }

    public static void putFlag(String key, boolean value)
    {
	if (value) setFlag(key);
	else remove(key);
    }
    
    public static void setValue(String key, String s)
    {
	// A null or empty string removes the key rather than storing an empty value.
	if (s == null || s.length() == 0) remove(key);
	else if (!s.equals(getString(key, "UNDEFINED")))
	{
	    // Get the saved preferences for this application
	    SharedPreferences.Editor e = getPrefs().edit();
	    e.putString(key, s);
	    // Commit the changes
	    e.commit();
	}
    }
    
    public static String[] getFavourites()
    {
	// Checked first because splitting an empty string yields one empty entry, not none.
	if ("".equals(PreferenceStore.getString("favourites", ""))) return new String[0];
	return PreferenceStore.getString("favourites", "").trim().split("\n");
    }
    
    private static SharedPreferences getPrefs()
    {
	// Opened lazily on first use through Vignette.instance, which must already be set by then.
	if (prefs == null)
	    prefs = Vignette.instance.getSharedPreferences("Vignette", Context.MODE_PRIVATE);
	return prefs;
    }

    public static String getString(String key, String def)
    {
	return getPrefs().getString(key, def).trim();
    }

    public static void remove(String key)
    {
	if (getPrefs().contains(key))
	{
	    // Get the saved preferences for this application
	    SharedPreferences.Editor e = getPrefs().edit();
	    e.remove(key);
	    // Commit the changes
	    e.commit();
	}
    }
    
    public static boolean getFlag(String key)
    {
	return getPrefs().getBoolean(key, false);
    }
    
    // Add a new favourite
    public static void addFavourite(String value)
    {
	// Trimming drops the leading newline when the list is empty, so adding "a" to nothing stores
	// "a", not "\na".
	setValue("favourites", (getString("favourites", "").trim() + "\n" + value).trim());
    }
    
    // Remove a favourite
    public static void removeFavourite(String value)
    {
	String old[] = getFavourites(), result = "";
	    for (int i = 0; i < old.length; i++)
		if (old[i].split("#").length >= 6 && !old[i].split("#")[1].equals(value)) result += old[i] + "\n";
	setValue("favourites", result.trim());
    }
}
