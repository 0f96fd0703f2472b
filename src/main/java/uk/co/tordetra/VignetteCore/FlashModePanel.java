/*
 * FlashModeControl page whose back action closes the panel through the first Vignette given; the
 * second Vignette only goes to the superclass constructor.
 */
package uk.co.tordetra.VignetteCore;

final class FlashModePanel extends FlashModeControl {
  private Vignette vignette;

  FlashModePanel(Vignette vignette, Vignette activity) {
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
