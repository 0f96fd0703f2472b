package uk.co.tordetra.VignetteCore;

import android.content.Intent;
import android.provider.MediaStore;

import uk.co.tordetra.VIE.VieLog;

final class ShootingModeCallbacks extends ViewfinderOverlay {
  private Vignette vignette;

  /**
   * True from the moment a shot is armed until it is taken or cancelled.
   */
  private boolean shotArmed = false;

  ShootingModeCallbacks(Vignette vignette, Vignette activity) {
	super(activity);
	this.vignette = vignette;
  }

  @Override
  final void onZone1Tap() {
	vignette.showPanel(vignette.zoomPanel);
  }

  @Override
  final void onZone2Tap() {
	vignette.showPanel(vignette.effectPanel);
  }

  @Override
  final void onZone3Tap() {
	vignette.showPanel(vignette.jpegPanel);
  }

  @Override
  final void onZone4Tap() {
	vignette.showPanel(vignette.cameraPanel);
  }

  @Override
  final void onZone5Tap() {
	vignette.showPanel(vignette.flashPanel);
  }

  @Override
  final void onZone6Tap() {
	vignette.showPanel(vignette.shootingModePanel);
  }

  @Override
  final void onZone7Tap() {
	vignette.stopCapture();
	try {
	  Intent intent = new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
	  // Each fallback launcher is tried only if the previous one threw, and if all four fail nothing
	  // happens.
	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  vignette.startActivity(intent);
	} catch (Exception exception) {
	  try {
		Intent intent = new Intent();
		intent.setClassName("com.android.camera", "com.android.camera.VideoCamera");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		vignette.startActivity(intent);
	  } catch (Exception exception1) {
		try {
		  Intent intent = new Intent();
		  intent.setClassName("com.motorola.Camera", "com.motorola.Camera.Camcorder");
		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  vignette.startActivity(intent);
		} catch (Exception exception2) {
		  try {
			// Try the Samsung camcorder.
			Intent intent = new Intent();
			intent.setClassName("com.sec.android.app.camera", "com.sec.android.app.camera.Camcorder");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			vignette.startActivity(intent);
		  } catch (Exception exception3) {
		  }
		}
	  }
	}
  }

  @Override
  final void onFocusStart() {
	if (!shotArmed) {
	  // A focus press arms a shot only when no timed shot is pending, that is, when pendingShotTime
	  // is zero.
	  if (vignette.pendingShotTime == 0L) {
		shotArmed = true;
		vignette.autoFocus();
	  }
	}
  }

  @Override
  final void onFocusEnd() {
	if (shotArmed) {
	  if (vignette.pendingShotTime == 0L) {
		shotArmed = false;
		vignette.cancelFocus();
	  }
	}
  }

  @Override
  final void onCaptureStart() {
	VieLog.clearLog();
	// A nonzero pendingShotTime means a timed shot is pending. In steady shot or self timer mode a
	// click cancels it; in other modes the click is ignored.
	if (vignette.pendingShotTime != 0L) {
	  String mode = PreferenceStore.getString("shootingmode", "normal");
	  if ("steady shot".equals(mode) || "self timer".equals(mode)) {
		vignette.pendingShotTime = 0L;
		Vignette.viewfinder.setStatusText("");
		Vignette.viewfinder.setKeepScreenOn(PreferenceStore.getFlag("keepscreenon"));
		shotArmed = false;
		vignette.homeView.takePicture();
	  }
	} else {
	  // With no pending shot, the first click arms and the second takes the picture.
	  if (shotArmed) {
		shotArmed = false;
		vignette.takePicture();
	  } else {
		shotArmed = true;
		vignette.autoFocus();
	  }
	}
  }

  @Override
  final void onCaptureEnd() {
	if (shotArmed) {
	  shotArmed = false;
	  vignette.takePicture();
	}
  }

  @Override
  final void onCancel() {
	// Pending shot tasks compare pendingShotTime with the value saved when they were made, so zeroing
	// it stops any whose saved value was nonzero.
	vignette.pendingShotTime = 0L;
	Vignette.viewfinder.setKeepScreenOn(PreferenceStore.getFlag("keepscreenon"));
	vignette.shotIndex = 0;
	Vignette.viewfinder.setStatusText("");
	Vignette.viewfinder.reloadSettings();
  }
}
