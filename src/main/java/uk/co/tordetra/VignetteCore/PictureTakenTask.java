/*
 * On the UI thread, logs the picture size and passes the bytes to onPictureTaken, then wakes the
 * handler after 100 ms. Taking a picture set stopped, so that wake-up stops the camera.
 */
package uk.co.tordetra.VignetteCore;

import uk.co.tordetra.VIE.VieLog;

final class PictureTakenTask implements Runnable {

	private PictureForwarder forwarder;
	private byte[] picture;
	
	
	PictureTakenTask(PictureForwarder forwarder, byte[] picture) {
		
		this.forwarder = forwarder;
		this.picture = picture;
		
	}
	
	
	@Override
	public final void run () {
		
		VieLog.writeLog("Taken picture (" + picture.length + " bytes)");
		forwarder.preview.onPictureTaken(picture);
		forwarder.preview.scheduleNext(100);
		
	}
	
	
}
