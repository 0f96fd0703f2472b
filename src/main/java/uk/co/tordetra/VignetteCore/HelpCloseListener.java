/*
 * Closing help shows page 0 and then runs the screen's onBack, so the close icon also triggers the
 * back action.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class HelpCloseListener implements View.OnClickListener
{
	private PagedScreen page;
	
	HelpCloseListener(PagedScreen page)
	{
		this.page = page;
	}
	
	@Override
	public final void onClick(View v)
	{
		page.showPage(0);
		page.onBack();
	}
}
