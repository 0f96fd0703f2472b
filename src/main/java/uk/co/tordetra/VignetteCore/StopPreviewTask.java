/*
 * Runs the preview's onStopPreview hook on the UI thread, as posted by scheduleStopPreview.
 */
package uk.co.tordetra.VignetteCore;

final class StopPreviewTask implements Runnable {

	private CameraPreview preview;
	
	
	StopPreviewTask(CameraPreview preview) {
		
		this.preview = preview;
		
	}
	
	
	@Override
	public final void run () {
		
		preview.onStopPreview();
		
	}
	
	
}
