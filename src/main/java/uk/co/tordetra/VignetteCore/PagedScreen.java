/*
 * Base for full-screen paged panels. A title bar with help and close icons sits above a
 * ViewAnimator whose child 0 is scrolling help text and whose child n+1 is page n. Subclasses
 * place pages with addView(view, index) and build their content in buildUi, which initialise runs
 * once. They also supply onBack, which the back key reaches only from page 0. markResume and
 * consumeResume hold a one-shot flag.
 */
package uk.co.tordetra.VignetteCore;

import android.graphics.ColorMatrixColorFilter;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

public abstract class PagedScreen extends LinearLayout
{
	/**
	 * Child 0 holds the help text; page n lives at child n+1.
	 */
	private ViewAnimator	pager;
	private TextView titleText;
	private ImageView helpIcon;
	private ImageView closeIcon;
	private ScrollView scrollView;
	private TextView bodyText;
	private Vignette vignette;
	private boolean resumePending = false;  // Keep track of whether resume needs handling
	
	PagedScreen(Vignette vignette)
	{
		super(vignette);

		this.vignette = vignette;
		setOrientation(VERTICAL);
		setBackgroundColor(0xDF000000);
		
		// With screenHeight 800, iconSize is 640 and padding 80, and both icons are laid out 80 by
		// 80 from padding.
		int iconSize = (int)(Vignette.screenHeight * 0.8);
		int padding = (Vignette.screenHeight - iconSize) / 2;

		FrameLayout helpBar = new FrameLayout(vignette);
		helpIcon = new ImageView(vignette);
		helpIcon.setImageResource(android.R.drawable.ic_menu_help);
		// mutate gives this icon its own drawable state, so the tint below does not carry over to
		// other uses of the shared system resource.
		helpIcon.getDrawable().mutate();
		// The matrix zeroes every source colour term and keeps alpha, so the icon is painted one
		// flat colour set by the offsets.
		helpIcon.setColorFilter(new ColorMatrixColorFilter(new float[] {0, 0, 0, 0, 127, 0, 0, 0, 0, 255, 0, 0, 0, 0, 127, 0, 0, 0, 1, 0}));
		helpBar.addView(helpIcon, new FrameLayout.LayoutParams(padding, padding, Gravity.LEFT));
		helpIcon.setOnClickListener(new HelpOpenListener(this));
		titleText = new TextView(vignette);
		helpBar.addView(titleText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		closeIcon = new ImageView(vignette);
		closeIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeIcon.getDrawable().mutate();
		closeIcon.setColorFilter(new ColorMatrixColorFilter(new float[] {0, 0, 0, 0, 255, 0, 0, 0, 0, 127, 0, 0, 0, 0, 127, 0, 0, 0, 1, 0}));
		helpBar.addView(closeIcon, new FrameLayout.LayoutParams(padding, padding, Gravity.RIGHT));
		closeIcon.setOnClickListener(new HelpCloseListener(this));
		// Called on super so the bar is added to this layout itself rather than being routed into
		// the pager by the addView override.
		super.addView(helpBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		scrollView = new ScrollView(vignette);
		scrollView.setBackgroundResource(android.R.drawable.dialog_frame);
		bodyText = new TextView(vignette);
		bodyText.setPadding(10, 10, 10, 10);
		scrollView.addView(bodyText);
		
		pager = new ViewAnimator(vignette);
		super.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		// Position -1 goes through the override, which puts the help text at pager child 0.
		addView(scrollView, -1);
	}
	
	private boolean initialised = false;
	
	/**
	 * In this class buildUi runs at most once per instance; later calls return without doing
	 * anything.
	 */
	public void initialise()
	{
		if (!initialised)
		{
			buildUi(vignette);
			initialised = true;
		}
	}
	
	/**
	 * Caller index n becomes pager child n+1; any exception from the pager is ignored.
	 */
	final public void showPage(int index)
	{
		try
		{
			pager.setDisplayedChild(index + 1);
		}
		catch (Exception e) {}
	}
	
	/**
	 * Renders the title at 1.5 times normal size in opaque white, with both spans covering the
	 * whole string.
	 */
	final void setTitle(String title)
	{
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(title);
		sb.setSpan(new RelativeSizeSpan(1.5f), 0, title.length(), 0);
		sb.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, title.length(), 0);
		titleText.setText(sb);
	}
	
	/**
	 * Hook run by initialise; empty here, overridden by subclasses to build their pages.
	 */
	public void buildUi(Vignette vignette)
	{
	}

	/**
	 * Puts the view at pager child position+1, replacing any child already there; removal errors,
	 * such as an empty slot, are ignored. Position -1 fills the pager. ExpandableMenuList views
	 * fill the width at their own height. Other views are centred at 96% of screen height wide,
	 * 768 for 800, inside a viewport-filling scroll view. The slot must not lie past the current
	 * child count, and every call ends on page 0.
	 */
	@Override
	public void addView(View view, int position)
	{
		try
		{
			pager.removeViewAt(position + 1);
		}
		catch (Exception e) {}
		if (position == -1)
		{
			FrameLayout frame = new FrameLayout(vignette);
			frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
			pager.addView(frame, position + 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		else if (view instanceof ExpandableMenuList)
		{
			FrameLayout frame = new FrameLayout(vignette);
			frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			pager.addView(frame, position + 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		else
		{
			FrameLayout frame = new FrameLayout(vignette);
			frame.addView(view, new FrameLayout.LayoutParams((int)(Vignette.screenHeight * 0.96), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			ScrollView scroll = new ScrollView(vignette);
			scroll.addView(frame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			scroll.setFillViewport(true);
			FrameLayout wrap = new FrameLayout(vignette);
			wrap.addView(scroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
			pager.addView(wrap, position + 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		showPage(0);
	}
	
	/**
	 * Fills the help text from HTML, passing no image getter and no tag handler.
	 */
	final void setDescription(String text)
	{
		bodyText.setText(Html.fromHtml(text, null, null));
	}

	/**
	 * Reached from the back key on page 0 and from the help close icon.
	 */
	abstract void onBack();
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// From help or any later page, back first returns to page 0. Only on page 0 does it call
		// onBack, and the key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (pager.getDisplayedChild() != 1)
				pager.setDisplayedChild(1);
			else
				onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Centred label with top padding of one thirtieth of screen height, 26 pixels when the height
	 * is 800.
	 */
	public final TextView createLabel(String label)
	{
		TextView view = new TextView(vignette);
		view.setText(label);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, Vignette.screenHeight / 30, 0, 0);
		return view;
	}

	/**
	 * Sets the one-shot flag; the listeners here call it when they change the stored settings.
	 */
	final void markResume()
	{
		resumePending = true;
	}


	/**
	 * Returns true once and clears the flag, so several marks before one consume count as a single
	 * resume.
	 */
	final boolean consumeResume()
	{
		if (resumePending)
		{
			resumePending = false;
			return true;
		}
		return false;
	}
}
