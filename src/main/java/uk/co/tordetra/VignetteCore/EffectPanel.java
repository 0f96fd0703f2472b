/*
 * Concrete effect screen. On back it hides the panel; when consumeResume returns true, it either
 * reloads the viewfinder settings in place or starts a DeferredStartThread built with this panel.
 */
package uk.co.tordetra.VignetteCore;

final class EffectPanel extends EffectScreen {
  final Vignette vignette;

  EffectPanel(Vignette vignette, Vignette activity) {
	super(activity);
	this.vignette = vignette;
  }

  @Override
  final void onBack() {
	vignette.showPanel(null);
	if (consumeResume()) {
	  // If the home view is current, settings reload in place. Otherwise shooting restarts on a
	  // separate thread.
	  if (vignette.currentView == vignette.homeView) {
		Vignette.viewfinder.reloadSettings();
	  } else {
		DeferredStartThread deferredStartThread = new DeferredStartThread(this);
		deferredStartThread.start();
	  }
	}
  }
}
