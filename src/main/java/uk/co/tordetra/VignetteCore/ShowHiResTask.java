/*
 * Runnable posted by BitmapLoaderThread to the UI thread after the second render at doubled size;
 * it calls the preview's startLoad.
 */
package uk.co.tordetra.VignetteCore;

final class ShowHiResTask implements Runnable {
    private BitmapLoaderThread loader;
    
    ShowHiResTask(BitmapLoaderThread loader) {
        this.loader = loader;
    }
    
    @Override
    public final void run() {
        loader.controller.startLoad();
    }
}
