/*
 * A Runnable that does nothing, posted to the UI thread when the handler samples exposure.
 */
package uk.co.tordetra.VignetteCore;

final class EmptyTask implements Runnable {

	@Override
	public final void run () {
		// No action
	}
	
	
}
