/*
 * Concrete camera settings screen. buildPanels restarts the home view camera. On back, the panel
 * hides itself and restarts the camera only when consumeResume returns true.
 */
package uk.co.tordetra.VignetteCore;

final class CameraSettingsPanel extends CameraSettingsScreen {
  private Vignette vignette;
  
  CameraSettingsPanel(Vignette vignette, Vignette activity) {
	super(activity);
	this.vignette = vignette;
  }

  @Override
  final void buildPanels() {
	vignette.homeView.restartCamera();
  }
  
  @Override
  final void onBack() {
	vignette.showPanel(null);
	if (consumeResume()) {
	  vignette.homeView.restartCamera();
	}
  }
}
