/*
 * Dialog button handler with an empty body, so pressing it changes nothing beyond the dialog
 * closing.
 */
package uk.co.tordetra.VignetteCore;

import android.content.DialogInterface;

final class CancelAddListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
