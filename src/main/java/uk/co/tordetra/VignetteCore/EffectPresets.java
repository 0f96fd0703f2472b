/*
 * Holds the catalogue of film-style effect presets as text and turns it into the groups of an
 * expandable menu, adding a Random choice to each named group and one more for the whole
 * catalogue. The constructor walks the static table once and passes each row to addGroup, so menu
 * order follows table order. pickRandomPreset reads the same table to resolve a random choice,
 * either from one named group or from the whole table, and returns the chosen entry string as it
 * stands. The table is static, shared by all instances and not modified here.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

/**
 * Each entry is a label, a newline, a short description, then after '#' a comma list: thirteen
 * numbers, an optional '+'-joined set of keywords such as filmgrain or over, and an optional last
 * field that is either a multiple of 60 or the word random. Fields are positional, so a preset
 * with no keywords but a last field keeps an empty slot, as in the filter entries ending ", , 60".
 * Labels carry trailing spaces, which stay part of the string.
 */
public abstract class EffectPresets extends ExpandableMenuList {
    // A row is either a single effect, or a group whose first entry is the group's name.
    private static String[][] presets = {
            {"None     \nNo effect                                  # 0, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0"},
            {"Normal   \nGeneric film effect                        # 0.25, 120, 0, 0, -15, 15, 80, 5, 0, 15, 5, 80, 0"},

            {"Vignette \nFocus attention at the centre of the frame # 0.6, 120, 0, 0, -15, 15, 80, 5, 0, 15, 5, 80, 0"},
            {"Portra   \nSmooth skin tones for flattering portraits # 0.1, 110, 0, 0, -5, 30, 60, 10, 0, 30, 10, 60, 0"},
            {"Velvia   \nVivid colours for nature photography       # 0.1, 140, -20, -20, 0, -20, 140, -20, 0, -20, -20, 140, 0"},
            {"Ilford   \nClassic black and white                    # 0.2, 21, 42, 37, 0, 21, 42, 37, 0, 21, 42, 37, 0"},

            {"Toy camera",
            "Toy camera    \nLo-fi effect for candid shots        # 0.5, 140, -20, -20, 0, -10, 110, -10, 10, -10, -10, 120, 0, leak+filmgrain",
            "Toy camera BW \nBlack and white toy camera           # 0.6, 24, 45, 40, -13, 24, 45, 40, -15, 24, 45, 40, -19, filmgrain+over",
            "Leaky         \nToy camera with extra leakiness      # 0.5, 140, -20, -20, 0, -10, 110, -10, 10, -10, -10, 120, 0, leaky+filmgrain",
            "Cross-process \nHigh contrast with distorted colours # 0.25, 163, 13, 12, -87, 19, 93, 14, -24, 0, 0, 47, 5, over",
            "Redscale      \nExtreme red-orange tint              # 0.25, 100, 100, 100, -50, 0, 100, 100, -50, 0, 0, 100, -50"},

            {"Vintage",
            "Faded         \nOld faded photo                      # 0.1, 50, 10, 10, 10, 10, 50, 10, 10, 10, 10, 30, 15, filmgrain+over",
            "SX-70         \nOld instant camera photo             # 0.3, 50, 20, 0, 30, 30, 100, 30, 0, 0, 0, 80, 10, filmgrain",
            "Summer        \nHazy warm greens and browns          # 0.3, 85, 0, 13, 33, 0, 85, 13, 16, 20, 20, 60, -20, leak+filmgrain",
            "Colourised    \nFlat pastel colours                  # 0.2, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0, colourise",
            "Oversaturated \nBright washed-out reds and yellows   # 0.4, 300, -50, -50, -50, -50, 300, -50, -50, 0, 0, 50, 0, over",
            "Yearbook      \nFaded black-and-white                # 0.3, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, over+filmgrain",
            "Sepia         \nSubtle tint for an antique look      # 0.25, 29, 57, 14, 10, 37, 73, 18, -18, 48, 94, 23, -55",
            "Platinotype   \nBright smooth tones and deep shadows # 0.15, 32, 32, 32, -8, 26, 26, 26, -8, 20, 20, 20, -8, over",
            "Retro red     \nFaded photo colour variation         # 0.2, 70, 0, 0, 30, 0, 60, 30, 10, 0, 30, 60, 10, filmgrain",
            "Retro yellow  \nFaded photo colour variation         # 0.2, 70, 0, 0, 30, 0, 60, 30, 10, 0, 30, 60, 10, filmgrain, 60",
            "Retro green   \nFaded photo colour variation         # 0.2, 70, 0, 0, 30, 0, 60, 30, 10, 0, 30, 60, 10, filmgrain, 120",
            "Retro cyan    \nFaded photo colour variation         # 0.2, 70, 0, 0, 30, 0, 60, 30, 10, 0, 30, 60, 10, filmgrain, 180",
            "Retro blue    \nFaded photo colour variation         # 0.2, 70, 0, 0, 30, 0, 60, 30, 10, 0, 30, 60, 10, filmgrain, 240",
            "Retro magenta \nFaded photo colour variation         # 0.2, 70, 0, 0, 30, 0, 60, 30, 10, 0, 30, 60, 10, filmgrain, 300",
            "Retro random  \nFaded photo colour variation         # 0.2, 70, 0, 0, 30, 0, 60, 30, 10, 0, 30, 60, 10, filmgrain, random"},

            {"Colour highlight",
            "London            \nContrasty black white and red        # 0.3, 140, 0, 0, -30, 0, 140, 0, -30, 0, 0, 140, -30, red",
            "Paris             \nContrasty black white and blue-green # 0.3, 140, 0, 0, -30, 0, 140, 0, -30, 0, 0, 140, -30, red, 180",
            "New York          \nContrasty black white and yellow     # 0.3, 140, 0, 0, -30, 0, 140, 0, -30, 0, 0, 140, -30, red, 60",
            "Highlight red     \nBlack white and red                  # 0.2, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0, red",
            "Highlight yellow  \nBlack white and yellow               # 0.2, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0, red, 60",
            "Highlight green   \nBlack white and green                # 0.2, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0, red, 120",
            "Highlight cyan    \nBlack white and cyan                 # 0.2, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0, red, 180",
            "Highlight blue    \nBlack white and blue                 # 0.2, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0, red, 240",
            "Highlight magenta \nBlack white and magenta              # 0.2, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0, red, 300",
            "Highlight random  \nBlack white and a random colour      # 0.2, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0, red, random"},

            {"Colour swap",
            "Swap red/blue   \nSwap red and blue without affecting green  # 0, 0, 0, 100, 0, 0, 100, 0, 0, 100, 0, 0, 0",
            "Swap red/green  \nSwap red and green without affecting blue  # 0, 0, 100, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0",
            "Swap blue/green \nSwap blue and green without affecting red  # 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 100, 0, 0",
            "Rotate hue CW   \nRotate hue 120 degrees clockwise           # 0, 0, 100, 0, 0, 0, 0, 100, 0, 100, 0, 0, 0",
            "Rotate hue CCW  \nRotate hue 120 degrees anticlockwise       # 0, 0, 0, 100, 0, 100, 0, 0, 0, 0, 100, 0, 0"},

            {"Tinted monochrome",
            "Sepia           \nSubtle tint for an antique look      # 0.25, 29, 57, 14, 10, 37, 73, 18, -18, 48, 94, 23, -55",
            "Platinotype     \nBright smooth tones and deep shadows # 0.15, 32, 32, 32, -8, 26, 26, 26, -8, 20, 20, 20, -8, over",
            "Bleach bypass   \nExtreme contrast with subtle colours # 0.1, 86, 43, 43, -36, 43, 86, 43, -36, 43, 43, 86, -36",
            "Night vision    \nGrainy and green                     # 0.5, 300, 0, -100, -140, 80, 0, 0, 20, 300, 0, -100, -140, filmgrain",
            "Redscale        \nExtreme red-orange tint              # 0.25, 100, 100, 100, -50, 0, 100, 100, -50, 0, 0, 100, -50",
            "Duotone red     \nRed-tinted monochrome print          # 0, 30, 30, 30, 0, 60, 60, 60, -90, 60, 60, 60, -90, over",
            "Duotone yellow  \nYellow-tinted monochrome print       # 0, 30, 30, 30, 0, 60, 60, 60, -90, 60, 60, 60, -90, over, 60",
            "Duotone green   \nGreen-tinted monochrome print        # 0, 30, 30, 30, 0, 60, 60, 60, -90, 60, 60, 60, -90, over, 120",
            "Duotone cyan    \nCyan-tinted monochrome print         # 0, 30, 30, 30, 0, 60, 60, 60, -90, 60, 60, 60, -90, over, 180",
            "Duotone blue    \nBlue-tinted monochrome print         # 0, 30, 30, 30, 0, 60, 60, 60, -90, 60, 60, 60, -90, over, 240",
            "Duotone magenta \nMagenta-tinted monochrome print      # 0, 30, 30, 30, 0, 60, 60, 60, -90, 60, 60, 60, -90, over, 300",
            "Duotone random  \nRandomly-tinted monochrome print     # 0, 30, 30, 30, 0, 60, 60, 60, -90, 60, 60, 60, -90, over, random"},

            {"Lens effects",
            "Dreamy         \nSoft-focus effect                    # 0.2, 120, -10, -10, 0, -10, 120, -10, 0, -10, -10, 120, 0, colourise+halo+filmgrain",
            "Tilt-shift L   \nDefocus top and bottom (landscape)   # 0.1, 160, -20, -20, -10, -20, 160, -20, -10, -20, -20, 160, -10, ltilt+filmgrain",
            "Tilt-shift P   \nDefocus top and bottom (portrait)    # 0.1, 160, -20, -20, -10, -20, 160, -20, -10, -20, -20, 160, -10, ptilt+filmgrain",
            "Tobacco filter \nDeep orange tint for dramatic skies  # 0.05, 124, 21, 9, -7, 46, 101, -2, -45, 92, 43, 52, -122",
            "Grad tobacco L \nGraduated tobacco filter (landscape) # 0.05, 124, 21, 9, -7, 46, 101, -2, -45, 92, 43, 52, -122, lgrad",
            "Grad tobacco P \nGraduated tobacco filter (portrait)  # 0.05, 124, 21, 9, -7, 46, 101, -2, -45, 92, 43, 52, -122, pgrad",
            "Grad ND L      \nGraduated ND filter (landscape)      # 0.05, 200, 0, 0, 0, 0, 200, 0, 0, 0, 0, 200, 0, ligrad",
            "Grad ND P      \nGraduated ND filter (portrait)       # 0.05, 200, 0, 0, 0, 0, 200, 0, 0, 0, 0, 200, 0, pigrad",
            "Red filter     \nSimple colour filter                 # 0.05, 100, 0, 0, 0, 0, 400, 0, -375, 0, 0, 400, -375",
            "Yellow filter  \nSimple colour filter                 # 0.05, 100, 0, 0, 0, 0, 400, 0, -375, 0, 0, 400, -375, , 60",
            "Green filter   \nSimple colour filter                 # 0.05, 100, 0, 0, 0, 0, 400, 0, -375, 0, 0, 400, -375, , 120",
            "Cyan filter    \nSimple colour filter                 # 0.05, 100, 0, 0, 0, 0, 400, 0, -375, 0, 0, 400, -375, , 180",
            "Blue filter    \nSimple colour filter                 # 0.05, 100, 0, 0, 0, 0, 400, 0, -375, 0, 0, 400, -375, , 240",
            "Magenta filter \nSimple colour filter                 # 0.05, 100, 0, 0, 0, 0, 400, 0, -375, 0, 0, 400, -375, , 300",
            "Random filter  \nSimple colour filter                 # 0.05, 100, 0, 0, 0, 0, 400, 0, -375, 0, 0, 400, -375, , random"},

            {"Cinematic",
            "Action movie \nVivid reds against a blue-green tint # 0.1, 168, -7, -7, -37, 14, 98, 42, -23, 14, 28, 112, -23, filmgrain",
            "Technicolor  \nRed and cyan 1930s movie look        # 0.2, 80, 20, 20, -5, 24, 48, 48, -5, 24, 48, 48, -5, filmgrain",
            "Scary movie  \nEerie tri-tone blue and magenta      # 0.4, 60, 60, 60, -50, 30, 60, 60, -50, 0, 120, 120, -50, filmgrain"},

            {"Miscellaneous",
            "Bleach bypass   \nExtreme contrast with subtle colours       # 0.1, 86, 43, 43, -36, 43, 86, 43, -36, 43, 43, 86, -36",
            "Night vision    \nGrainy and green                           # 0.5, 300, 0, -100, -140, 80, 0, 0, 20, 300, 0, -100, -140, filmgrain",
            "Posterise       \nSolid primary colours                      # 0, 10000, 0, 0, -4950, 0, 10000, 0, -4950, 0, 0, 10000, -4950, colourhighpass",
            "Fake HDR        \nLower global and raise local contrast      # 0, 220, -20, -20, -40, -20, 220, -20, -40, -20, -20, 220, -40, hdrhighpass",
            "Blackboard      \nSolid white on black                       # 0, 10000, 0, 0, -4950, 0, 10000, 0, -4950, 0, 0, 10000, -4950, mono+highpass",
            "Infrared        \nHigh contrast for surreal moody landscapes # 0.1, 0, 200, -100, 0, 0, 200, -100, 0, 0, 200, -100, 0",
            "Rainbow         \nThermal-imaging-style false colour         # 0, 400, 0, 0, -50, -200, 0, 200, 25, 0, 0, -200, 100",
            "Negative        \nInverted brightness and colour             # 0, -100, 0, 0, 100, 0, -100, 0, 100, 0, 0, -100, 100",
            "Invert          \nInverted brightness only                   # 0, 0, -50, -50, 100, -50, 0, -50, 100, -50, -50, 0, 100"}};

