package uk.co.tordetra.VignetteCore;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.PowerManager;

/**
 * Thread that renders a bitmap to be shown in a specified BitmapPreviewView asynchronously.
 */
final class BitmapLoaderThread extends Thread {
    /** Id of this load; results are only shown while it matches the controller's current load. */
    long loadId;
    /** The preview that receives the rendered bitmap. */
    final BitmapPreviewView controller;
    
    /**
     * Create a BitmapLoaderThread that will show its bitmap in the given view.
     *
     * @param controller the view to bind
     */
    BitmapLoaderThread(BitmapPreviewView controller) {
        super();
        this.controller = controller;
    }
    
    /**
     * Load and display the bitmap.
     */
    @Override
    public final void run() {
        Bitmap newBitmap = null;
        // Keeps the screen bright for the whole render. It is released only at the end of run.
        PowerManager.WakeLock firstWakeLock = ((PowerManager) controller.activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Vignette");
        firstWakeLock.acquire();
        
        // The first pass renders at 80% of the screen height and the second at twice that. A
        // height of 800 gives 640, then 1280.
        int size = (int) (Vignette.screenHeight * 0.8F);
        
        try {
            newBitmap = controller.renderBitmap(size);
        } catch (Throwable e) {
            newBitmap = null;
        }
        // A result is kept only while loadId still equals the controller's loadStartTime. If a
        // newer load has started, it is dropped.
        if (newBitmap != null && loadId == controller.loadStartTime) {
            controller.bitmap = newBitmap;
            controller.activity.runOnUiThread(new ShowPreviewTask(this));
            
            int newSize = size << 1;
            
            try {
                // The half-second pause lets the small preview appear before the slower
                // double-size render begins.
                Thread.sleep(500L);
            } catch (Exception e) {
                // Ignored
            }
            
            // If the large render fails, the smaller bitmap already shown stays in place.
            try {
                newBitmap = controller.renderBitmap(newSize);
            } catch (Throwable e) {
                newBitmap = null;
            }
            
            if (newBitmap != null && loadId == controller.loadStartTime) {
                controller.bitmap = newBitmap;
                controller.activity.runOnUiThread(new ShowHiResTask(this));
            }
        }
        
        ((PowerManager) controller.activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Vignette").acquire(15000L); // Keep the screen on for another 15 seconds
        // The 15-second lock is acquired before this release, so the screen never loses its wake
        // lock between the two.
        firstWakeLock.release();
        // Cleared on every path, including null or stale results.
        controller.loading = false;
    }
}
