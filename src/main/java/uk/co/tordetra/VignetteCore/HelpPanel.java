/*
 * HelpScreen page whose back action closes the panel through the first Vignette; the second
 * Vignette only goes to the superclass.
 */
package uk.co.tordetra.VignetteCore;

final class HelpPanel extends HelpScreen {
  private Vignette vignette;
  
  HelpPanel(Vignette vignette, Vignette activity) {
	super(activity);
	this.vignette = vignette;
  }

  @Override
  final void onBack() {
	// Closing only hides the panel, whether or not anything changed.
	vignette.showPanel(null);
  }
}
