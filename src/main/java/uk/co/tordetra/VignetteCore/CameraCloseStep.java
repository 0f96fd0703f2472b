package uk.co.tordetra.VignetteCore;

final class CameraCloseStep extends ShootingModeSettingsPage {
  private Vignette vignette6;
  
  CameraCloseStep(Vignette vignette4, Vignette activity) {
	super(activity);
	vignette6 = vignette4;
  }

  @Override
  final void onBack() {
	// The home view is refreshed only when the panel reports a change.
	vignette6.showPanel((PagedScreen)null);
	if (consumeResume()) {
	  vignette6.homeView.prepareFocus();
	}
  }
}
