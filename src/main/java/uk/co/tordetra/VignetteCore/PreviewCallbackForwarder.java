/*
 * Receives the single preview frame requested for the exposure sample and hands its bytes to the
 * UI thread in a PreviewFrameTask.
 */
package uk.co.tordetra.VignetteCore;

import android.hardware.Camera;

final class PreviewCallbackForwarder implements Camera.PreviewCallback {

	final CameraPreview preview;
	
	
	PreviewCallbackForwarder(CameraPreview preview) {
		
		this.preview = preview;
		
	}
	
	
	@Override
	public final void onPreviewFrame (byte[] data, Camera camera) {
		
		preview.activity.runOnUiThread(new PreviewFrameTask(this, data));
		
	}
	
	
}