    /**
     * Builds one menu group per table row; a single-effect row becomes a group of one item.
     */
    EffectPresets (Context c) {
        super(c);

        for (int i = 0; i < presets.length; i++) {
            // A fresh list for each row, because each list is handed to addGroup and must not
            // collect the next row's entries.
            ArrayList<Object> items = new ArrayList<>();
            for (int j = 0; j < presets[i].length; j++) {
                // For a group row the name is copied in as the first item, ahead of its effects,
                // just as it sits in the table.
                items.add(presets[i][j]);
            }
            // Only a row with a name plus at least two effects gets a group Random entry; a
            // single-effect row has length 1 and gets none, and a name with only one effect would
            // get none either.
            if (presets[i].length > 2) {
                // A group name holds no newline, so split returns it whole; for example "Toy
                // camera" gives the category "Toy camera".
                String category = presets[i][0].split("\n")[0];
                // The text after '#' is "random " followed by the group name, the same key
                // pickRandomPreset compares against, so the name may contain spaces, as in "random
                // Toy camera".
                items.add("Random\nRandom from '" + category + "' effects # random " + category);
            }
            // The Random entry was appended last, so it follows all of the group's effects.
            addGroup(items);
        }

        // A final one-entry group whose "random all" text corresponds to the "all" category in
        // pickRandomPreset.
        addGroup("Random\nRandom from all effects # random all");
    }

