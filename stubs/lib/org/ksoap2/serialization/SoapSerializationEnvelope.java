/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is served by no package registry):
 * writes bodyOut as a SOAP 1.1 envelope and reads the reply, throwing when it is a SOAP Fault.
 * getResponse() gives the text of the first element inside the response element.
 * Only the members the app calls, plus write/parse for the transports.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope {
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public Object bodyOut;
	public boolean dotNet;
	private String response;

	public SoapSerializationEnvelope(int version) {
	}

	/** The text of the reply's first value. */
	public Object getResponse() {
		return response;
	}

	/** The request document, in UTF-8. */
	public byte[] write() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			XmlSerializer xml = XmlPullParserFactory.newInstance().newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", null);
			xml.setPrefix("v", ENV);
			xml.setPrefix("i", XSI);
			xml.startTag(ENV, "Envelope");
			xml.startTag(ENV, "Body");
			if (bodyOut instanceof SoapObject) {
				SoapObject body = (SoapObject) bodyOut;
				String ns = body.namespace;
				xml.setPrefix("n0", ns);
				xml.startTag(ns, body.name);
				for (int i = 0; i < body.propertyNames.size(); i++) {
					Object value = body.propertyValues.get(i);
					xml.startTag(ns, body.propertyNames.get(i));
					if (value == null)
						xml.attribute(XSI, "nil", "true");
					else
						xml.text(value.toString());
					xml.endTag(ns, body.propertyNames.get(i));
				}
				xml.endTag(ns, body.name);
			}
			xml.endTag(ENV, "Body");
			xml.endTag(ENV, "Envelope");
			xml.endDocument();
		} catch (XmlPullParserException e) {
			throw new IOException(e.toString());
		}
		return out.toByteArray();
	}

	/** Reads a reply document: the Body's first element is the response, or a Fault, which throws. */
	public void parse(InputStream in) throws IOException {
		response = null;
		try {
			XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
			xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			xml.setInput(in, null);
			int depth = -1;
			for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				if (depth < 0) {
					if ("Body".equals(xml.getName()))
						depth = xml.getDepth();
				} else if (xml.getDepth() == depth + 1) {
					if ("Fault".equals(xml.getName()))
						throw new IOException("SOAP Fault");
				} else if (xml.getDepth() == depth + 2) {
					response = readText(xml);
					return;
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e.toString());
		}
	}

	private static String readText(XmlPullParser xml) throws XmlPullParserException, IOException {
		StringBuilder text = new StringBuilder();
		int depth = xml.getDepth();
		for (int event = xml.next(); event != XmlPullParser.END_TAG || xml.getDepth() > depth; event = xml.next()) {
			if (event == XmlPullParser.TEXT)
				text.append(xml.getText());
		}
		return text.toString();
	}
}
