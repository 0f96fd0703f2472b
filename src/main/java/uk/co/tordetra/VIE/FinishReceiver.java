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
		// showing; a failed job's empty file name has no folder.
		if (VIE.resolveFile(this.gallery.folder).getPath().equals(this.gallery.pendingFile.getParent())) {
			new ThumbnailThread(this).start();
		}
	}
}
