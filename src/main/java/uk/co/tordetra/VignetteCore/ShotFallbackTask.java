package uk.co.tordetra.VignetteCore;

final class ShotFallbackTask implements Runnable {
  private Vignette vignette;
  private long token;

  ShotFallbackTask(Vignette vignette) {
	this.vignette = vignette;
	token = vignette.pendingShotTime;
  }

  @Override
  public final void run() {
	// Ticks the timer only while the same timed shot is still pending.
	if (vignette.pendingShotTime == token) {
	  vignette.homeView.autoFocus();
	}
  }
}
