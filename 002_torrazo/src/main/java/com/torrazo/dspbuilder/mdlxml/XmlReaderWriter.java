/*
 * Converts Castor-mapped objects to and from XML files. The file methods open a FileWriter or
 * FileReader, hand it to the stream-level marshal or unmarshal step, and close it in a finally
 * block. Both stream steps set the Castor parser property on the shared LocalConfiguration before
 * each call.
 */
package com.torrazo.dspbuilder.mdlxml;

import com.torrazo.dspbuilder.mdlxml.component_gen.Model;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.util.LocalConfiguration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public final class XmlReaderWriter {
    private XmlReaderWriter() {
    }

    public static void writeXml(Object objectModel, Writer writer) throws ValidationException, MarshalException {
        // The property is written on every call, so any other change to it is overwritten before
        // marshalling.
        LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.parser", "");
        Marshaller.marshal(objectModel, writer);
    }

    public static void writeXmlModel(Model model, File modelFile) throws IOException, ValidationException, MarshalException {
        Writer modelWriter = new FileWriter(modelFile);
        try {
            writeXml(model, modelWriter);
        } finally {
            // The file is closed even when marshalling throws, but an exception from close
            // replaces the marshalling one.
            modelWriter.close();
        }
    }

    public static Model readXMLModel(File modelFile) throws IOException, ValidationException, MarshalException {
        return (Model)readXml(modelFile, Model.class);
    }

    /**
     * unMarshalClass chooses the root type Castor builds, and the caller casts the Object result,
     * as readXMLModel does.
     */
    public static Object readXml(File modelFile, Class unMarshalClass) throws IOException, ValidationException, MarshalException {
        Reader modelReader = new FileReader(modelFile);
        try {
            return readXML(modelReader, unMarshalClass);
        } finally {
            modelReader.close();
        }
    }

    private static Object readXML(Reader modelReader, Class unMarshalClass) throws ValidationException, MarshalException {
        LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.parser", "");
        return Unmarshaller.unmarshal(unMarshalClass, modelReader);
    }

}
