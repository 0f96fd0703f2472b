package uk.co.tordetra.VignetteCore;

import android.content.Intent;

import uk.co.tordetra.VIE.VIE;

final class MenuActions extends VignetteMenuPanel {
  private Vignette vignette;

  MenuActions(Vignette vignette1, Vignette activity) {
	super(activity);
	vignette = vignette1;
  }

  @Override
  final void onGalleryClick() {
	vignette.closeOptionsMenu();
	// Falls back to /sdcard/Vignette when no folder preference is stored.
	VIE.showGallery(Vignette.instance, PreferenceStore.getString("jpegfolder", "/sdcard/Vignette"));
  }

  @Override
  final void onImportClick() {
	vignette.closeOptionsMenu();
	// Launch the image picker.
	Intent intent1 = new Intent("android.intent.action.GET_CONTENT");
	intent1.setType("image/*");
	// Request code 999 marks this pick when the result returns. The processing threads reuse the
	// same code.
	vignette.startActivityForResult(intent1, 999);
  }

  @Override
  final void onSettingsClick() {
	vignette.closeOptionsMenu();
	vignette.showPanel(vignette.settingsPanel);
  }

  @Override
  final void onHelpClick() {
	vignette.closeOptionsMenu();
	vignette.showPanel(vignette.helpPanel);
  }
}
