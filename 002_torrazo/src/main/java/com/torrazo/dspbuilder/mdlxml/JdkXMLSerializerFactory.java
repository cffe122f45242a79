/*
 * Fits the serializer and output format classes bundled in the JDK to Castor's Serializer and
 * OutputFormat interfaces. Each is an anonymous wrapper that forwards every call unchanged to the
 * JDK object it wraps. Each factory call builds a new JDK object, so wrappers from different calls
 * share no state.
 */
package com.torrazo.dspbuilder.mdlxml;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.exolab.castor.xml.Serializer;
import org.exolab.castor.xml.XMLSerializerFactory;
import org.xml.sax.DocumentHandler;

/**
 * Castor 1.0 writes XML through the Xerces serializer, which is not on the class path; this gives it
 * the copy inside the JDK. Named by org.exolab.castor.xml.serializer.factory in castor.properties.
 */
@SuppressWarnings("deprecation")
public class JdkXMLSerializerFactory implements XMLSerializerFactory {

	/**
	 * Each call wraps a new JDK XMLSerializer. Output stream, writer and format calls all go
	 * straight to that one object.
	 */
	public Serializer getSerializer() {
		final XMLSerializer serializer = new XMLSerializer();
		return new Serializer() {
			public void setOutputCharStream(Writer out) {
				serializer.setOutputCharStream(out);
			}

			public DocumentHandler asDocumentHandler() throws IOException {
				return serializer.asDocumentHandler();
			}

			// Only formats made by getOutputFormat below work here, because getFormat must hand
			// back the JDK OutputFormat or the cast throws ClassCastException.
			public void setOutputFormat(org.exolab.castor.xml.OutputFormat format) {
				serializer.setOutputFormat((OutputFormat) format.getFormat());
			}

			public void setOutputByteStream(OutputStream out) {
				serializer.setOutputByteStream(out);
			}
		};
	}

	/**
	 * Each call wraps a new JDK OutputFormat. Every setter forwards to it, and getFormat returns
	 * that same object so the serializer wrapper can unwrap it.
	 */
	public org.exolab.castor.xml.OutputFormat getOutputFormat() {
		final OutputFormat format = new OutputFormat();
		return new org.exolab.castor.xml.OutputFormat() {
			public void setMethod(String method) {
				format.setMethod(method);
			}

			public void setIndenting(boolean indent) {
				format.setIndenting(indent);
			}

			public void setPreserveSpace(boolean preserveSpace) {
				format.setPreserveSpace(preserveSpace);
			}

			public Object getFormat() {
				return format;
			}

			public void setDoctype(String publicId, String systemId) {
				format.setDoctype(publicId, systemId);
			}

			public void setOmitXMLDeclaration(boolean omit) {
				format.setOmitXMLDeclaration(omit);
			}

			public void setOmitDocumentType(boolean omit) {
				format.setOmitDocumentType(omit);
			}

			public void setEncoding(String encoding) {
				format.setEncoding(encoding);
			}
		};
	}
}
