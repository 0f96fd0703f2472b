package uk.co.tordetra.VignetteCore;

import android.content.Intent;

final class PickImageThread extends Thread {
  private Vignette vignette;

  PickImageThread(Vignette vignette) {
	super();
	this.vignette = vignette;
  }

  @Override
  public final void run() {
	yield();
	vignette.queuePicture();
	// After queueing, an import finishes the activity, and ongoing processing reopens the picker
	// with code 999. Otherwise nothing follows.
	if (vignette.importing) {
	  vignette.finish();
	} else if (vignette.processing) {
	  Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	  intent.setType("image/*");
	  vignette.startActivityForResult(intent, 999);
	}
  }
}
