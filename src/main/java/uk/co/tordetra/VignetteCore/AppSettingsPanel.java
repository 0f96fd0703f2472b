/*
 * On back, this general settings panel hides itself. Only when consumeResume returns true does it
 * reapply the orientation, screen unlock and keep-screen-on preferences, then refresh the home
 * view layout and the viewfinder settings.
 */
package uk.co.tordetra.VignetteCore;

import android.provider.Settings;

final class AppSettingsPanel extends GeneralSettingsPage {
  private Vignette vignette;

  AppSettingsPanel(Vignette vignette, Vignette activity) {
	super(activity);
	this.vignette = vignette;
  }

  @Override
  final void onBack() {
	vignette.showPanel(null);
	if (consumeResume()) {
	  // Auto-rotation is on if either the app preference or the system accelerometer setting
	  // allows it. A missing system setting throws, which turns it off.
	  try {
		// Check whether or not we should be automatically detecting the orientation.
		vignette.autoRotate = PreferenceStore.getFlag("detectorientation") || Settings.System.getInt(vignette.getContentResolver(), "accelerometer_rotation") == 1;
		// Because || short-circuits, the system setting is read only when the detectorientation
		// flag is off.
		if (!vignette.autoRotate) {
		  // Without automatic detection, fall back to the upright orientation.
		  Vignette.portrait = true;
		  vignette.updateOrientation();
		}
	  } catch (Exception exception) {
		// On failure, portrait is left as it was and updateOrientation is not called.
		vignette.autoRotate = false;
	  }
	  // These steps run even when the orientation lookup failed.
	  vignette.unlockScreen();
	  Vignette.viewfinder.setKeepScreenOn(PreferenceStore.getFlag("keepscreenon"));
	  vignette.homeView.requestRelayout();
	  Vignette.viewfinder.reloadSettings();
	}
  }
}
