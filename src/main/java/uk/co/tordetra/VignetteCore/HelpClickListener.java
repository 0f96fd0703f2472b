/*
 * Forwards any click on its view to the panel's onHelpClick, ignoring which view was passed in.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

/**
 * The help button click handler
 */
final class HelpClickListener implements View.OnClickListener
{
    private VignetteMenuPanel panel = null;

    HelpClickListener(VignetteMenuPanel panel)
    {
	this.panel = panel;
    }

    @Override
    public final void onClick(View v)
    {
	panel.onHelpClick();
    }
}
