package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulation.components.ComponentFactory;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * Public Facade to the package. This is a singleton class 
 * which provides access to DSP Builder's models,
 * blocks and block factories. Provides a simple 'no duplicates
 * policy' of models with the 'getModel()' method; blocks are
 * looked up in the model named by the first part of their path.
 */
public final class Cache {
	private Map<String, Model> modelMap = new HashMap<String, Model>();
	private final BlockFactory blockFactory;
	private final ComponentFactory componentFactory;  
	private Block get(final String name){
		return getModelFromBlock(name).getBlock(name);
	}
	
	private Model getModelFromBlock(final String name){
		// The model name is the text before the first '/', e.g. "m/sub/b" gives "m"; a name
		// without '/' throws StringIndexOutOfBoundsException.
		return getCachedModel(name.substring(0, name.indexOf('/')));
	}
	
	private Model getCachedModel(final String name){
		Model model;
		// A missing model is created and cached, so getModel and createModel behave the same.
		if(modelMap.containsKey(name))
	       model = modelMap.get(name);
	    else {
		    model = new Model(name); 
		    modelMap.put(name, model);
	    }
		return model;
	}
	
	private Cache() {
		this.blockFactory = new BlockFactory();
		this.componentFactory = new ComponentFactory(); 
	}
	
	/**
	 * The singleton is built when the class loads, which also constructs both factories and loads
	 * the native library.
	 */
	private static Cache cache = new Cache();
	
	public static Block createBlock(final String name, final String template, 
	String blockPath, Model model) throws DSPBuilderException {
		// This goes straight to the given model and does not register that model in the cache.
		return model.createBlock(name, template, blockPath);
	}
	
	private Factory getFactory(String factoryName) throws DSPBuilderException{
		if (factoryName.equals("BlockFactory"))
			return blockFactory;
		if (factoryName.equals("ComponentFactory"))
			return componentFactory;
		throw new DSPBuilderException("Unknown factory : "+ factoryName);
	}
	
	public static Factory getFactoryByName(String factoryName) throws DSPBuilderException{
		return cache.getFactory(factoryName);
	}
	
	public static Block getBlock(final String name){
		return cache.get(name);
	}
	
	public static Model getModel(final String name){
		return cache.getCachedModel(name);
	}
	
	/*
	 * Returns the cached model of that name, creating it if needed.
	 */
	public static Model createModel(final String name){
		return cache.getCachedModel(name);
	}
	
	public static void removeModel(final String name){
		cache.removeCachedModel(name);
	}
	
	private void removeCachedModel(final String name){
		// Once removed, the next lookup of that name creates a new, empty model.
		modelMap.remove(name);
	}
	
	public static AbstractBlockTemplate getBlockTemplate(final String factoryName, final String templateName) throws DSPBuilderException{
		return cache.getFactory(factoryName).getBlockTemplate(templateName);
	}
}
