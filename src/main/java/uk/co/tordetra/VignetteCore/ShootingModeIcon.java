/*
 * Draws one of eleven icons, picked by the package-visible mode field at draw time. The
 * constructor builds every path once. Each draw then maps the chosen path from viewBox into the
 * current bounds with a new matrix, and modes 0, 1 and 10 also draw a label. Path.transform writes
 * into a separate destination path, so the stored paths never change and a resize needs no
 * rebuild.
 */
package uk.co.tordetra.VignetteCore;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Icon whose shape is chosen by mode. All paths are built once in a 6 by 6 unit space centred on
 * the origin and are scaled into the bounds on each draw.
 */
public final class ShootingModeIcon extends IconDrawable
{
	/**
	 * Read only in draw, and nothing here invalidates the drawable, so a new value shows at the
	 * next draw.
	 */
	int mode = 0;
	private Path squaresPath, crossPath, arcPath, bodyPath, tracksPath, stripesPath, gridPath;
	private Path framePath = new Path();
	private RectF viewBox;
	
	/**
	 * Every coordinate below is in viewBox units; after scaling, one unit is a sixth of the
	 * shorter bounds side.
	 */
	ShootingModeIcon()
	{
		// The outer rectangle runs clockwise and the inner one anticlockwise, so under the default
		// winding fill the inner area is a hole, leaving a 0.5 wide frame.
		framePath.addRect(-2.1f, -1.6f, 2.1f, 1.6f, Path.Direction.CW);
        framePath.addRect(-1.6f, -1.1f, 1.6f, 1.1f, Path.Direction.CCW);
        
        squaresPath = new Path();
		
        //First square
		squaresPath.addRect(-2.1f, -1.6f, 0.0f, 0.0f, Path.Direction.CW);
		// This uses the same hole trick, leaving a 0.25 wide border on the first square.
		squaresPath.addRect(-1.85f, -1.35f, -0.25f, -0.25f, Path.Direction.CCW);
		
		//Generate subsequent squares
		for (float i = 0.33f; i < 1.1f; i += 0.33f)
		{
			// The loop runs for i of about 0.33, 0.66 and 0.99. Each pass adds only the 0.25 wide
			// bottom and right edges of a square, shifted 2.1*i right and 1.6*i down.
			squaresPath.moveTo(-2.1f + 2.1f * i, 1.6f * i);
			squaresPath.lineTo(-2.1f + 2.1f * i, -0.25f + 1.6f * i);
			squaresPath.lineTo(-0.25f + 2.1f * i, -0.25f + 1.6f * i);
			squaresPath.lineTo(-0.25f + 2.1f * i, -1.6f + 1.6f * i);
			squaresPath.lineTo(2.1f * i, -1.6f + 1.6f * i);
			// For i = 0.33 the L's outer corner is at about (0.69, 0.53), and its bars lie below
			// and right of the first square, which ends at 0 on both axes.
			squaresPath.lineTo(2.1f * i, 1.6f * i);
			squaresPath.close();			
		}
		
		// Two four-sided bars that cross to form an X.
		crossPath = new Path();
		crossPath.moveTo(-1.6f, 1.1f);
		crossPath.lineTo(1.1f, -1.6f);
		crossPath.lineTo(1.6f, -1.1f);
		crossPath.lineTo(-1.1f, 1.6f);
		crossPath.close();
		crossPath.moveTo(-1.6f, -1.1f);
		crossPath.lineTo(-1.1f, -1.6f);
		crossPath.lineTo(1.6f, 1.1f);
		crossPath.lineTo(1.1f, 1.6f);
		// Both bars wind the same way, so under the winding fill their overlap in the middle stays
		// filled instead of becoming a hole; each bar is about 0.71 wide, lying between x+y = -0.5
		// and x+y = 0.5 for the first.
		crossPath.close();
		
		arcPath = new Path();
		// The sweep is 359 rather than 360 because arcTo takes the sweep mod 360, and a full turn
		// would draw nothing.
		arcPath.arcTo(new RectF(-0.4f, -2.15f, 0.4f, -1.35f), 0.0f, 359.0f, true);
		arcPath.close();
		// With forceMoveTo true each part starts its own contour instead of being joined to the
		// previous point by a line. Angles grow clockwise on screen because y points down, so the
		// band's gap runs from 180 to 300 degrees, the upper left of the ring.
		arcPath.arcTo(new RectF(-2.0f, -2.0f, 2.0f, 2.0f), 300.0f, 240.0f, true);
		// The inner arc is traced backwards so it joins the outer arc into one closed 0.5 wide
		// band.
		arcPath.arcTo(new RectF(-1.5f, -1.5f, 1.5f, 1.5f), 180.0f, -240.0f);
		arcPath.close();
		arcPath.arcTo(new RectF(-0.5f, -0.5f, 0.5f, 0.5f), 230.0f, 300.0f, true);
		// This arc has no forceMoveTo, so a straight line joins it from the small arc's end at 170
		// degrees; close then returns to that arc's start at 230 degrees, giving one closed
		// contour.
		arcPath.arcTo(new RectF(-2.0f, -2.0f, 2.0f, 2.0f), 195.0f, 10.0f);
		arcPath.close();
		
		bodyPath = new Path();
		// Every oval, rectangle and circle here, and the four-sided piece, is clockwise, so
		// overlaps stay filled and the parts draw as their union.
		bodyPath.addOval(new RectF(-0.65f, -0.4f, 1.15f, 1.6f), Path.Direction.CW);
		// Each upright 0.25 wide bar gets an oval of the same width centred on its top end,
		// rounding it; the tops are at -1.35, -1.45, -1.35 and -0.95.
		bodyPath.addRect(-0.6f, -1.35f, -0.35f, 0.6f, Path.Direction.CW);
		bodyPath.addOval(new RectF(-0.6f, -1.5f, -0.35f, -1.2f), Path.Direction.CW);		
		bodyPath.addRect(-0.1f, -1.45f, 0.15f, 0.6f, Path.Direction.CW);
		bodyPath.addOval(new RectF(-0.1f, -1.6f, 0.15f, -1.3f), Path.Direction.CW);
		bodyPath.addRect(0.4f, -1.35f, 0.65f, 0.6f, Path.Direction.CW);
		bodyPath.addOval(new RectF(0.4f, -1.5f, 0.65f, -1.2f), Path.Direction.CW);
		bodyPath.addRect(0.9f, -0.95f, 1.15f, 0.6f, Path.Direction.CW);
		bodyPath.addOval(new RectF(0.9f, -1.1f, 1.15f, -0.8f), Path.Direction.CW);		
		bodyPath.moveTo(-0.6f, 1.0f);
		bodyPath.lineTo(-1.15f, 0.2f);
		bodyPath.lineTo(-0.85f, -0.1f);
		bodyPath.lineTo(-0.3f, 0.7f);
		bodyPath.close();
		bodyPath.addCircle(-1.0f, 0.05f, 0.2121f, Path.Direction.CW);
		
		// Each pair is an arc out and a second arc back, 0.25 further along, so together they
		// close a thin crescent.
		bodyPath.arcTo(new RectF(-2.2f, -2.1f, 0.0f, 2.1f), 135.0f, 90.0f, true);
		bodyPath.arcTo(new RectF(-1.95f, -2.1f, 0.25f, 2.1f), 225.0f, -90.0f);
		bodyPath.arcTo(new RectF(-1.7f, -2.1f, 0.5f, 2.1f), 135.0f, 90.0f, true);
		bodyPath.arcTo(new RectF(-1.45f, -2.1f, 0.75f, 2.1f), 225.0f, -90.0f);
		
		// The same pairs mirrored about x = 0: each starts at -45 degrees, and the boxes shift
		// left by 0.25 each time.
		bodyPath.arcTo(new RectF(0.0f, -2.1f, 2.2f, 2.1f), -45.0f, 90.0f, true);
		bodyPath.arcTo(new RectF(-0.25f, -2.1f, 1.95f, 2.1f), 45.0f, -90.0f);
		bodyPath.arcTo(new RectF(-0.5f, -2.1f, 1.7f, 2.1f), -45.0f, 90.0f, true);
		bodyPath.arcTo(new RectF(-0.75f, -2.1f, 1.45f, 2.1f), 45.0f, -90.0f);
		
		tracksPath = new Path();
		//Left track pins
		tracksPath.addRect(-1.6f, 1.0f, -1.4f, 2.1f, Path.Direction.CW);
		tracksPath.addCircle(-1.5f, 0.8f, 0.5f, Path.Direction.CW);
		// The inner circle is anticlockwise against the clockwise outer one, which cuts a ring.
		tracksPath.addCircle(-1.5f, 0.8f, 0.2f, Path.Direction.CCW);
		//Rollers
		tracksPath.arcTo(new RectF(-2.1f, 1.1f, -0.9f, 2.1f), 0.0f, 180.0f, true);
		tracksPath.arcTo(new RectF(-2.7f, 1.6f, -1.5f, 2.6f), 270.0f, 90.0f);
		tracksPath.arcTo(new RectF(-1.5f, 1.6f, -0.3f, 2.6f), 180.0f, 90.0f);
	
		//Central track pins
		tracksPath.addRect(-0.2f, 0.2f, 0.0f, 2.1f, Path.Direction.CW);
		// The rings grow from left to right: outer radii 0.5, 0.6 and 0.7 around holes of 0.2,
		// 0.25 and 0.3.
		tracksPath.addCircle(-0.1f, -0.1f, 0.6f, Path.Direction.CW);
		tracksPath.addCircle(-0.1f, -0.1f, 0.25f, Path.Direction.CCW);
		//Rollers
		tracksPath.arcTo(new RectF(-0.8f, 1.1f, 0.6f, 2.1f), 0.0f, 180.0f, true);
		tracksPath.arcTo(new RectF(-1.5f, 1.6f, -0.1f, 2.6f), 270.0f, 90.0f);
		tracksPath.arcTo(new RectF(-0.1f, 1.6f, 1.3f, 2.6f), 180.0f, 90.0f);
		
		//Right track pins
		tracksPath.addRect(1.4f, -0.8f, 1.6f, 2.1f, Path.Direction.CW);
		tracksPath.addCircle(1.5f, -1.2f, 0.7f, Path.Direction.CW);
		tracksPath.addCircle(1.5f, -1.2f, 0.3f, Path.Direction.CCW);
		//Rollers
		tracksPath.arcTo(new RectF(0.7f, 1.1f, 2.3f, 2.1f), 0.0f, 180.0f, true);
		tracksPath.arcTo(new RectF(-0.1f, 1.6f, 1.5f, 2.6f), 270.0f, 90.0f);
		// The right group reaches x = 3.1, which is 0.1 past the viewBox edge.
		tracksPath.arcTo(new RectF(1.5f, 1.6f, 3.1f, 2.6f), 180.0f, 90.0f);
		
		stripesPath = new Path();
		// The four holes are 0.7375 wide and step 3.95*0.25 = 0.9875 apart. The first spans
		// -1.85..-1.1125 and the last spans 1.1125..1.85, leaving a 0.25 margin at both ends.
		stripesPath.addRect(-2.1f, -0.74f, 2.1f, 0.74f, Path.Direction.CW);
		// Steps of 0.25 are exact in float, so unlike the squares loop this one runs exactly four
		// times, for 0, 0.25, 0.5 and 0.75.
		for (float i = 0; i < 1; i += 0.25f)
			stripesPath.addRect(-1.85f + 3.95f*i, -0.49f, -1.1125f + 3.95f*i, 0.49f, Path.Direction.CCW);
		
		gridPath = new Path();
		// A 2.71 square with four anticlockwise holes, each 0.98 wide, separated by 0.25 bars.
		gridPath.addRect(-1.355f, -1.355f, 1.355f, 1.355f, Path.Direction.CW);
		gridPath.addRect(-1.105f, -1.105f, -0.125f, -0.125f, Path.Direction.CCW);
		gridPath.addRect(0.125f, -1.105f, 1.105f, -0.125f, Path.Direction.CCW);
		gridPath.addRect(-1.105f, 0.125f, -0.125f, 1.105f, Path.Direction.CCW);
		gridPath.addRect(0.125f, 0.125f, 1.105f, 1.105f, Path.Direction.CCW);
		
		// The box is wider than every shape except the track rollers, so most icons keep a margin
		// inside the bounds.
		viewBox = new RectF(-3.0f, -3.0f, 3.0f, 3.0f);
	}

