/*
 * Broadcast receiver that, for any intent, recounts files with VIE.countVieFiles and sends the
 * number to the static viewfinder; a null viewfinder also lands in the empty catch.
 */
package uk.co.tordetra.VignetteCore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.co.tordetra.VIE.VIE;

final class PhotoCountReceiver extends BroadcastReceiver {

  PhotoCountReceiver() {
	super();
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
	// Any failure while counting files is swallowed, and the previous photo count stays on screen.
	try {
	  Vignette.viewfinder.setPhotoCount(VIE.countVieFiles());
	} catch (Exception exception) {
	}
  }
}
