package com.torrazo.etc.util.velocity;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Fills a Velocity template with context entries and writes the result out.
 */
public interface IVelocityGenerator
{
	void addToContext(String reference, Object value);

	void merge(String templateFile, File file);

	void merge(String templateName, OutputStream stream);

	/** @return the references the last merge looked up */
	Collection<String> getUsedReferences();

	boolean getErrorOccurredDuringProcessing();

	void setLogMissingReference(boolean flag);

	void setLogger(IMessageLogger logger);
}
