/*
 * Produces HDL for a module through either the instance generator or the variation generator,
 * chosen from its element class. setDestinationPaths must be called before generateHDL, or the
 * generators receive a null HDL directory. The language setting and the base directory are
 * ignored.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleclassext.IModuleClassSuperset;
import com.torrazo.entityinterfaces.moduleext.IGetFixedHdlName;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IQuartusSynthLink;
import com.torrazo.etc.instancegenerator.InstanceGenerator;
import com.torrazo.etc.instancegenerator.VariationGenerator;

import java.io.File;

/**
 * Simple wrapper class that implements the IModuleGenerateHDL interface. It uses our old HDL generation
 * code.
 */

public class GeneratorV1 implements IModuleGenerateHDL{

	private IModule module;
	private File hdlDir;

	public GeneratorV1(IModule module){
		this.module = module;
	}
	
	@Override
	public void setDestinationPaths(File baseDir, File hdlDir){
		this.hdlDir = hdlDir;
	}

	@Override
	public void setGenerationLanguage(HDLLanguage language){
		// the generation language is not used
	}
	
	@Override
	public void generateHDL(String wrapperFileName, IMessageLogger messageLogger, IQuartusSynthLink link){
		// HDL is generated only when there is no synthesis link; with a non-null link the call
		// does nothing.
		if ( link == null ){
			generateForSopcBuilder( wrapperFileName, messageLogger);
		}
	}

	/**
	 * Generate all HDL files for the given module with the given file name prefix.
	 */
	private void generateForSopcBuilder(String fileNamePrefix, IMessageLogger messageLogger) {
		IElementClass elementClass = module.getElementClass();

		IModuleClassSuperset moduleClassSuperset = module.getElementClass().getExtension(IModuleClassSuperset.class);
		
		// A variation module is built when the class has no superset extension or its superset
		// ports are null, and the class also has at least one parameter static. For example, no
		// superset and three statics select VariationGenerator, while superset ports being present
		// selects InstanceGenerator.
		boolean generateVariationModule = (moduleClassSuperset == null || moduleClassSuperset.getSupersetPorts() == null) && !module.getElementClass().getParameterStatics().isEmpty();
		if (!generateVariationModule) {
			String designName = elementClass.getName();
			// The class name is replaced only when the module has the fixed-name extension and
			// that extension supplies a non-null name.
			if ( module.hasExtension( IGetFixedHdlName.class ) ){
				IGetFixedHdlName fixedNameExt = module.getExtension( IGetFixedHdlName.class );
				if ( fixedNameExt != null ){
					String newName = fixedNameExt.getFixedHdlName();
					if ( newName != null ){
						designName = newName;
					}
				}
			}
			new InstanceGenerator(this.module, designName, true).generateHDL(hdlDir, fileNamePrefix, messageLogger);
		} else {
			new VariationGenerator(this.module).generateHDL(hdlDir, fileNamePrefix, messageLogger);
		}
	}
}
