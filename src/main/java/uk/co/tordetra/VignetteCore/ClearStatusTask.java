/*
 * Runnable that clears the shared viewfinder's status text by setting it to an empty string.
 */
package uk.co.tordetra.VignetteCore;

final class ClearStatusTask implements Runnable {

  ClearStatusTask() {
  }

  @Override
  public final void run() {
	Vignette.viewfinder.setStatusText("");
  }
}
