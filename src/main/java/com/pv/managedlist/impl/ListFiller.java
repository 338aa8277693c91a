/*
 * Sizes itself to its parent's measured size minus the parent's padding, then stretches every
 * child to exactly that size; SingleItemAdapter wraps its message layout in one for full-size
 * states.
 */
package com.pv.managedlist.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Layout utility
 * <p>
 * This view is used internally as a message view placeholder.
 * Use it when a message view must match visible area of list.
 */
public class ListFiller extends ViewGroup {

	public ListFiller(Context context) {
		
		super(context);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// Children are re-measured and placed only when this view's bounds changed; otherwise
		// their earlier layout is kept.
		if (changed) {
			int count = getChildCount();
	        for (int i = 0; i < count; i++) {
	        	View child = getChildAt(i);
	        	int w = this.getMeasuredWidth();
	        	int h = this.getMeasuredHeight();
	        	child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 
	    					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	        	child.layout(0, 0, w, h);
	        }
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Example: a parent measured at 480x800 with list padding 10 left, 10 right, 5 top and 5
		// bottom gives 460x790; without a View parent, the default ViewGroup measuring applies.
		if (getParent() instanceof View) {
			View parent = (View) getParent();
			int w = parent.getMeasuredWidth();
			int h = parent.getMeasuredHeight();
			if (parent instanceof AbsListView) {
				w -= (((AbsListView) parent).getListPaddingLeft() 
						+ ((AbsListView) parent).getListPaddingRight());
				h -= (((AbsListView) parent).getListPaddingTop() 
						+ ((AbsListView) parent).getListPaddingBottom());
			}
			else {
				w -= (parent.getPaddingLeft() 
						+ parent.getPaddingRight());
				h -= (parent.getPaddingTop() 
						+ parent.getPaddingBottom());
			}
			this.setMeasuredDimension(w, h);
		}
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
