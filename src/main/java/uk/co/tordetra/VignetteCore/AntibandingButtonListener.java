/*
 * Click listener for the anti-banding dropdown button. Any click opens page 7 of the settings
 * screen, where buildUi places the anti-banding menu.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class AntibandingButtonListener implements View.OnClickListener {
  private CameraSettingsScreen target;

  AntibandingButtonListener(CameraSettingsScreen target) {
	this.target = target;
  }

  @Override
  public final void onClick(View view) {
	// Every click selects entry 7, whichever view was clicked.
	target.showPage(7);
  }
}
