package uk.co.tordetra.VignetteCore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import uk.co.tordetra.VIE.VIE;

// The viewfinder overlay appears over the camera preview
// It draws touch controls and gadgets, a shutter button, zoom slider and information items.
// It detects and responds to touch events and key events from physical
// buttons and the volume controls
public class ViewfinderOverlay extends View // Watches for shutter and zoom events
{
	private Paint textPaint = null; // String drawing paint
	private Paint strokePaint = null; // Circle and line drawing
	private Bitmap rightBitmap = null; // Right panel layers are drawn onto this bitmap, which is then slid in for the animation
	private Bitmap fadeBitmap = null; // Right panel fading layers are drawn onto this bitmap, which is then faded in for the animation
	private Bitmap leftBitmap = null; // Left panel layers are drawn onto this bitmap, which is then slid in for the animation
	private Canvas rightCanvas = null; // These canvases are used for drawing controls into the bitmaps
	private Canvas fadeCanvas = null;
	private Canvas leftCanvas = null;
	private float sidePanelProgress = 0f; // Animation progress of the side panels, between 0 and 1
	private float fadePanelProgress = 0f;
	private float zoomProgress = 0f;
	private long lastFrameTime = 0; // Used to detect a valid time, in milliseconds, for the last frame in the animation, so we can measure the time between two frames
	private RectF frameRect = null; // The frame that defines the final image shape
	private int photoCount = 0; // How many photos are left to process
	private String shootingMode = ""; // The shooting mode we are using
	private String viewfinderMode = ""; // The viewfinder guide mode
	private String zoomMode = ""; // The zoom mode
	private boolean videoCameraButton = false; // The video camera button setting
	private boolean geotagEnabled = false; // Is the geotagging option enabled?
	private boolean flashEnabled = false; // Is the flash mode option enabled?
	private float zoomFactor = 1f; // The current zoom factor
	private boolean rotated = false; // The overlay is rotated 90 degrees for portrait phones
	private Location location = null; // The last known location
	private int viewWidth = 0; // The width and height of the screen
	private int viewHeight = 0;
	private int cellSize = 0; // The width of the left and right panels
	private int unitSize = 0; // The height of one gadget cell in the side panels
	private int hoverZone = -1; // The zone where input traces are currently hovering
	private boolean initialising = true; // The overlay was just created
	private boolean active = false; // There is a camera available to take pictures with
	private boolean captureHeld = false; // The capture button is held
	private boolean focusHeld = false; // The focus button is held
	private boolean busy = false; // Photos are being taken
	private boolean touchingZoom = false; // The touch event is adjusting the zoom
	private String statusText = ""; // Focusing, Photographing and similar messages
	private String idleMessage = ""; // A message to show instead of the controls
	private boolean showMessage = true; // Display the idleMessage
	private int overlayColor = 0xffffff; // Line Colour
	private ZoomModeIcon zoomIcon = new ZoomModeIcon();
	private StarIconDrawable effectIcon = new StarIconDrawable();
	private SizeGlyphDrawable qualityIcon = new SizeGlyphDrawable();
	private CameraModeIcon sceneIcon = new CameraModeIcon();
	private FlashIcon flashIcon = new FlashIcon();
	private ShootingModeIcon shootingIcon = new ShootingModeIcon();
	private VideoIcon videoIcon = new VideoIcon();
	private CameraModeIcon placeholderIcon = new CameraModeIcon();

