/*
 * Reacts to camera events by updating the shared static viewfinder and the Vignette activity.
 * Overlay colours show the state: white when the preview starts, yellow while focusing, then green
 * or red for the focus result. During a shot, the idle message moves from taking to receiving to
 * storing the picture, and the chosen shutter feedback is given. The JPEG bytes are then saved on
 * a new PictureSaveThread rather than in the callback.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;
import android.os.Vibrator;

final class CaptureCallbacks extends CameraPreviewBase {
  final Vignette vignette;

  CaptureCallbacks(Vignette vignette, Vignette activity) {
	super(activity);
	this.vignette = vignette;
  }

  @Override
  final void showPreviewStarted() {
	Vignette.viewfinder.setOverlayColor(0xffffff);
	Vignette.viewfinder.setActive(true);
	// The camera settings panel is reinitialised only if it is the open panel when the camera opens.
	if (vignette.activePanel == vignette.cameraPanel) {
	  vignette.cameraPanel.initialise();
	}
  }

  @Override
  final void showFocusResult(boolean focused) {
	if (focused) {
	  Vignette.viewfinder.setOverlayColor(0xff00);
	} else {
	  Vignette.viewfinder.setOverlayColor(0xff0000);
	}
  }

  @Override
  final void onJpegData(byte data[]) {
	vignette.restoreAudio();
	Vignette.viewfinder.setIdleMessage("Storing picture...");
	// The thread reads jpegData only once it runs, so the field has to be set before start() is
	// called.
	PictureSaveThread pictureSaveThread = new PictureSaveThread(this);
	pictureSaveThread.jpegData = data;
	pictureSaveThread.start();
  }

  @Override
  final void showFocusing() {
	Vignette.viewfinder.setOverlayColor(0xffff00);
  }

  @Override
  final void signalShutter() {
	Vignette.viewfinder.setIdleMessage("Receiving picture...");
	// Any value other than the three matched below gives no feedback, and that includes the
	// default "silent".
	String shutter = PreferenceStore.getString("shuttersound", "silent");
	if ("vibrate".equals(shutter)) {
	  // Vibrate the phone.
	  Vibrator vibrator = (Vibrator)vignette.getSystemService(Context.VIBRATOR_SERVICE);
	  // The first value is the delay before vibrating and the second is the vibration length, so
	  // this waits 250 ms and then buzzes for 250 ms. A repeat index of -1 plays the pattern once.
	  long pattern[] = { 250L, 250L };
	  vibrator.vibrate(pattern, -1);
	} else if ("default".equals(shutter)) {
	  // Play the default sound.
	  vignette.clickPlayer.start();
	} else if ("vignette".equals(shutter)) {
	  // Play the Vignette-specific sound.
	  vignette.shutterPlayer.start();
	}
  }

  @Override
  final void showTakingPicture() {
	Vignette.viewfinder.setIdleMessage("Taking picture...");
  }

  @Override
  final void showPreviewStopped() {
	Vignette.viewfinder.setActive(false);
  }
}
