/*
 * Runnable that resets the edit view and clears the viewfinder idle message; unless importing, it
 * then switches back to the home view.
 */
package uk.co.tordetra.VignetteCore;

final class PreviewReadyTask implements Runnable {
  private Vignette vignette;

  PreviewReadyTask(Vignette vignette) {
	this.vignette = vignette;
  }

  @Override
  public final void run() {
	// Switch back to the main view.
	vignette.editView.reset();
	Vignette.viewfinder.setIdleMessage("");

	if (!vignette.importing) {
	  vignette.showView(vignette.homeView);
	}
  }
}
