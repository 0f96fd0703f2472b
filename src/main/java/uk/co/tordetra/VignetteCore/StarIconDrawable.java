/*
 * Draws the platform's star menu icon, looked up by name in the android package. On each draw it
 * copies this drawable's bounds, plus the alpha and colour filter from its paint, so any tint
 * applied to this drawable reaches the star.
 */
package uk.co.tordetra.VignetteCore;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class StarIconDrawable extends IconDrawable
{
	private Drawable starIcon;

	StarIconDrawable()
	{
		Resources res = Vignette.instance.getResources();
		starIcon = res.getDrawable(res.getIdentifier("ic_menu_star", "drawable", "android"));
		// mutate keeps the per-draw alpha and filter changes off other users of the shared system
		// drawable.
		starIcon.mutate();
	}

	@Override
	public final void draw(Canvas canvas)
	{	
		starIcon.setBounds(getBounds());
		starIcon.setAlpha(paint.getAlpha());
		starIcon.setColorFilter(paint.getColorFilter());
		starIcon.draw(canvas);
	}
}
