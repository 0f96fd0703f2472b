/*
 * JpegSettingsScreen page that closes the panel on back and, when consumeResume returns true,
 * restarts the home camera and then location through the first Vignette.
 */
package uk.co.tordetra.VignetteCore;

final class JpegPanel extends JpegSettingsScreen {
  private Vignette vignette;

  JpegPanel(Vignette vignette, Vignette activity) {
	super(activity);
	this.vignette = vignette;
  }

  @Override
  final void onBack() {
	vignette.showPanel(null);
	// If nothing changed, both the home view refresh and the location restart are skipped.
	if (consumeResume()) {
	  vignette.homeView.restartCamera();
	  vignette.startLocation();
	}
  }
}
