package uk.co.tordetra.VignetteCore;

/**
 * Shows the edit panel while a preview is being created.
 */
final class PreviewCreateTask implements Runnable {
  private Vignette vignette;

  PreviewCreateTask(Vignette vignette) {
	this.vignette = vignette;
  }

  @Override
  public final void run() {
	// Make the edit panel current.
	vignette.editView.bitmap = null;
	// With the image cleared just above, the panel shows only this message until processing
	// finishes.
	vignette.editView.setMessage("Creating preview...");
	vignette.showView(vignette.editView);
  }
}
