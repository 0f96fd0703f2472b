/*
 * Posted to the UI thread to replace every child view with a new controller, which becomes the
 * shared controller.
 */
package uk.co.tordetra.VignetteCore;

final class PreviewResetTask implements Runnable
{	
	final CameraPreviewBase owner;
	
	PreviewResetTask(CameraPreviewBase parent) { owner = parent; }
	
	@Override
	public final void run()
	{
		//Remove and re-add the subview for the camera
		owner.removeAllViews();
    	CameraPreviewBase.controller = new CameraConfigurator(this, CameraPreviewBase.activity);
	    owner.addView(CameraPreviewBase.controller);
	}
}
