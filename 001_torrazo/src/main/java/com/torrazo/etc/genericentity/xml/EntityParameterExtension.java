/*
 * Carries one parameter's raw XML attributes and turns them into parameter statics on demand.
 * initElementClass registers the statics on the element class. initModule builds a fresh statics
 * object and adds its descriptor to the module. The same object serves both roles, so every module
 * instance shares this one holder and rebuilds the statics on each call.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics;
import com.torrazo.etc.genericentity.parameters.ParameterStaticsFactorySingleton;

import java.text.ParseException;
import java.util.Collection;

class EntityParameterExtension implements IEntityExtension,IEntityModuleInstanceExtension
{
	private String name;
	private String desc;
	private String def;
	private String type;
	private String onHdlStr;
	private String affectsStr;
	/**
	 * The low/high text pairs from the range elements. Each one is applied as a legal range when
	 * statics are built.
	 */
	private Collection<Range> ranges;
	
	public EntityParameterExtension(String name, String desc, String def, String type, String onHdlStr, String affectsStr, Collection<Range> ranges) {
		this.name = name;
		this.desc = desc;
		this.def = def;
		this.type = type;
		this.onHdlStr = onHdlStr;
		this.affectsStr = affectsStr;
		this.ranges = ranges;
	}

    /**
     * {@inheritDoc}
     */
    public void initElementClass(IMutableElementClass<IModule> imec)
    {
        imec.addParameterStatic(createParameterStatic());
    }

    /**
     * Resolves the type name to a class, builds statics through ParameterStaticsFactorySingleton
     * and adds every range. Parse errors are rethrown unchecked, with the parameter name where
     * ranges are involved.
     */
    private IMutableParameterStatics createParameterStatic()
    {
        Class c;
        try {
            c = Class.forName(type);
        }
        catch (ClassNotFoundException e) {
            // Short names fall back to java.lang with a capitalised first letter: "integer" gives
            // java.lang.Integer and "boolean" gives java.lang.Boolean. "int" gives java.lang.Int,
            // which does not exist, so IllegalArgumentException is thrown.
            String langType = "java.lang." + (type.substring(0,1).toUpperCase() +  type.substring(1));
            try {
            	c = Class.forName(langType);
            } catch (ClassNotFoundException e2) {            	
            	throw new IllegalArgumentException("Parameter class for " + type + " not found:" + e);
            }
        }

        // Only the exact text "false" disables a flag, so an empty or absent value counts as true.
        boolean onHdl   = !onHdlStr.equals("false");
        boolean affects = !affectsStr.equals("false");

        IMutableParameterStatics statics;
        try {
            statics = ParameterStaticsFactorySingleton.createParameter(c, name, desc, def, onHdl, affects);
        }
        catch (ParseException e) {
            throw new RuntimeException("Error while setting generics : " + e);
        }

        for (Range r : ranges) {
            try {
                statics.addLegalRange(r.getLow(), r.getHigh());
            }
            catch (ParseException e) {
                throw new RuntimeException("Error while setting ranges on generic " + name + " : " + e);
            }
        }
        return statics;
    }

    /**
	  * {@inheritDoc}
	  */
    public void initModule(IMutableModule module)
    {
        module.addParameter(createParameterStatic().createParameterDescriptor());
    } 

    /**
	  * {@inheritDoc}
	  */
	public IEntityModuleInstanceExtension createModuleInstanceExtension()
	{		
		// Returns this same object, not a copy.
		return this;
	}	
}
