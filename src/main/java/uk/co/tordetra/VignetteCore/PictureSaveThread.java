/*
 * Thread that yields once and then saves the JPEG bytes through the owner's Vignette; jpegData
 * must be set before start.
 */
package uk.co.tordetra.VignetteCore;

final class PictureSaveThread extends Thread {
  byte jpegData[];
  private CaptureCallbacks owner;

  PictureSaveThread(CaptureCallbacks owner) {
	super();
	this.owner = owner;
  }

  @Override
  public final void run() {
	yield();
	owner.vignette.saveJpeg(jpegData);
  }
}
