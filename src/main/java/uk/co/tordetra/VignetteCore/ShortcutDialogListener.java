/*
 * Shows the screen's shortcut dialog on click; the screen holds the dialog, so the same instance
 * is shown each time.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class ShortcutDialogListener implements View.OnClickListener
{
	private EffectScreen screen;
	
	ShortcutDialogListener(EffectScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public final void onClick(View view)
	{
		screen.shortcutDialog.show();
	}
}
