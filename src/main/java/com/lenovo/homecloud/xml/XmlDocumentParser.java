/*
 * Wraps a namespace-aware SAX reader that has one XmlTreeHandler registered for all four handler
 * roles. parse creates a fresh XmlDocument in the shared document field, which the handler fills
 * while reading.
 */
package com.lenovo.homecloud.xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XmlDocumentParser
{
  private XMLReader parser = null;
  XmlDocument document = null;

  public XmlDocumentParser()
  {
    XmlTreeHandler dataHandler = new XmlTreeHandler(this);
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // XmlTreeHandler keys elements by their local names
      factory.setNamespaceAware(true);
      parser = factory.newSAXParser().getXMLReader();
      parser.setDTDHandler(dataHandler);
      parser.setContentHandler(dataHandler);
      parser.setEntityResolver(dataHandler);
      parser.setErrorHandler(dataHandler);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public XmlDocument parse(InputStream is) {
    // The handler writes into this field, so it must be set before parsing, and one parser can
    // serve only one parse at a time.
    document = new XmlDocument(this);
    try {
      InputSource source = new InputSource(is);
      source.setEncoding("UTF-8");
      parser.parse(source);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return document;
  }

  protected void finalize()
    throws Throwable
  {
    this.document = null;
    this.parser = null;
    super.finalize();
  }
}
