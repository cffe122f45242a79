/*
 * Loads an element class from an XML resource on the classpath through GenericBlockFactory and
 * prints it to standard output. It prints the class's name, descriptions and parameter statics,
 * then creates a module from the class and prints that module's parameters with their current
 * values and its connection points with their ports. main drives the path: load, stop with a
 * message if loading returned null, print the class, then print a new instance.
 */
package com.torrazo.etc.genericentity.example;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.genericentity.GenericBlockFactory;
import com.torrazo.etc.util.ResourceLoader;

import java.net.URL;
import java.util.Collection;
import java.util.List;

/**
 * Example usages for creating a generic class and instance.
 */
public class ExampleEntityFactory
{
	/**
	 * Dotted resource name with no extension; createExampleElementClass adds ".xml" when it looks
	 * the resource up.
	 */
	public static final String EXAMPLE_XML = "com.torrazo.etc.genericentity.example.example";
	
	/**
	 * Any exception from locating or parsing the resource is printed and turned into a null
	 * return, so callers must check for null, as main does.
	 */
	public static IElementClass<IModule> createExampleElementClass(String resName)
	{
		GenericBlockFactory factory = new GenericBlockFactory();
		try {
			URL url = ResourceLoader.getResourceURL(resName, ".xml", null);
			return factory.createElementClass(url, null);
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static void main(String[] args)
	{
		//Create an element class from the resource somewhere on our classpath
		System.out.println("Loading the Entity from xml: " + EXAMPLE_XML + "\n");
		IElementClass<IModule> iec = createExampleElementClass(EXAMPLE_XML);
		if (iec == null)
		{
			System.out.println("Could not load the Entity from xml: " + EXAMPLE_XML);
			return;
		}
		
		//print out some useful information
		printInfo(iec);
		
		//instantiate a module from the new IElementClass, and also print out
		//information on it
		printInfo(iec.newInstance());
	}

	public static void printInfo(IElementClass<IModule> iec)
	{
		System.out.println("Information for element class " + iec.getName());
		System.out.println("\tDisplay name: " + iec.getDisplayName());
		System.out.println("\tDescription: " + iec.getDescription());
		System.out.println("Parameter Statics:");
		
		// The raw Collection cast lets the result be iterated as IParameterStatics whatever
		// element type getParameterStatics declares.
		for (IParameterStatics ps : (Collection<IParameterStatics>) (Collection) iec.getParameterStatics())
		{
			System.out.println("\t" + ps.getName() + ": '" + ps.getDisplayName() 
					+ "'. Defaults to " + ps.getDefaultValueString());
		}
		
	}

	public static void printInfo(IModule module)
	{
		System.out.println("Information for IModule " + module.getName());
		System.out.println("\nParameter Statics:");
		
		// Each line shows the descriptor's default next to the value the module currently holds,
		// read back by parameter name.
		for (IParameterDescriptor pd : (Collection<IParameterDescriptor>) (Collection) module.getParameterDescriptors())
		{
			System.out.println("\t" + pd.getName() + ": '" + pd.getDisplayName() 
					+ "'. Defaults to " + pd.getDefaultValueString()
					+ " current " + module.getValueString(pd.getName()));
		}
		
		System.out.println("\nConnection Points:");
		for (IConnectionPoint ic : (List<IConnectionPoint>) (List) module.getConnectionPoints())
		{
			System.out.println("\tPoint: " + ic.getName());

			for (IPort port : (List<IPort>) (List) ic.getPorts())
			{
				System.out.println("\t\tPort: " + port.getName()
						+ " role: " + port.getRole());
			}
		}
	}
	
}
