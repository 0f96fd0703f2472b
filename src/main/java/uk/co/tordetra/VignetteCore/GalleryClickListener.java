/*
 * Forwards any click on the view it is attached to to the panel's onGalleryClick, whatever view is
 * passed.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

/**
 * The gallery button click handler
 */
final class GalleryClickListener implements View.OnClickListener
{
    private VignetteMenuPanel panel = null;

    GalleryClickListener(VignetteMenuPanel panel)
    {
	this.panel = panel;
    }

    @Override
    public final void onClick(View v)
    {
	panel.onGalleryClick();
    }
}