	ViewfinderOverlay(Vignette ctxt)
	{
		super(ctxt);

		// Draws the placeholder white, with alpha 5a - 768 clamped, so only fairly opaque pixels
		// stay visible (a of 160 gives 32, 255 gives full).
		placeholderIcon.setColorFilter(new ColorMatrixColorFilter(new float[] {0,0,0,0,255, 0,0,0,0,255, 0,0,0,0,255, 0,0,0,5,-768f}));

		viewWidth = Vignette.screenWidth;
		viewHeight = Vignette.screenHeight;

		// Five gadget rows per panel and panels a third of the height wide: 480 high gives unit 96
		// and cell 160.
		unitSize = viewHeight / 5;
		cellSize = viewHeight / 3;

		placeholderIcon.setBounds((viewWidth / 2) - unitSize,(viewHeight / 2) - unitSize,(viewWidth / 2) + unitSize,(viewHeight / 2) + unitSize);

		rightBitmap = Bitmap.createBitmap(cellSize,viewHeight,Bitmap.Config.ARGB_8888);
		fadeBitmap = Bitmap.createBitmap(cellSize,viewHeight,Bitmap.Config.ARGB_8888);
		leftBitmap = Bitmap.createBitmap(cellSize,viewHeight,Bitmap.Config.ARGB_8888);

		rightCanvas = new Canvas(rightBitmap);
		fadeCanvas = new Canvas(fadeBitmap);
		leftCanvas = new Canvas(leftBitmap);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStrokeWidth(0.25f);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setTextSize(viewHeight / 26f);
		textPaint.setTextAlign(Paint.Align.CENTER);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	// Draw an icon and label in the cell at position y (0 to 4) from the left or right edge
	private void drawIconPanel(Canvas c,Drawable icon,String line1,String line2,int y)
	{
		int centerX = (cellSize / 2);

		// In portrait mode (rotated) everything in the panel is horizontal, so we rotate the ENTIRE drawing coordinate system by 90 degrees for this cell

		c.save();

		// Row centre; y 2 with unit 96 gives 240.
		int centerY = (int)(unitSize * (y + 0.5));

		 if(rotated)
			c.rotate(-90f,centerX,centerY);

		// Icons span 8.5 units of this size wide and from 6.5 above to 2 below the row centre;
		// captions sit 5 and 8 units below it.
		int iconSize =  Vignette.screenHeight / 80;


		// Forces the icon white while keeping its own alpha; cleared after drawing because icons
		// are shared.
		icon.setColorFilter(new ColorMatrixColorFilter(new float[] {0,0,0,0,255, 0,0,0,0,255, 0,0,0,0,255, 0,0,0,1,0}));

		// Draw the icon

		icon.setBounds(centerX - (int)(iconSize * 4.25f),centerY - (int)(iconSize * 6.5f),centerX + (int)(iconSize * 4.25f),centerY + (iconSize * 2));

		icon.draw(c);

		icon.clearColorFilter();

		// Draw the two lines of text captions

		float maxWidth = cellSize;

		if(rotated) // In portrait mode (rotated) we need to shorten our text labels
			maxWidth = unitSize;

		float w1 = textPaint.measureText(line1);
		// Squeezes only over-long captions horizontally; the scale is reset after each line
		// because textPaint is shared.
		if(w1 > maxWidth) textPaint.setTextScaleX(maxWidth / w1);
		drawPlainText(c,line1,centerX,centerY + (iconSize * 5));
		textPaint.setTextScaleX(1);

		float w2 = textPaint.measureText(line2);
		if(w2 > maxWidth) textPaint.setTextScaleX(maxWidth / w2);
		drawPlainText(c,line2,centerX,centerY + (iconSize * 8));
		textPaint.setTextScaleX(1);

		c.restore(); // Restore the 90 degree coordinate rotation
	}

	// We draw the line of status text at the top of the screen
	private void drawShadowedText(Canvas c,String txt)
	{
		c.save();

		int cx = Vignette.screenWidth;
		int cy = Vignette.screenHeight;

		int centerX = cx / 2;
		int centerY = Vignette.screenHeight / 26;

		// In portrait mode (rotated) we draw the text horizontally at the top

		if(rotated)
		{
			// Rotating about (h/2, h/2) turns the screen's height into the text's horizontal axis,
			// so the centre becomes h/2.
			c.rotate(-90f,cy / 2,cy / 2);
			centerX = cy / 2;
		}

		// Draw shadow behind

		textPaint.setColor(0x7f000000);

		// The 5 by 5 offsets give 25 half-transparent draws, a soft shadow two pixels wide.
		for(int ox = -2;ox <= 2;ox++)
			for(int oy = -2;oy <= 2;oy++)
				c.drawText(txt,centerX + ox,centerY + oy,textPaint);

		// Draw text

		textPaint.setColor(0xffbfbfbf);
		c.drawText(txt,centerX,centerY,textPaint);

		c.restore();
	}

	// Draw a line of plain white text at the given position
	private void drawPlainText(Canvas c,String txt,int cx,int cy)
	{
		textPaint.setColor(0xffffffff);
		c.drawText(txt,cx,cy,textPaint);
	}

	// We draw the line of status text at the bottom of the screen
	private void drawShadowedTextBottom(Canvas c,String txt)
	{
		c.save();

		int cx = Vignette.screenWidth;
		int cy = Vignette.screenHeight;

		int centerX = cx / 2;
		int centerY = cy - (Vignette.screenHeight / 52);

		// In portrait mode (rotated) we draw the text horizontally at the bottom

		if(rotated)
		{
			c.rotate(-90f,cy / 2,cy / 2);
			centerX = cy / 2;
			centerY = cx - (Vignette.screenHeight / 52);
		}

		// Draw shadow behind

		textPaint.setColor(0x7f000000);

		for(int ox = -2;ox <= 2;ox++)
			for(int oy = -2;oy <= 2;oy++)
				c.drawText(txt,centerX + ox,centerY + oy,textPaint);

		// Draw text

		textPaint.setColor(0xffbfbfbf);
		c.drawText(txt,centerX,centerY,textPaint);

		c.restore();
	}

	// Rebuilds the left, right and fading panel bitmaps from the current settings
	private void redrawOverlays()
	{
		leftBitmap.eraseColor(0);
		strokePaint.setXfermode(null);
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokePaint.setColor(0x5f000000);
		strokePaint.setStrokeWidth(0.5f);
		// The rect starts one cell left of the bitmap, so only the right-hand rounded corners
		// show.
		leftCanvas.drawRoundRect(new RectF(0 - cellSize,unitSize * 0.01f,cellSize - 1,unitSize * 4.99f),unitSize * 0.2f,unitSize * 0.2f,strokePaint);
		strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setColor(0x5f7f7f7f);
		// A circle of radius twice the height, centred far to the right, leaves only a gentle arc
		// inside the panel; SRC_ATOP confines it to pixels already drawn.
		leftCanvas.drawCircle((cellSize * 0.80f) + (viewHeight * 2.0f),viewHeight / 2.0f,viewHeight * 2.0f,strokePaint);
		strokePaint.setXfermode(null);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0x5fffffff);
		strokePaint.setStrokeWidth(viewHeight / 160f);
		leftCanvas.drawRoundRect(new RectF(0 - cellSize,unitSize * 0.01f,cellSize - 1,unitSize * 4.99f),unitSize * 0.2f,unitSize * 0.2f,strokePaint);

		if("crop".equals(zoomMode))
		{
			zoomIcon.mode = 2;
			drawIconPanel(leftCanvas,zoomIcon,LabelFormatter.zoomLabel(zoomMode),"",0);
		}
		else if("zoom".equals(zoomMode))
		{
			zoomIcon.mode = 1;
			drawIconPanel(leftCanvas,zoomIcon,LabelFormatter.zoomLabel(zoomMode),"",0);
		}
		else
		{
			zoomIcon.mode = 0;
			drawIconPanel(leftCanvas,zoomIcon,LabelFormatter.zoomLabel(zoomMode),"",0);
		}

		if(videoCameraButton)
			drawIconPanel(leftCanvas,videoIcon,"Video camera","",4);

		rightBitmap.eraseColor(0);
		strokePaint.setXfermode(null);
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokePaint.setColor(0x5f000000);
		strokePaint.setStrokeWidth(0.5f);
		// Mirror of the left panel: the rect runs past the right edge so only the left corners
		// show.
		rightCanvas.drawRoundRect(new RectF(1,unitSize * 0.01f,cellSize << 1,unitSize * 4.99f),unitSize * 0.2f,unitSize * 0.2f,strokePaint);
		strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setColor(0x5f7f7f7f);
		rightCanvas.drawCircle((cellSize * 0.20f) - (viewHeight * 2.0f),viewHeight / 2.0f,viewHeight * 2.0f,strokePaint);
		strokePaint.setXfermode(null);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0x5fffffff);
		strokePaint.setStrokeWidth(viewHeight / 160f);
		rightCanvas.drawRoundRect(new RectF(1,unitSize * 0.01f,cellSize << 1,unitSize * 4.99f),unitSize * 0.2f,unitSize * 0.2f,strokePaint);

		String favouriteName = PreferenceStore.getString("favouritename","");

		if((favouriteName != null) && !"".equals(favouriteName))
		{
			drawIconPanel(rightCanvas,effectIcon,LabelFormatter.formatLabel(favouriteName),"",0);
		}
		else
		{
			String fe = PreferenceStore.getString("filtername","None");
			String fr = PreferenceStore.getString("framename","None");

			drawIconPanel(rightCanvas,effectIcon,"None".equals(fe) == true ? "No effect" : fe.substring(0,1).toUpperCase() + fe.substring(1),"None".equals(fr) == true ? "No frame" : fr.substring(0,1).toUpperCase() + fr.substring(1),0);
		}

