/*
 * Zoom mode page: builds a titled page with a description and a centred horizontal row of three
 * buttons, off, zoom and crop. Each button carries a ZoomModeIcon in its own mode and a listener
 * that stores "off", "zoom" or "crop" under "zoommode", marks the page for resume and goes back.
 */
package uk.co.tordetra.VignetteCore;

import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

public abstract class ZoomModePanel extends PagedScreen
{
	ZoomModePanel(Vignette v)
	{
		super(v);
	}
	
	/**
	 * Build user interface
	 * 
	 * @param vignette Vignette
	 */
	@Override
	public final void buildUi(Vignette vignette)
	{
		/* Title */
		setTitle("Zoom mode");
		
		// Headings use the same zoomLabel texts as the buttons, so the description and buttons
		// match.
		setDescription("<b>"+LabelFormatter.zoomLabel("off")+"</b><br>"+
			"Do not zoom or crop the image."+
			"<br><br><b>"+LabelFormatter.zoomLabel("zoom")+"</b><br>"+
			"Crop to the selected area and enlarge "+
			"to fill the frame.<br><br><b>"+LabelFormatter.zoomLabel("crop")+"</b><br>"+
			"Crop to the selected area and do not enlarge.");
		
		LinearLayout outerLayout=new LinearLayout(vignette);
		outerLayout.setOrientation(LinearLayout.HORIZONTAL);
		outerLayout.setGravity(Gravity.CENTER);
		
		Button newButton=new Button(vignette);
		newButton.setText(LabelFormatter.zoomLabel("off"));
		// Each button needs its own icon instance, since mode is per instance; one shared icon
		// would show a single symbol on all three.
		ZoomModeIcon zmi=new ZoomModeIcon();
		zmi.mode=0;
		newButton.setCompoundDrawablesWithIntrinsicBounds(null,zmi,null,null);
		outerLayout.addView(newButton,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		newButton.setOnClickListener(new ZoomOffListener(this));
		
		newButton=new Button(vignette);
		newButton.setText(LabelFormatter.zoomLabel("zoom"));
		zmi=new ZoomModeIcon();
		zmi.mode=1;
		newButton.setCompoundDrawablesWithIntrinsicBounds(null,zmi,null,null);
		outerLayout.addView(newButton,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		newButton.setOnClickListener(new ZoomOnListener(this));
		
		newButton=new Button(vignette);
		newButton.setText(LabelFormatter.zoomLabel("crop"));
		zmi=new ZoomModeIcon();
		zmi.mode=2;
		newButton.setCompoundDrawablesWithIntrinsicBounds(null,zmi,null,null);
		outerLayout.addView(newButton,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		newButton.setOnClickListener(new ZoomCropListener(this));
		
		// Index 0 places the button row first among the page's children.
		addView(outerLayout,0);
	}
}
