/*
 * Draws the owner's bitmap scaled to fit and centred on black or, while the owner has no bitmap,
 * the owner's message text with its progress bar shown.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

final class PreviewView extends View {
    private BitmapPreviewView owner;
    
    PreviewView(BitmapPreviewView owner, Context context) {
        super(context);
        this.owner = owner;
    }
    
    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF000000);
        // The progress bar's visibility is set on every draw to follow whether a bitmap is
        // present.
        if (owner.bitmap == null) {
            owner.progressBar.setVisibility(View.VISIBLE);
            Paint text_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            text_paint.setStrokeWidth(0.25F);
            text_paint.setStyle(Paint.Style.FILL_AND_STROKE);
            text_paint.setTextSize(Vignette.screenHeight / 26F);
            text_paint.setTextAlign(Paint.Align.CENTER);
            text_paint.setColor(0xFFBFBFBF);
            // Text size is a 26th of the screen height and the baseline sits half that above the
            // bottom; on a 1040-pixel screen that is 40-pixel text 20 pixels up, centred
            // horizontally.
            canvas.drawText(owner.message, canvas.getWidth() / 2, canvas.getHeight() - (Vignette.screenHeight / 52), text_paint);
        } else {
            owner.progressBar.setVisibility(View.GONE);
            
            try {
                super.onDraw(canvas);
                Matrix matrix = new Matrix();
                
                owner.bounds = new RectF(getLeft(), getTop(), getRight(), getBottom());
                
                if (owner.activity.rotated) {
                    // Rotated case: the source rect swaps width and height, and the 90-degree turn
                    // about (h/2, h/2), applied before scaling, maps (x, y) to (h - y, x), so a w
                    // by h bitmap lands exactly in 0..h by 0..w.
                    matrix.setRectToRect(new RectF(0, 0, owner.bitmap.getHeight(), owner.bitmap.getWidth()), owner.bounds, Matrix.ScaleToFit.CENTER);
                    matrix.preRotate(90F, owner.bitmap.getHeight() / 2F, owner.bitmap.getHeight() / 2F);
                } else {
                    matrix.setRectToRect(new RectF(0, 0, owner.bitmap.getWidth(), owner.bitmap.getHeight()), owner.bounds, Matrix.ScaleToFit.CENTER);
                }
                
                canvas.drawBitmap(owner.bitmap, matrix, owner.paint);
            } catch (Exception e) {
            }
        }
    }
}
