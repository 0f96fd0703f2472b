/*
 * Dialog button handler with an empty body, for buttons that need no action.
 */
package uk.co.tordetra.VIE;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
	}
}
