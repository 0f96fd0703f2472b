package uk.co.tordetra.VignetteCore;

final class ShotResetTask implements Runnable {
  private Vignette vignette;
  private long token;

  ShotResetTask(Vignette vignette) {
	this.vignette = vignette;
	token = vignette.lastShotTime;
  }

  @Override
  public final void run() {
	// Ends the timer and takes the timed picture, only if no newer shot or cancel has changed
	// lastShotTime.
	if (vignette.lastShotTime == token) {
	  vignette.lastShotTime = 0L;
	  Vignette.viewfinder.setStatusText("");
	  Vignette.viewfinder.setKeepScreenOn(PreferenceStore.getFlag("keepscreenon"));
	  vignette.homeView.takePicture();
	}
  }
}
