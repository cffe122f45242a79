/*
 * Maps Quartus II node paths reported by design rule checks back to Simulink block paths, using
 * the model's XML description loaded once by the constructor. getSimulinkPath splits the Quartus
 * path at '|' and locates a root entity element. It then walks the remaining instance elements
 * down the model's block tree. Subsystems are matched by an entity name built from the root
 * entity, and interface or library blocks by instance name. The early-HDL flag chosen at
 * construction decides how the root element is recognised.
 */
package com.torrazo.dspbuilder.quartusproject;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.mdlxml.XmlReaderWriter;
import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.mdlxml.component_gen.InterfaceBlock;
import com.torrazo.dspbuilder.mdlxml.component_gen.LibraryBlock;
import com.torrazo.dspbuilder.mdlxml.component_gen.Model;
import com.torrazo.dspbuilder.util.MdlXml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class NodeNameMapper {

	private Model model;
	/**
	 * A load failure is stored instead of thrown, so construction always completes and the error
	 * is reported only when a lookup needs the model.
	 */
	private Exception modelReadError;
	boolean isEarlyHDLGenerationDisabled;
	
	public NodeNameMapper(File mdl, boolean isEarlyHDLGenerationDisabled) {
		this.isEarlyHDLGenerationDisabled = isEarlyHDLGenerationDisabled;
		
		
		File xmlFile= MdlXml.getXmlFile(mdl);
		try {
			this.model = XmlReaderWriter.readXMLModel(xmlFile);
		} catch (IOException | ValidationException | MarshalException e) {
			e.printStackTrace();
			this.modelReadError = e;
		}
	}
	
	public NodeNameMapper(File mdl){		
		this( mdl, false);
	}

	/**
	 * convert a full quartus path name from a failed DRC
	 * into a simulink path name
	 * @return simulinkPath
	 * @throws DSPBuilderException 
	 */
	public String getSimulinkPath(final String quartusPath) throws DSPBuilderException {
		// split takes a regular expression, so the pipe is escaped to split on a literal '|'.
		String[] quartusPathElements = quartusPath.split("\\|");
		int pathOffset = 0;
		
		// find top level entity pathElement 
		// delimited by : ie:  xxx:ent:s_generic_is or "xxx:auto_inst" Qsys
		String rootEntity = null;
		for (String pathElement : quartusPathElements) {
			
			// The count rises before the checks, so after a break pathOffset indexes the element
			// just after the root; when no root is found it equals the array length.
			pathOffset++;
			String nodeName[] = pathElement.split(":");
			
			// Two fields indicates a RTL/Qsys partition.
			if (this.isEarlyHDLGenerationDisabled)
			{
				// Worked example with the flag set: "top:auto_inst|top_sub:inst" gives root "top"
				// and offset 1.
				if( (nodeName.length == 2) && (nodeName[1].equals("auto_inst"))){
					rootEntity = nodeName[0];
					break;
				}
			}
			// three fields indicates a Simulink partition.
			else
			{
				// Without the flag, "top:ent:s_generic_is|top_sub:inst|lib:blk" has three fields
				// in its first element, giving root "top" and offset 1.
				if (nodeName.length == 3){
					rootEntity = nodeName[0];
					break;
				}
			}
		}
		
		List<String[]> pathElements = new ArrayList<String[]>();
		// After the root, elements with exactly two fields are collected; the first one must have
		// two fields or the whole path is rejected, while later elements with another count are
		// skipped.
		for(int i = pathOffset; i < quartusPathElements.length; i++){
			String[] nodeName =quartusPathElements[i].split(":");
			if(nodeName.length == 2)
				pathElements.add(nodeName);
			// allow a first element to not have a :
			else if (i == pathOffset)
				throw new DSPBuilderException("Unrecognized Quartus II node name: " + quartusPath);
		}
		if (pathElements.size() > 0) {
			if (rootEntity == null)
				throw new DSPBuilderException("Unrecognized Quartus II node name: " + quartusPath);
			if (model == null)
				throw new DSPBuilderException("Could not read model XML: " + modelReadError);
			// Continuing the example without the flag, "top_sub:inst" selects subsystem "sub", and
			// "lib:blk" then selects a library block named "blk" inside it, whose full name is
			// returned.
			return getSimulinkPath(pathElements, model.getBlock(),rootEntity);
		}
		else if(quartusPathElements.length == 2)
			return quartusPathElements[1];
		else
			throw new DSPBuilderException("Block not found.");
	}
	
	/**
	 *  Internal call to find the Simulink path name
	 * @param blocks The array of blocks to search through
	 * @return simulinkPath
	 * @throws DSPBuilderException 
	 */
	private static String getSimulinkPath(final List<String[]> quartusPathElements, final Block[] blocks, String rootEntity) throws DSPBuilderException {		
		// Walks the blocks in order, treating each one as a subsystem, an interface block or a
		// library block, in that priority, and compares only the first remaining path element.
		for(Block block : blocks){				
			com.torrazo.dspbuilder.mdlxml.component_gen.System subsystem = block.getSystem();		
			InterfaceBlock iport = block.getInterfaceBlock();
			LibraryBlock libraryBlock = block.getLibraryBlock();
			String[] pathElement = quartusPathElements.get(0);
			if(subsystem != null){
				// Subsystems match on the first field: root "top" with subsystem "sub" needs
				// "top_sub". The search then descends with the remaining elements, and a failure
				// there propagates instead of trying later sibling blocks.
				if(pathElement[0].equals(subsystemHdlEntityName(rootEntity, subsystem))){
					List<String[]> subPath = quartusPathElements.subList(1, quartusPathElements.size());
					if(subPath.size()==0){
						return subsystem.getFullName();
					}	
					else
						return getSimulinkPath(subPath, subsystem.getBlock(),rootEntity);
				}
			}else if(iport != null){
				// Interface and library blocks match on the second field, ignoring case, so
				// "lib:blk" matches a block named "BLK"; a match ends the search even if path
				// elements remain.
				if (iport.getName().equalsIgnoreCase(pathElement[1]))
					return iport.getFullName();
			}else if(libraryBlock != null){
				if (libraryBlock.getName().equalsIgnoreCase(pathElement[1]))
					return libraryBlock.getFullName();
			}
		}
		throw new DSPBuilderException("Block not found.");
	}

	private static String subsystemHdlEntityName(String rootEntity,
			com.torrazo.dspbuilder.mdlxml.component_gen.System subsystem) {
		return rootEntity + "_" + subsystem.getName();
	}
}
