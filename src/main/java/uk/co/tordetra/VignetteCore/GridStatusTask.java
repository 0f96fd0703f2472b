/*
 * Runnable that clears the idle message and shows progress out of four shots; with shotIndex 3 the
 * text reads "Grid: 3 taken, take 1 more".
 */
package uk.co.tordetra.VignetteCore;

final class GridStatusTask implements Runnable {
  private Vignette vignette;

  GridStatusTask(Vignette vignette) {
	this.vignette = vignette;
  }
  
  @Override
  public final void run() {
	Vignette.viewfinder.setIdleMessage("");
	Vignette.viewfinder.setStatusText("Grid: " + vignette.shotIndex + " taken, take " + (4 - vignette.shotIndex) + " more");
  }
}
