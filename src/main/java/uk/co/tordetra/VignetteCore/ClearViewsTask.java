/*
 * Runnable that clears the static state kept by CameraPreviewBase and then removes every child
 * view from the given preview.
 */
package uk.co.tordetra.VignetteCore;

final class ClearViewsTask implements Runnable {
  private CameraPreviewBase preview;

  ClearViewsTask(CameraPreviewBase preview) {
	this.preview = preview;
  }

  @Override
  public final void run() {
	CameraPreviewBase.clearState();
	preview.removeAllViews();
  }
}
