/*
 * Plain holder for one browse reply: status code, total count and the item list.
 */
package com.lenovo.homecloud.browse;

import java.util.ArrayList;

public class BrowseResult
{
    public ResultCode status;
    public int total;
    public ArrayList items;
}
