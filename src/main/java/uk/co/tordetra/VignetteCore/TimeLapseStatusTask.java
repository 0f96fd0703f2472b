/*
 * Runnable that writes the vignette's shot count to the static viewfinder's status line; shotIndex
 * 3 gives "Time lapse: 3 taken".
 */
package uk.co.tordetra.VignetteCore;

final class TimeLapseStatusTask implements Runnable {
  private Vignette vignette;

  TimeLapseStatusTask(Vignette vignette) {
	this.vignette = vignette;
  }
  
  @Override
  public final void run() {
	// shotIndex is read when the task runs, not when it is posted.
	Vignette.viewfinder.setStatusText("Time lapse: " + vignette.shotIndex + " taken");
  }
}
