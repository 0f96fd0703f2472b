package uk.co.tordetra.VignetteCore;

final class ShotIdleTask implements Runnable {
  private Vignette vignette;
  private long token;

  ShotIdleTask(Vignette vignette) {
	this.vignette = vignette;
	token = vignette.lastShotTime;
  }

  @Override
  public final void run() {
	// lastShotTime is cleared before the picture, so this task cannot fire twice for a nonzero
	// token.
	if (vignette.lastShotTime == token) {
	  vignette.lastShotTime = 0L;
	  vignette.takePicture();
	}
  }
}
