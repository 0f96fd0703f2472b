/*
 * Cancel button of the delete confirmation; its empty body leaves the stored favourite untouched.
 */
package uk.co.tordetra.VignetteCore;

import android.content.DialogInterface;

final class CancelDeleteListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
