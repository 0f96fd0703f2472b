package uk.co.tordetra.VignetteCore;

/**
 * Runs startCamera so a slow camera open does not block the handler's thread.
 */
final class CameraStartThread extends Thread {

	private CameraHandler handler;
	
	
	CameraStartThread (CameraHandler handler) {
		
		super();
		
		this.handler = handler;
		
	}
	
	
	@Override
	public final void run () {
		
		// open the camera off the UI thread
		
		handler.owner.startCamera();
		
	}
	
	
}
