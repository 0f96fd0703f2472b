package uk.co.tordetra.VignetteCore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.tordetra.VIE.VIE;

/**
 * A view that shows an image preview with a progress indicator
 */
public final class BitmapPreviewView extends FrameLayout
{
    /** The owning activity */
    Vignette activity = null;
    /** The message handler through which to post messages */
    Handler   handler = new Handler();
    /** The current bitmap */
    Bitmap    bitmap = null;
    /** The paint used to draw the bitmap */
    Paint     paint = null;
    /** True if a load is currently taking place */
    volatile boolean loading = false;
    /** The preview bounds */
    RectF     bounds = null;
    /** The content view containing the image */
    private View contentView = null;
    /** The progress bar used to indicate progress */
    ProgressBar progressBar = null;
    /** The time at which loading started */
    volatile long loadStartTime = 0;
    /** The message to display to the user */
    String message = "Please wait...";
    
    
    /**
     * Constructs an image preview view
     */
    BitmapPreviewView(Vignette activity)
    {
	super(activity);
	this.activity = activity;
	
	this.setBackgroundResource(android.R.drawable.screen_background_dark);
	
	// Added first, so the progress bar added after it draws on top.
	contentView = new PreviewView(this, this.activity);
	addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
	    FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));

	progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
	progressBar.setIndeterminate(true);
	addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
	    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    final Bitmap renderBitmap(int size)
    {
	// The angle is reset to 0 before any preview is created.
	VIE.setAngle(activity, 0);
	if (VIE.hasAllSlots(activity, "strip") || VIE.hasAllSlots(activity, "grid") ||
		VIE.hasAllSlots(activity, "double"))
	{
		    // When several slot sets are complete, strip takes priority, then grid, then double.
		    String slot = VIE.hasAllSlots(activity, "strip") ? "strip"
			    : VIE.hasAllSlots(activity, "grid") ? "grid" : "double";
	    if ("strip".equals(slot)) VIE.setStrip(activity, 1);
	    else if ("grid".equals(slot)) VIE.setGrid(activity, 1);
	    else VIE.setDouble(activity, 1);
	    // (size << 11) / 1536 is size * 4 / 3 with integer division: size = 480 gives 640 + 1 =
	    // 641. The shift overflows once size reaches 1 << 20.
	    Bitmap pic1 = VIE.createSlotPreview(activity, slot + "1", (size << 11) / 1536 + 1, size + 1);
	    // A null result from any slot makes the whole render null.
	    if (pic1 == null) return null;
	    // Combine the slot images by screen blending
	    Canvas canvas = new Canvas(pic1);
	    Paint p = new Paint();
	    // Screen blending gives 1 - (1 - a)(1 - b) per channel, so black areas of one slot leave
	    // the other slots visible.
	    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
	    if ("strip".equals(slot)) VIE.setStrip(activity, 2);
	    else if ("grid".equals(slot)) VIE.setGrid(activity, 2);
	    else VIE.setDouble(activity, 2);
	    Bitmap pic2 = VIE.createSlotPreview(activity, slot + "2", (size << 11) / 1536 + 1,
		    size + 1);
	    if (pic2 == null) return null;
	    canvas.drawBitmap(pic2, 0.0f, 0.0f, p);
	    // Each later slot is recycled once it has been drawn; pic1 is the composite that is
	    // returned.
	    pic2.recycle();
	    // Double uses two slots; strip and grid use four.
	    if ("double".equals(slot)) return pic1;
	    if ("strip".equals(slot)) VIE.setStrip(activity, 3);
	    else VIE.setGrid(activity, 3);
	    Bitmap pic3 = VIE.createSlotPreview(activity, slot + "3", (size << 11) / 1536 + 1,
		    size + 1);
	    if (pic3 == null) return null;
	    canvas.drawBitmap(pic3, 0.0f, 0.0f, p);
	    pic3.recycle();
	    if ("strip".equals(slot)) VIE.setStrip(activity, 4);
	    else VIE.setGrid(activity, 4);
	    Bitmap pic4 = VIE.createSlotPreview(activity, slot + "4", (size << 11) / 1536 + 1,
		    size + 1);
	    if (pic4 == null) return null;
	    canvas.drawBitmap(pic4, 0.0f, 0.0f, p);
	    pic4.recycle();
	    return pic1;
	}
	// Without a complete slot set, a single preview is made with the same size arguments.
	return VIE.createPreview(activity, (size << 11) / 1536 + 1, size + 1);
    }

    public final void startLoad()
    {
        // With no image stored and no complete slot set, loading is cleared and the view only
        // redraws.
        if (bitmap == null)
	{
	    // If there's no image
	    if (!VIE.hasStoredImage(activity) && !VIE.hasAllSlots(activity, "strip") &&
		    !VIE.hasAllSlots(activity, "grid") && !VIE.hasAllSlots(activity, "double"))
		loading = false;
	    else
	    {
		// A load already running is checked again after one second. A new load is stamped with its
		// start time, which reset() sets back to 0.
		if (loading) handler.postDelayed(new RefreshTask(this), 1000L);
		else // If we're not currently loading
		{
		    // Mark as loading
		    loading = true;
		    // Note this load's start time
		    loadStartTime = System.currentTimeMillis();
		    // Create the task
		    BitmapLoaderThread task = new BitmapLoaderThread(this);
		    // Associate the task with the load
		    task.loadId = loadStartTime;
		    // Run in a new thread
		    task.start();
		}
	    }
	}
	else
	{
	    // Stop loading
	    loading = false;
	    // Set up a paint to display the bitmap
	    this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}
	// Redraw
	invalidate();
    }

    /**
     * Sets the text message
     *
     * @param message	the message to set
     */
    public final void setMessage(String message)
    {
	this.message = message;
	invalidate();
    }

    /**
     * Resets the object for a subsequent load
     */
    public final void reset()
    {
	// Clearing the bitmap makes the next startLoad begin a new load.
	bitmap = null;
	message = "Please wait...";
	loadStartTime = 0;
	invalidate();
    }
    
    /**
     * Handles touch events
     */
    @Override
    public final boolean onTouchEvent(MotionEvent e)
    {
	// A view that is not focusable passes touches on unhandled.
	if (!this.isFocusable()) return false;
	
	// Any press opens the options menu and consumes the event.
	if (e.getAction() == MotionEvent.ACTION_DOWN)
	{
	    // Open the options menu
	    activity.openOptionsMenu();
	    return true;
	}
	return super.onTouchEvent(e);
    }
}
