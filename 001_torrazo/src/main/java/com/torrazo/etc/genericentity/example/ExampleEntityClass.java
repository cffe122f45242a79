package com.torrazo.etc.genericentity.example;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.ElementClassProxy;
import com.torrazo.etc.genericentity.GenericBlockFactory;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.util.ResourceLoader;

import java.net.URL;

/**
 * Example of using the generic xml block factory with an already existing class to 
 * simply make it an xml backed entity
 * 
 * Note: this class does not do anything other than call up to it's proxied object -
 * the block got all it's information from the xml now.
 *
 */
public class ExampleEntityClass extends ElementClassProxy
{
	
	/**
	 * Instantiate the example entity class. This will read information from the xml 
	 * located in the same package as this class for us
	 */
	public ExampleEntityClass()
	{
		GenericBlockFactory factory = new GenericBlockFactory();
		IMutableElementClass<IModule> ec = null;
		try
		{
			URL url = ResourceLoader.getResourceURL("com.torrazo.etc.genericentity.example.example", ".xml", null);
			ec = factory.createElementClass(url, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException("Unable to load example entity class xml", e);
		}
		
		setProxyClass(ec);
	}
}
