/*
 * Called by LoadingHandler when MediaLoading stops, just before the view is hidden.
 */
package com.lenovo.homecloud.view;

public interface LoadingListener {
	void onLoadingStopped();
}
