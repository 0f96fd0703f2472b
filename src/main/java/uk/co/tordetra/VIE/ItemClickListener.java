/*
 * Opens a tapped photo in an activity that handles an ACTION_VIEW intent for its URI, or shows a
 * short toast when the photo has no URI.
 */
package uk.co.tordetra.VIE;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	private VIEGallery gallery;

	ItemClickListener(VIEGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Uri uri = VIEGallery.getImageUri(this.gallery.folder
				+ "/" + this.gallery.adapter.getItem(position));
		// A null URI is reported as not available yet, rather than starting a viewer with no data.
		if (uri == null) {
			Toast.makeText(VIEGallery.instance, "This photo is not available yet.",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setData(uri);
			this.gallery.startActivity(viewIntent);
		}
	}
}
