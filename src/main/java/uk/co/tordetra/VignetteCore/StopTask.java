package uk.co.tordetra.VignetteCore;

/**
 * Posted task that calls startPreview on the shared controller.
 */
final class StopTask implements Runnable {

  StopTask() {
  }

  @Override
  public final void run() {
	CameraPreviewBase.controller.startPreview();
  }
}
