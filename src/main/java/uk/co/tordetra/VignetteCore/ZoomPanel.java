/*
 * ZoomModePanel page whose back action closes the panel through the first Vignette; on a reported
 * change it reloads the static viewfinder's settings instead of restarting the camera.
 */
package uk.co.tordetra.VignetteCore;

final class ZoomPanel extends ZoomModePanel {
  private Vignette vignette;

  ZoomPanel(Vignette vignette, Vignette activity) {
	super(activity);
	this.vignette = vignette;
  }

  @Override
  final void onBack() {
	// The panel is hidden first, and settings reload only if something changed.
	vignette.showPanel(null);
	if (consumeResume()) {
	  Vignette.viewfinder.reloadSettings();
	}
  }
}
