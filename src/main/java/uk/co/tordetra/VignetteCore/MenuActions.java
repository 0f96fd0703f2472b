/*
 * Handles the options menu entries, and each handler closes the options menu first. They then open
 * the gallery on the JPEG folder, launch the image picker, or show the settings or help panel.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Intent;

import uk.co.tordetra.VIE.VIE;

final class MenuActions extends VignetteMenuPanel {
  private Vignette vignette;

  MenuActions(Vignette vignette, Vignette activity) {
	super(activity);
	this.vignette = vignette;
  }

  @Override
  final void onGalleryClick() {
	vignette.closeOptionsMenu();
	// When no jpegfolder preference is stored, the gallery opens /sdcard/Vignette.
	VIE.showGallery(Vignette.instance, PreferenceStore.getString("jpegfolder", "/sdcard/Vignette"));
  }

  @Override
  final void onImportClick() {
	vignette.closeOptionsMenu();
	// Launch the image picker.
	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	intent.setType("image/*");
	// FinishThread and PickImageThread reopen the picker with this same request code 999.
	vignette.startActivityForResult(intent, 999);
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
