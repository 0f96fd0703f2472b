/*
 * Posted by ThumbnailView so that a delayed invalidate makes the view draw again and retry its
 * decode.
 */
package uk.co.tordetra.VIE;

final class ViewInvalidator implements Runnable {
	private ThumbnailView view;
	
	ViewInvalidator(ThumbnailView view) {
		this.view = view;
	}
	
	@Override
	public final void run() {
		view.invalidate();
	}
}
