/*
 * Shows page -1, which showPage maps to pager child 0, the help text.
 */
package uk.co.tordetra.VignetteCore;

import android.view.View;

final class HelpOpenListener implements View.OnClickListener
{
	private PagedScreen page;

	HelpOpenListener(PagedScreen page)
	{
		this.page = page;
	}
	
	@Override
	public final void onClick(View v)
	{
		page.showPage(-1);
	}
}
