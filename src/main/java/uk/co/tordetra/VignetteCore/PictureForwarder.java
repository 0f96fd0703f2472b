/*
 * Receives the compressed picture bytes from takePicture and hands them to the UI thread in a
 * PictureTakenTask.
 */
package uk.co.tordetra.VignetteCore;

import android.hardware.Camera;

final class PictureForwarder implements Camera.PictureCallback {

	final CameraPreview preview;
	
	
	PictureForwarder(CameraPreview preview) {
		
		this.preview = preview;
		
	}
	
	
	@Override
	public final void onPictureTaken (byte[] data, Camera camera) {
		
		preview.activity.runOnUiThread(new PictureTakenTask(this, data));
		
	}
	
	
}
