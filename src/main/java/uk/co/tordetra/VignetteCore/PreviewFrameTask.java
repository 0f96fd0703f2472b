/*
 * On the UI thread, passes the exposure-sample frame to onPreviewFrame, then wakes the camera
 * handler after 100 ms so queued requests continue.
 */
package uk.co.tordetra.VignetteCore;

final class PreviewFrameTask implements Runnable {

	private PreviewCallbackForwarder forwarder;
	private byte[] frame;
	
	
	PreviewFrameTask(PreviewCallbackForwarder forwarder, byte[] frame) {
		
		this.forwarder = forwarder;
		this.frame = frame;
		
	}
	
	
	@Override
	public final void run () {
		
		forwarder.preview.onPreviewFrame(frame);
		forwarder.preview.scheduleNext(100);
		
	}
	
	
}
