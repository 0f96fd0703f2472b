package uk.co.tordetra.VignetteCore;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
  private SettingsScreen target;

  ButtonClickListener(SettingsScreen target1) {
	target = target1;
  }

  @Override
  public final void onClick(View view) {
	// Every click selects entry 7, whichever view was clicked.
	target.showPage(7);
  }
}
