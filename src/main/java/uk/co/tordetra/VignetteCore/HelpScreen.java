/*
 * Builds the help page: buildUi stores the owning activity, sets the title and a description, and
 * adds one TextView as page 0, which initialise later fills with help text. initialise builds an
 * HTML string of usage help and puts it into that view. initialise reads both fields that buildUi
 * assigns, so buildUi must run first. One paragraph is included only when the stored flash mode
 * list is "off".
 */
package uk.co.tordetra.VignetteCore;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.widget.TextView;

/**
 * The help screen and help display.
 */
public abstract class HelpScreen extends PagedScreen
{
	/**
	 * Assigned in buildUi rather than the constructor; initialise reads the package name from it.
	 */
	private Vignette activity; // Owning activity
	/**
	 * Created and added as page 0 in buildUi; each call to initialise replaces its text.
	 */
	private TextView helpText; // Text view object to display help text
	
	/**
	 * Initialise the help page.
	 */
	HelpScreen(Vignette activity)
	{
		super(activity);
	}
	
	@Override
	public final void initialise()
	{
		super.initialise();
		String helpTextCollection = "", pkgName = activity.getPackageName();
		pkgName = pkgName.replace("uk.co.tordetra.", ""); // Trim off package prefix
		
		// Body text is wrapped in a white font tag; each link below closes the font tag before its
		// anchor and reopens it after, so anchors keep their own link styling.
		helpTextCollection += "<font color=\"#ffffff\">";
		
		helpTextCollection += "<b>Focusing and taking pictures</b><br>"
				+ "When a shutter button is pressed, the screen will change to composition mode and the camera will focus. "
				+ "When the button is released, a picture will be taken.<br><br>"
				+ "The camera button, the trackball, the \"enter\" key, the \"search\" button "
				+ "and the centre of the screen can all be used as a shutter button.<br><br>";
		
		helpTextCollection += "<b>Using the preview screen</b><br>"
				+ "In most shooting modes, the preview screen will be shown after taking a picture. "
				+ "From the preview screen, press a shutter button or the \"menu\" button to save or discard the "
				+ "picture, or change the effect and frame.<br><br>";
		
		helpTextCollection += "<b>Viewing pictures</b><br>To view pictures taken using Vignette, press the \"menu\" button "
				+ "and select \"Gallery\".<br><br>";

		helpTextCollection += "<b>Importing pictures</b><br>To import a picture from another application to add an effect "
				+ "and frame, press the \"menu\" button "
				+ "and select \"Import\".<br><br>";
		
		helpTextCollection += "<b>Using the settings screens</b><br>"
				+ "Pressing any of the icons on the main screen will open a settings screen. "
				+ "For help using a settings screen, press the \"help\" button at the top left of the screen.<br><br>";
		
		// Only shown when no flash modes are supported
		if ("off".equals(PreferenceStore.getString("flashmodevalues", "off")))
		{
			// Added only when flashmodevalues is exactly "off", which includes the case where the
			// key is unset, since the default is "off"; a list such as "off,torch" does not match.
			helpTextCollection += "If your device has a flash and you would like Vignette to support it, "
					+ "please </font><a href=\"http://app-support.example/contact\">"
					+ "contact the developers.</a><font color=\"#ffffff\">.<br><br>";
		}
		
		helpTextCollection += "If you have any problems "
				+ "with Vignette, please check the </font>"
				+ "<a href=\"http://app-support.example/FAQ\">"
				+ "frequently asked questions</a>"
				+ "<font color=\"#ffffff\">, or try resetting Vignette to </font>"
				+ "<a href=\"vie://app-support.example/vignette/reset\">factory defaults</a>"
				+ "<font color=\"#ffffff\">.<br><br>";
		
		helpTextCollection += "If Vignette does not fully support your device's camera hardware, "
				+ "the developers may request a </font>"
				+ "<a href=\"vie://app-support.example/vignette/hardwarereport\">camera hardware report</a>"
				+ "<font color=\"#ffffff\">.<br><br>";
		
		helpTextCollection += "Check for Vignette updates via </font><a href=\"http://updates.example/vignette\">"
				+ "Twitter</a><font color=\"#ffffff\">.<br></font>";
		
		// Html.fromHtml turns the tags into styled spans and link spans; without a link movement
		// method the links would show but not respond to taps.
		helpText.setText(Html.fromHtml(helpTextCollection, null, null));
		MovementMethod mm = helpText.getMovementMethod();
		// The check means that when initialise runs again, an already installed LinkMovementMethod
		// is left as it is.
		if ((mm == null) || !(mm instanceof LinkMovementMethod))
		{
			// Only do this if LinkMovementMethod is not already installed
			helpText.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	@Override
	public final void buildUi(Vignette activity)
	{
		this.activity = activity;
		setTitle("Help");
		setDescription("This is the help screen for the help screen. "
				+ "You can reach the help screen for any settings screen "
				+ "using the \"help\" button at the top left of the screen.<br><br>"
				+ "Press the \"back\" button to close this help screen "
				+ "and return to the help screen.");
		
		helpText = new TextView(activity);
		// Index 0 makes the help text the screen's first page.
		addView(helpText, 0);
	}
}
