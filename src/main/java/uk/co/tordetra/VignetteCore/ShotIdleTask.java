package uk.co.tordetra.VignetteCore;

final class ShotIdleTask implements Runnable {
  private Vignette vignette;
  private long token;

  ShotIdleTask(Vignette vignette) {
	this.vignette = vignette;
	token = vignette.pendingShotTime;
  }

  @Override
  public final void run() {
	// pendingShotTime is cleared before the picture, so this task cannot fire twice for a nonzero
	// token.
	if (vignette.pendingShotTime == token) {
	  vignette.pendingShotTime = 0L;
	  vignette.takePicture();
	}
  }
}
