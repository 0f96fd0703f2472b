package uk.co.tordetra.VignetteCore;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic expandable list
 */
public abstract class ExpandableMenuList extends ExpandableListView
	implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnGroupCollapseListener
{
    // The objects that make up this list
    List	items;

    // The adapter used to "render" the list
    private BaseExpandableListAdapter adapter = null;


    /**
     * Creates a new instance of this class
     *
     * @param context the context on which the menu is based
     */
    ExpandableMenuList(Context context)
    {
        // The field initialisers run after this call returns, so context is assigned only below
        // it.
        super(context);
	// The adapter reads this context when it creates its text views.
	this.context = context;
	
	setBackgroundResource(android.R.drawable.alert_light_frame);
	// A transparent cache colour hint stops the list filling with a solid colour while scrolling
	// over the frame background.
	setCacheColorHint(Color.TRANSPARENT);
	// Get the text colours and the expand/collapse image resources
	Resources r = context.getResources();
	this.primaryTextColor = r.getColor(android.R.color.primary_text_light);
	this.secondaryTextColor = r.getColor(android.R.color.secondary_text_light);
	
	StateListDrawable d = new StateListDrawable();
	// A state list uses the first entry that matches, so this entry for an expanded childless
	// group must stay before the plain expanded entry; such groups show no indicator.
	d.addState(new int[] { android.R.attr.state_expanded, android.R.attr.state_empty },
		new ColorDrawable(Color.TRANSPARENT));
	d.addState(new int[] { android.R.attr.state_expanded },
		r.getDrawable(r.getIdentifier("expander_ic_maximized", "drawable", "android")));
	// The last entry has no states, so it matches every collapsed group.
	d.addState(new int[] {},
		r.getDrawable(r.getIdentifier("expander_ic_minimized", "drawable", "android")));
	this.setGroupIndicator(d);
	
	// This width sets the indicator bounds and the text indents used by the adapter.
	this.indicatorWidth = r.getDrawable(
		r.getIdentifier("expander_ic_maximized", "drawable", "android")).getIntrinsicWidth();
	
	// The indicator runs from the left padding to the left padding plus its own width.
	setIndicatorBounds(getPaddingLeft(), getPaddingLeft() + this.indicatorWidth);

	// Create the list object
	items = new ArrayList();

	// Create the adapter for this list
	adapter = new MenuListAdapter(this);
	// The adapter reads items through this list, so items must exist before the adapter is
	// attached.
	setAdapter(adapter);

	// Hook up events to the list
	setOnGroupClickListener(this);
	// Collapsing is hooked so a childless group can be expanded again.
	setOnGroupCollapseListener(this);
	setOnChildClickListener(this);
    }

    /**
     * Returns the value of the group at the specified location in the list
     *
     * @param i     the index of the group to return
     * @return      the group's heading entry
     */
    public final Object getGroupAt(int i)
    {
	// Returns element 0 of an entry that is a List, otherwise the entry itself.
	return adapter.getGroup(i);
    }

    /**
     * Removes all groups from the list
     */
    public final void clearGroups()
    {
	// A new list is assigned rather than the old one cleared, so a list held elsewhere is left
	// untouched.
	items = new ArrayList();
	adapter.notifyDataSetChanged();
    }
    
    /**
     * Adds a new group to the end of the list
     *
     * @param group	the group to add
     */
    public final void addGroup(Object group)
    {
	// Add the item to our internal list
	items.add(group);

	// Expand every group that has no children
	for (int i = 0; i < adapter.getGroupCount(); i++)
	    if (adapter.getChildrenCount(i) == 0) expandGroup(i);

	// Tell the adapter that the list has changed
	adapter.notifyDataSetChanged();
    }
    
    /**
     * Called when a list entry has been clicked
     *
     * @param which	the text of the list entry clicked
     */
    abstract void	onEntryClicked(String which);

    /** The graphical context in which this object runs */
    Context	context = null;
    /** The colour of primary text */
    int		primaryTextColor;
    /** The colour of secondary text */
    int		secondaryTextColor;
    /** The width of the indicator */
    int		indicatorWidth;
    
    /**
     * Returns the number of groups in the list
     *
     * @return	the number of groups in the list
     */
    public final int groupCount()
    {
	// Equals the number of entries in items.
	return adapter.getGroupCount();
    }
    
    /**
     * Called in response to a child click event
     *
     * @param		parent		the parent of the child
     * @param view		the child entry clicked
     * @param groupPosition	the group index containing the child
     * @param childPosition	the child position in the group
     * @param id		the child id
     * @return			true to consume the event, false to pass it on
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id)
    {
	// Call the onEntryClicked handler with the entry that was clicked
	onEntryClicked((String) (adapter.getChild(groupPosition, childPosition)));
	// Returning false leaves the default child-click handling to the list.
	return false;
    }

    /**
     * Called in response to a group clicked event.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
	// If the group has no children
	if (adapter.getChildrenCount(groupPosition) == 0)
	{
	    // Expand it
	    expandGroup(groupPosition);
	    // Call the onEntryClicked handler with the entry that was clicked
	    onEntryClicked((String) (adapter.getGroup(groupPosition)));
	}
	// A childless group is consumed here, so the list's toggle does not collapse it and
	// onGroupCollapse does not handle the same tap again; other groups toggle as usual.
	return adapter.getChildrenCount(groupPosition) == 0;
    }
    
    /**
     * Called in response to a group collapse event
     */
    @Override
    public void onGroupCollapse(int groupPosition)
    {
	// If the group has no children
	if (adapter.getChildrenCount(groupPosition) == 0)
	{
	    // Expand it
	    expandGroup(groupPosition);
	    // Call the onEntryClicked handler with the entry that was clicked
	    onEntryClicked((String) (adapter.getGroup(groupPosition)));
	}
    }
}
