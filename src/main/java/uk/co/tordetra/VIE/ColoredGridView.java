/*
 * A grid view that paints its whole canvas in the gallery's current background color before the
 * grid draws its cells.
 */
package uk.co.tordetra.VIE;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.GridView;

final class ColoredGridView extends GridView {
	private VIEGallery gallery;

	ColoredGridView(VIEGallery gallery, Context context) {
		super(context);
		this.gallery = gallery;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Read on every draw, so a changed backgroundColor shows at the next redraw.
		canvas.drawColor(gallery.backgroundColor);
		super.onDraw(canvas);
	}
}
