package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.librarian.DSPBuilderStubVersion;
import com.torrazo.dspbuilder.librarian.EntityUtil;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A Block for use in blocks that use the entity librarian. Adds accessor methods that provide
 * access to commonly required data.
 *
 */
public class CommonEntityBlock extends Block {

    private static final boolean SHOW_RESETS_DEFAULT = true;
    private static final String ENTITY_PARAM_MAP_PARAM = "entityParameterMap";

    private static final String ENTITY_NAME_PARAM = "entityName";
    private static final String ENTITY_DISPLAY_NAME_PARAM = "entityDisplayName";
    private static final String ENTITY_SEARCH_PATH_PARAM = "searchPath";
    private static final String ENTITY_VERSION_PARAM = "entityVersion";
    private static final String SHOW_RESETS_PARAM = "showResets";
    private static final boolean SHOW_CLOCKS = false;

    /**
     * Filled by setDynamicParam and served back through requestDynamicParam.
     */
    private Map<String, String> dynamicParams = new HashMap<String, String>();

    /**
     * The entity name
     */
    public String getEntityName() {
        return getParamMap().get(ENTITY_NAME_PARAM);
    }

    /**
     * The search path
     */
    public String getSearchPath() {
        return getParamMap().get(ENTITY_SEARCH_PATH_PARAM);
    }

    /**
     * The display name
     */
    public String getDisplayName() {
        return getParamMap().get(ENTITY_DISPLAY_NAME_PARAM);
    }

    /**
     * Get the generic parameters as a Map of name-value pairs.
     */
    protected Map<String, String> getGenerics() {
        String entityMap = getParamMap().get(ENTITY_PARAM_MAP_PARAM);
        Map<String, String> generics;
        // An empty map string yields null rather than an empty map, so callers must handle null.
        if (entityMap.length() > 0) {
            generics = EntityUtil.xmlToParamMap(entityMap);
        } else {
            generics = null;
        }
        return generics;
    }

    /**
     * Get a flag which controls whether reset ports are shown.
     */
    protected boolean doesShowResets() {
        // A showResets value that fails to evaluate as a boolean falls back to showing resets.
        try {
            return getParamMap().getBoolean(SHOW_RESETS_PARAM);
        } catch (MiniEvalException ex) {
            return SHOW_RESETS_DEFAULT;
        }
    }

    /**
     * Return a flag which controls whether clock ports are shown.
     */
    protected boolean showClocks() {
        // Constant false, so clock ports are never shown by this class.
        return SHOW_CLOCKS;
    }

    /**
     * The name of the param map parameter.
     */
    public String getParamMapParam() {
        return ENTITY_PARAM_MAP_PARAM;
    }

    /**
     * The stored version of the block, or null if none is stored.
     */
    public IVersion getVersion() {
        IVersion version = null;

        String versionString = getParamMap().get(ENTITY_VERSION_PARAM);
        
		// A null or empty stored string means no version, giving null.
		if(versionString!=null && versionString.length()>0)
		{
			version =  DSPBuilderStubVersion.deserialiseIVersion(versionString);
		}
		
        return version;
    }

    public CommonEntityBlock(AbstractBlockTemplate template, String name) {
        super(template, name);
    }

    public String getWorkDir() {
        // The build directory is derived from the model file's path, resolved to an absolute path.
        return MdlXml.getSimulationBuildDirectory(new File(getModel().getFilename())).getAbsolutePath();
    }

    public void setDynamicParam(String paramName, String paramValue) {
        dynamicParams.put(paramName, paramValue);
    }

    /**
     * Null when the name was never set.
     */
    public String getDynamicParam(String paramName) {
        String result;
        result = dynamicParams.get(paramName);

        return result;
    }

    @Override
    public boolean requestDynamicParam(String name) {
        if (dynamicParams.containsKey(name)) {
            storeDynamicParam(name, getDynamicParam(name));
            return true;
        } else {
            return false;
        }
    }
}
