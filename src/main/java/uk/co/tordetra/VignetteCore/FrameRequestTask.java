/*
 * Runs onFrameStarting on the UI thread, posted by the handler as it requests a one-shot frame.
 */
package uk.co.tordetra.VignetteCore;

final class FrameRequestTask implements Runnable {

	private CameraPreview preview;
	
	
	FrameRequestTask(CameraPreview preview) {
		
		this.preview = preview;
		
	}
	
	
	@Override
	public final void run () {
		
		preview.onFrameStarting();
		
	}
	
	
}
