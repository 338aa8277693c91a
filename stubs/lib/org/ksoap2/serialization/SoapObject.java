/*
 * Stand-in for ksoap2's SoapObject (ksoap2 is served by no package registry): the body element
 * of a SOAP request, a namespace and a name with named properties in the order they are added.
 * Only the members the app calls, plus what SoapSerializationEnvelope reads.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String> propertyNames = new ArrayList<String>();
	final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}
}
