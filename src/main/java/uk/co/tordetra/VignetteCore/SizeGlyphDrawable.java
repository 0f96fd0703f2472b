/*
 * Draws an outline glyph chosen by shape alongside a size letter chosen by sizeIndex. The four
 * outlines are built once in the constructor inside a reference square from -3 to 3. Each draw
 * scales the selected outline into the bounds and writes the letter near the bottom using the
 * inherited paint.
 */
package uk.co.tordetra.VignetteCore;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Drawable showing a stepped or curved outline together with a size letter
 */
public final class SizeGlyphDrawable extends IconDrawable
{
    /**
     * 0 to 2 pick the two-, three- and six-step outlines and 3 the curve; any other value leaves
     * the drawn path empty.
     */
    int shape = 2;
    int sizeIndex = 1;

    private Path firstPath = new Path();
    private Path secondPath;
    private Path thirdPath;
    private Path fourthPath;
    private RectF referenceBounds;
    
    /**
     * Constructs the drawable and builds its outlines
     */
    SizeGlyphDrawable()
    {
	firstPath.moveTo(-2.1F, 1.6F);
	firstPath.lineTo(-2.1F, -0.6F);
	firstPath.lineTo(-1.05F, -0.6F);
	firstPath.lineTo(-1.05F, -1.6F);
	firstPath.lineTo(0.0F, -1.6F);
	firstPath.lineTo(0.0F, 1.6F);
	firstPath.close();

	secondPath = new Path();
	secondPath.moveTo(-2.1F, 1.6F);
	secondPath.lineTo(-2.1F, 0.0F);
	secondPath.lineTo(-1.4F, 0.0F);
	secondPath.lineTo(-1.4F, -1.20F);
	secondPath.lineTo(-0.7F, -1.20F);
	secondPath.lineTo(-0.7F, -1.6F);
	secondPath.lineTo(0.0F, -1.6F);
	secondPath.lineTo(0.0F, 1.6F);
	secondPath.close();

	thirdPath = new Path();
	thirdPath.moveTo(-2.1F, 1.6F);
	thirdPath.lineTo(-2.1F, 0.5F);
	thirdPath.lineTo(-1.75F, 0.5F);
	thirdPath.lineTo(-1.75F, -0.4F);
	thirdPath.lineTo(-1.4F, -0.4F);
	thirdPath.lineTo(-1.4F, -1.0F);
	thirdPath.lineTo(-1.05F, -1.0F);
	thirdPath.lineTo(-1.05F, -1.30F);
	thirdPath.lineTo(-0.7F, -1.30F);
	thirdPath.lineTo(-0.7F, -1.5F);
	thirdPath.lineTo(-0.35F, -1.5F);
	thirdPath.lineTo(-0.35F, -1.6F);
	thirdPath.lineTo(0.0F, -1.6F);
	thirdPath.lineTo(0.0F, 1.6F);
	thirdPath.close();

	fourthPath = new Path();
	fourthPath.moveTo(-2.1F, 1.6F);
	// The oval is centred on (0, 1.6) with radii 2.1 and 3.2, so the sweep from 180 degrees runs
	// from the current point (-2.1, 1.6) up to (0, -1.6), matching the stepped outlines.
	fourthPath.arcTo(new RectF(-2.1F, -1.6F, 2.1F, 4.8F), 180.0F, 90.0F);
	fourthPath.lineTo(0.0F, 1.6F);
	fourthPath.close();

	
	referenceBounds = new RectF(-3.0F, -3.0F, 3.0F, 3.0F);
    }
    
    @Override
    public final void draw(Canvas canvas)
    {
       	Path path = new Path();
	Matrix m = new Matrix();
	// CENTER keeps the aspect ratio: for 48 by 48 bounds the scale is 8, so x from -2.1 to 0 lands
	// at 7.2 to 24.
	m.setRectToRect(referenceBounds, new RectF(getBounds()), Matrix.ScaleToFit.CENTER);
	if (this.shape == 0) firstPath.transform(m, path);
	else if (this.shape == 1) secondPath.transform(m, path);
	else if (this.shape == 3) fourthPath.transform(m, path);
	else if (this.shape == 2) thirdPath.transform(m, path);
	canvas.drawPath(path, paint);
	// For a height of 48 the text is 36 high with its baseline at 36.48; sizeIndex 3 to 5 all give
	// "X", and other values draw an empty string.
	paint.setTextSize(getBounds().height() * 0.75F);
	String s = "";
	if (sizeIndex == 0) s = "S";
	else if (sizeIndex == 1) s = "M";
	else if (sizeIndex == 2) s = "L";
	else if (sizeIndex == 3) s = "X";
	else if (sizeIndex == 4) s = "X";
	else if (sizeIndex == 5) s = "X";
	canvas.drawText(s, (getBounds().left + getBounds().right) / 2,
	    getBounds().bottom - getBounds().height() * 0.24F, paint);
    }
}
