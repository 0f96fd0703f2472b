package uk.co.tordetra.VignetteCore;

final class DelayedShutdownStep extends MainScreen {
  final Vignette vignette3;

  DelayedShutdownStep(Vignette vignette1, Vignette activity) {
	super(activity);
	vignette3 = vignette1;
  }

  @Override
  final void onBack() {
	vignette3.showPanel((PagedScreen)null);
	if (consumeResume()) {
	  // If the home view is current, settings reload in place. Otherwise shooting restarts on a
	  // separate thread.
	  if (vignette3.currentView == vignette3.homeView) {
		Vignette.viewfinder.reloadSettings();
	  } else {
		DeferredStartThread deferredStartThread = new DeferredStartThread(this);
		deferredStartThread.start();
	  }
	}
  }
}
