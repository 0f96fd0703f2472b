package uk.co.tordetra.VignetteCore;

final class CameraReleaseStep extends FlashModeControl {
  private Vignette vignette;

  CameraReleaseStep(Vignette vignette1, Vignette activity) {
	super(activity);
	vignette = vignette1;
  }

  @Override
  final void onBack() {
	// The home view is refreshed only when the panel reports a change.
	vignette.showPanel((PagedScreen)null);
	if (consumeResume()) {
	  vignette.homeView.prepareFocus();
	}
  }
}
