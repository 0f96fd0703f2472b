/*
 * Overrides Camera.takePicture so that tests control the picture taken. Every call is counted in
 * pictures. When a test has set jpeg, the shutter callback runs and then the JPEG callback gets
 * those bytes with the real Camera, both within the call. The raw callback is never called.
 */
package uk.co.tordetra.VignetteCore;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** Test shadow: the host's camera stand-in, handing the JPEG that a test made to the picture callback. */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
	/** The picture the camera takes next; null hands the host's empty picture. */
	static byte[] jpeg;
	/** The pictures taken since a test last set it. */
	static int pictures;

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
		pictures++;
		// With no jpeg set, the host's behaviour runs unchanged, though the call has already been
		// counted.
		if (jpeg == null) {
			super.takePicture(shutter, raw, picture);
			return;
		}
		if (shutter != null) shutter.onShutter();
		if (picture != null) picture.onPictureTaken(jpeg, camera);
	}
}
