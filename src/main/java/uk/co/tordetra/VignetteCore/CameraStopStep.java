package uk.co.tordetra.VignetteCore;

final class CameraStopStep extends SettingsScreen {
  private Vignette vignette5;
  
  CameraStopStep(Vignette vignette4, Vignette activity) {
	super(activity);
	vignette5 = vignette4;
  }

  @Override
  final void buildPanels() {
	vignette5.homeView.prepareFocus();
  }
  
  @Override
  final void onBack() {
	vignette5.showPanel((PagedScreen)null);
	if (consumeResume()) {
	  vignette5.homeView.prepareFocus();
	}
  }
}
