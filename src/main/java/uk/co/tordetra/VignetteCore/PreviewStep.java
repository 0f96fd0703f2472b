package uk.co.tordetra.VignetteCore;

final class PreviewStep extends JpegSettingsScreen {
  private Vignette vignette4;

  PreviewStep(Vignette vignette1, Vignette activity) {
	super(activity);
	vignette4 = vignette1;
  }

  @Override
  final void onBack() {
	vignette4.showPanel((PagedScreen)null);
	// If nothing changed, both the home view refresh and the location restart are skipped.
	if (consumeResume()) {
	  vignette4.homeView.prepareFocus();
	  vignette4.startLocation();
	}
  }
}
