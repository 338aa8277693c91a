/*
 * Serves a fixed list of page views to a ViewPager, keeping the caller's list itself. Each page
 * view is added to the pager on instantiation and returned as its own key, so isViewFromObject is
 * an identity check and destroyItem removes that same view.
 */
package com.lenovo.homecloud;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

class MusicPagerAdapter extends PagerAdapter {
	   private List pages;
	    
	    final MusicPlayActivity activity;

	    public MusicPagerAdapter(MusicPlayActivity activity, List list) {
	    	super();
	    	this.activity = activity;
	        pages = list;
	    }

	    public void destroyItem(View view, int i, Object obj) {
	        ((ViewPager)view).removeView((View)pages.get(i));
	    }

	    public int getCount() {
	        return pages.size();
	    }

	    public Object instantiateItem(View view, int i) {
	        ((ViewPager)view).addView((View)pages.get(i), 0);
	        return pages.get(i);
	    }

	    public boolean isViewFromObject(View view, Object obj) {
	        return view == obj;
	    }

	}
