package android.hardware;

/**
 * Stand-in for the front camera class of the HTC devices (model PC36100) that the app loads by name:
 * getCamera opens the front camera, camera 1 of the host's camera stand-in.
 */
public class HtcFrontFacingCamera {
	public static Camera getCamera() {
		return Camera.open(1);
	}
}
