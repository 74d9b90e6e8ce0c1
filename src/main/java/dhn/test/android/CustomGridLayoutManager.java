/*
 * Passes the span count straight to GridLayoutManager and changes one thing: canScrollVertically
 * always answers false, so the list itself never scrolls vertically.
 */
package dhn.test.android;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/** Vertical grid for a RecyclerView inside a NestedScrollView: the list itself never scrolls vertically, the outer view does. */
public class CustomGridLayoutManager extends GridLayoutManager
{
	public CustomGridLayoutManager(Context context, int spanCount)
	{
		super(context, spanCount);
	}

	@Override
	public boolean canScrollVertically()
	{
		return false;
	}
}
