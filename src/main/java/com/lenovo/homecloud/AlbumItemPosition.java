/*
 * Pair of folder index and row index that AlbumAdapter puts in a play button's tag when it was
 * built with a folder.
 */
package com.lenovo.homecloud;

public class AlbumItemPosition {

	final AlbumAdapter adapter;
    private int folderIndex;
    private int itemIndex;

    public AlbumItemPosition(AlbumAdapter adapter, int folderIndex, int itemIndex)
    {
    	this.adapter = adapter;
        this.folderIndex = folderIndex;
        this.itemIndex = itemIndex;
    }

    public int getFolderIndex()
    {
        return folderIndex;
    }

    public int getItemIndex()
    {
        return itemIndex;
    }

}
