/*
 * Runs onFocusStarted on the UI thread, posted by the handler as it starts autofocus.
 */
package uk.co.tordetra.VignetteCore;

final class FocusStartedTask implements Runnable {

	private CameraPreview preview;
	
	
	FocusStartedTask(CameraPreview preview) {
		
		this.preview = preview;
		
	}
	
	
	@Override
	public final void run () {
		
		preview.onFocusStarted();
		
	}
	
	
}
