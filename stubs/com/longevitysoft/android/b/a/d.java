/*
 * Stand-in for a part of a plist library that no registry serves, under the names that
 * TuningConfiguration calls: the parser. It hands the parsing on to dd-plist.
 */
package com.longevitysoft.android.b.a;

import com.dd.plist.PropertyListFormatException;
import com.dd.plist.XMLPropertyListParser;

import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

public final class d {
	private b binding;

	public void a(final b binding) {
		this.binding = binding;
	}

	/**
	 * Parses an XML plist and passes the document to the binding's callback.
	 */
	public void a(final InputStream stream) throws IOException {
		try {
			binding.handler.a(new com.longevitysoft.android.b.a.a.d(XMLPropertyListParser.parse(stream)));
		} catch (ParserConfigurationException | SAXException | PropertyListFormatException e) {
			throw new IllegalStateException(e);
		}
	}
}
