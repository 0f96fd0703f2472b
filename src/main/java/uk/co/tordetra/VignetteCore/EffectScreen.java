/*
 * Builds and refreshes the effect, frame and favourites screen. buildUi stores the activity and
 * creates the main button page, two dialogs that are built once and reused, and four selection
 * pages. initialise reads "filtername", "framename" and "favourite" to set the button texts,
 * refill the favourites menu and choose which of customise, add and delete are shown. It also
 * writes to the store: it removes "filter" for a None effect, and it blanks "favourite" and
 * "favouritename" when no listed entry matches. The buttons are private, while the dialogs, name
 * field, options panel and activity are package-visible.
 */
package uk.co.tordetra.VignetteCore;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Effect, frame and favourites screen. Pages are 0 main buttons, 1 effects, 2 effect options, 3
 * frames and 4 favourites; the listeners' showPage numbers rely on this order.
 */
public abstract class EffectScreen extends PagedScreen
{
	private Button					filterButton;
	private Button			customiseButton;
	private Button					frameButton;
	private Button					favouriteButton;
	/**
	 * Held as a field, unlike the filter and frame pages, because initialise clears and refills it
	 * on every call.
	 */
	private ExpandableMenuList favouritesList;
	private Button					addFavouriteButton;
	private Button					deleteFavouriteButton;
	/**
	 * Built once in buildUi around nameInput. Its OK button goes to a SaveFavouriteListener that
	 * holds this screen.
	 */
	AlertDialog				addDialog;
	EditText				nameInput;
	FilterOptionsView		filterOptionsPanel;
	private Button			shortcutButton;
	AlertDialog				shortcutDialog;
	Vignette				activity;
	
	EffectScreen(Vignette vignette)
	{
		super(vignette);
	}
	
	/**
	 * Builds the UI on the first call. Every call then refreshes the button texts and visibility
	 * from the stored preferences.
	 */
	@Override
	public final void initialise()
	{
		super.initialise();
		// With no stored name the effect counts as "None", which also removes any stored "filter".
		String filtername = PreferenceStore.getString("filtername", "None");
		// A "None" effect keeps no stored filter string.
		if ("None".equals(filtername))
			PreferenceStore.remove("filter");
		filterButton.setText(filtername);
		frameButton.setText(PreferenceStore.getString("framename", "None"));

		// Build favourites list
		favouriteButton.setText("");
		favouritesList.clearGroups();
		// Used as a flag. It becomes 1 once a listed favourite or the random entry is selected,
		// and stays 0 otherwise.
		int notempty = 0;
		String favourite = PreferenceStore.getString("favourite", "");
		String[] favourites = PreferenceStore.getFavourites();
		for (int i = 0; i < favourites.length; i++)
		{
			// Favourites are stored as name#id#filtername#filter#framename#frame. Entries with any
			// other field count are skipped.
			String[] fave = favourites[i].split("#");
			// split drops trailing empty strings. So an entry whose last field is empty, such as
			// "n#1#E#f#F#", gives five parts and is skipped.
			if (fave.length == 6)
			{
				favouritesList.addGroup(favourites[i]);
				// fave[1] is the id held in "favourite"; a match makes that favourite current.
				if (fave[1].equals(favourite))
				{
					// If several entries share the stored id, the name of the last one wins.
					favouriteButton.setText(fave[0]);
					notempty = 1;
				}
			}
		}
		// Only six-field entries are counted here, because the random entry is not yet added. A
		// single valid favourite shows the button with no random option.
		if (favouritesList.groupCount() == 0)
			favouriteButton.setVisibility(View.GONE);
		else
			favouriteButton.setVisibility(View.VISIBLE);
		// Default while a favourite is selected: offer delete, not add.
		addFavouriteButton.setVisibility(View.GONE);
		deleteFavouriteButton.setVisibility(View.VISIBLE);
	
		// Add "Random from favourites" to list
		if (favouritesList.groupCount() > 1)
		{
			// The random entry needs at least two favourites. With only one, a stored "random"
			// finds no match and is cleared below.
			favouritesList.addGroup("Random#random");
			if ("random".equals(favourite))
			{
				filterButton.setText("Random from favourites");
				frameButton.setText("Random from favourites");
				favouriteButton.setText("Random");
				addFavouriteButton.setVisibility(View.GONE);
				deleteFavouriteButton.setVisibility(View.GONE);
				notempty = 1;
			}
		}

		// There is nothing to customise with no effect or a random one.
		if ("None".equals(filtername) || "random".equals(favourite) || "Random".equals(PreferenceStore.getString("filtername", "None")))
			customiseButton.setVisibility(View.GONE);
		else
			customiseButton.setVisibility(View.VISIBLE);
		// No favourite matched, so clear the stale selection and offer add instead of delete.
		if (notempty == 0)
		{
			// This runs after the random branch, so a random selection backed by two or more
			// favourites is kept.
			PreferenceStore.setValue("favouritename", "");
			PreferenceStore.setValue("favourite", "");
			addFavouriteButton.setVisibility(View.VISIBLE);
			deleteFavouriteButton.setVisibility(View.GONE);
		}
	}

