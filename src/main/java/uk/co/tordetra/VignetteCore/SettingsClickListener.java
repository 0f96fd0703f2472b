/*
 * Forwards any click on the view it is attached to to the panel's onSettingsClick, whatever view
 * is passed.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

/**
 * The settings button click handler
 */
final class SettingsClickListener implements View.OnClickListener
{
    private VignetteMenuPanel panel = null;

    SettingsClickListener(VignetteMenuPanel panel)
    {
	this.panel = panel;
    }

    @Override
    public final void onClick(View v)
    {
	panel.onSettingsClick();
    }
}
