/*
 * Runs onPictureStarting on the UI thread, posted by the handler as it calls takePicture.
 */
package uk.co.tordetra.VignetteCore;

final class PictureStartTask implements Runnable {

	private CameraPreview preview;
	
	
	PictureStartTask(CameraPreview preview) {
		
		this.preview = preview;
		
	}
	
	
	@Override
	public final void run () {
		
		preview.onPictureStarting();
		
	}
	
	
}
