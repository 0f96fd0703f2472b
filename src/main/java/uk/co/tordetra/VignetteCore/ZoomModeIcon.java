/*
 * Icon for the three zoom modes, picked by mode: mode 0 draws a cross path scaled into the bounds
 * with the inherited paint, modes 1 and 2 draw the platform zoom or crop icon with the paint's
 * alpha and filter.
 */
package uk.co.tordetra.VignetteCore;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class ZoomModeIcon extends IconDrawable
{
	private Path crossPath;
	/**
	 * Set by the caller after construction; values other than 0, 1 and 2 draw nothing.
	 */
	int mode=0;
	private RectF frame;
	private Drawable zoomIcon;
	private Drawable cropIcon;
	
	ZoomModeIcon()
	{
		super();
		
		Vignette instance=Vignette.instance;
		Resources resources=instance.getResources();
		zoomIcon=resources.getDrawable(resources.getIdentifier("ic_menu_zoom","drawable","android"));
		cropIcon=resources.getDrawable(resources.getIdentifier("ic_menu_crop","drawable","android"));
		
		// Two bars along the diagonals, each a parallelogram reaching ±1.6 units.
		crossPath=new Path();
		crossPath.moveTo(-1.6f,1.1f);
		crossPath.lineTo(1.1f,-1.6f);
		crossPath.lineTo(1.6f,-1.1f);
		crossPath.lineTo(-1.1f,1.6f);
		crossPath.close();
		crossPath.moveTo(-1.6f,-1.1f);
		crossPath.lineTo(-1.1f,-1.6f);
		crossPath.lineTo(1.6f,1.1f);
		crossPath.lineTo(1.1f,1.6f);
		crossPath.close();
		
		// A 6-unit frame around the ±1.6 cross keeps it to about half the icon's width.
		frame=new RectF(-3f,-3f,3f,3f);
	}
	
	@Override
    public final void draw(Canvas canvas)
	{
		if(mode==0)
		{
			Path path=new Path();
			
			Matrix myMatrix=new Matrix();
			// CENTER scales uniformly and centres: 48x48 bounds give a scale of 8, so the cross
			// spans ±12.8 px about the centre.
			myMatrix.setRectToRect(frame,new RectF(getBounds()),Matrix.ScaleToFit.CENTER);
			crossPath.transform(myMatrix,path);
			
			canvas.drawPath(path,paint);
		}
		else if(mode==1)
		{
			zoomIcon.setBounds(getBounds());
			zoomIcon.setAlpha(paint.getAlpha());
			zoomIcon.setColorFilter(paint.getColorFilter());
			zoomIcon.draw(canvas);
		}
		else if(mode==2)
		{
			cropIcon.setBounds(getBounds());
			cropIcon.setAlpha(paint.getAlpha());
			cropIcon.setColorFilter(paint.getColorFilter());
			cropIcon.draw(canvas);
		}
	}
}
