package uk.co.tordetra.VignetteCore;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

/**
 * Every style's args are eleven comma-separated numbers, optionally followed by one keyword or
 * several joined with '+' (e.g. "black+rough"). Groups whose header also carries " # <args>" are
 * single-entry styles.
 */
public abstract class FrameOptions extends ExpandableMenuList
{
	/**
	 * All frame styles.
	 * 
	 * The first element, frameTable[n][0], gives the frame group name.
	 * Groups with more than one element list their variations in the following elements.
	 * Each variation is given as {@code <style name> # <args>}.
	 */
	private static String[][] frameTable = new String[][]
		{
			{	"None\nDo not crop the photo # 100, 75, 100, 75, 100, 75, 100, 75, 0, 0, 0"
			},
			{	"Fullscreen\nCrop the photo to the same aspect ratio as the screen # 100, 75, 100, 75, 100, 75, 100, 75, 0, 0, 0"
			},
			{	"Panorama\nExtra-wide format # 100, 37, 100, 37, 100, 37, 100, 37, 0, 0, 0"
			},
			// Narrow frame for "strip" shooting mode
			{	"Quarter\nNarrow frame for 'Strip' shooting mode # 25, 75, 25, 75, 25, 75, 25, 75, 0, 0, 0"
			},
			// 4x6-inch snapshot
			{	"3:2 Snapshot\nFor 4x6-inch (10x16cm) prints",
				"3:2           # 100, 66, 100, 67, 100, 66, 100, 67, 0, 0, 0",
				"3:2 bordered  # 97, 64, 97, 65, 106, 70, 106, 71, 0, 0, 0",
				"3:2 rounded   # 97, 64, 97, 65, 106, 70, 106, 71, 0, 12, 12",
				"3:2 oval      # 97, 64, 97, 65, 106, 70, 106, 71, 0, 100, 100",
				"3:2 black     # 97, 64, 97, 65, 106, 70, 106, 71, 0, 0, 0, black",
				"3:2 black rounded   # 97, 64, 97, 65, 106, 70, 106, 71, 0, 12, 12, black",
				"3:2 black oval      # 97, 64, 97, 65, 106, 70, 106, 71, 0, 100, 100, black",
			},
			// Print-size photograph frame
			{	"7:5 Print\nFor 5x7-inch (13x18cm) prints",
				"7:5           # 100, 71, 100, 72, 100, 71, 100, 72, 0, 0, 0",
				"7:5 bordered  # 94, 68, 94, 68, 102, 73, 102, 73, 0, 0, 0",
				"7:5 rounded   # 94, 68, 94, 68, 102, 73, 102, 73, 0, 12, 12",
				"7:5 oval      # 94, 68, 94, 68, 102, 73, 102, 73, 0, 100, 100",
				"7:5 black     # 94, 68, 94, 68, 102, 73, 102, 73, 0, 0, 0, black",
				"7:5 black rounded   # 94, 68, 94, 68, 102, 73, 102, 73, 0, 12, 12, black",
				"7:5 black oval      # 94, 68, 94, 68, 102, 73, 102, 73, 0, 100, 100, black",
			},
			// Large-format frame
			{	"5:4 Large format\nFor large-format prints",
				"5:4           # 94, 75, 94, 75, 94, 75, 94, 75, 0, 0, 0",
				"5:4 bordered  # 90, 72, 90, 72, 95, 76, 95, 76, 0, 0, 0",
				"5:4 rounded   # 90, 72, 90, 72, 95, 76, 95, 76, 0, 12, 12",
				"5:4 oval      # 90, 72, 90, 72, 95, 76, 95, 76, 0, 100, 100",
				"5:4 black     # 90, 72, 90, 72, 95, 76, 95, 76, 0, 0, 0, black",
				"5:4 black rounded   # 90, 72, 90, 72, 95, 76, 95, 76, 0, 12, 12, black",
				"5:4 black oval      # 90, 72, 90, 72, 95, 76, 95, 76, 0, 100, 100, black",
			},
			// 4:3 frame
			{	"4:3 Standard\nFor 4:3 displays",
				"4:3           # 100, 75, 100, 75, 100, 75, 100, 75, 0, 0, 0",
				"4:3 bordered  # 96, 72, 96, 72, 100, 75, 100, 75, 0, 0, 0",
				"4:3 rounded   # 96, 72, 96, 72, 100, 75, 100, 75, 0, 12, 12",
				"4:3 oval      # 96, 72, 96, 72, 100, 75, 100, 75, 0, 100, 100",
				"4:3 black     # 96, 72, 96, 72, 100, 75, 100, 75, 0, 0, 0, black",
				"4:3 black rounded   # 96, 72, 96, 72, 100, 75, 100, 75, 0, 12, 12, black",
				"4:3 black oval      # 96, 72, 96, 72, 100, 75, 100, 75, 0, 100, 100, black",
			},
			// Widescreen frame
			{	"16:9 Widescreen\nFor 16:9 displays",
				"16:9          # 100, 56, 100, 56, 100, 56, 100, 56, 0, 0, 0",
				"16:9 bordered # 100, 56, 100, 56, 104, 58, 104, 58, 0, 0, 0",
				"16:9 rounded  # 100, 56, 100, 56, 104, 58, 104, 58, 0, 12, 12",
				"16:9 oval     # 100, 56, 100, 56, 104, 58, 104, 58, 0, 100, 100",
				"16:9 black    # 100, 56, 100, 56, 104, 58, 104, 58, 0, 0, 0, black",
				"16:9 black rounded  # 100, 56, 100, 56, 104, 58, 104, 58, 0, 12, 12, black",
				"16:9 black oval     # 100, 56, 100, 56, 104, 58, 104, 58, 0, 100, 100, black",
			},
			// Square frames
			{	"Square",
				"Square          # 75, 75, 75, 75, 75, 75, 75, 75, 0, 0, 0",
				"KF square       # 56, 56, 56, 56, 56, 56, 56, 56, 0, 0, 0",
				"Square bordered # 75, 75, 75, 75, 84, 84, 84, 84, 0, 0, 0", // Bordered frame
				"Square rounded  # 75, 75, 75, 75, 84, 84, 84, 84, 0, 12, 12", // Rounded frame
				"Circle          # 75, 75, 75, 75, 84, 84, 84, 84, 0, 100, 100", // Circular frame
				"Square black    # 75, 75, 75, 75, 84, 84, 84, 84, 0, 0, 0, black",
				"Square black rounded  # 75, 75, 75, 75, 84, 84, 84, 84, 0, 12, 12, black",
				"Circle black         # 75, 75, 75, 75, 84, 84, 84, 84, 0, 100, 100, black",
			},
			// Instant-film frames
			{	"Instant",
				"Instant classic # 66, 69, 66, 69, 77, 80, 77, 108, 3, 0, 0, instant",
				"Instant wide    # 88, 55, 88, 55, 96, 66, 96, 88, 3, 0, 0, instant",
				"Instant mini    # 53, 72, 53, 72, 63, 86, 63, 114, 3, 0, 0, instant",
				"Instant square  # 75, 75, 75, 75, 85, 85, 85, 85, 3, 0, 0, instant",
			},
			// Instant transfers
			{	"Grungy",
				"Instant transfer 1 # 75, 75, 75, 75, 75, 75, 75, 75, 0, 0, 0, rough",
				"Instant transfer 2 # 75, 75, 75, 75, 75, 75, 75, 75, 0, 0, 0, scratch",
				"Instant transfer 3 # 75, 75, 75, 75, 75, 75, 75, 75, 0, 0, 0, rough+scratch",
				"Filed carrier      # 90, 60, 90, 60, 102, 72, 102, 72, 0, 0, 0, black+rough",
			},
			// 35mm and 6x6 film frames
			{	"Film effect",
				"35mm            # 84, 56, 84, 56, 88, 81, 88, 81, 0, 0, 0, black+holes+numbers",
				"35mm full bleed # 81, 75, 81, 75, 81, 75, 81, 75, 0, 0, 0, holes+numbers",
				"6x6             # 70, 70, 70, 70, 75, 75, 75, 75, 3, 0, 0, black+numbers",
				"6x6 full bleed  # 75, 75, 75, 75, 75, 75, 75, 75, 0, 0, 0, numbers",
			}
		};
	
