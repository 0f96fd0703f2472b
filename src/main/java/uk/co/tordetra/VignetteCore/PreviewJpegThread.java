package uk.co.tordetra.VignetteCore;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Converts raw YUV preview data to a bitmap and then to JPEG on a separate thread.
 */
final class PreviewJpegThread extends Thread {
  /**
   * The CameraConfigurator that receives the JPEG data.
   */
  final CameraConfigurator owner;

  /**
   * The YUV data for the bitmap.
   */
  private byte[] frameData;

  /**
   * Constructor
   */
  PreviewJpegThread(CameraConfigurator owner, byte[] data) {
	this.owner = owner;
	this.frameData = data;
  }
  
  /**
   * Convert the YUV data to a scaled-down bitmap and compress it to JPEG.
   */
  @Override
  public final void run() {
	// Fixed-point YUV to RGB: each channel is scaled by 1024, with 1192 as the luminance gain, and
	// results are clamped to [0, 2^18).
	int yi;
	int uq = 0;
	int vq = 0;
	int red;
	int green;
	int blue;
	// Provide some local access to the image dimensions.
	final int width = 640;
	final int height = 480;
	// The YUV frame is square, followed by its interleaved chrominance data.
	final int yuvImageSize = width * width;
	// Both loop bounds use the width, so 640 rows of 640 samples are read. The 480/640 scaling
	// below keeps every pixel inside the 640x480 bitmap.
	final int cols = width;
	final int rows = width;
	int yIndex = 0;
	int uvIndex;
	int zx = 0, zy = 0;
	final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	final boolean rotated = PreferenceStore.getFlag("rotatedpreview");

	// Loop through each row in order.
	do {
	  // Every two rows share one row of chrominance deltas.
	  uvIndex = yuvImageSize + ((zy >> 1) * cols);
	  // Loop through the columns.
	  zx = 0;
	  do {
		// Work out the luminance factor.
		yi = (frameData[yIndex] & 255) - 16;
		if (yi < 0) {
		  yi = 0;
		}

		// Only do this every second pixel.
		if ((zx & 1) == 0) {
		  // Extract the chrominance deltas from the YUV data.
		  uq = (frameData[uvIndex++] & 255) - 128;
		  // Odd columns reuse the pair read on the even column before them.
		  vq = (frameData[uvIndex++] & 255) - 128;
		}

		// Example: luminance 235 gives (235 - 16) * 1192 = 261048, just under the 262143 ceiling.
		yi *= 1192;

		// Add in the chrominance contributions and restrict to [0, 2^18).
		red = yi + uq * 1634;
		green = yi - uq * 833 - vq * 400;
		blue = yi + vq * 2066;
		red = red < 0 ? 0 : (red > 262143 ? 262143 : red);
		green = green < 0 ? 0 : (green > 262143 ? 262143 : green);
		blue = blue < 0 ? 0 : (blue > 262143 ? 262143 : blue);

		// Store these pixels in the preview bitmap, applying the reduction in size at the same time. Align the orientation in the process.
		if (rotated) {
		  // Each channel keeps bits 10 to 17 as its 8-bit value, so red 261048 becomes 254. The
		  // column mirrors zx, and the row zy*480/640 stays below 480.
		  bitmap.setPixel(639 - zx, zy * 480 / rows, (0xFF000000 | ((red << 6) & 0xFF0000) | ((green >> 2) & 0xFF00) | ((blue >> 10) & 0xFF)));
		} else {
		  // Unrotated, source rows become bitmap columns, and columns are scaled to rows 0..479.
		  bitmap.setPixel(zy, zx * 480 / cols, (0xFF000000 | ((red << 6) & 0xFF0000) | ((green >> 2) & 0xFF00) | ((blue >> 10) & 0xFF)));
		}

		// Move to the next column.
		yIndex++;
		zx++;
	  } while (zx < cols);

	  // Move to the next row.
	  zy++;
	} while (zy < rows);

	// Extract the JPEG data from the updated bitmap.
	final ByteArrayOutputStream stream = new ByteArrayOutputStream();
	// Compress must come before recycle, because a recycled bitmap's pixels can no longer be read.
	bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
	bitmap.recycle();
	
	// Deliver the JPEG data on the UI thread.
	CameraPreviewBase.activity.runOnUiThread(new JpegDelivery(this, stream));
  }
}
