/*
 * Runnable that clears the idle message and shows progress out of four shots; with shotIndex 2 the
 * text reads "Strip: 2 taken, take 2 more".
 */
package uk.co.tordetra.VignetteCore;

final class StripStatusTask implements Runnable {
  private Vignette vignette;

  StripStatusTask(Vignette vignette) {
	this.vignette = vignette;
  }
  
  @Override
  public final void run() {
	Vignette.viewfinder.setIdleMessage("");
	Vignette.viewfinder.setStatusText("Strip: " + vignette.shotIndex + " taken, take " + (4 - vignette.shotIndex) + " more");
  }
}