	/**
	 * Initialise the menu.
	 * @param context Context
	 */
	FrameOptions(Context context)
	{
		// The frame table is static and shared, so building a menu only reads it and never changes
		// it.
		super(context);
		
		// Populate the menu with one group per frame style
		for (int i = 0; i < frameTable.length; i++)
		{
			// This holds every row of the group, header included, in table order, minus a
			// filtered-out KF square.
			ArrayList<String> baseList = new ArrayList<String>(); // List of base entries
			
			// Index 0 is also copied, so the group header reaches addGroup along with its
			// variations.
			for (int subEntry = 0; subEntry < frameTable[i].length; subEntry++)
			{
				// Filter out the KF square if it's not available; the Square group still has
				// enough entries to get a Random choice.
				if (isOffered(frameTable[i][subEntry]))
					baseList.add(frameTable[i][subEntry]);
			}
			
			// Groups with more than one variation also get a random choice
			if (frameTable[i].length > 2)
			{
				// The root name is the header text before the first newline, e.g. "3:2 Snapshot".
				// pickRandomFrame matches the category against this same text, so the two must be
				// derived the same way.
				String rootName = frameTable[i][0].split("\n")[0];
				baseList.add("Random\nRandom from '" + rootName + "'"
						+ " # random " + rootName);
			}
			// There is one group per table row, in table order. The all-frames random entry is
			// always added after every row.
			addGroup(baseList);
		}
		// Add random style for all random frames
		addGroup("Random\nRandom from all frames # random all");
	}
	
