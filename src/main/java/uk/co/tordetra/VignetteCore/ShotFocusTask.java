/*
 * Token check: a task built when pendingShotTime is 5000 autofocuses only if the field still reads
 * 5000 when it runs.
 */
package uk.co.tordetra.VignetteCore;

final class ShotFocusTask implements Runnable {
  private Vignette vignette;
  private long token;

  ShotFocusTask(Vignette vignette) {
	this.vignette = vignette;
	token = vignette.pendingShotTime;
  }

  @Override
  public final void run() {
	// Focuses only while the same timed shot is still pending.
	if (vignette.pendingShotTime == token) {
	  vignette.homeView.autoFocus();
	}
  }
}