    /**
     * Returns one entry string picked at random from the group whose name equals category, from
     * the whole table when category is "all", or null when no group name matches; a new Random is
     * made for each draw.
     */
    public static String pickRandomPreset(String category) {
        if ("all".equals(category)) {
            // A row is picked first, with equal odds for each of the 14 rows, so a single effect
            // such as None (1 in 14) is far likelier than one entry of a large group such as
            // Vintage (1 in 14 times 1 in 15, so 1 in 210), and an effect listed in two groups,
            // such as Sepia, can be reached through either.
            int cat = new Random().nextInt(presets.length);
            // Group rows hold their name at index 0, so the draw below skips it; a single-effect
            // row has length 1 and returns its only entry.
            if (presets[cat].length > 1) {
                // nextInt(length - 1) gives 0 to length-2 and the +1 shifts that to 1 to length-1;
                // for Toy camera (length 6) that is 1 to 5, so every effect can come up but never
                // the name.
                return presets[cat][new Random().nextInt(presets[cat].length - 1) + 1];
            } else {
                return presets[cat][0];
            }
        }
        
        // Scans the table in order and stops at the first group whose name matches exactly, case
        // included.
        for (int i = 0; i < presets.length; i++) {
            // Single-effect rows are skipped, so passing an effect label such as "None" finds
            // nothing.
            if (presets[i].length > 1) {
                if (presets[i][0].split("\n")[0].equals(category)) {
                    // Same draw as for "all", excluding the group name at index 0.
                    return presets[i][new Random().nextInt(presets[i].length - 1) + 1];
                }
            }
        }

        // Reached for any category that matches no group name, including null, so callers get null
        // rather than a default preset.
        return null;
    }
}
