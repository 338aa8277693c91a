/*
 * Callback that receives a changed list; RendererSelector passes a copy of its device list.
 */
package com.lenovo.homecloud.browse2;

import java.util.List;

public interface ListUpdateListener {

    public void onListUpdated(List<?> list);

}
