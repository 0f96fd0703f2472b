/*
 * On the UI thread, logs the autofocus outcome and passes it to onAutoFocusResult, then wakes the
 * camera handler after 100 ms, replacing its 10-second safety deadline.
 */
package uk.co.tordetra.VignetteCore;

import uk.co.tordetra.VIE.VieLog;

final class AutoFocusResultTask implements Runnable {

	private AutoFocusForwarder forwarder;
	private boolean success;
	
	
	AutoFocusResultTask(AutoFocusForwarder forwarder, boolean success) {
		
		this.forwarder = forwarder;
		this.success = success;
		
	}
	
	
	@Override
	public final void run () {
		
		if (success) {
			
			VieLog.writeLog("Autofocus succeeded");
			
		}
		else {
			
			VieLog.writeLog("Autofocus failed");
			
		}
		
		forwarder.preview.onAutoFocusResult(success);
		forwarder.preview.scheduleNext(100);
		
	}
	
	
}
