/*
 * Stand-in for android.support.v17.leanback.widget.BaseGridView of the Android leanback-v17
 * support library, which no registry serves. Only the members the app calls, written from the
 * callers: a RecyclerView laid out by a GridLayoutManager, whose scrolling can be switched off,
 * whose child layout animation can be switched off, which can be told not to save its children's
 * state, and which scrolls a selected position into view.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseGridView extends RecyclerView
{
	/** No child state is saved with the grid. */
	public static final int SAVE_NO_CHILD = 0;
	/** The state of the children on screen is saved with the grid. */
	public static final int SAVE_ON_SCREEN_CHILD = 1;

	final GridLayoutManager layoutManager;
	boolean scrollEnabled = true;
	int saveChildrenPolicy = SAVE_NO_CHILD;
	ItemAnimator savedItemAnimator;

	BaseGridView(Context context, int orientation)
	{
		super(context);
		layoutManager = new GridLayoutManager(context, 1, orientation, false)
		{
			@Override
			public boolean canScrollHorizontally()
			{
				return scrollEnabled && super.canScrollHorizontally();
			}

			@Override
			public boolean canScrollVertically()
			{
				return scrollEnabled && super.canScrollVertically();
			}
		};
		setLayoutManager(layoutManager);
	}

	/** Size of a cell across the scroll direction (row height or column width), or 0 to keep the child's own. */
	abstract int cellSize();

	/** Sets the number of rows (horizontal grid) or columns (vertical grid). */
	void setSpanCount(int count)
	{
		layoutManager.setSpanCount(count > 0 ? count : 1);
		requestLayout();
	}

	/** Scrolling by touch, fling or smooth scroll only happens while this is enabled. */
	public void setScrollEnabled(boolean scrollEnabled)
	{
		if (this.scrollEnabled != scrollEnabled)
		{
			this.scrollEnabled = scrollEnabled;
			if (!scrollEnabled)
				stopScroll();
		}
	}

	/** With false, children are laid out at once, without item animations. */
	public void setAnimateChildLayout(boolean animateChildLayout)
	{
		if (animateChildLayout)
		{
			if (getItemAnimator() == null && savedItemAnimator != null)
				setItemAnimator(savedItemAnimator);
		}
		else if (getItemAnimator() != null)
		{
			savedItemAnimator = getItemAnimator();
			setItemAnimator(null);
		}
	}

	/** SAVE_NO_CHILD keeps the children's view state out of the saved state; other values save the children on screen. */
	public void setSaveChildrenPolicy(int policy)
	{
		saveChildrenPolicy = policy;
	}

	/** Selects a position and scrolls it into view. */
	public void setSelectedPosition(int position)
	{
		scrollToPosition(position);
	}

	@Override
	public void onChildAttachedToWindow(View child)
	{
		super.onChildAttachedToWindow(child);
		int size = cellSize();
		if (size > 0)
		{
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (layoutManager.getOrientation() == HORIZONTAL)
				params.height = size;
			else
				params.width = size;
		}
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
	{
		if (saveChildrenPolicy == SAVE_NO_CHILD)
			dispatchFreezeSelfOnly(container);
		else
			super.dispatchSaveInstanceState(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
	{
		if (saveChildrenPolicy == SAVE_NO_CHILD)
			dispatchThawSelfOnly(container);
		else
			super.dispatchRestoreInstanceState(container);
	}
}
