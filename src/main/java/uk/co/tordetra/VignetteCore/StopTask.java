package uk.co.tordetra.VignetteCore;

/**
 * Posted task that requests an autofocus from the shared controller.
 */
final class StopTask implements Runnable {

  StopTask() {
  }

  @Override
  public final void run() {
	CameraPreviewBase.controller.requestAutoFocus();
  }
}
