/*
 * ShootingModeSettingsPage page whose back action closes the panel through the first Vignette,
 * then restarts the home camera if consumeResume returns true.
 */
package uk.co.tordetra.VignetteCore;

final class ShootingModePanel extends ShootingModeSettingsPage {
  private Vignette vignette;
  
  ShootingModePanel(Vignette vignette, Vignette activity) {
	super(activity);
	this.vignette = vignette;
  }

  @Override
  final void onBack() {
	// The home view is refreshed only when the panel reports a change.
	vignette.showPanel(null);
	if (consumeResume()) {
	  vignette.homeView.restartCamera();
	}
  }
}
