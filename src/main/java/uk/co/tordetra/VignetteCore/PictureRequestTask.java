/*
 * Runnable with no state; each run calls requestPicture on the static
 * CameraPreviewBase.controller.
 */
package uk.co.tordetra.VignetteCore;

/**
 * Posted task that requests a picture from the shared controller.
 */
final class PictureRequestTask implements Runnable {

  PictureRequestTask() {
  }

  @Override
  public final void run() {
	CameraPreviewBase.controller.requestPicture();
  }
}
