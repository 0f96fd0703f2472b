/*
 * Wraps the platform's built-in camera menu icon as an IconDrawable and, on each draw, copies this
 * drawable's bounds, alpha and colour filter from the inherited paint onto it.
 */
package uk.co.tordetra.VignetteCore;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class CameraModeIcon extends IconDrawable
{
	private Drawable cameraIcon;
	
	CameraModeIcon()
	{
		super();
		
		Resources resources=Vignette.instance.getResources();
		cameraIcon=resources.getDrawable(resources.getIdentifier("ic_menu_camera","drawable","android"));
		
		// Mutated so the per-draw alpha and filter changes stay on this copy.
		cameraIcon.mutate();
	}
	
	@Override
	public final void draw(Canvas canvas)
	{
		cameraIcon.setBounds(getBounds());
		cameraIcon.setAlpha(paint.getAlpha());
		cameraIcon.setColorFilter(paint.getColorFilter());
		cameraIcon.draw(canvas);
	}
}
