/*
 * Supplies ExpandableMenuList's rows from its items list, where each entry is either a List whose
 * first element is the group heading and the rest its children, or a single object that is a
 * childless group. Group and child rows are both TextViews from createTextView that show the text
 * before any '#' passed through LabelFormatter. The first line is enlarged in the primary colour
 * and any later lines use the secondary colour. Positions double as ids.
 */
package uk.co.tordetra.VignetteCore;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter class for the ExpandableMenuList
 */
public final class MenuListAdapter extends BaseExpandableListAdapter
{
    private ExpandableMenuList owner;

    public MenuListAdapter(ExpandableMenuList owner)
    {
	super();
	this.owner = owner;
    }

    /**
     * Builds a full-width, content-high row; getChildView and getGroupView reuse a convertView
     * instead when the list offers one, so any recycled row must be a TextView.
     */
    private TextView createTextView()
    {
	AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
												AbsListView.LayoutParams.WRAP_CONTENT);
	TextView textView = new TextView(owner.context);
	textView.setLayoutParams(lp);
	// Center the text vertically
	textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	return textView;
    } 
    
    @Override
    public final Object getChild(int groupPosition, int childPosition)
    {
	// Index 0 of a List entry is the heading, so child n is element n + 1; a non-List entry
	// returns itself.
	return (owner.items.get(groupPosition) instanceof List ?
	    ((List) owner.items.get(groupPosition)).get(childPosition + 1) : owner.items.get(groupPosition));
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition)
    {
	return childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
	    ViewGroup parent)
    {
	// Create a text view to display the item
	TextView textView;
	if (convertView == null) textView = createTextView();
	else textView = (TextView) convertView;

	// Create a formatted text view content
	SpannableStringBuilder builder = new SpannableStringBuilder();
	// Only the text before the first '#', trimmed, is formatted and shown; anything after it is
	// ignored by this view.
	final String[] parts = ((String) getChild(groupPosition, childPosition)).split("#", 2);
	final String label = parts[0].trim();
	String description = LabelFormatter.formatLabel(label);
	builder.append(description);
	// i splits the headline from the detail: for "Sepia\nWarm tones" i is 5, so characters 0 to 4
	// get 1.5 times size and the primary colour, and the newline onward gets the secondary colour.
	// With no newline i becomes the length, making the whole text the headline and leaving the
	// secondary span empty.
	int i = description.indexOf("\n");
	if (i == -1)
	{
	    i = description.length();
	    // Children are indented by half the indicator width; single-line rows get 10 pixels top
	    // and bottom, multi-line rows 2 and 3.
	    textView.setPadding(owner.indicatorWidth / 2, 10, 0, 10);
	}
	else textView.setPadding(owner.indicatorWidth / 2, 2, 0, 3);
	builder.setSpan(new RelativeSizeSpan(1.5f), 0, i, 0);
	builder.setSpan(new ForegroundColorSpan(owner.primaryTextColor), 0, i, 0);
	builder.setSpan(new ForegroundColorSpan(owner.secondaryTextColor), i, description.length(), 0);
	textView.setText(builder, TextView.BufferType.SPANNABLE);
	return textView;
    }

    @Override
    public final int getChildrenCount(int groupPosition)
    {
	// A List entry's size counts its heading, hence the minus one; any other entry has no
	// children.
	return (owner.items.get(groupPosition) instanceof List ?
	    ((List) owner.items.get(groupPosition)).size() - 1 : 0);
    }

    @Override
    public final Object getGroup(int groupPosition)
    {
	return (owner.items.get(groupPosition) instanceof List ?
	    ((List) owner.items.get(groupPosition)).get(0) : owner.items.get(groupPosition));
    }

    @Override
    public final int getGroupCount()
    {
	return owner.items.size();
    }

    @Override
    public final long getGroupId(int groupPosition)
    {
	return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
	// Create a text view to display the item
	TextView textView;
	if (convertView == null) textView = createTextView();
	else textView = (TextView) convertView;

	// Create a formatted text view content
	SpannableStringBuilder builder = new SpannableStringBuilder();
	String description = LabelFormatter.formatLabel(((String) getGroup(groupPosition)).split("#", 2)[0].trim());
	builder.append(description);
	int i = description.indexOf("\n");
	if (i == -1)
	{
	    i = description.length();
	    // Groups with children are indented by indicatorWidth so the text clears the expand
	    // indicator, which ExpandableMenuList places across that width from the left padding;
	    // childless groups show no indicator and start at the edge.
	    if (getChildrenCount(groupPosition) == 0) textView.setPadding(0, 10, 0, 10);
	    else textView.setPadding(owner.indicatorWidth, 10, 0, 10);
	}
	else
	{
	    if (getChildrenCount(groupPosition) == 0) textView.setPadding(0, 2, 0, 3);
	    else textView.setPadding(owner.indicatorWidth, 2, 0, 3);
	}
	builder.setSpan(new RelativeSizeSpan(1.5f), 0, i, 0);
	builder.setSpan(new ForegroundColorSpan(owner.primaryTextColor), 0, i, 0);
	builder.setSpan(new ForegroundColorSpan(owner.secondaryTextColor), i, description.length(), 0);
	textView.setText(builder, TextView.BufferType.SPANNABLE);
	return textView;
    }

    @Override
    public final boolean hasStableIds()
    {
	return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition)
    {
	return true;
    }
};
