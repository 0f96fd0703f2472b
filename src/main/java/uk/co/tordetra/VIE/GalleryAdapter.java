/*
 * Adapter that feeds the gallery grid with ThumbnailView cells, one per photo file name it holds.
 * Each cell is pointed at the matching file in the package's thumbs folder and given the photo's
 * rotation, and it is invalidated only when one of these changes.
 */
package uk.co.tordetra.VIE;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

final class GalleryAdapter extends ArrayAdapter {
	private VIEGallery gallery;

	GalleryAdapter(VIEGallery gallery, Context context) {
		super(context, android.R.layout.simple_gallery_item);
		this.gallery = gallery;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View retval = convertView;
		if (convertView == null) {
			retval = new ThumbnailView(VIEGallery.instance);
		}
		ThumbnailView view = (ThumbnailView) retval;
		String filename = (String) this.gallery.adapter.getItem(position);
		// A recycled cell that showed another photo frees its old bitmap before it takes the new
		// thumbnail path.
		if (!view.thumbnailPath.equals(filename)) {
			if (view.bitmap != null) {
				view.bitmap.recycle();
				view.bitmap = null;
			}
			view.thumbnailPath = "/sdcard/VIE/" + this.gallery.packageName
					+ "/thumbs/" + filename;
			view.invalidate();
		}
		int rotation = VIEGallery.getImageRotation(VIEGallery
				.getImageUri(this.gallery.folder
						+ "/" + filename));
		if (view.rotation != rotation) {
			view.rotation = rotation;
			view.invalidate();
		}
		return retval;
	}
}
