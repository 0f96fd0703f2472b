/*
 * Runnable that clears the idle message and shows progress out of two shots; with shotIndex 1 the
 * text reads "Double: 1 taken, take 1 more".
 */
package uk.co.tordetra.VignetteCore;

final class DoubleStatusTask implements Runnable {
  private Vignette vignette;

  DoubleStatusTask(Vignette vignette) {
	this.vignette = vignette;
  }
  
  @Override
  public final void run() {
	Vignette.viewfinder.setIdleMessage("");
	Vignette.viewfinder.setStatusText("Double: " + vignette.shotIndex + " taken, take " + (2 - vignette.shotIndex) + " more");
  }
}
