/*
 * Dialog button handler that deletes the gallery's selected photo in three steps: its file on
 * disk, its content-provider entry at selectedUri, then its adapter item.
 */
package uk.co.tordetra.VIE;

import android.content.DialogInterface;

final class DeleteClickListener implements DialogInterface.OnClickListener {
	private VIEGallery gallery;

	DeleteClickListener(VIEGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		VIE.resolveFile(
				this.gallery.folder + "/"
						+ this.gallery.adapter
								.getItem(this.gallery.selectedPosition)).delete();
		this.gallery.getContentResolver().delete(this.gallery.selectedUri,
				null, null);
		// Done last, because the two earlier steps still read the item name at selectedPosition.
		this.gallery.adapter.remove(this.gallery.adapter
				.getItem(this.gallery.selectedPosition));
	}
}
