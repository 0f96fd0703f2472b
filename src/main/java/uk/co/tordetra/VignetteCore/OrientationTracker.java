/*
 * Listens for device orientation at UI sensor rate and stores the time of every reading as the
 * last movement time. When auto-rotate is on, it sets the shared Vignette.portrait flag and calls
 * updateOrientation only when the flag actually changes.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class OrientationTracker extends OrientationEventListener {
  private Vignette vignette;

  OrientationTracker(Vignette vignette, Context context) {
	super(context, SensorManager.SENSOR_DELAY_UI);
	this.vignette = vignette;
  }

  @Override
  public final void onOrientationChanged(int degrees) {
	vignette.lastMovementTime = System.currentTimeMillis();
	if (vignette.autoRotate && degrees != ORIENTATION_UNKNOWN) {
	  // Near 0 degrees the device is upright; between 210 and 300 degrees it is on its side.
	  if (degrees >= 60 && degrees < 330) {
		// Readings from 60 to 209 and from 300 to 329 change nothing, which leaves a dead band:
		// 250 switches to landscape, 340 switches to portrait, and 320 keeps the current mode.
		if (degrees < 300 && degrees >= 210 && Vignette.portrait) {
		  Vignette.portrait = false;
		  vignette.updateOrientation();
		}
	  } else if (!Vignette.portrait) {
		Vignette.portrait = true;
		vignette.updateOrientation();
	  }
	}
  }
}
