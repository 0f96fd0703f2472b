/*
 * Closes the shortcut activity with a cancelled result, so no shortcut is returned to the caller.
 */
package uk.co.tordetra.VignetteCore;

import android.app.Activity;
import android.content.DialogInterface;

final class ShortcutCancelListener implements DialogInterface.OnClickListener
{
	private Shortcut shortcut;
	
	ShortcutCancelListener(Shortcut parent)
	{
		shortcut = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) 
	{ 
		shortcut.setResult(Activity.RESULT_CANCELED);
		shortcut.finish();
	 }
}
