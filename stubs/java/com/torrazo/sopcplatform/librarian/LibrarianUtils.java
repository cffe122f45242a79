/*
 * Stand-in for the host's librarian utilities: makes the stand-in librarian (Librarian) and
 * writes the index (.ipx) of a set of catalog cards.
 */
package com.torrazo.sopcplatform.librarian;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.logging.MessageFactory;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IProjectInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LibrarianUtils {

	/**
	 * @param logger receives the problems met while analysing the search path, or null
	 * @param rootDir the installation root (not used by the stand-in)
	 * @param project whose search path is analysed, or null
	 * @param searchPath further directories to analyse
	 */
	public static ILibrarian createLibrarian90(IMessageLogger logger, File rootDir, IProjectInformation project,
			String[] searchPath) {
		List<String> directories = new ArrayList<String>(Arrays.asList(searchPath));
		if (project != null) {
			directories.addAll(project.getSearchPath());
		}
		return new Librarian(directories, logger);
	}

	/**
	 * Writes one component element per card: its name, display name, version and source files.
	 */
	public void writeIpxFile(File out, List<ICatalogCard> cards, IMessageLogger logger) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element library = (Element) doc.appendChild(doc.createElement("library"));
			for (ICatalogCard card : cards) {
				Element component = (Element) library.appendChild(doc.createElement("component"));
				component.setAttribute("name", card.getName());
				component.setAttribute("displayName", card.getDisplayName());
				component.setAttribute("version", card.getVersion() == null ? "" : card.getVersion().getShortString());
				for (File source : card.getSourceFiles()) {
					((Element) component.appendChild(doc.createElement("file"))).setAttribute("path", source.getAbsolutePath());
				}
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			logger.receiveMessage(MessageFactory.createErrorMessage("Cannot write " + out + ": " + e, ""));
		}
	}
}
