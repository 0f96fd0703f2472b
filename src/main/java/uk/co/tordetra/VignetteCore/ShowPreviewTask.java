/*
 * Runnable posted by BitmapLoaderThread after the first render; it calls startLoad and, with
 * "noprompt" set, schedules AutoSaveTask three seconds later.
 */
package uk.co.tordetra.VignetteCore;

final class ShowPreviewTask implements Runnable {
	final BitmapLoaderThread loader;
	
	ShowPreviewTask(BitmapLoaderThread loader) {
		this.loader = loader;
	}
	
	public final void run() {
		loader.controller.startLoad();
		if (PreferenceStore.getFlag("noprompt")) loader.controller.handler.postDelayed(new AutoSaveTask(this), 3000L);
	}
}
