package uk.co.tordetra.VignetteCore;

final class SaveToSdThread extends Thread {
  private Vignette vignette;

  SaveToSdThread(Vignette vignette) {
	super();
	this.vignette = vignette;
  }

  @Override
  public final void run() {
	yield();
	vignette.queuePictureCopy();
	// The toast is posted to the UI thread after queuePictureCopy returns.
	Vignette.instance.runOnUiThread(new SdSaveToast());
  }
}
