package uk.co.tordetra.VignetteCore;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Text box that rejects the enter key so the text stays on one line.
 */
final class EnterBlockingEditText extends EditText
{	
	EnterBlockingEditText(Context context) { super(context); }

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//Swallow the enter key so no new line can be typed
		if (keyCode == KeyEvent.KEYCODE_ENTER) return true;
		return super.onKeyDown(keyCode, event);
	}  
}
