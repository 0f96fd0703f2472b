/*
 * Builds the flash-mode screen as a row of three buttons, off, auto and on, each showing a
 * FlashIcon and a label, then hides the choices that the stored list of flash modes does not
 * include. buildUi creates the buttons and wires each one to a listener that saves its mode to the
 * flashmode preference and leaves the screen. initialise relies on those buttons already existing
 * and sets their visibility and the help text to match.
 */
package uk.co.tordetra.VignetteCore;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public abstract class FlashModeControl extends PagedScreen {
    private Button onButton;
    private Button autoButton;
    private Button offButton;

    FlashModeControl (Vignette activity) {
        super(activity);
    }

    @Override
    public final void initialise() {
        // Only buildUi assigns the button fields, so it must have run before this, or the
        // visibility calls below fail.
        super.initialise();

        String description = "<b>Flash off</b><br>Never use the flash.";

        // A plain substring test is used below, so any list text containing "auto" or "on" shows
        // those buttons; with the default "off" only the off button stays visible, since it is
        // never hidden here.
        String flashModes = PreferenceStore.getString("flashmodevalues", "off");

        if (flashModes.contains("auto")) {
            autoButton.setVisibility(View.VISIBLE);
            description += "<br><br><b>Auto flash</b><br>Use the flash automatically in low light.";
        } else {
            autoButton.setVisibility(View.GONE);
        }

        if (flashModes.contains("on")) {
            onButton.setVisibility(View.VISIBLE);
            description += "<br><br><b>Flash on</b><br>Always use the flash.";
        } else {
            onButton.setVisibility(View.GONE);
        }
        // The description covers only the visible modes, in screen order; for example it names off
        // and auto when the list holds "off" and "auto".
        setDescription(description);
    }

    /**
     * Helper method to set up the view for this menu when it is launched.
     * @param activity The camera.
     */
    @Override
    public final void buildUi(final Vignette activity) {
        setTitle("Flash mode");
        // Blank for now, and replaced by initialise once the available modes are known.
        setDescription("");

        // Horizontal layout.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        offButton = new Button(activity);
        offButton.setText(LabelFormatter.flashLabel("off"));
        FlashIcon offIcon = new FlashIcon();
        // Mode values 1, 0 and 2 select the off, auto and on drawings in FlashIcon.draw.
        offIcon.mode = 1;
        offButton.setCompoundDrawablesWithIntrinsicBounds(null, offIcon, null, null);
        layout.addView(offButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        offButton.setOnClickListener(new FlashOffListener(this));

        autoButton = new Button(activity);
        autoButton.setText(LabelFormatter.flashLabel("auto"));
        FlashIcon autoIcon = new FlashIcon();
        autoIcon.mode = 0;
        autoButton.setCompoundDrawablesWithIntrinsicBounds(null, autoIcon, null, null);
        layout.addView(autoButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        autoButton.setOnClickListener(new FlashAutoListener(this));

        onButton = new Button(activity);
        onButton.setText(LabelFormatter.flashLabel("on"));
        FlashIcon onIcon = new FlashIcon();
        onIcon.mode = 2;
        onButton.setCompoundDrawablesWithIntrinsicBounds(null, onIcon, null, null);
        layout.addView(onButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        onButton.setOnClickListener(new FlashOnListener(this));

        // Index 0 places the button row ahead of any other child views of the screen.
        addView(layout, 0);
    }
}
