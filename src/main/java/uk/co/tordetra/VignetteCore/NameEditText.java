/*
 * Text field whose onKeyDown reports Enter as handled, so Enter never reaches default EditText
 * handling; other keys pass through unchanged.
 */
package uk.co.tordetra.VignetteCore;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

final class NameEditText extends EditText
{
	NameEditText(Context context)
	{
		super(context);
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_ENTER)
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