	/**
	 * Whether the menu offers this entry. The "kfsquare" flag is read each time, and without it
	 * the KF square is left out.
	 */
	private static boolean isOffered(String entry)
	{
		return !entry.startsWith("KF square") || PreferenceStore.getFlag("kfsquare");
	}
	
	/**
	 * Pick a random frame within the specified root category.
	 * 
	 * @param category Name of the frame group, or "all" for any group.
	 * @return Frame entry string, or null if no group matches.
	 */
	public static String pickRandomFrame(String category)
	{
		// For "all", a root is chosen uniformly first. With 13 rows, "None" comes up 1 time in 13,
		// while each of the seven 3:2 variations comes up 1 in 13 × 1/7 = 1 in 91.
		if ("all".equals(category))
		{
			// Pick a random root
			int rootIndex = (new Random()).nextInt(frameTable.length);
			
			// The guard matters because nextInt(0) would throw IllegalArgumentException. For the
			// 3:2 group (length 8), nextInt(7) + 1 gives indices 1 to 7, never the header.
			if (frameTable[rootIndex].length > 1) // Is there an entry to pick from
			{
				// Pick a random variation within that group
				String frame = frameTable[rootIndex][(new Random()).nextInt(frameTable[rootIndex].length - 1) + 1];
				// The KF square is picked only where the menu offers it.
				return isOffered(frame) ? frame : pickRandomFrame(category);
			}
			else // No variations - return the single entry
				return frameTable[rootIndex][0];
		}
		else // Navigate to the specified random category
		{
			// A named category does a linear search and takes the first row whose root name
			// matches exactly, case-sensitively.
			for (int rootIndex = 0; rootIndex < frameTable.length; rootIndex++)
			{
				// Single-entry rows such as "None" are skipped, so naming one of them returns null
				// instead of its entry.
				if (frameTable[rootIndex].length <= 1) // No variation available
					continue;
				if (frameTable[rootIndex][0].split("\n")[0].equals(category))
				{
					// This is the root category; pick a random variation
					String frame = frameTable[rootIndex][(new Random()).nextInt(frameTable[rootIndex].length - 1) + 1];
					return isOffered(frame) ? frame : pickRandomFrame(category);
				}
			}
		}
		// Null is returned when no multi-entry group has this root name, so callers must handle
		// it.
		return null;
	}
}
