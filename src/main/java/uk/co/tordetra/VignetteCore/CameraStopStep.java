package uk.co.tordetra.VignetteCore;

final class CameraStopStep extends SettingsScreen {
  private Vignette vignette5;
  
  CameraStopStep(Vignette vignette4, Vignette activity) {
	super(activity);
	vignette5 = vignette4;
  }

  @Override
  final void onSettingChanged() {
	vignette5.homeView.refresh();
  }
  
  @Override
  final void onClose() {
	vignette5.showPanel((PagedScreen)null);
	if (hasChanged()) {
	  vignette5.homeView.refresh();
	}
  }
}
