package uk.co.tordetra.VignetteCore;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class CameraModeIcon extends IconDrawable
{
	private Drawable cameraIcon;
	
	CameraModeIcon()
	{
		super();
		
		Vignette instance=Vignette.instance;
		
		Resources resources=instance.getResources();
		cameraIcon=resources.getDrawable(resources.getIdentifier("ic_menu_camera","drawable","android"));
		
		// Mutate so the alpha and colour filter set in draw change only this copy, not other users
		// of the same resource.
		cameraIcon.mutate();
		
		new RectF(-3f,-3f,3f,3f);
	}
	
	@Override
	public final void draw(Canvas canvas)
	{
		cameraIcon.setBounds(getBounds());
		// Copy alpha and colour filter from the paint so the system icon follows this icon's
		// styling.
		cameraIcon.setAlpha(paint.getAlpha());
		cameraIcon.setColorFilter(paint.getColorFilter());
		cameraIcon.draw(canvas);
	}
}
