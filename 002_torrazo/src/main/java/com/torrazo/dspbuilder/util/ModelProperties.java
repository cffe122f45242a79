/*
 * Keeps the key/value settings stored as an XML properties file beside a .mdl model, read once in
 * the constructor and written back by savePropertiesFile. getProperty and setProperty work only on
 * the in-memory copy, so changes reach disk only when savePropertiesFile is called. A missing file
 * yields an empty set, which the first save creates.
 */
package com.torrazo.dspbuilder.util;

import com.torrazo.dspbuilder.messages.ErrorMessages;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

/**
 * This class loads an existing properties file valid Xml.
 *
 * Properties are searchable and can be saved back out.
 */
public class ModelProperties
{
	private File propertiesFile;
	private Properties javaProperties;
	private IMessageLogger logger;

	public ModelProperties(File modelFile, IMessageLogger logger) throws IOException
	{
		this.logger = logger;
		this.javaProperties = new Properties();
		// Only the .mdl extension is accepted here, case-insensitively; an .slx model is rejected
		// even though MdlXml.getPropertiesFile can map it.
		if (!MdlXml.isMdlFile(modelFile))
		{
			throw new IllegalArgumentException(
			    "File is not recognized as a Simulink model file: "
			        + modelFile.getAbsolutePath());
		}
		this.propertiesFile = MdlXml.getPropertiesFile(modelFile);
		if (this.propertiesFile.exists())
		{
			InputStream stream = null;
			try
			{
				stream = new FileInputStream(this.propertiesFile);
			}
			catch (FileNotFoundException e)
			{
				throw new IOException("Can't open "
				    + this.propertiesFile.getAbsolutePath() + " for reading.");
			}
			try
			{
				javaProperties.loadFromXML(stream);
			}
			catch (InvalidPropertiesFormatException e)
			{
				// A malformed file is deleted and reported as a warning rather than thrown, so
				// construction still succeeds and the next save rewrites the file.
				stream.close();
				propertiesFile.delete();
				logger.receiveMessage(
				    ErrorMessages.warningRemovingInvalidPropertiesFile(propertiesFile
				        .getAbsolutePath()));
			}
			finally
			{
				stream.close();
			}
		}
	}

	/**
	 * Returns false after logging through the logger when the file can't be opened or written;
	 * true means the XML was stored and the stream closed.
	 */
	public boolean savePropertiesFile()
	{
		OutputStream stream = null;
		try
		{
			stream = new FileOutputStream(this.propertiesFile);
		}
		catch (FileNotFoundException e)
		{
			IMessage error = ErrorMessages
			    .errorCantWriteFile(this.propertiesFile.getAbsolutePath());
			logger.receiveMessage(error);
			return false;
		}
		try
		{
			javaProperties.storeToXML(stream, null);
			stream.close();
		}
		catch (IOException ioe)
		{
			try
			{
				stream.close();
			}
			catch (IOException closeError)
			{
				// The write error below is the one reported.
			}
			IMessage error = ErrorMessages.errorIOException(ioe,
			    "writing properties file.");
			logger.receiveMessage(error);
			return false;
		}
		return true;
	}

	public String getProperty(String key)
	{
		return javaProperties.getProperty(key);
	}

	public Object setProperty(String key, String value)
	{
		return javaProperties.setProperty(key, value);
	}

}
