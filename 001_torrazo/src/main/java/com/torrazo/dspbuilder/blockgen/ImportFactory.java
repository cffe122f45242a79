/*
 * Turns one user-chosen entity file into a catalog card. analyseFile first checks that the file is
 * readable, then parses it with a GenericBlockFactory whose HDL parser wraps Velocity and native
 * parsers. A successful card is stamped with a fixed version, marked as an internal component and
 * linked to its source file. Each handled failure is sent to the message logger, and the method
 * returns an empty collection rather than null, so callers get either one card or none.
 * setLibrarian should run first, since the librarian is passed to the factory.
 */
package com.torrazo.dspbuilder.blockgen;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.GenericBlockFactory;
import com.torrazo.etc.genericentity.MessageImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;
import com.torrazo.etc.genericentity.generators.EntityHDLParser;
import com.torrazo.etc.genericentity.generators.EntityNativeParser;
import com.torrazo.etc.genericentity.generators.EntityVelocityParser;
import com.torrazo.etc.logging.MessageFactory;
import com.torrazo.etc.version.Version;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardFactory;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * This factory imports an entity file and returns a catalog card for the entity it describes.
 */

public class ImportFactory implements ICatalogCardFactory {

	private GenericBlockFactory factory = new GenericBlockFactory();

	private ILibrarian librarian;


	public ImportFactory() {
		List extensions = new ArrayList();
		extensions.add(new EntityVelocityParser());
		extensions.add(new EntityNativeParser());
		// The native parser is added here but not in BlockProvider, so imported files can use one
		// more kind of entity description.
		factory.registerExtension("hdl", new EntityHDLParser(extensions));
	}

	public Collection<ICatalogCard> analyseFile(File filename, IMessageLogger messageLogger) {
		Collection<ICatalogCard> result = null;
		// A null file, a directory or an unreadable file skips parsing and gets the "Invalid file"
		// message below.
		if (filename != null && filename.isFile() && filename.canRead()) {
			try {
				IMutableElementClass ret = factory.createElementClass(filename.toURI().toURL(), librarian);
				if (ret != null) {
				// The version is the same for every imported file and does not depend on the
				// file's contents.
				ret.setVersion(Version.createVersion(new GregorianCalendar(2006,9 ,25).getTime(), "Altera DSPBuilder 8.0", "DSPBuilder 8.0", new int[] {8,0,0}));
				ret.setTag(ECatalogCardTag.INTERNAL_COMPONENT, "true");
				ret.addSourceFile(filename);
				// The singleton is immutable, so callers cannot add to the returned collection.
				result = Collections.singleton((ICatalogCard) ret);
				} else {
					// The factory returned no entity without throwing, so only a generic error
					// naming the file is logged.
					messageLogger.receiveMessage(MessageFactory.createErrorMessage("No entity created from " + filename.getAbsolutePath(), ""));
				}
			} catch (SAXException se) {
					IMutableMessage mes = new MessageImpl();
					mes.setLevel(EMessageLevel.Error);
					mes.setProblemDescription("Parse Error analyzing " + filename.getAbsolutePath() + ": " +  se.getMessage());
					mes.setSuggestion("Check import file syntax.");
					mes.setObject(filename);
					mes.setObjectName(filename.getAbsolutePath());
					messageLogger.receiveMessage(mes);
			} catch (IOException e) {
					IMutableMessage mes = new MessageImpl();
					mes.setLevel(EMessageLevel.Error);
					mes.setProblemDescription("IOError reading " + filename.getAbsolutePath() + ": " +  e.getMessage());
					mes.setSuggestion("Check file exists and has correct permissions.");
					mes.setObject(filename);
					mes.setObjectName(filename.getAbsolutePath());
					messageLogger.receiveMessage(mes);
			} catch (InstantiationException e) {
					IMutableMessage mes = new MessageImpl();
					mes.setLevel(EMessageLevel.Error);
					mes.setProblemDescription("Error instantiating entity in " + filename.getAbsolutePath() + ": " +  e.getMessage());
					mes.setSuggestion("Check installation.");
					mes.setObject(filename);
					mes.setObjectName(filename.getAbsolutePath());
					messageLogger.receiveMessage(mes);
			} catch (IllegalAccessException e) {
					IMutableMessage mes = new MessageImpl();
					mes.setLevel(EMessageLevel.Error);
					mes.setProblemDescription("Error instantiating entity in " + filename.getAbsolutePath() + ": " + e.getMessage());
					mes.setSuggestion("Check installation.");
					mes.setObject(filename);
					mes.setObjectName(filename.getAbsolutePath());
					messageLogger.receiveMessage(mes);
			}
			// This covers the null-entity case and each caught exception, so a readable file never
			// yields null.
			if (result == null) {
				result = Collections.<ICatalogCard>emptyList();
			}
			return result;
		}
		// Here filename may be null, which the concatenation prints as "null".
		messageLogger.receiveMessage(MessageFactory.createErrorMessage("Invalid file '" + filename + "' passed to ImportFactory",""));
		return Collections.<ICatalogCard>emptyList();
	}

	public void setLibrarian(ILibrarian librarian) {
		this.librarian = librarian;
	}

}