		String jq = PreferenceStore.getString("jpegquality","normal");

		// Shape index: low 0, fine 2, superfine 3, normal or anything unknown 1.
		int qt = "low".equals(jq) ? 0 : "fine".equals(jq) ? 2 : "superfine".equals(jq) ? 3 : 1;
		String q = null;
		int qu = 0;

		if("S".equals("S"))
		{
			qu = 0;
			q = "0.3MP";
		}
		else if("L".equals("S"))
		{
			qu = 2;
			q = PreferenceStore.getString("largesize","1.9") + "MP";
		}
		else if("XL".equals("S"))
		{
			qu = 3;
			q = "3.1MP";
		}
		else if("XXL".equals("S"))
		{
			qu = 4;
			q = "5.0MP";
		}
		else if("XXXL".equals("S"))
		{
			qu = 5;
			q = "8.0MP";
		}
		else
		{
			qu = 1;
			q = "0.8MP";
		}

		qualityIcon.shape = qt;
		qualityIcon.sizeIndex = qu;

		drawIconPanel(rightCanvas,qualityIcon,q,LabelFormatter.formatLabel(jq),1);

		String sm = PreferenceStore.getString("scenemode","auto");
		String wb = PreferenceStore.getString("whitebalance","auto");
		String is = PreferenceStore.getString("sensitivity","auto");
		String fm = PreferenceStore.getString("focusmode","auto");

		// Build a list of the non-automatic camera settings; the first two become the captions
		String[] modes = ("," + LabelFormatter.formatLabel(sm) + ",," + LabelFormatter.formatLabel(wb) + ",," + LabelFormatter.formatLabel(is) + ",," + LabelFormatter.formatLabel(fm) + ",").replace("," + LabelFormatter.formatLabel("auto") + ",","").split(",");

		// The labels are joined as ",A,,B,,C,,D," and each ",Auto," pair is removed, so what is
		// left splits into an empty entry before every remaining label. Indices 1 and 3 are the
		// first two non-automatic settings: only white balance "Daylight" and sensitivity "400"
		// set gives ",Daylight,,400," and modes = {"", "Daylight", "", "400"}. With one setting
		// left, index 3 throws and the single-line form is used; with none, index 1 throws and
		// "Auto" is shown. A comma inside a label would shift the indices.
		try
		{
			drawIconPanel(rightCanvas,sceneIcon,modes[1],modes[3],2);
		}
		catch(Exception e)
		{
			try
			{
				drawIconPanel(rightCanvas,sceneIcon,modes[1],"",2);
			}
			catch(Exception e2)
			{
				drawIconPanel(rightCanvas,sceneIcon,"Auto","",2);
			}
		}

		if(flashEnabled)
		{
			String flashMode = PreferenceStore.getString("flashmode","auto");

			if("off".equals(flashMode))
				flashIcon.mode = 1;
			else if("auto".equals(flashMode))
				flashIcon.mode = 0;
			else if("on".equals(flashMode))
				flashIcon.mode = 2;

			drawIconPanel(rightCanvas,flashIcon,LabelFormatter.flashLabel(flashMode),"",3);
		}


		if("normal".equals(shootingMode))
			shootingIcon.mode = 0;
		else if("fixed focus".equals(shootingMode))
			shootingIcon.mode = 1;
		else if("fast shot".equals(shootingMode))
			shootingIcon.mode = 2;
		else if("blind".equals(shootingMode))
			shootingIcon.mode = 3;
		else if("self timer".equals(shootingMode))
			shootingIcon.mode = 5;
		else if("filmstrip".equals(shootingMode))
			shootingIcon.mode = 4;
		else if("steady shot".equals(shootingMode))
			shootingIcon.mode = 6;
		else if("time lapse".equals(shootingMode))
			shootingIcon.mode = 7;
		else if("strip".equals(shootingMode))
			shootingIcon.mode = 8;
		else if("grid".equals(shootingMode))
			shootingIcon.mode = 9;
		else if("double".equals(shootingMode))
			shootingIcon.mode = 10;

		if("self timer".equals(shootingMode))
		{
			String time = PreferenceStore.getString("selftimertime","");

			drawIconPanel(rightCanvas,shootingIcon,time + "s","",4);
		}
		else if("time lapse".equals(shootingMode))
		{
			String time = PreferenceStore.getString("timelapsetime","");

			drawIconPanel(rightCanvas,shootingIcon,time + "s","",4);
		}
		else
			drawIconPanel(rightCanvas,shootingIcon,LabelFormatter.formatLabel(shootingMode),"",4);

