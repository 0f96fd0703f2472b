/*
 * Receives the camera's shutter callback during takePicture and reposts it to the UI thread as a
 * ShutterTask.
 */
package uk.co.tordetra.VignetteCore;

import android.hardware.Camera;

final class ShutterForwarder implements Camera.ShutterCallback {

	final CameraPreview preview;
	
	
	ShutterForwarder(CameraPreview preview) {
		
		this.preview = preview;
		
	}
	
	
	@Override
	public final void onShutter () {
		
		preview.activity.runOnUiThread(new ShutterTask(this));
		
	}
	
	
}
