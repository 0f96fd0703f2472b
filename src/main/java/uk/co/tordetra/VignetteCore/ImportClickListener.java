/*
 * Forwards any click on the view it is attached to to the panel's onImportClick, whatever view is
 * passed.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

/**
 * The import button click handler
 */
final class ImportClickListener implements View.OnClickListener
{
    private VignetteMenuPanel panel = null;

    ImportClickListener(VignetteMenuPanel panel)
    {
	this.panel = panel;
    }

    @Override
    public final void onClick(View v)
    {
	panel.onImportClick();
    }
}
