/*
 * On the UI thread, logs the shutter and calls onShutter; unlike the other result tasks, it
 * schedules no handler wake-up.
 */
package uk.co.tordetra.VignetteCore;

import uk.co.tordetra.VIE.VieLog;

final class ShutterTask implements Runnable {

	private ShutterForwarder forwarder;
	
	
	ShutterTask(ShutterForwarder forwarder) {
		
		this.forwarder = forwarder;
		
	}
	
	
	@Override
	public final void run () {
		
		VieLog.writeLog("Shutter fired");
		forwarder.preview.onShutter();
		
	}
	
	
}
