/*
 * SAX handler that builds XmlDocument's path map. startElement pushes the parent onto a stack and
 * creates the element. Its path is the parent path plus "." plus the uppercased local name, with
 * the parent's nonzero index inserted in brackets. Its index is the count already stored under
 * that path. endElement stores the element and pops the parent back. Example:
 * <root><device/><device><name/></device></root> yields ROOT, ROOT.DEVICE holding two elements
 * with index 0 and 1, and ROOT.DEVICE[1].NAME.
 */
package com.lenovo.homecloud.xml;

import com.lenovo.homecloud.FileLog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class XmlTreeHandler extends DefaultHandler
{
  private final String tag = "XMLDataHandler";

  private Stack elementStack = null;
  private XmlElement currentElement = null;
  final XmlDocumentParser parser;

  XmlTreeHandler(XmlDocumentParser paramXmlDocumentParser)
  {
    this.parser = paramXmlDocumentParser;
  }

  /**
   * Text goes to whichever element is current, so a parent also collects the whitespace between
   * its child tags.
   */
  public void characters(char[] chars, int start, int length)
  {
    String str1 = String.valueOf(chars, start, length);
    this.currentElement.appendText(str1);
  }

  public void endDocument()
    throws SAXException
  {
    super.endDocument();
    this.elementStack = null;
    this.currentElement = null;
    FileLog.verbose("XMLDataHandler", "Document end.");
  }

  public void endElement(String uri, String localName, String name)
  {
    String str2 = this.currentElement.getPath();
    // The first element with a path creates its list, and later siblings append to it.
    if (this.currentElement.getIndex() == 0)
    {
      ArrayList localArrayList2 = new ArrayList();
      localArrayList2.add(this.currentElement);
      this.parser.document.getElementMap().put(str2, localArrayList2);
    }
    else
    {
      ArrayList localArrayList1 = (ArrayList)this.parser.document.getElementMap().get(str2);
      localArrayList1.add(this.currentElement);
    }
    // When the root closes the stack is empty, so the root stays current until endDocument clears
    // it.
    if (!this.elementStack.isEmpty())
      this.currentElement = ((XmlElement)this.elementStack.pop());
  }

  public void error(SAXParseException paramSAXParseException)
    throws SAXException
  {
    super.error(paramSAXParseException);
    paramSAXParseException.printStackTrace();
  }

  public InputSource resolveEntity(String publicId, String systemId)
  {
    // external entities are never loaded
    return new InputSource(new StringReader(""));
  }

  protected void finalize()
    throws Throwable
  {
    this.elementStack = null;
    this.currentElement = null;
    super.finalize();
  }

  public void startDocument()
    throws SAXException
  {
    super.startDocument();
    FileLog.verbose("XMLDataHandler", "Document start.");
    this.elementStack = new Stack();
  }

  public void startElement(String uri, String localName, String name, Attributes paramAttributes)
  {
    String str3 = "";
    if (this.currentElement != null)
    {
      String str1 = this.currentElement.getPath();
      if (this.currentElement.getIndex() == 0)
        str3 = str1 + ".";
      else
        str3 = str1  + "[" + String.valueOf(this.currentElement.getIndex()) + "]" + ".";
      this.elementStack.push(this.currentElement);
    }
    this.currentElement = this.parser.document.createElement();
    this.currentElement.setName(localName);
    String str2 = str3 + localName.toUpperCase();
    this.currentElement.setPath(str2);
    ArrayList localArrayList = (ArrayList)this.parser.document.getElementMap().get(this.currentElement.getPath());
    if (localArrayList != null)
      this.currentElement.setIndex(localArrayList.size());
    // The attribute map is created only when at least one attribute exists, so getAttributes
    // returns null for elements without attributes.
    for (int i = 0; i < paramAttributes.getLength(); i++)
    {
      if (i == 0)
        this.currentElement.setAttributes(new HashMap());
      this.currentElement.getAttributes().put(paramAttributes.getLocalName(i).toUpperCase(), paramAttributes.getValue(i));
    }
  }
}