		fadeBitmap.eraseColor(0);
		strokePaint.setXfermode(null);
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokePaint.setColor(0x5f000000);
		strokePaint.setStrokeWidth(0.5f);
		// Fading panel drawn while busy: a back box in the lower rows and, unless tapshutter is
		// set, a round shutter button centred one unit down.
		fadeCanvas.drawRoundRect(new RectF(cellSize * 0.50f,unitSize * 3.20f,cellSize << 1,unitSize * 4.80f),unitSize * 0.2f,unitSize * 0.2f,strokePaint);
		if(PreferenceStore.getFlag("tapshutter") == false)
		{
			strokePaint.setColor(0x5f7f7f7f);
			fadeCanvas.drawCircle((cellSize * 0.60f),unitSize,cellSize * 0.39f,strokePaint);
		}
		strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setColor(0x5f7f7f7f);
		fadeCanvas.drawCircle((cellSize * 0.60f) - (unitSize * 4),unitSize * 4.0f,unitSize * 4.0f,strokePaint);
		if(PreferenceStore.getFlag("tapshutter") == false)
		{
			strokePaint.setColor(0x5f000000);
			fadeCanvas.drawCircle((cellSize * 0.65f),unitSize,cellSize * 0.39f,strokePaint);
			strokePaint.setColor(0x5f7f7f7f);
			fadeCanvas.drawCircle((cellSize * 0.65f),unitSize,cellSize * 0.25f,strokePaint);
			strokePaint.setColor(0x5f000000);
			fadeCanvas.drawCircle((cellSize * 0.60f),unitSize,cellSize * 0.25f,strokePaint);
			strokePaint.setXfermode(null);

			strokePaint.setColor(0x9e3f0000);
			fadeCanvas.drawCircle((cellSize * 0.60f),unitSize,cellSize * 0.23f,strokePaint);
			strokePaint.setColor(0x9ebe7f7f);
			fadeCanvas.drawCircle((cellSize * 0.60f),unitSize,cellSize * 0.20f,strokePaint);
			strokePaint.setColor(0x9e3f0000);
			fadeCanvas.drawCircle((cellSize * 0.63f),unitSize,cellSize * 0.20f,strokePaint);
		}
		strokePaint.setXfermode(null);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0x5fffffff);
		strokePaint.setStrokeWidth(viewHeight / 160f);
		fadeCanvas.drawRoundRect(new RectF(cellSize * 0.50f,unitSize * 3.20f,cellSize << 1,unitSize * 4.80f),unitSize * 0.2f,unitSize * 0.2f,strokePaint);
		if(PreferenceStore.getFlag("tapshutter") == false)
			fadeCanvas.drawCircle((cellSize * 0.60f),unitSize,cellSize * 0.39f,strokePaint);
		strokePaint.setStrokeWidth((cellSize * 0.05f));
		strokePaint.setColor(0xffffffff);
		// Two strokes forming a left-pointing chevron inside the back box.
		fadeCanvas.drawLines(new float[] {(cellSize * 0.80f),unitSize * 3.80f,
				                           (cellSize * 0.70f),unitSize * 4.00f,
				                           (cellSize * 0.70f),unitSize * 4.00f,
				                           (cellSize * 0.80f),unitSize * 4.20f},strokePaint);
	}

	private void pressFocus()
	{
		// Blind mode never marks the overlay busy, so its panels never switch to the busy set.
		busy = !"blind".equals(PreferenceStore.getString("shootingmode","normal"));

		if((focusHeld == false) && (active == true))
		{
			focusHeld = true;
			onFocusStart();
		}

		invalidate();
	}

	private void releaseFocus()
	{
		if(focusHeld == true)
		{
			focusHeld = false;
			onFocusEnd();
		}

		invalidate();
	}

	private void pressCapture()
	{
		busy = !"blind".equals(PreferenceStore.getString("shootingmode","normal"));

		if((captureHeld == false) && (active == true))
		{
			captureHeld = true;
			onCaptureStart();
		}

		invalidate();
	}

	private void releaseCapture()
	{
		if(captureHeld == true)
		{
			captureHeld = false;
			onCaptureEnd();
		}

		invalidate();
	}

	/**
	 * Capture is dropped without onCaptureEnd; focus ends only if it was held; onCancel always
	 * runs.
	 */
	private void cancelCapture()
	{
		// Cancel

		captureHeld = false;

		if(focusHeld == true)
		{
			focusHeld = false;
			onFocusEnd();
		}

		busy = false;
		onCancel();
		invalidate();
	}

	public final void reloadSettings()
	{
		// A pending status message keeps the overlay busy across a settings reload; without one the
		// capture is over.
		busy = !"".equals(statusText);
		touchingZoom = false;

		String frameSpecification = PreferenceStore.getString("frame","100, 75, 100, 75, 100, 75, 100, 75, 0");

		int frameLeft = 100; // Default full size frame
		int frameTop = 75;
		int frameRight = 100;
		int frameBottom = 75;

		try
		{
			// The spec is left, top, right, bottom and one more field that is not read. If parsing
			// stops partway, fields already parsed keep their values and the rest keep the
			// defaults.
			String[] frameCoordinates = frameSpecification.split(",");
			frameLeft = Integer.parseInt(frameCoordinates[0].trim());
			frameTop = Integer.parseInt(frameCoordinates[1].trim());
			frameRight = Integer.parseInt(frameCoordinates[2].trim());
			frameBottom = Integer.parseInt(frameCoordinates[3].trim());
		}
		catch(Exception e)
		{
		}

		// The frame extents are given in percent of half the preview size, measured from its centre

		if(Vignette.previewWidth > Vignette.previewHeight) // The main display orientation is landscape
			frameRect = new RectF((frameLeft * Vignette.previewWidth) / -200f,(frameTop * Vignette.previewWidth) / -200f,(frameRight * Vignette.previewWidth) / 200f,(frameBottom * Vignette.previewWidth) / 200f);
		else // The main display orientation is portrait
			frameRect = new RectF((frameTop * Vignette.previewHeight) / -200f,(frameRight * Vignette.previewHeight) / -200f,(frameBottom * Vignette.previewHeight) / 200f,(frameLeft * Vignette.previewHeight) / 200f);

		// Each extent is a percentage of half the preview width (landscape) or height (portrait),
		// measured out from the centre; the defaults on an 800 wide landscape preview give -400,
		// -300, 400, 300, an 800 by 600 frame. In portrait the four fields move round one place to
		// follow the 90 degree turn.
		float oxf = (Vignette.screenWidth - Vignette.previewWidth) / 2f;
		float oyf = (Vignette.screenHeight - Vignette.previewHeight) / 2f;

		// Moves the frame from centre-relative to screen coordinates, adding half the preview size
		// plus the letterbox margin; an 854 wide screen with an 800 wide preview adds 27 to each
		// x.
		frameRect.left += (Vignette.previewWidth / 2) + oxf;
		frameRect.top += (Vignette.previewHeight / 2) + oyf;
		frameRect.right += (Vignette.previewWidth / 2) + oxf;
		frameRect.bottom += (Vignette.previewHeight / 2) + oyf;

		// Now get the current settings for the viewfinder mode

		shootingMode = PreferenceStore.getString("shootingmode","normal");
		viewfinderMode = PreferenceStore.getString("viewfindermode","normal");
		zoomMode = PreferenceStore.getString("zoommode","off");
		videoCameraButton = PreferenceStore.getFlag("videocamerabutton");
		geotagEnabled = "off".equals(PreferenceStore.getString("geotag","off")) == false;
		flashEnabled = "off".equals(PreferenceStore.getString("flashmodevalues","off")) == false;
		hoverZone = -1;

		setPhotoCount(VIE.countVieFiles()); // Initialise the photo count

		// Must follow the mode fields above, which the panel drawing reads.
		redrawOverlays();
		invalidate();
	}

	public final void setOverlayColor(int col)
	{
		overlayColor = col;
		invalidate();
	}

	public final void setLocation(Location lct)
	{
		location = lct;
		invalidate();
	}

	public final void setStatusText(String txt)
	{
		statusText = txt;
		busy = busy || !"".equals(statusText);
		invalidate();
	}

	public final void setActive(boolean a)
	{
		// Acts only on a change of state. On activation the message stays up only if an idle
		// message is set.
		if((a == true) && (active == false))
		{
			active = true;
			showMessage = "".equals(idleMessage) == false;
			initialising = false;
			captureHeld = false;
			focusHeld = false;
			reloadSettings();
		}
		else if((active == true) && (a == false))
		{
			active = false;
			showMessage = true;
			invalidate();
		}
	}

	public final float getZoom()
	{
		return(zoomFactor);
	}

	public final void setPhotoCount(int c)
	{
		photoCount = c;
		invalidate();
	}

	public final void setIdleMessage(String txt)
	{
		idleMessage = txt;
		// The message shows whenever text is set or the camera is inactive.
		showMessage = ("".equals(txt) == false) || (active == false);
		invalidate();
	}

	public final void setRotated(boolean r)
	{
		// Panel bitmaps bake the rotation in, so they are rebuilt only when it changes.
		if(rotated != r)
		{
			rotated = r;

			redrawOverlays();
			invalidate();
		}
	}

	/**
	 * Empty hooks; a subclass can override them.
	 */
	void onZone1Tap()
	{
	}

	void onZone2Tap()
	{
	}

	void onZone3Tap()
	{
	}

	void onZone4Tap()
	{
	}

	void onZone5Tap()
	{
	}

	void onZone6Tap()
	{
	}

	void onZone7Tap()
	{
	}

	void onFocusStart()
	{
	}

	void onFocusEnd()
	{
	}

	void onCaptureStart()
	{
	}

	void onCaptureEnd()
	{
	}

	void onCancel()
	{
	}

	@Override
	protected void onDraw(Canvas c)
	{
		// If we are being asked to draw, but frameRect hasn't been set yet, just draw a black background
		// and check the preferences again

		if(frameRect == null)
		{
			c.drawColor(0xff000000);
			// reloadSettings sets frameRect and invalidates, so the next pass draws normally.
			reloadSettings(); // Look up preferences again and initialise
			return;
		}

		if(showMessage == true)
		{
			// A message snaps every panel shut at once, with no slide.
			sidePanelProgress = 0;
			zoomProgress = 0;
			fadePanelProgress = 0;
		}

		long frameTime = System.currentTimeMillis();
		// Step size is the elapsed time over 250 ms, so a full 0 to 1 slide takes about a quarter
		// of a second; 40 ms between frames gives a step of 0.16.
		float frameStep = (frameTime - lastFrameTime) / 250f; // Calculate a frameStep based on the passage of time between frames
		if(lastFrameTime == 0)
			frameStep = 0; // This is the first frame of this sequence
		// The timestamp is cleared every frame and set again only by a panel that is still moving,
		// so the first frame after an idle spell gets a step of 0 instead of one huge jump.
		lastFrameTime = 0;

		// The left panels hide while zooming, busy or showing a message. The invalidated right
		// strip is two cells wide because the fade bitmap sits one cell to the left of the right
		// panel.
		if((touchingZoom == true) || (busy == true) || (showMessage == true))
		{
			if(sidePanelProgress > 0)
			{
				sidePanelProgress -= frameStep;
				lastFrameTime = System.currentTimeMillis();
				invalidate(0,0,cellSize,viewHeight);
				invalidate(viewWidth - (cellSize << 1),0,viewWidth,viewHeight);
			}
		}
		else
		{
			if(sidePanelProgress < 1)
			{
				sidePanelProgress += frameStep;
				lastFrameTime = System.currentTimeMillis();
				invalidate(0,0,cellSize,viewHeight);
				invalidate(viewWidth - (cellSize << 1),0,viewWidth,viewHeight);
			}
		}

		if((busy == true) || (showMessage == true))
		{
			if(zoomProgress > 0)
			{
				zoomProgress -= frameStep;
				lastFrameTime = System.currentTimeMillis();
				invalidate(0,0,cellSize,viewHeight);
			}
		}
		else
		{
			if(zoomProgress < 1)
			{
				zoomProgress += frameStep;
				lastFrameTime = System.currentTimeMillis();
				invalidate(0,0,cellSize,viewHeight);
			}
		}

		// The fading panel is the reverse of the others: it shows only while busy and no message
		// is up.
		if((busy == false) || (showMessage == true))
		{
			if(fadePanelProgress > 0)
			{
				fadePanelProgress -= frameStep;
				lastFrameTime = System.currentTimeMillis();
				invalidate(viewWidth - (cellSize << 1),0,viewWidth,viewHeight);
			}
		}
		else
		{
			if(fadePanelProgress < 1)
			{
				fadePanelProgress += frameStep;
				lastFrameTime = System.currentTimeMillis();
				invalidate(viewWidth - (cellSize << 1),0,viewWidth,viewHeight);
			}
		}

		// Ensure limits

		if(sidePanelProgress < 0)
			sidePanelProgress = 0;
		else if(sidePanelProgress > 1)
			sidePanelProgress = 1;

		if(fadePanelProgress < 0)
			fadePanelProgress = 0;
		else if(fadePanelProgress > 1)
			fadePanelProgress = 1;

		if(zoomProgress < 0)
			zoomProgress = 0;
		else if(zoomProgress > 1)
			zoomProgress = 1;

		// lp and zp ease out (sin) and rp eases in (1 - cos); at progress 0.5, lp is 0.707 and rp
		// is 0.293.
		float lp = (float)Math.sin(Math.PI * sidePanelProgress / 2.0);
		float zp = (float)Math.sin(Math.PI * zoomProgress / 2.0);
		float rp = 1.0f - (float)Math.cos(Math.PI * fadePanelProgress / 2.0);

		RectF fr = new RectF(frameRect);

		// Apply zoom
		if("off".equals(zoomMode) == false)
		{
			// Zoom scales the frame about the screen centre by zoomFactor, which stays between 0.1
			// and 1, so a lower factor shows a smaller frame.
			Matrix mat = new Matrix();
			mat.setScale(zoomFactor,zoomFactor,viewWidth / 2,viewHeight / 2);
			mat.mapRect(fr);
		}

		if("framed".equals(viewfinderMode) == true)
			c.drawColor(0xff000000);
		else
			c.drawColor(0x7f000000);

		strokePaint.setStyle(Paint.Style.FILL);
		// SRC with colour 0 writes transparent pixels, cutting the frame out of the dark wash
		// instead of painting over it.
		strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC)); // Cut a transparent hole through the background so the preview shows through
		strokePaint.setColor(0);
		c.drawRect(fr,strokePaint);

		// Guide line colours fade out as the side panels slide in
		int tintCol = 0x7f000000 + ((int)((1.0f - lp) * 128.0f) << 24) + (overlayColor & ((int)((1.0f - lp) * 255.0f) * 0x010101));
		// tintCol alpha runs from 0xff (0x7f plus 128 shifted into the top byte) at lp 0 down to
		// 0x7f at lp 1. Its colour is overlayColor ANDed with the same byte in every channel, a
		// bit mask rather than a scale, so the guide colour drops bits on its way to black.
		// mainTint is black with alpha going from 127 to 0.
		int mainTint = (int)(((1.0f - lp) * 127.0f)) << 24;

		if((showMessage == false) && ("blind".equals(shootingMode) == false))
		{
			if("thirds".equals(viewfinderMode))
			{
				strokePaint.setStyle(Paint.Style.STROKE);

				strokePaint.setStrokeWidth(4.0f);
				strokePaint.setColor(mainTint);
				// SRC makes the guide lines replace the transparent hole pixels rather than blend
				// with them. The wide dark line goes down first and the narrow tinted line over
				// it.
				strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
				c.drawLine(fr.left,((fr.top + fr.top + fr.bottom) / 3),fr.right,((fr.top + fr.top + fr.bottom) / 3),strokePaint);
				c.drawLine(fr.left,((fr.top + fr.bottom + fr.bottom) / 3),fr.right,((fr.top + fr.bottom + fr.bottom) / 3),strokePaint);
				c.drawLine(((fr.left + fr.left + fr.right) / 3),fr.top,((fr.left + fr.left + fr.right) / 3),fr.bottom,strokePaint);
				c.drawLine(((fr.left + fr.right + fr.right) / 3),fr.top,((fr.left + fr.right + fr.right) / 3),fr.bottom,strokePaint);

				strokePaint.setStrokeWidth(2.0f);
				strokePaint.setColor(tintCol);
				c.drawLine(fr.left,((fr.top + fr.top + fr.bottom) / 3),fr.right,((fr.top + fr.top + fr.bottom) / 3),strokePaint);
				c.drawLine(fr.left,((fr.top + fr.bottom + fr.bottom) / 3),fr.right,((fr.top + fr.bottom + fr.bottom) / 3),strokePaint);
				c.drawLine(((fr.left + fr.left + fr.right) / 3),fr.top,((fr.left + fr.left + fr.right) / 3),fr.bottom,strokePaint);
				c.drawLine(((fr.left + fr.right + fr.right) / 3),fr.top,((fr.left + fr.right + fr.right) / 3),fr.bottom,strokePaint);
			}
			else if("golden".equals(viewfinderMode))
			{
				strokePaint.setStyle(Paint.Style.STROKE);

				strokePaint.setStrokeWidth(4.0f);
				strokePaint.setColor(mainTint);
				strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
				c.drawLine(fr.left,fr.top + (fr.height() * 0.618f),fr.right,fr.top + (fr.height() * 0.618f),strokePaint);
				c.drawLine(fr.left,fr.top + (fr.height() * 0.382f),fr.right,fr.top + (fr.height() * 0.382f),strokePaint);
				c.drawLine(fr.left + (fr.width() * 0.618f),fr.top,fr.left + (fr.width() * 0.618f),fr.bottom,strokePaint);
				c.drawLine(fr.left + (fr.width() * 0.382f),fr.top,fr.left + (fr.width() * 0.382f),fr.bottom,strokePaint);

				strokePaint.setStrokeWidth(2.0f);
				strokePaint.setColor(tintCol);
				c.drawLine(fr.left,fr.top + (fr.height() * 0.618f),fr.right,fr.top + (fr.height() * 0.618f),strokePaint);
				c.drawLine(fr.left,fr.top + (fr.height() * 0.382f),fr.right,fr.top + (fr.height() * 0.382f),strokePaint);
				c.drawLine(fr.left + (fr.width() * 0.618f),fr.top,fr.left + (fr.width() * 0.618f),fr.bottom,strokePaint);
				c.drawLine(fr.left + (fr.width() * 0.382f),fr.top,fr.left + (fr.width() * 0.382f),fr.bottom,strokePaint);
			}
			else // Corner marks
			{
				Matrix mat = new Matrix();
				// Corner marks sit on the frame shrunk to 88% about the screen centre; each arm is
				// a third of the frame's width or height.
				mat.setScale(0.88f,0.88f,viewWidth / 2,viewHeight / 2);
				mat.mapRect(fr);

				strokePaint.setStyle(Paint.Style.STROKE);

				strokePaint.setStrokeWidth(4.0f);
				strokePaint.setColor(mainTint);
				strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC)); // Dark outline first
				c.drawLine(fr.left,fr.top,(fr.left + fr.left + fr.right) / 3,fr.top,strokePaint);
				c.drawLine(fr.left,fr.top,fr.left,(fr.top + fr.top + fr.bottom) / 3,strokePaint);
				c.drawLine(fr.right,fr.top,(fr.left + fr.right + fr.right) / 3,fr.top,strokePaint);
				c.drawLine(fr.right,fr.top,fr.right,(fr.top + fr.top + fr.bottom) / 3,strokePaint);
				c.drawLine(fr.left,fr.bottom,(fr.left + fr.left + fr.right) / 3,fr.bottom,strokePaint);
				c.drawLine(fr.left,fr.bottom,fr.left,(fr.top + fr.bottom + fr.bottom) / 3,strokePaint);
				c.drawLine(fr.right,fr.bottom,(fr.left + fr.right + fr.right) / 3,fr.bottom,strokePaint);
				c.drawLine(fr.right,fr.bottom,fr.right,(fr.top + fr.bottom + fr.bottom) / 3,strokePaint);

				strokePaint.setStrokeWidth(2.0f);
				strokePaint.setColor(tintCol); // Then the tinted line on top
				c.drawLine(fr.left,fr.top,(fr.left + fr.left + fr.right) / 3,fr.top,strokePaint);
				c.drawLine(fr.left,fr.top,fr.left,(fr.top + fr.top + fr.bottom) / 3,strokePaint);
				c.drawLine(fr.right,fr.top,(fr.left + fr.right + fr.right) / 3,fr.top,strokePaint);
				c.drawLine(fr.right,fr.top,fr.right,(fr.top + fr.top + fr.bottom) / 3,strokePaint);
				c.drawLine(fr.left,fr.bottom,(fr.left + fr.left + fr.right) / 3,fr.bottom,strokePaint);
				c.drawLine(fr.left,fr.bottom,fr.left,(fr.top + fr.bottom + fr.bottom) / 3,strokePaint);
				c.drawLine(fr.right,fr.bottom,(fr.left + fr.right + fr.right) / 3,fr.bottom,strokePaint);
				c.drawLine(fr.right,fr.bottom,fr.right,(fr.top + fr.bottom + fr.bottom) / 3,strokePaint);
			}
		}
		else
		{
			// An opaque fill also covers the hole, so blind mode and message mode hide the preview
			// entirely.
			c.drawColor(0xff000000);
		}

		if(showMessage == false)
		{
			if((touchingZoom == true) || (busy == true))
				drawShadowedTextBottom(c,statusText);
			else if(photoCount == 1)
				drawShadowedTextBottom(c,"Processing 1 photo...");
			else if(photoCount > 1)
				drawShadowedTextBottom(c,"Processing " + photoCount + " photos...");

			if(geotagEnabled == true)
			{
				if(location == null)
					drawShadowedText(c,"Waiting for location");
				else
					drawShadowedText(c,"Location accuracy " + (int)location.getAccuracy() + " metres");
			}
		}
		else
		{
			if("".equals(idleMessage) == false)
				drawShadowedTextBottom(c,idleMessage);
			else if(initialising)
				drawShadowedTextBottom(c,"Initialising camera...");
			else
				drawShadowedTextBottom(c,"Please wait...");

			// In portrait mode (rotated) the placeholder icon is drawn in a rotated coordinate system

			if(rotated == true)
			{
				c.save();
				c.rotate(-90f,viewWidth / 2,viewHeight / 2);
				placeholderIcon.draw(c);
				c.restore();
			}
			else
			{
				placeholderIcon.draw(c);
			}
		}

		// Fading side panel

		if(rp > 0)
		{
			strokePaint.setXfermode(null); // Normal blending
			int fadeCol = (int)(0xff * rp);
			strokePaint.setColor(fadeCol << 24);
			// The paint alpha (rp times 255) fades the whole bitmap. Its x follows lp, keeping it
			// just left of the right panel as that slides.
			c.drawBitmap(fadeBitmap,(viewWidth - (cellSize * lp)) - cellSize,0,strokePaint);
		}

		// Draw left and right gadget panels

		if(lp > 0)
		{
			strokePaint.setXfermode(null); // Normal blending
			strokePaint.setColor(0xffffffff);

			c.drawBitmap(rightBitmap,(viewWidth - (cellSize * lp)),0,strokePaint);

			strokePaint.setXfermode(null); // Normal blending
			strokePaint.setColor(0xffffffff);
			c.drawBitmap(leftBitmap,((cellSize * lp)) - cellSize,0,strokePaint);
		}

		if((hoverZone > 0) && (busy == false)) // The user's finger is hovering over gadget zone 1 to 7 to select a control; zone 0 is the shutter
		{
			strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			strokePaint.setStrokeWidth(0.5f);
			// Four concentric screen-blended circles brighten towards the centre.
			strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN)); // Use screen blending to lighten the highlight
			strokePaint.setColor(0xff7f3f00);
			int selRadius  = unitSize / 2;
			if(hoverZone == 1) // Left zoom mode icon
			{
				c.drawCircle(cellSize / 2,selRadius,selRadius,strokePaint);
				c.drawCircle(cellSize / 2,selRadius,selRadius - 2,strokePaint);
				c.drawCircle(cellSize / 2,selRadius,selRadius - 4,strokePaint);
				c.drawCircle(cellSize / 2,selRadius,selRadius - 6,strokePaint);
			}
			else if(hoverZone == 7) // Left video camera icon
			{
				c.drawCircle(cellSize / 2,(int)(unitSize * 4.5),selRadius,strokePaint);
				c.drawCircle(cellSize / 2,(int)(unitSize * 4.5),selRadius - 2,strokePaint);
				c.drawCircle(cellSize / 2,(int)(unitSize * 4.5),selRadius - 4,strokePaint);
				c.drawCircle(cellSize / 2,(int)(unitSize * 4.5),selRadius - 6,strokePaint);
			}
			else if(hoverZone > 1)
			{
				// Right zones map to rows by zone - 1.5 units: zone 2 is centred at 0.5 units,
				// zone 6 at 4.5.
				c.drawCircle(viewWidth - (cellSize / 2),(int)(unitSize * (hoverZone - 1.5)),selRadius,strokePaint);
				c.drawCircle(viewWidth - (cellSize / 2),(int)(unitSize * (hoverZone - 1.5)),selRadius - 2,strokePaint);
				c.drawCircle(viewWidth - (cellSize / 2),(int)(unitSize * (hoverZone - 1.5)),selRadius - 4,strokePaint);
				c.drawCircle(viewWidth - (cellSize / 2),(int)(unitSize * (hoverZone - 1.5)),selRadius - 6,strokePaint);
			}
		}

		// Draw the zoom scrollbar for zoom modes other than "off"

		if("off".equals(zoomMode) == false)
		{
			int circleSize = Vignette.screenHeight / 40; // Size of zoom scrollbar circle
			float zpTravel = viewHeight - unitSize; // Length of the zoom scrollbar track
			// At zp 0 the bar sits half a cell off the left edge; at zp 1 it is centred in the
			// left panel.
			int xco = (int)(cellSize * zp) - (cellSize / 2); // Circle x co-ordinate, sliding in with the zoom animation

			if(videoCameraButton == true)
				zpTravel -= unitSize;

			strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			strokePaint.setXfermode(null); // Normal blending
			strokePaint.setStrokeWidth(2f);
			strokePaint.setColor(0xffbfbfbf);
			// Knob y is unitSize + (zoomFactor - 0.05) * track, so 0.1 sits at the "+" end (5%
			// down) and 1.0 at the "-" end (95% down).
			c.drawCircle(xco,((zoomFactor - 0.05f) * zpTravel) + unitSize,circleSize,strokePaint);
			c.drawLine(xco,unitSize + (0.05f * zpTravel),xco,unitSize + (0.95f * zpTravel),strokePaint);
			drawPlainText(c,"+",xco - (Vignette.screenHeight / 26) - circleSize,(int)(unitSize + (0.05f * zpTravel) + (Vignette.screenHeight / 104f)));
			drawPlainText(c,"-",xco - (Vignette.screenHeight / 26) - circleSize,(int)(unitSize + (0.95f * zpTravel) + (Vignette.screenHeight / 104f)));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ok = false;

		// Returning false while a message shows hands the key back to the system.
		if((isFocusable() == true) && (showMessage == false))
		{
			// Back is taken only while busy; otherwise it falls through unhandled.
			if((busy == true) && (keyCode == KeyEvent.KEYCODE_BACK)) // Cancel
			{
				cancelCapture();
				ok = true;
			}
			else if(keyCode == KeyEvent.KEYCODE_FOCUS)
			{
				// Repeats of a held key are ignored so one press focuses once.
				if(event.getRepeatCount() == 0)
				{
					// Releasing first forces a fresh focus cycle even if focus is already held.
					releaseFocus();
					pressFocus();
				}

				ok = true;
			}
			else if((keyCode == KeyEvent.KEYCODE_CAMERA) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))
			{
				if(event.getRepeatCount() == 0)
					pressCapture();

				ok = true;
			}
			else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			{
				if(PreferenceStore.getFlag("volumeshutter") == true)
				{
					if(event.getRepeatCount() == 0)
						pressCapture();

					ok = true;
				}
				else
				{
					// Volume up moves toward the "+" end, lowering the factor; both keys clamp it
					// to 0.1 to 1.
					zoomFactor -= 0.1f;
					if(zoomFactor < 0.1f)
						zoomFactor = 0.1f;
					invalidate();
					ok = true;
				}
			}
			else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				if(PreferenceStore.getFlag("volumeshutter") == true)
				{
					if(event.getRepeatCount() == 0)
						pressCapture();
					ok = true;
				}
				else
				{
					zoomFactor += 0.1f;
					if(zoomFactor > 1f)
						zoomFactor = 1f;
					invalidate();
					ok = true;
				}
			}
		}

		return(ok);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean ok = false;

		if((isFocusable() == true) && (showMessage == false))
		{
			if((keyCode == KeyEvent.KEYCODE_CAMERA) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))
			{
				if(event.getRepeatCount() == 0)
					releaseCapture();

				ok = true;
			}
			else if((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (PreferenceStore.getFlag("volumeshutter") == true))
			{
				if(event.getRepeatCount() == 0)
					releaseCapture();

				ok = true;
			}
			else if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (PreferenceStore.getFlag("volumeshutter") == true))
			{
				if(event.getRepeatCount() == 0)
					releaseCapture();

				ok = true;
			}
		}

		return(ok);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ok = false;

		if((showMessage == false) && (isFocusable() == true) && ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_MOVE)))
		{
			float oldZoom = zoomFactor;

			// A zoom drag starts only on a down press in the left panel below the zoom-mode cell
			// (and above the video cell if shown), when not busy and zoom is not off. Once
			// started, every move or up adjusts zoom, wherever it is.
			if((busy == false) && (event.getAction() == MotionEvent.ACTION_DOWN) && (event.getX() < cellSize) && (event.getY() > unitSize) && ((event.getY() < (Vignette.screenHeight - unitSize)) || (videoCameraButton == false)) && ("off".equals(zoomMode) == false))
			{
				touchingZoom = true;
				invalidate();
			}

			if(touchingZoom == true)
			{
				// The track is cut into 11 steps below the top cell, or 10 steps between top and
				// bottom cells when the video button is shown.
				int zoomDepth = (Vignette.screenHeight - unitSize) / 11;

				if(videoCameraButton == true)
					zoomDepth = (Vignette.screenHeight - (unitSize << 1)) / 10;

				// Integer division snaps to 0.1 steps: height 480 and unit 96 give a depth of 34,
				// and a touch at y 200 gives 104 / 34 = 3, so 0.3. The result is clamped to 0.1 to
				// 1.
				zoomFactor = ((((int)event.getY()) - unitSize) / zoomDepth) * 0.1f;
				if(zoomFactor < 0.1f)
					zoomFactor = 0.1f;
				if(zoomFactor > 1f)
					zoomFactor = 1f;

				if(zoomFactor != oldZoom)
					invalidate();

				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					touchingZoom = false;
					invalidate();
				}

				ok = true;
			}
			else
			{
				int oldZone = hoverZone;

				// Zone 0 is the middle of the screen (shutter), 1 the top left cell, 7 the bottom
				// left video cell, and 2 to 6 the five right rows (row + 2).
				hoverZone = -1;

				// Once a gesture lands on the shutter it stays zone 0 until the up event resets
				// it.
				if(oldZone == 0) // Pressing the shutter
					hoverZone = 0;
				else if((event.getX() > cellSize) && (event.getX() < ((viewWidth - cellSize)))) // The user's finger is in gadget zone 0, which is the shutter
					hoverZone = 0;
				else if((event.getX() < cellSize) && (event.getY() < unitSize))
					hoverZone = 1;
				else if((videoCameraButton == true) && (event.getX() < cellSize) && (event.getY() > (Vignette.screenHeight - unitSize)))
					hoverZone = 7; // The video camera button at the bottom of the left panel
				else if(event.getX() > (viewWidth - cellSize))
					hoverZone = (int)(event.getY() / unitSize) + 2; // Zones 2 to 6 are in the right screen panel

				// The flash row (zone 5) is dead when flash is disabled, unless busy, when it
				// serves as cancel.
				if(((hoverZone == 5) && (flashEnabled == false)) && (busy == false))
					hoverZone = -1;

				// While busy only the shutter and right zones 2, 3, 5 and 6 respond, matching the
				// fading panel.
				if((busy == true) && (hoverZone != 0) && (hoverZone != 2) && (hoverZone != 3) && (hoverZone != 5) && (hoverZone != 6))
					hoverZone = -1;

				if((event.getAction() == MotionEvent.ACTION_DOWN) && (hoverZone == 0))
				{
					// Blind mode captures instantly on touch down. With tapshutter while busy, the
					// capture stays held until the up event releases it.
					if("blind".equals(shootingMode))
					{
						pressCapture();
						releaseCapture();
					}
					else if((busy == true) && (PreferenceStore.getFlag("tapshutter") == true))
					{
						pressCapture();
					}
					else
					{
						releaseFocus();
						pressFocus();
					}
				}

				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					if(captureHeld == true)
					{
						releaseCapture();
					}
					else if(busy == true)
					{
						// These match the fading panel: the round shutter near the top (zones 2
						// and 3) takes one more shot, and the back chevron box at rows 3.2 to 4.8
						// (zones 5 and 6) cancels.
						if((hoverZone == 2) || (hoverZone == 3))
						{
							pressCapture();
							releaseCapture();
						}
						else if((hoverZone == 5) || (hoverZone == 6))
						{
							cancelCapture();
						}
					}
					else
					{
						if(hoverZone == 1)
							onZone1Tap();
						else if(hoverZone == 2)
							onZone2Tap();
						else if(hoverZone == 3)
							onZone3Tap();
						else if(hoverZone == 4)
							onZone4Tap();
						else if(hoverZone == 5)
							onZone5Tap();
						else if(hoverZone == 6)
							onZone6Tap();
						else if(hoverZone == 7)
							onZone7Tap();
					}

					hoverZone = -1;
				}

				if(hoverZone != oldZone)
					invalidate();

				ok = true;
			}
		}

		return(ok);
	}
}
