/*
 * Sizes a ListView to the full height of all its rows, so it can sit inside another scrolling
 * layout without scrolling itself.
 */
package com.lenovo.homecloud.display;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class ListViewHeightUtil {

	/**
	 * 计算ListView的实际高度并设置给ListView；条目测量失败时按count计入高度。
	 */

public static void fitListViewHeight(ListView gradeListView,float count){
	// The adapter must be a BaseAdapter, because any other adapter type makes this cast throw. A
	// null adapter leaves the height unchanged.
	BaseAdapter gradeListAdapter = (BaseAdapter)gradeListView.getAdapter();
	if(gradeListAdapter == null) return;

	int totalHeight = 0;
	int itemLen = gradeListAdapter.getCount();
	for(int i= 0;i<itemLen;i++){
		View listItem = gradeListAdapter.getView(i, null, gradeListView);
		if(listItem != null){
			try {
				// Passing 0 for both specs measures at UNSPECIFIED size, so each row reports its
				// natural height.
				listItem.measure(0, 0); 
				totalHeight += listItem.getMeasuredHeight();
			} catch (Exception e) {
				e.printStackTrace();
				// The float count is added and then truncated to int at each failure, so 2.5 added
				// twice adds 4 rather than 5.
				totalHeight=(int) (totalHeight+count);
			}
		}
	}

	ViewGroup.LayoutParams params = gradeListView.getLayoutParams();
	int dividerHeight = gradeListView.getDividerHeight();
	// Dividers sit between rows, so there are n-1 of them: 3 rows of 40 px with 2 px dividers give
	// 120 + 4 = 124.
	params.height = totalHeight + dividerHeight * Math.max(0, gradeListAdapter.getCount() -1);
	gradeListView.setLayoutParams(params);
}
	
}
