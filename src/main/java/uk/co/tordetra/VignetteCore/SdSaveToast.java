/*
 * Runnable that shows a short toast on the Vignette instance saying that the picture is being
 * saved to the SD card.
 */
package uk.co.tordetra.VignetteCore;

import android.widget.Toast;

final class SdSaveToast implements Runnable {
  SdSaveToast() {
  }

  @Override
  public final void run() {
	Toast.makeText(Vignette.instance, "Saving to the SD card.", Toast.LENGTH_SHORT).show();
  }
}
