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
		// A recycled view is reused. A new ThumbnailView is only made when none is passed in.
		View retval = convertView;
		if (convertView == null) {
			retval = new ThumbnailView(VIEGallery.instance);
		}
		ThumbnailView view2 = (ThumbnailView) retval;
		String filename = (String) this.gallery.adapter.getItem(position);
		if (!view2.imagePath.equals(filename)) {
			if (view2.bitmap != null) {
				view2.bitmap.recycle();
				view2.bitmap = null;
			}
			// The view draws the copy from the thumbs folder, not the full photo.
			view2.imagePath = "/sdcard/VIE/" + this.gallery.packageName
					+ "/thumbs/" + filename;
			view2.invalidate();
		}
		int rotation = VIEGallery.getImageRotation(VIEGallery
				.getImageUri(this.gallery.folder
						+ "/" + filename));
		// The view is only redrawn when the rotation actually changed.
		if (view2.rotation != rotation) {
			view2.rotation = rotation;
			view2.invalidate();
		}
		return retval;
	}
}
