package com.torrazo.dspbuilder.app.factory;

import com.torrazo.dspbuilder.app.flow.FlowInterruptedException;
import com.torrazo.dspbuilder.app.flow.FlowStage;
import com.torrazo.dspbuilder.app.main.ApplicationOptions;
import com.torrazo.dspbuilder.app.options.IImmutableAppOpts;
import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;
import com.torrazo.dspbuilder.mdlxml.XmlReaderWriter;
import com.torrazo.dspbuilder.mdlxml.component_gen.Model;
import com.torrazo.dspbuilder.util.FileChecksum;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardFactory;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * The librarian's factory of blockset systems: from a model (.mdl or .slx) it reads the XML
 * that the model serialiser wrote next to it (.mdlxml), or for the command line's model its -x
 * file, and runs the flows (FlowStage) on it; the card it gives is the element class of the
 * model's system.
 */
public class MdlFactory implements ICatalogCardFactory {
	private ILibrarian librarian;

	@Override
	public void setLibrarian(ILibrarian librarian) {
		this.librarian = librarian;
	}

	/**
	 * An .mdlxml older than the model counts as out of date only when the model's checksum has
	 * changed too.
	 * @return the system's card, or none after reporting why
	 */
	@Override
	public Collection<ICatalogCard> analyseFile(File mdlFile, IMessageLogger logger) {
		if (!MdlXml.isMdlFile(mdlFile) && !MdlXml.isSlxFile(mdlFile)) {
			logger.receiveMessage(MdlFactoryErrorMessages.errorExpectedMdlOrSlxFile(mdlFile));
			return Collections.emptyList();
		}
		if (librarian == null) {
			logger.receiveMessage(MdlFactoryErrorMessages.errorNoLibrarian());
			return Collections.emptyList();
		}
		// the command line's model reads the XML given with it (-x), any other the .mdlxml beside it
		IImmutableAppOpts options = ApplicationOptions.getInstance();
		File xmlFile = mdlFile.equals(options.getSimulinkMDLFile()) ? options.getSimulinkXMLFile() : MdlXml.getXmlFile(mdlFile);
		if (!xmlFile.isFile()) {
			logger.receiveMessage(MdlFactoryErrorMessages.missingMdlXml(mdlFile));
			return Collections.emptyList();
		}
		try {
			Model model = XmlReaderWriter.readXMLModel(xmlFile);
			if (xmlFile.lastModified() < mdlFile.lastModified() && model.getChecksum() != FileChecksum.getChecksum(mdlFile)) {
				logger.receiveMessage(MdlFactoryErrorMessages.errorXmlOutOfDate(xmlFile));
				return Collections.emptyList();
			}
			FactoryResourceHolder resources = new FactoryResourceHolder(mdlFile, model, librarian, logger);
			IModule system = (IModule) FlowStage.runFlows(resources, model);
			return Collections.<ICatalogCard>singleton(system.getElementClass());
		} catch (IOException e) {
			logger.receiveMessage(MdlFactoryErrorMessages.errorReadingInputFiles(e));
		} catch (MarshalException | ValidationException e) {
			logger.receiveMessage(MdlFactoryErrorMessages.errorCorruptedXmlFile(xmlFile, e));
		} catch (FlowInterruptedException e) {
			// the flow has reported why
		} catch (RuntimeException e) {
			logger.receiveMessage(MdlFactoryErrorMessages.errorExceptionThrown(e));
		}
		return Collections.emptyList();
	}
}
