/*
 * On the UI thread, logs the requested frame and passes it to onSampledFrame, then wakes the
 * handler after 100 ms. Frame requests set stopped, so that wake-up stops the camera.
 */
package uk.co.tordetra.VignetteCore;

import uk.co.tordetra.VIE.VieLog;

final class SampledFrameTask implements Runnable {

	private PreviewFrameForwarder forwarder;
	private byte[] frame;
	
	
	SampledFrameTask(PreviewFrameForwarder forwarder, byte[] frame) {
		
		this.forwarder = forwarder;
		this.frame = frame;
		
	}
	
	
	@Override
	public final void run () {
		
		VieLog.writeLog("Retrieved preview frame");
		forwarder.preview.onSampledFrame(frame);
		forwarder.preview.scheduleNext(100);
		
	}
	
	
}
