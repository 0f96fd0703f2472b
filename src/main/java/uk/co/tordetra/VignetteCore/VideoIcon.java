/*
 * Draws a video camera icon from a fixed path, scaled to fit the drawable's bounds.
 */
package uk.co.tordetra.VignetteCore;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Icon which draws a video camera shape
 * 
 * @see		IconDrawable
 */
public final class VideoIcon extends IconDrawable
{
	private Path shapePath;
	private RectF viewBox;
	
	VideoIcon()
	{
		super();
		
		shapePath = new Path();
		// The body is a rounded rectangle; a wedge from (-1,0) to x 2.25 extends past its right
		// edge.
		shapePath.addRoundRect(new RectF(-2.25f, -1.25f, 1.35f, 1.25f), 1f, 1f, Path.Direction.CW);
		shapePath.moveTo(-1.0f, 0f);
		shapePath.lineTo(2.25f, -0.75f);
		shapePath.lineTo(2.25f, 0.75f);
		shapePath.close();
		
		// A 6x6 box centred on the origin leaves a margin around the shape.
		viewBox = new RectF(-3.0f, -3.0f, 3.0f, 3.0f);
	}

	@Override
	public final void draw(Canvas canvas)
	{
		Path drawnPath = new Path();
		Matrix transform = new Matrix();
		// CENTER scaling keeps proportions: 60x60 bounds scale by 10, and wider bounds centre the
		// shape horizontally.
		transform.setRectToRect(viewBox, new RectF(getBounds()), Matrix.ScaleToFit.CENTER);
		// Transforming into a new path leaves shapePath in its own units for the next draw.
		shapePath.transform(transform, drawnPath);
		canvas.drawPath(drawnPath, paint);
	}

}
