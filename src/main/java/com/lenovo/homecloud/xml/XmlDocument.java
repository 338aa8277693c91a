/*
 * Holds parsed elements in a map from uppercased dotted path to a list of the elements with that
 * path, in document order, filled by XmlTreeHandler through the parser.
 */
package com.lenovo.homecloud.xml;

import java.util.ArrayList;
import java.util.HashMap;

public class XmlDocument
{
  final XmlDocumentParser parser;
  private HashMap elementMap;

  public XmlDocument(XmlDocumentParser paramXmlDocumentParser)
  {
    this.parser = paramXmlDocumentParser;
    this.elementMap = null;
    this.elementMap = new HashMap();
  }

  final XmlElement createElement()
  {
    return new XmlElement(this);
  }

  /**
   * Returns null for a path that never occurred.
   */
  public ArrayList getElements(String path)
  {
    return (ArrayList)this.elementMap.get(path.toUpperCase());
  }

  public HashMap getElementMap()
  {
    return this.elementMap;
  }
}
