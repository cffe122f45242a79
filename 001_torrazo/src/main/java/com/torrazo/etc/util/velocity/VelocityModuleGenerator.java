/*
 * Builds a generator whose context already holds the template tools, the module, the callbacks,
 * the module class name, device family and declared name, plus one entry per module parameter,
 * ready for merge.
 */
package com.torrazo.etc.util.velocity;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.etc.genericentity.generators.vtools.BusTool;
import com.torrazo.etc.genericentity.generators.vtools.IModuleTool;
import com.torrazo.etc.genericentity.generators.vtools.VHDLTool;

import java.util.Collection;

public class VelocityModuleGenerator extends VelocityGenerator
{
   public VelocityModuleGenerator(IModule mod, IDeviceFamily deviceFamily, String declaredName, IGenerateCallbacks callbacks)
   {
      super() ;

      this.addToContext("Bus", new BusTool()); 
      this.addToContext("vhdl", new VHDLTool()) ;
      this.addToContext("imodule", new IModuleTool()) ;
      this.addToContext("imoduleinstance", mod) ;
      
      this.addToContext("SYNTHLINK", callbacks) ;
      this.addToContext("MODNAME", mod.getElementClass().getName()) ;
      this.addToContext("FAMILY", deviceFamily) ;
      this.addToContext("DECNAME", declaredName) ;
      // Each parameter becomes a context key holding its typed value; a parameter named like an
      // earlier key replaces it, and since lookups fall back to upper case, $modname in a template
      // finds MODNAME.
      for (IParameterDescriptor pd : (Collection<IParameterDescriptor>) (Collection) mod.getParameterDescriptors())
      {
         String name = pd.getName() ;
         addToContext(name, mod.getValue(name, pd.getType())) ;
      }


   }
}
