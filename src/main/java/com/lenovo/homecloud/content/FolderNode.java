/*
 * A named folder at a path, holding a raw, untyped list of children. The list is kept by
 * reference, so changes made to it later show through getChildren, and callers must know what it
 * holds.
 */
package com.lenovo.homecloud.content;

import java.util.ArrayList;

public class FolderNode {
    private String name;
    private ArrayList children;
    private String path;
    
    public String getName() {
        return name;
    }
    public void setChildren(ArrayList children) {
        this.children = children;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public void setName(String name) {
        this.name = name;
    }
    public ArrayList getChildren() {
        return children;
    }
    public String getPath() {
        return path;
    }
}
