/*
 * Builds a two-by-two grid of Gallery, Import, Settings and Help buttons separated by one-pixel
 * lines, draws it turned a quarter turn anticlockwise, and maps touches back into the unturned
 * layout. Each button's listener calls the matching abstract click method, which a subclass
 * implements. Vignette.screenWidth and screenHeight must be set before construction, since the
 * inset, pivot and button widths are fixed from them then.
 */
package uk.co.tordetra.VignetteCore;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A rotated menu panel with Gallery, Import, Settings and Help buttons
 */
public abstract class VignetteMenuPanel extends FrameLayout
{
    /**
     * A quarter of the width-height difference: for an 800 by 480 screen inset is 80, giving a
     * pivot of (480, 160).
     */
    private int inset = (Vignette.screenWidth - Vignette.screenHeight) / 4;
    private int pivotX = Vignette.screenWidth / 2 + inset;
    private int pivotY = Vignette.screenHeight / 2 - inset;
    private Paint strokePaint = new Paint();
    
    private int buttonWidth = 0;
    private LinearLayout menuLayout;

    /**
     * Constructs the menu panel
     */
    VignetteMenuPanel(Vignette v)
    {
	super(v);

	Resources r = v.getResources();
	int textColour = r.getColor(android.R.color.tab_indicator_text);

	strokePaint.setStyle(Paint.Style.STROKE);
	// Keeps the text colour's RGB and ANDs its alpha with 0x3f, so an opaque colour becomes about
	// a quarter opaque; the dividers use the same colour.
	strokePaint.setColor(0x3fffffff & textColour);
	strokePaint.setStrokeWidth(1);

	menuLayout = new LinearLayout(v);
	menuLayout.setOrientation(LinearLayout.VERTICAL);
	menuLayout.setBackgroundResource(
	    r.getIdentifier("menu_background_fill_parent_width", "drawable", "android"));
	menuLayout.getPaddingTop();
	menuLayout.getPaddingLeft();
	// Each left button gets half the space left after padding and the one-pixel divider: with a
	// height of 480 and no padding that is 239.
	buttonWidth = (Vignette.screenHeight - menuLayout.getPaddingLeft() - menuLayout.getPaddingRight() - 1) / 2;
	
	LinearLayout linearLayout = new LinearLayout(v);
	linearLayout.setOrientation(LinearLayout.HORIZONTAL);
	{
	    Button button = new Button(v);
	    button.setBackgroundResource(android.R.drawable.menuitem_background);
	    button.setText("Gallery");
	    button.setTextColor(textColour);
	    button.setCompoundDrawablesWithIntrinsicBounds(null,
		r.getDrawable(r.getIdentifier("ic_menu_gallery", "drawable", "android")), null, null);
	    linearLayout.addView(button, new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
	    button.setOnClickListener(new GalleryClickListener(this));
	    
	    ImageView divider = new ImageView(v);
	    divider.setImageDrawable(new ColorDrawable(0x3fffffff & textColour));
	    linearLayout.addView(divider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.FILL_PARENT));
	    
	    button = new Button(v);
	    button.setBackgroundResource(android.R.drawable.menuitem_background);
	    button.setText("Import");
	    button.setTextColor(textColour);
	    button.setCompoundDrawablesWithIntrinsicBounds(null,
		r.getDrawable(r.getIdentifier("ic_menu_set_as", "drawable", "android")), null, null);
	    // FILL_PARENT takes whatever the left button and divider leave, so here it gets 240 and
	    // absorbs the odd pixel of the halving.
	    linearLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    button.setOnClickListener(new ImportClickListener(this));
	}
	menuLayout.addView(linearLayout, new LinearLayout.LayoutParams(
	    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	
	ImageView divider = new ImageView(v);
	divider.setImageDrawable(new ColorDrawable(0x3fffffff & textColour));
	menuLayout.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
	
	linearLayout = new LinearLayout(v);
	linearLayout.setOrientation(LinearLayout.HORIZONTAL);
	{
	    Button button = new Button(v);
	    button.setBackgroundResource(android.R.drawable.menuitem_background);
	    button.setText("Settings");
	    button.setTextColor(textColour);
	    button.setCompoundDrawablesWithIntrinsicBounds(null,
		r.getDrawable(r.getIdentifier("ic_menu_preferences", "drawable", "android")), null, null);
	    linearLayout.addView(button, new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
	    button.setOnClickListener(new SettingsClickListener(this));
	    
	    divider = new ImageView(v);
	    divider.setImageDrawable(new ColorDrawable(0x3fffffff & textColour));
	    linearLayout.addView(divider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.FILL_PARENT));
	    
	    button = new Button(v);
	    button.setBackgroundResource(android.R.drawable.menuitem_background);
	    button.setText("Help");
	    button.setTextColor(textColour);
	    button.setCompoundDrawablesWithIntrinsicBounds(null,
		r.getDrawable(r.getIdentifier("ic_menu_help", "drawable", "android")), null, null);
	    linearLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    button.setOnClickListener(new HelpClickListener(this));
	}
	menuLayout.addView(linearLayout, new LinearLayout.LayoutParams(
	    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	// The layout is screenHeight wide so that after the quarter turn it spans the screen's height.
	addView(menuLayout, new FrameLayout.LayoutParams(Vignette.screenHeight,
	    LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    abstract void onGalleryClick();
    abstract void onImportClick();
    abstract void onSettingsClick();
    abstract void onHelpClick();

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
	invalidate(); /*** Required to get repeated draws ***/
	// Turns by -90 degrees about (pivotX, pivotY) before the children draw; the children are laid
	// out unturned and only their drawing is turned.
	canvas.rotate(-90.0f, pivotX, pivotY);
	super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
	// Map the touch into the rotated panel's coordinates
	if (ev.getAction() != MotionEvent.ACTION_DOWN || ev.getX() >= (Vignette.screenWidth - menuLayout.getHeight()))
	{
	    // New x is screenHeight + 2 * inset - y and new y is x + screenHeight - screenWidth: on
	    // 800 by 480 a touch at (760, 100) becomes (540, 440). The event itself is changed in
	    // place.
	    ev.setLocation(Vignette.screenHeight + (inset << 1) - ev.getY(), ev.getX() + Vignette.screenHeight - Vignette.screenWidth);
	    super.dispatchTouchEvent(ev);
	    return true;
	}
	return false;
    }
}
