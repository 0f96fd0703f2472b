package uk.co.tordetra.VignetteCore;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Configure the Vignette shortcut by asking the user for a label.
 * 
 */
public class Shortcut extends Activity {
	/** The dialog shown last, dismissed when a new one replaces it. */
	private AlertDialog dialog;

	@Override
	public void onStart() {
		// onStart runs every time the activity becomes visible, so a new dialog is built and shown
		// each time, in place of the one shown before.
		super.onStart();

		// Build the layout shown inside the dialog
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);
		// setPadding takes raw pixels. The 10-pixel side margin therefore looks narrower on denser
		// screens.
		mainLayout.setPadding(10, 0, 10, 0);

		// Explain what a shortcut does
		TextView shortcutLabel = new TextView(this);
		shortcutLabel.setText("Vignette's current settings will be stored in this shortcut. "
				+ "Launching the shortcut will cause Vignette to revert to those settings. "
				+ "To create a normal shortcut, long-press your Home screen, "
				+ "select \"Shortcuts\", then \"Applications\", and then choose \"Vignette\".");
		shortcutLabel.setPadding(0, 0, 0, 10);
		mainLayout.addView(shortcutLabel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Ask user to input a name for the shortcut
		final EditText name = new EnterBlockingEditText(this);
		name.setHint("Enter a name for the shortcut");
		mainLayout.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Show the dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Create shortcut");
		alert.setView(mainLayout);
		alert.setNegativeButton("Cancel", new ShortcutCancelListener(this));
		// The EditText itself is passed rather than its text, so the listener sees whatever the
		// user has typed by the time OK is pressed.
		alert.setPositiveButton("OK", new ShortcutCreateListener(this, name));

		if (dialog != null) dialog.dismiss();
		dialog = alert.create();
		dialog.show();
	}
}
