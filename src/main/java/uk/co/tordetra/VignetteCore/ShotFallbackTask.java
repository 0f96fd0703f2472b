package uk.co.tordetra.VignetteCore;

final class ShotFallbackTask implements Runnable {
  private Vignette vignette;
  private long token;

  ShotFallbackTask(Vignette vignette) {
	this.vignette = vignette;
	token = vignette.lastShotTime;
  }

  @Override
  public final void run() {
	// Ticks the timer only while the same timed shot is still pending.
	if (vignette.lastShotTime == token) {
	  vignette.homeView.autoFocus();
	}
  }
}
