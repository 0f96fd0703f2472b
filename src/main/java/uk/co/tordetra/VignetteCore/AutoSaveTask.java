/*
 * Runnable reached through its ShowPreviewTask owner. When it runs, it checks whether the activity
 * is still previewing. If so, it queues the picture and then switches back to the home view.
 */
package uk.co.tordetra.VignetteCore;

final class AutoSaveTask implements Runnable {
    private ShowPreviewTask owner;
    
    AutoSaveTask(ShowPreviewTask owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        // Does nothing if the preview has already ended within the delay. Otherwise it builds the
        // composite and then returns to the home view.
        if (owner.loader.controller.activity.previewing) {
            owner.loader.controller.activity.queuePicture();
            owner.loader.controller.activity.showView(owner.loader.controller.activity.homeView);
        }
    }
}
