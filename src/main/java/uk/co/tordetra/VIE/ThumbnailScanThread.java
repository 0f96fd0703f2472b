/*
 * Background pass that brings the package's thumbs folder in line with the gallery folder. It
 * makes sure the folder and its .nomedia marker exist, deletes .jpg thumbnails whose photo is
 * gone, then writes an 80-quality JPEG thumbnail for each .jpg photo that has none, walking the
 * folder listing from its end.
 */
package uk.co.tordetra.VIE;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileOutputStream;

final class ThumbnailScanThread extends Thread {
	private VIEGallery gallery;

	ThumbnailScanThread(VIEGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final void run() {
		VIE.resolveFile(
				"/sdcard/VIE/" + this.gallery.packageName + "/thumbs").mkdirs();
		// The empty .nomedia file keeps the media scanner from indexing the thumbnails as photos.
		if (!VIE.resolveFile(
				"/sdcard/VIE/" + this.gallery.packageName + "/thumbs/"
						+ ".nomedia").exists()) {
			try {
				FileOutputStream outputStream = new FileOutputStream(
						VIE.resolveFile("/sdcard/VIE/"
								+ this.gallery.packageName + "/thumbs/"
								+ ".nomedia"));
				outputStream.write("".getBytes());
				outputStream.flush();
				outputStream.close();
			} catch (Throwable ex) {
			}
		}
		// drop thumbnails whose photo no longer exists
		String[] thumbnails = VIE
				.resolveFile(
						"/sdcard/VIE/" + this.gallery.packageName + "/thumbs")
				.list();
		// A thumbs folder that can't be listed holds no thumbnails to drop.
		if (thumbnails == null)
			thumbnails = new String[0];
		for (int i = 0; i < thumbnails.length; i += 1) {
			if (thumbnails[i].endsWith(".jpg")) {
				if (!VIE.resolveFile(this.gallery.folder + "/" + thumbnails[i])
						.exists()) {
					VIE.resolveFile(
							"/sdcard/VIE/" + this.gallery.packageName + "/thumbs/"
									+ thumbnails[i])
							.delete();
				}
			}
		}
		String[] list = VIE.resolveFile(gallery.folder).list();
		if (list == null)
			list = new String[0];
		Canvas canvas = new Canvas(this.gallery.blankBitmap);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		for (int i = list.length - 1; i >= 0; i -= 1) {
			if (list[i].endsWith(".jpg")) {
				if (!VIE.resolveFile(
						"/sdcard/VIE/" + this.gallery.packageName + "/thumbs/"
								+ list[i]).exists()) {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(
								VIE.resolveFile(
										this.gallery.folder + "/"
												+ list[i]).getAbsolutePath(),
								options);
						// The loop grows the sample size until both sides fit within
						// thumbnailSize, then steps back one; a 1600×1200 photo with thumbnailSize
						// 100 stops at 16 (100×75) and requests 15 (106×80), so one side is larger
						// than the thumbnail.
						options.inSampleSize = 1;
						while ((options.outWidth / options.inSampleSize) > this.gallery.thumbnailSize
								|| (options.outHeight / options.inSampleSize) > this.gallery.thumbnailSize) {
							options.inSampleSize++;
						}
						if (options.inSampleSize > 1) {
							options.inSampleSize--;
						}
						options.inJustDecodeBounds = false;
						Bitmap bitmap = BitmapFactory
								.decodeFile(
										VIE.resolveFile(
												this.gallery.folder + "/"
														+ list[i])
												.getAbsolutePath(), options);
						// A photo that can't be decoded gets no thumbnail, so the next scan tries
						// it again; exceptions are caught per photo, so one bad file does not end
						// the loop.
						if (bitmap != null) {
							FileOutputStream thumbnailStream = new FileOutputStream(
									VIE.resolveFile("/sdcard/VIE/"
											+ this.gallery.packageName
											+ "/thumbs/" + list[i]));
							bitmap.compress(
									Bitmap.CompressFormat.JPEG,
									80,
									thumbnailStream);
							thumbnailStream.close();
							bitmap.recycle();
						}
					} catch (Exception ex) {
					}
				}
			}
		}
	}
}
