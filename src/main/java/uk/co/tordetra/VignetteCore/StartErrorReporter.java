/*
 * Thread started by reportError, which stores the error first. It then waits two seconds and shows
 * a "starting" error dialog; an interrupted sleep just shows it sooner.
 */
package uk.co.tordetra.VignetteCore;

import uk.co.tordetra.VIE.VIE;

final class StartErrorReporter extends Thread {
  private Throwable error = null;

  public final void reportError(Throwable error) {
	this.error = error;
	start();
  }

  @Override
  public final void run() {
	try {
	  sleep(2000L);
	} catch (Exception e) {
	}
	VIE.showError(Vignette.instance, "Error when starting app: " + error.toString());
  }
}
