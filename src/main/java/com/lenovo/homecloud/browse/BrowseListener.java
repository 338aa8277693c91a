/*
 * Interface for a browse request's lifecycle: onStart, a result list with ResultCode and total,
 * and onFinish.
 */
package com.lenovo.homecloud.browse;

import java.util.ArrayList;

public interface BrowseListener
{
	public void onStart();
	public void onResult(ArrayList resultList, ResultCode code, int total);
	public void onFinish();
}
