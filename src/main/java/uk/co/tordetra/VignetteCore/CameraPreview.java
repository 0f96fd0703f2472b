/*
 * Runs the camera lifecycle as a state machine driven by a Handler on the thread that builds the
 * view. Request methods set a flag and post a message, and the handler acts on one flag per
 * message. Camera callbacks reach the UI thread through forwarder objects and small task objects,
 * which then call scheduleNext to wake the handler again. Subclasses open and configure the camera
 * in configureCamera and react through the on hooks.
 */
package uk.co.tordetra.VignetteCore;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import uk.co.tordetra.VIE.VieLog;

public abstract class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	Vignette activity = null;
	Camera camera = null;
	private Handler handler = null;
	
	
	/**
	 * Delivers to onPreviewFrame; the handler uses it for the exposure sample.
	 */
	Camera.PreviewCallback previewCallback = new PreviewCallbackForwarder(this);
	Camera.AutoFocusCallback autoFocusCallback = new AutoFocusForwarder(this);
	Camera.ShutterCallback shutterCallback = new ShutterForwarder(this);
	/**
	 * Delivers to onSampledFrame; used for requestFrame, after which the camera is stopped.
	 */
	Camera.PreviewCallback previewFrameCallback = new PreviewFrameForwarder(this);
	Camera.PictureCallback pictureCallback = new PictureForwarder(this);
	
	/**
	 * The handler does nothing until surfaceReady. Otherwise it checks these flags in a fixed
	 * order and acts on the first one set: stopped, retry limit, previewPending, cameraOpening, no
	 * camera, restart, exposure sample, cancel focus, focus, frame, picture.
	 */
	boolean surfaceReady = false;
	boolean cameraOpening = false;
	boolean previewPending = false;
	boolean restartRequested = false;
	boolean sampleExposureRequested = false;
	boolean focusRequested = false;
	boolean cancelFocusRequested = false;
	boolean frameRequested = false;
	boolean pictureRequested = false;
	boolean stopped = false;
	private boolean stopping = false;
	/**
	 * Until this time, an arriving message only re-polls every 100 ms.
	 */
	long deadline = 0;
	/**
	 * Counts failed open or preview attempts and resets when a preview starts; above 4 the handler
	 * shows an error and stops.
	 */
	int retryCount = 0;
	
	
	CameraPreview (Vignette context) {
		
		super(context);
		
		activity = context;
		
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		handler = new CameraHandler(this);
		
	}
	
	
	/**
	 * The camera passed in is null on a first open or after a failure, and is the existing camera
	 * after a restart. A null return or an exception counts as a failed attempt.
	 */
	abstract Camera configureCamera (Camera camera);
	abstract void onStopPreview ();
	abstract void onShutter ();
	abstract void onFrameStarting ();
	abstract void onPreviewStarted ();
	abstract void onFocusStarted ();
	abstract void onAutoFocusResult (boolean success);
	abstract void onPreviewFrame (byte[] uncompressedFrameData);
	abstract void onSampledFrame (byte[] uncompressedFrameData);
	abstract void onPictureStarting ();
	abstract void onPictureTaken (byte[] compressedFrameData);
	
	
	/**
	 * A request posted before the deadline is deferred, not acted on. Example: after the preview
	 * starts, scheduleNext(1500) holds a focus request back for 1.5 s.
	 */
	public final void scheduleNext (long delay) {
		
		deadline = System.currentTimeMillis() + delay;
		handler.sendEmptyMessageDelayed(0, delay);
		
	}
	
	
	/**
	 * Runs on CameraStartThread and is synchronized with stopCamera, so the two never run at once
	 * on this object. On failure cameraOpening stays set, so the handler tries again after 1 s.
	 * Either scheduleNext call here replaces the 10 s deadline the handler set.
	 */
	final synchronized void startCamera () {
		
		try {
			
			camera = configureCamera(camera);
			
		}
		catch (Exception e) {
			
			VieLog.writeLog("Error when starting camera: " + e.toString());
			camera = null;
			
		}
		
		if (camera == null) {
			
			retryCount++;
			scheduleNext(1000L);
			
			return;
			
		}
		
		VieLog.writeLog("Started camera");
		
		cameraOpening = false;
		previewPending = true;
		
		scheduleNext(100L);
		
	}
	
	
	final void scheduleStopPreview () {
		
		activity.runOnUiThread(new StopPreviewTask(this));
		
	}
	
	
	/**
	 * Each request method sets its flag and posts an immediate message; the handler acts on it
	 * once earlier flags are clear and the deadline has passed.
	 */
	public final void requestRestart () {
		
		restartRequested = true;
		handler.sendEmptyMessage(0);
		
	}
	
	
	public final void requestAutoFocus () {
		
		focusRequested = true;
		handler.sendEmptyMessage(0);
		
	}
	
	
	public final void requestCancelFocus () {
		
		// Cleared so that a focus still pending is not started after the cancel.
		focusRequested = false;
		cancelFocusRequested = true;
		handler.sendEmptyMessage(0);
		
	}
	
	
	public final void requestExposureSample () {
		
		sampleExposureRequested = true;
		handler.sendEmptyMessage(0);
		
	}
	
	
	public final void requestFrame () {
		
		frameRequested = true;
		handler.sendEmptyMessage(0);

	}
	
	
	public final void requestPicture () {
		
		pictureRequested = true;
		handler.sendEmptyMessage(0);
		
	}
	
	
	/**
	 * onStopPreview is scheduled only on the first call, and the camera is released at most once
	 * because it is nulled afterwards. This class never clears stopped, so every later handler
	 * message calls this again.
	 */
	public final synchronized void stopCamera () {
		
		if (!stopping) {
			
			VieLog.writeLog("Stopping camera");
			
			stopping = true;
			scheduleStopPreview();
			
		}
		
		stopped = true;
		
		if (camera != null) {
			
			try {
				
				camera.stopPreview();
				
			}
			catch (Exception e) {}
			
			try {
				
				camera.release();
				
			}
			catch (Exception e) {}
			
			camera = null;
			
		}
		
	}
	
	
	// SurfaceHolder.Callback methods
	
	@Override
	public void surfaceCreated (SurfaceHolder holder) {}
	
	@Override
	public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) {
		
		// Sizes of 10 pixels or less are ignored. The message posted here starts the handler's
		// open sequence.
		if (width > 10 && height > 10) {
			
			surfaceReady = (holder.getSurface() != null && Vignette.previewWidth > 10 && Vignette.previewHeight > 10);
			handler.sendEmptyMessage(0);
			
		}
		
	}
	
	
	@Override
	public void surfaceDestroyed (SurfaceHolder holder) {
		
		stopCamera();
		
	}
	
	
}
