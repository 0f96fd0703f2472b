/*
 * Asks before deleting the current favourite. Each click builds a fresh alert whose OK button runs
 * ConfirmDeleteListener with this listener, while Cancel does nothing.
 */
package uk.co.tordetra.VignetteCore;

import android.app.AlertDialog;
import android.view.View;

final class DeleteFavouriteClickListener implements View.OnClickListener
{
	/**
	 * Package-visible so ConfirmDeleteListener can rebuild this screen after the deletion.
	 */
	final EffectScreen screen;
	
	DeleteFavouriteClickListener(EffectScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public final void onClick(View v)
	{
		new AlertDialog.Builder(screen.activity).setTitle("Delete").setIcon(android.R.drawable.ic_dialog_alert).setMessage("The favourite will be deleted.").setNegativeButton("Cancel", new CancelDeleteListener()).setPositiveButton("OK", new ConfirmDeleteListener(this)).create().show();
	}
}
