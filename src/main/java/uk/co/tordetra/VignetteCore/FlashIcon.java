/*
 * Draws the flash-mode icon as vector paths: a crossed bolt inside a ring for off, a plain bolt
 * for on, and a bolt shifted right beside the letter A for auto. The constructor builds the three
 * shapes once in a six-unit square centred on the origin, and draw scales the one chosen by mode
 * to the drawable's bounds on every call.
 */
package uk.co.tordetra.VignetteCore;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class FlashIcon extends IconDrawable {
    private Path offPath;
    private Path onPath;
    private Path autoPath;
    private RectF sourceBounds;
    /**
     * Set by the owner before drawing; left at its default of 0 it draws the auto icon.
     */
    int mode;

    FlashIcon() {
        offPath = new Path();
        offPath.addCircle(0.0f, 0.0f, 1.85f, Path.Direction.CW);
        // Drawn in the opposite direction to the outer circle so that, when filled under the
        // default non-zero winding rule, the inner disc cancels and leaves a ring.
        offPath.addCircle(0.0f, 0.0f, 1.6f, Path.Direction.CCW);
        offPath.moveTo(-0.3f, -1.6f);
        offPath.lineTo(0.5f, -1.6f);
        offPath.lineTo(0f, -0.7f);
        offPath.lineTo(1f, -0.7f);
        offPath.lineTo(0.3f, 0.4f);
        offPath.lineTo(1f, 0.4f);
        offPath.lineTo(-0.7f, 1.6f);
        offPath.lineTo(-1f, 0.4f);
        offPath.lineTo(-0.4f, 0.4f);
        offPath.lineTo(0.2f, -0.5f);
        offPath.lineTo(-0.8f, -0.5f);
        offPath.close();
        // A thin bar across the full inner width of the ring, through the bolt.
        offPath.addRect(-1.6f, -0.125f, 1.6f, 0.125f, Path.Direction.CW);

        autoPath = new Path();
        // The same bolt outline as onPath, moved one unit right to leave space for the letter on
        // the left.
        autoPath.moveTo(0.7f, -1.6f);
        autoPath.lineTo(1.5f, -1.6f);
        autoPath.lineTo(1f, -0.7f);
        autoPath.lineTo(2f, -0.7f);
        autoPath.lineTo(1.3f, 0.4f);
        autoPath.lineTo(2f, 0.4f);
        autoPath.lineTo(0.3f, 1.6f);
        autoPath.lineTo(0f, 0.4f);
        autoPath.lineTo(0.6f, 0.4f);
        autoPath.lineTo(1.2f, -0.5f);
        autoPath.lineTo(0.2f, -0.5f);
        autoPath.close();

        onPath = new Path();
        onPath.moveTo(-0.3f, -1.6f);
        onPath.lineTo(0.5f, -1.6f);
        onPath.lineTo(0f, -0.7f);
        onPath.lineTo(1f, -0.7f);
        onPath.lineTo(0.3f, 0.4f);
        onPath.lineTo(1f, 0.4f);
        onPath.lineTo(-0.7f, 1.6f);
        onPath.lineTo(-1f, 0.4f);
        onPath.lineTo(-0.4f, 0.4f);
        onPath.lineTo(0.2f, -0.5f);
        onPath.lineTo(-0.8f, -0.5f);
        onPath.close();

        // Shape space; the widest point, the auto bolt at x = 2, lies inside this ±3 square.
        sourceBounds = new RectF(-3.0f, -3.0f, 3.0f, 3.0f);
    }

    // Mode 1 draws the crossed-out bolt, mode 2 the plain bolt, anything else the bolt with an "A".
    @Override
    public final void draw(final Canvas canvas) {
        Path path = new Path();
        Matrix matrix = new Matrix();
        // CENTER keeps the square's proportions and centres it; bounds of 60 by 60 give a scale of
        // 10 and map (0, 0) to (30, 30).
        matrix.setRectToRect(sourceBounds, new RectF(getBounds()), Matrix.ScaleToFit.CENTER);

        if (mode == 1) {
            // transform writes the scaled copy into path and leaves the stored shape untouched, so
            // repeated draws do not compound the scale.
            offPath.transform(matrix, path);
        } else if (mode == 2) {
            onPath.transform(matrix, path);
        } else {
            paint.setTextSize(getBounds().height() * 0.4f);
            paint.setTextAlign(Paint.Align.CENTER);
            // The letter sits one third of the way across from the left edge, with its baseline
            // 35% of the height above the bottom; for bounds from 0 to 60 both ways that is x =
            // 20, y = 39, at text size 24.
            canvas.drawText("A", (getBounds().left + getBounds().left + getBounds().right) / 3, getBounds().bottom - getBounds().height() * 0.35f, paint);
            autoPath.transform(matrix, path);
        }
        canvas.drawPath(path, paint);
    }
}