	@Override
	public final void buildUi(Vignette vignette)
	{
		// Must be assigned before the dialog builders below, which take activity as their context.
		activity = vignette;
		setTitle("Effect and frame");
		setDescription("<b>Effect</b><br>The effect to apply to the photo.<br><br><b>Customise</b><br>Customise the selected effect.<br><br><b>Frame</b><br>The crop and frame style to apply to the photo.<br><br><b>Favourites</b><br>Select a favourite effect and frame style.<br><br><b>Add to favourites</b><br>Add the selected effect and frame style to your favourites.");
		
		LinearLayout mainPage = new LinearLayout(vignette);
		mainPage.setOrientation(LinearLayout.VERTICAL);
		mainPage.setGravity(Gravity.CENTER);
		mainPage.addView(createLabel("Effect"), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		filterButton = new Button(vignette);
		filterButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		mainPage.addView(filterButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		filterButton.setOnClickListener(new EffectDropdownListener(this));
		customiseButton = new Button(vignette);
		customiseButton.setText("Customise");
		mainPage.addView(customiseButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		customiseButton.setOnClickListener(new CustomiseClickListener(this));
		mainPage.addView(createLabel("Frame"), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		frameButton = new Button(vignette);
		// The frame text is set here and again by every initialise call. The effect button text is
		// set only in initialise.
		frameButton.setText(PreferenceStore.getString("framename", "None"));
		frameButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		mainPage.addView(frameButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		frameButton.setOnClickListener(new FrameClickListener(this));
		mainPage.addView(createLabel("Favourites"), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		favouriteButton = new Button(vignette);
		// initialise overwrites this with the matched favourite name, or blanks it when nothing
		// matches.
		favouriteButton.setText(PreferenceStore.getString("favouritename", ""));
		favouriteButton.setHint("Select a favourite");
		favouriteButton.setBackgroundResource(android.R.drawable.btn_dropdown);
		mainPage.addView(favouriteButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		favouriteButton.setOnClickListener(new FavouriteClickListener(this));
		nameInput = new NameEditText(vignette);
		nameInput.setHint("Enter a name");
		// The dialogs are built once and reused. AddFavouriteClickListener clears the name before
		// each show.
		addDialog = new AlertDialog.Builder(activity).setTitle("Add").setView(nameInput).setNegativeButton("Cancel", new CancelAddListener()).setPositiveButton("OK", new SaveFavouriteListener(this)).create();
		addFavouriteButton = new Button(vignette);
		addFavouriteButton.setText("Add to favourites");
		mainPage.addView(addFavouriteButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFavouriteButton.setOnClickListener(new AddFavouriteClickListener(this));
		deleteFavouriteButton = new Button(vignette);
		deleteFavouriteButton.setText("Delete from favourites");
		mainPage.addView(deleteFavouriteButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		deleteFavouriteButton.setOnClickListener(new DeleteFavouriteClickListener(this));
		mainPage.addView(createLabel("Home screen shortcuts"), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// This dialog only shows instructions. Its single OK button uses a ShortcutOkListener.
		shortcutDialog = new AlertDialog.Builder(activity).setTitle("Create shortcut").setMessage("You can create a shortcut on your Home screen that will launch Vignette with these settings.  Long-press your Home screen, select \"Shortcuts\", and then choose \"Vignette\".").setPositiveButton("OK", new ShortcutOkListener()).create();
		shortcutButton = new Button(vignette);
		shortcutButton.setText("Create shortcut");
		mainPage.addView(shortcutButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		shortcutButton.setOnClickListener(new ShortcutDialogListener(this));
		// The filter and frame pages are locals, reachable only as pages 1 and 3. The favourites
		// list, by contrast, is a field so that initialise can refill it.
		FilterSelectionHandler filterSelectionHandler = new FilterSelectionHandler(this, vignette);
		// Kept as a field and placed at page 2, between the effect and frame pages.
		filterOptionsPanel = new FilterOptionsView(vignette);
		FrameSelectionHandler frameSelectionHandler = new FrameSelectionHandler(this, vignette);
		favouritesList = new FavouriteSelectionHandler(this, vignette);
		// The slot order here defines the page numbers used by showPage.
		addView(mainPage, 0);
		addView(filterSelectionHandler, 1);
		addView(filterOptionsPanel, 2);
		addView(frameSelectionHandler, 3);
		addView(favouritesList, 4);
	}
}
