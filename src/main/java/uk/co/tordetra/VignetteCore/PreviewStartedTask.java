/*
 * Runs onPreviewStarted on the UI thread once the handler has started the preview.
 */
package uk.co.tordetra.VignetteCore;

final class PreviewStartedTask implements Runnable {

	private CameraPreview preview;
	
	
	PreviewStartedTask(CameraPreview preview) {
		
		this.preview = preview;
		
	}
	
	
	@Override
	public final void run () {
		
		preview.onPreviewStarted();
		
	}
	
	
}
