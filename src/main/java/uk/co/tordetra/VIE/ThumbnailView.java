/*
 * Grid cell view that scales a thumbnail into a square centred in its cell and rotates it. All
 * sizes come from the shared VIEGallery instance, which must exist before any view is built.
 * Delayed redraws are driven by ViewInvalidator.
 */
package uk.co.tordetra.VIE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

/**
 * Draws one thumbnail, decoding thumbnailPath on first draw. Until decoding succeeds it shows a
 * placeholder and retries once a second.
 */
final class ThumbnailView extends View {
	String thumbnailPath = "";
	/**
	 * Degrees passed to postRotate; 0 draws the thumbnail unrotated.
	 */
	int rotation = 0;
	/**
	 * Cached after the first successful decode, so later draws skip reading the file.
	 */
	Bitmap bitmap = null;
	
	private Matrix matrix = null;
	private Paint paint = null;

	ThumbnailView(Context context) {
		super(context);

		setMinimumHeight(VIEGallery.instance.columnWidth);
		setMinimumWidth(VIEGallery.instance.columnWidth);
		
		matrix = new Matrix();
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if ((bitmap == null) && (VIE.resolveFile(thumbnailPath).exists())) {
			bitmap = BitmapFactory.decodeFile(VIE.resolveFile(thumbnailPath).getAbsolutePath(), new BitmapFactory.Options());
			if (bitmap != null) {
				// setRectToRect replaces the whole matrix, so offsets left by an earlier
				// placeholder draw don't pile up. With cellWidth 266, columnWidth 240 and
				// thumbnailSize 225, the image is fitted into 225 by 225, shifted 20 across and 7
				// down, then turned about the point 120,120.
				matrix.setRectToRect(
						new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
						new RectF(0, 0, VIEGallery.instance.thumbnailSize, VIEGallery.instance.thumbnailSize),
						Matrix.ScaleToFit.CENTER);
				matrix.postTranslate(
						(VIEGallery.instance.cellWidth-VIEGallery.instance.thumbnailSize)/2,
						(VIEGallery.instance.columnWidth-VIEGallery.instance.thumbnailSize)/2);
				matrix.postRotate(rotation, VIEGallery.instance.columnWidth/2, VIEGallery.instance.columnWidth/2);
			}
		}
		
		if (bitmap == null) {
			// Draw the placeholder image and try again in a second until the thumbnail can be loaded
			matrix.setRectToRect(
					new RectF(0, 0, VIEGallery.instance.placeholderBitmap.getWidth(), VIEGallery.instance.placeholderBitmap.getHeight()),
					new RectF(0, 0, 50, 50),
					Matrix.ScaleToFit.CENTER);
			matrix.postTranslate(
					(VIEGallery.instance.cellWidth-50)/2,
					(VIEGallery.instance.columnWidth-50)/2);
			canvas.drawBitmap(VIEGallery.instance.placeholderBitmap, matrix, paint);
			// The Handler binds to the drawing thread's looper, so ViewInvalidator runs there a
			// second later; each placeholder draw schedules one more redraw.
			Handler handler = new Handler();
			Runnable runnable = new ViewInvalidator(this);
			handler.postDelayed(runnable, 1000);
		} else {
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}
}
