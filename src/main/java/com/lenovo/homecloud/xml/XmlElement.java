/*
 * One parsed element: its local name, attributes keyed by uppercased name, accumulated text,
 * dotted path, and its index among earlier elements that share the same path.
 */
package com.lenovo.homecloud.xml;

import java.util.HashMap;

public class XmlElement
{
    final XmlDocument document;
    private final String tag = "XMLElement";

    private String name = null;
    private HashMap attributes = null;
    private String text = null;
    private String path = null;
    /**
     * 0 for the first element with a given path, 1 for the next, and so on.
     */
    private int index = 0;

    public XmlElement(XmlDocument paramXmlDocument)
    {
        this.document = paramXmlDocument;
    }

    void setIndex(int index)
    {
        this.index = index;
    }

    void setName(String name)
    {
        this.name = name;
    }

    void setAttributes(HashMap map)
    {
        this.attributes = map;
    }

    final HashMap getAttributes()
    {
        return this.attributes;
    }

    /**
     * SAX can deliver text in several chunks, so the chunks are concatenated; text stays null when
     * no character data arrives.
     */
    final void appendText(String string)
    {
        if (this.text == null)
            this.text = "";
        this.text = this.text + string;
    }

    final String getPath()
    {
        return path;
    }

    final void setPath(String path)
    {
        this.path = path;
    }

    final int getIndex()
    {
        return index;
    }

    public String getText()
    {
        return this.text;
    }
}
