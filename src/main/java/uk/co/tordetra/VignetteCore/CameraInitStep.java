package uk.co.tordetra.VignetteCore;

final class CameraInitStep extends HelpScreen {
  private Vignette vignette;
  
  CameraInitStep(Vignette vignette4, Vignette activity) {
	super(activity);
	vignette = vignette4;
  }

  @Override
  final void onBack() {
	// Closing only hides the panel, whether or not anything changed.
	vignette.showPanel((PagedScreen)null);
  }
}
