/*
 * Holds shared Drawable plumbing for the icons: setAlpha and setColorFilter write into the
 * protected paint instead of keeping their own state, so they only show in a subclass draw that
 * uses that paint.
 */
package uk.co.tordetra.VignetteCore;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Base of the drawn icons: subclasses draw with the shared anti-aliased paint, which carries the
 * alpha and colour filter set on the drawable. Icons are a tenth of the screen height square.
 */
public abstract class IconDrawable extends Drawable
{
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Override
	public void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth()
	{
		// Read on every call, so a later change to Vignette.screenHeight changes the size; integer
		// division drops the remainder, so 1285 gives 128.
		return Vignette.screenHeight / 10;
	}

	@Override
	public int getIntrinsicHeight()
	{
		return Vignette.screenHeight / 10;
	}
}
