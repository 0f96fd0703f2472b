/*
 * Runnable with no state. Each time it runs, it asks the static controller in CameraPreviewBase
 * for an autofocus.
 */
package uk.co.tordetra.VignetteCore;

/**
 * Posted task that requests an autofocus from the shared controller.
 */
final class AutoFocusRequestTask implements Runnable {

  AutoFocusRequestTask() {
  }

  @Override
  public final void run() {
	CameraPreviewBase.controller.requestAutoFocus();
  }
}
