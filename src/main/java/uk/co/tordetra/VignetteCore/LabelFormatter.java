/*
 * Turns setting codes into display labels. Menu group headers are used first, and a formatted code
 * is the fallback.
 */
package uk.co.tordetra.VignetteCore;

public final class LabelFormatter
{
	public static String formatLabel(String label)
	{
		String result = "";						
		if (label != null && !("".equals(label)))
		{
			String rawLabel = label;
			if (label.startsWith("meter-"))
				rawLabel = label.replace("meter-", "");
			
			// For example, "meter-center_weighted" becomes "Center weighted" and "50hz" becomes
			// "50Hz".
			result = rawLabel.substring(0, 1).toUpperCase() + rawLabel.substring(1).replace("hz", "Hz").replace("_", " ");
		}
		return result;
	}
	
	public static String findLabel(String value, ExpandableMenuList menuList)
	{
		//Get the corresponding menu label from the menu group headers
		String menuString = "#" + value;

		for (int i = 0; i < menuList.groupCount(); i++) {
			// A header "Night mode #night" for the value "night" gives "Night mode " with the
			// space kept; only the first text line is used.
			Object groupItem = menuList.getGroupAt(i);

			//Note: group item header text must be "Name #code" for this to work
			if (groupItem instanceof String && ((String)groupItem).endsWith(menuString))
				return ((String)groupItem).split("#", 2)[0].split("\n", 2)[0];
		}

		return LabelFormatter.formatLabel(value);
	}
	
    public static String zoomLabel(String zoomMode)
	{
    	// Any other mode, including null, gets the default label.
    	return "zoom".equals(zoomMode) ? "Zoom" : "crop".equals(zoomMode) ? "Crop" : "No zoom";
	}

    public static String flashLabel(String flashMode)
	{
    	return "off".equals(flashMode) ? "Flash off" : "on".equals(flashMode) ? "Flash on" : "Auto flash";
	}	
}
