/*
 * Receives the camera's autofocus callback and hands the success flag to the UI thread in an
 * AutoFocusResultTask.
 */
package uk.co.tordetra.VignetteCore;

import android.hardware.Camera;

final class AutoFocusForwarder implements Camera.AutoFocusCallback {

	final CameraPreview preview;
	
	
	AutoFocusForwarder(CameraPreview preview) {
		
		this.preview = preview;
		
	}
	
	
	@Override
	public final void onAutoFocus (boolean success, Camera camera) {
		
		preview.activity.runOnUiThread(new AutoFocusResultTask(this, success));
		
	}
	
	
}
