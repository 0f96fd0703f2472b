package uk.co.tordetra.VignetteCore;

final class ShotResetTask implements Runnable {
  private Vignette vignette;
  private long token;

  ShotResetTask(Vignette vignette) {
	this.vignette = vignette;
	token = vignette.pendingShotTime;
  }

  @Override
  public final void run() {
	// Ends the timer and takes the timed picture, only if no newer shot or cancel has changed
	// pendingShotTime.
	if (vignette.pendingShotTime == token) {
	  vignette.pendingShotTime = 0L;
	  Vignette.viewfinder.setStatusText("");
	  Vignette.viewfinder.setKeepScreenOn(PreferenceStore.getFlag("keepscreenon"));
	  vignette.homeView.takePicture();
	}
  }
}
