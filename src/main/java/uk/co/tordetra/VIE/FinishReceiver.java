package uk.co.tordetra.VIE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishReceiver extends BroadcastReceiver {
	final VIEGallery gallery;

	FinishReceiver(VIEGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.gallery.pendingFile = VIE.resolveFile(intent
				.getStringExtra("filename"));
		// A thumbnail is only built when the finished file is in the folder the gallery is
		// showing.
		if (this.gallery.pendingFile.getParent().equals(VIE.resolveFile(this.gallery.folder).getPath())) {
			new ThumbnailThread(this).start();
		}
	}
}
