/*
 * Runnable that, when run, calls startLoad on the BitmapPreviewView it was built with.
 */
package uk.co.tordetra.VignetteCore;

final class RefreshTask implements Runnable {
    private BitmapPreviewView controller;

    RefreshTask(BitmapPreviewView controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.startLoad();
    }
}
