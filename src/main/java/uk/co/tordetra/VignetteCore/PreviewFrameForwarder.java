/*
 * Receives the single preview frame requested by requestFrame and hands its bytes to the UI thread
 * in a SampledFrameTask.
 */
package uk.co.tordetra.VignetteCore;

import android.hardware.Camera;

final class PreviewFrameForwarder implements Camera.PreviewCallback {

	final CameraPreview preview;
	
	
	PreviewFrameForwarder(CameraPreview preview) {
		
		this.preview = preview;
		
	}
	
	
	@Override
	public final void onPreviewFrame (byte[] data, Camera camera) {
		
		preview.activity.runOnUiThread(new SampledFrameTask(this, data));
		
	}
	
	
}
