/*
 * OK button handler with an empty body; pressing it only lets the dialog close.
 */
package uk.co.tordetra.VignetteCore;

import android.content.DialogInterface;

final class ShortcutOkListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
