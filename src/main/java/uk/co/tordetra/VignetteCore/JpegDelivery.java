package uk.co.tordetra.VignetteCore;

import java.io.ByteArrayOutputStream;

/**
 * Delivers the JPEG data on the UI thread.
 */
final class JpegDelivery implements Runnable {
  /**
   * The thread that performed the processing.
   */
  private PreviewJpegThread converter;

  /**
   * The JPEG-encoding output stream.
   */
  private ByteArrayOutputStream stream;

  /**
   * Constructor
   */
  JpegDelivery(PreviewJpegThread thread, ByteArrayOutputStream output) {
	this.converter = thread;
	this.stream = output;
  }
  
  /**
   * Pass the JPEG data to the owner of the converting thread.
   */
  @Override
  public final void run() {
	// This runs on the UI thread, so onPictureTaken gets the bytes there. If compression wrote
	// nothing, the array is empty.
	converter.owner.onPictureTaken(stream.toByteArray());
  }
}
