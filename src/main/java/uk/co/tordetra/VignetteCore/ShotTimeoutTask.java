package uk.co.tordetra.VignetteCore;

final class ShotTimeoutTask implements Runnable {
  private Vignette vignette;
  private long token;

  ShotTimeoutTask(Vignette vignette) {
	this.vignette = vignette;
	token = vignette.pendingShotTime;
  }

  @Override
  public final void run() {
	// Fires only if pendingShotTime still equals the value saved at construction. A newer timer or a
	// cancel makes it do nothing.
	if (vignette.pendingShotTime == token) {
	  vignette.pendingShotTime = 0L;
	  vignette.takePicture();
	}
  }
}
