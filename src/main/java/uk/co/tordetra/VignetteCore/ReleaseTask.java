package uk.co.tordetra.VignetteCore;

/**
 * Posted task that requests a picture from the shared controller.
 */
final class ReleaseTask implements Runnable {

  ReleaseTask() {
  }

  @Override
  public final void run() {
	CameraPreviewBase.controller.requestPicture();
  }
}
