package uk.co.tordetra.VignetteCore;

import android.view.View;

final class ShortcutDialogListener implements View.OnClickListener
{
	private MainScreen screen;
	
	ShortcutDialogListener(MainScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public final void onClick(View view)
	{
		// Shows the dialog built once in buildUi.
		screen.shortcutDialog.show();
	}
}
