/*
 * Builds the thumbnail for the one file that FinishReceiver reported as finished, taken from the
 * gallery's pendingFile when the thread is created, so a later broadcast does not change it. It
 * makes sure the thumbs folder and its .nomedia marker exist, and decodes the photo only when no
 * thumbnail of that name is there yet. The decode and save use the same sample-size and 80-quality
 * JPEG steps as the folder scan.
 */
package uk.co.tordetra.VIE;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

final class ThumbnailThread extends Thread {
	private FinishReceiver receiver;
	private File file;

	ThumbnailThread(FinishReceiver receiver) {
		this.receiver = receiver;
		this.file = receiver.gallery.pendingFile;
	}

	@Override
	public final void run() {
		VIE.resolveFile("/sdcard/VIE/" + this.receiver.gallery.packageName
				+ "/thumbs").mkdirs();
		if (!VIE.resolveFile(
				"/sdcard/VIE/" + this.receiver.gallery.packageName
						+ "/thumbs/" + ".nomedia").exists()) {
			try {
				FileOutputStream outputStream = new FileOutputStream(
						VIE.resolveFile("/sdcard/VIE/"
								+ this.receiver.gallery.packageName
								+ "/thumbs/" + ".nomedia"));
				outputStream.write("".getBytes());
				outputStream.flush();
				outputStream.close();
			} catch (Throwable ex) {
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(
				this.receiver.gallery.thumbnailSize,
				this.receiver.gallery.thumbnailSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		if (!VIE.resolveFile(
				"/sdcard/VIE/" + this.receiver.gallery.packageName
						+ "/thumbs/" + this.file.getName()).exists()) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// The photo is opened by its name inside gallery.folder; FinishReceiver starts
				// this thread only when that folder is the file's parent, so both name the same
				// file.
				BitmapFactory.decodeFile(
						VIE.resolveFile(
								this.receiver.gallery.folder + "/"
										+ this.file.getName())
								.getAbsolutePath(), options);
				// smallest sample size that still covers the thumbnail size
				options.inSampleSize = 1;
				while ((options.outWidth / options.inSampleSize) > this.receiver.gallery.thumbnailSize
						|| (options.outHeight / options.inSampleSize) > this.receiver.gallery.thumbnailSize) {
					options.inSampleSize++;
				}
				// For an 800×600 photo with thumbnailSize 100, the loop stops at 8 (100×75), and
				// stepping back gives 7 (114×85).
				if (options.inSampleSize > 1) {
					options.inSampleSize--;
				}
				options.inJustDecodeBounds = false;
				Bitmap thumbnail = BitmapFactory.decodeFile(
						VIE.resolveFile(
								this.receiver.gallery.folder + "/"
										+ file.getName())
								.getAbsolutePath(), options);
				// A photo that can't be decoded gets no thumbnail file, so a later scan tries it again.
				if (thumbnail != null) {
					FileOutputStream thumbnailStream = new FileOutputStream(VIE.resolveFile("/sdcard/VIE/"
							+ this.receiver.gallery.packageName + "/thumbs/"
							+ this.file.getName()));
					thumbnail.compress(
							Bitmap.CompressFormat.JPEG,
							80,
							thumbnailStream);
					thumbnailStream.close();
					thumbnail.recycle();
				}
			} catch (Exception ex) {
			}
		}
		bitmap.recycle();
	}
}
