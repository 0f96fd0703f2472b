package uk.co.tordetra.VignetteCore;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import uk.co.tordetra.VIE.VieLog;

/**
 * Runs on the thread that created it. Each message performs at most one step, checked in the
 * priority order below.
 */
final class CameraHandler extends Handler {

	final CameraPreview owner;
	
	
	CameraHandler (CameraPreview owner) {
		
		super();
		
		this.owner = owner;
		
	}
	
	
	@Override
	public final void handleMessage (Message message) {
		
		// Collapses duplicate wake-ups from the request methods into this single pass.
		removeMessages(0);
		
		// Nothing runs until surfaceChanged reports a usable surface; its message restarts the
		// loop.
		if (!owner.surfaceReady) {
			
			return;
			
		}
		
		if (owner.stopped) {
			
			owner.stopCamera();
			
			return;
			
		}
		
		// Woken early, e.g. by a request. Poll every 100 ms until the deadline instead of acting
		// now.
		if (System.currentTimeMillis() < owner.deadline) {
			
			sendEmptyMessageDelayed(0, 100);
			
			return;
			
		}
		
		// Reached after five failed attempts (retryCount 5).
		if (owner.retryCount > 4) {
			
			// The camera failed to start too many times - display error message and stop
			
			Toast.makeText(owner.activity, "The camera hardware is not responding.\nThe camera driver may have crashed, and may need to be rebooted.", Toast.LENGTH_LONG).show();
			
			owner.stopCamera();
			
			return;
			
		}
		
		if (owner.previewPending) {
			
			VieLog.writeLog("Starting camera preview");
			
			try {
				
				// On failure the camera is released and nulled, so the camera == null branch
				// reopens it 1 s later.
				owner.camera.setPreviewDisplay(owner.getHolder());
				owner.camera.startPreview();
				
				owner.previewPending = false;
				owner.retryCount = 0;
				owner.activity.runOnUiThread(new PreviewStartedTask(owner));
				// Gives the preview 1.5 s before any request is acted on.
				owner.scheduleNext(1500);
				
			}
			catch (Exception e) {
				
				try {
					
					VieLog.writeLog("Error when starting camera preview: " + e.toString());
					
					owner.camera.release();
					
				}
				catch (Exception f) {}
				
				owner.camera = null;
				owner.previewPending = false;
				owner.retryCount++;
				
				owner.scheduleNext(1000);
				
			}
			
			VieLog.writeLog("Started camera preview");
			
			return;
			
		}
		
		if (owner.cameraOpening) {
			
			// open the camera on a background thread
			
			owner.scheduleNext(10000);
			// startCamera schedules the next step itself. The 10 s is only the wait if it never
			// returns.
			new CameraStartThread(this).start();
			
			return;
			
		}

		if (owner.camera == null) {
			
			VieLog.writeLog("Starting camera");
			// Opening takes two passes: this one sets cameraOpening, and the one 500 ms later
			// starts the thread.
			owner.cameraOpening = true;
			
			owner.scheduleNext(500);
			
			return;
			
		}
		
		if (owner.restartRequested) {
			
			VieLog.writeLog("Stopping camera");
			owner.scheduleStopPreview();
			
			try {
				
				owner.camera.stopPreview();
				
			}
			catch (Exception e) {}
			
			owner.restartRequested = false;
			
			// The camera stays non-null, so the reopen passes the existing camera to
			// configureCamera.
			owner.cameraOpening = true;
			owner.scheduleNext(100);
			
			return;
			
		}
		
		if (owner.sampleExposureRequested) {
			
			// sample a frame to check the exposure for auto flash
			
			VieLog.writeLog("Sampling exposure for auto flash");
			owner.sampleExposureRequested = false;
			owner.activity.runOnUiThread(new EmptyTask());
			owner.camera.setOneShotPreviewCallback(owner.previewCallback);
			
			// safety net in case the preview callback is never called
			owner.scheduleNext(10000);
			
			return;
			
		}
		
		if (owner.cancelFocusRequested) {
			
			// cancelAutoFocus() is called through reflection
			
			VieLog.writeLog("Cancelling autofocus");
			owner.cancelFocusRequested = false;
			
			try {
				
				// Looked up by name, so any failure, including a missing method, lands in the
				// catch below.
				Class<?> cls = Class.forName("android.hardware.Camera");
				
				cls.getMethod("cancelAutoFocus", new Class<?>[] {}).invoke(owner.camera);
				
				owner.scheduleNext(250);
				
			}
			catch (Exception e) {
				
				// fall back to stopping the preview
				
				owner.restartRequested = true;
				
				owner.scheduleNext(100);

			}
			
			return;
			
		}
		
		if (owner.focusRequested) {
			
			VieLog.writeLog("Focusing");
			owner.focusRequested = false;
			// A focus request overrides a cancel that is still pending.
			owner.cancelFocusRequested = false;
			owner.activity.runOnUiThread(new FocusStartedTask(owner));
			owner.camera.autoFocus(owner.autoFocusCallback);
			
			// safety net in case the autofocus callback is never called
			owner.scheduleNext(10000);
			
			return;
			
		}
		
		if (owner.frameRequested) {
			
			VieLog.writeLog("Retrieving preview frame");
			owner.frameRequested = false;
			owner.activity.runOnUiThread(new FrameRequestTask(owner));
			owner.camera.setOneShotPreviewCallback(owner.previewFrameCallback);
			
			// the camera is stopped on the next message, once the frame has been handled
			owner.stopped = true;
			
			// safety net in case the preview callback is never called
			owner.scheduleNext(10000);
			
			return;
			
		}
		
		if (owner.pictureRequested) {
			
			VieLog.writeLog("Taking picture");
			owner.pictureRequested = false;
			owner.activity.runOnUiThread(new PictureStartTask(owner));
			// No raw callback, so only the compressed data reaches pictureCallback.
			owner.camera.takePicture(owner.shutterCallback, null, owner.pictureCallback);
			
			// the camera is stopped on the next message, once the picture has been handled
			owner.stopped = true;
			
			// safety net in case the picture callback is never called
			owner.scheduleNext(10000);
			
			return;
			
		}
		
	}
	
	
}