	@Override
	public final void draw(Canvas canvas)
	{
		// Both are created on every draw, so the output always follows the current bounds and the
		// Vignette flags.
		Path drawnPath = new Path();
		Matrix transform = new Matrix();
		// CENTER scales both axes by the same factor and centres the result. For example, 120x60
		// bounds give a scale of 10 with the shape centred horizontally.
		transform.setRectToRect(viewBox, new RectF(getBounds()), Matrix.ScaleToFit.CENTER);

		
		if(mode == 0)	
		{
			// The text is 40% of the bounds height, centred horizontally, with its baseline 35% of
			// the height above the bottom edge.
			paint.setTextSize(getBounds().height() * 0.4f);
			paint.setTextAlign(Paint.Align.CENTER);
			// With bounds 0..100 high the text is 40 px with its baseline at y = 65; the integer
			// centre rounds down, so bounds 0..101 centre it at x = 50. The text is drawn before
			// the frame with the same paint, and the paint keeps the new text size and alignment
			// afterwards.
			canvas.drawText("A", (getBounds().left + getBounds().right) / 2, getBounds().bottom - getBounds().height() * 0.35f, paint);
			framePath.transform(transform, drawnPath);
		}
		else if(mode == 1)
		{
			paint.setTextSize(getBounds().height() * 0.4f);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("F", (getBounds().left + getBounds().right) / 2, getBounds().bottom - getBounds().height() * 0.35f, paint);
			framePath.transform(transform, drawnPath);
		}
		else if(mode == 2)
			squaresPath.transform(transform, drawnPath);
		else if(mode == 3)
			crossPath.transform(transform, drawnPath);
		else if(mode == 4)
		{
			// The frame and the strip are added into one path; under the winding fill they draw as
			// their union.
			Path unionPath = new Path();
			unionPath.addPath(framePath);
			unionPath.addPath(stripesPath);
			unionPath.transform(transform, drawnPath);
		}
		else if(mode == 5)
			arcPath.transform(transform, drawnPath);
		else if(mode == 6)
			bodyPath.transform(transform, drawnPath);
		else if(mode == 7)
			tracksPath.transform(transform, drawnPath);
		else if(mode == 8)
		{
			// postRotate runs after the box-to-bounds scaling, so the turn happens in pixels about
			// the centre of the bounds.
			if(Vignette.portrait && !Vignette.keyboardOpen)
				transform.postRotate(-90.0f, (getBounds().left + getBounds().right) / 2.0f, (getBounds().top + getBounds().bottom) / 2.0f);
			// The scale comes from the square viewBox, so the turned strip keeps its size: at
			// scale 10 it is 42 by 14.8 px, and after turning it is 14.8 by 42.
			stripesPath.transform(transform, drawnPath);
		}
		else if(mode == 9)
		{
			if(Vignette.portrait && !Vignette.keyboardOpen)
				transform.postRotate(-90.0f, (getBounds().left + getBounds().right) / 2.0f, (getBounds().top + getBounds().bottom) / 2.0f);
			gridPath.transform(transform, drawnPath);
		}
		else if(mode == 10)
		{
			paint.setTextSize(getBounds().height() * 0.4f);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("x2", (getBounds().left + getBounds().right) / 2, getBounds().bottom - getBounds().height() * 0.35f, paint);
			framePath.transform(transform, drawnPath);
		}
		
		// For a mode outside 0..10 the path stays empty and only the text modes leave visible
		// output.
		canvas.drawPath(drawnPath, paint);
	}

}
