package uk.co.tordetra.VignetteCore;

/**
 * Posted task that starts a flash capture on the shared controller.
 */
final class ReleaseTask implements Runnable {

  ReleaseTask() {
  }

  @Override
  public final void run() {
	CameraPreviewBase.controller.captureWithFlash();
  }
}
