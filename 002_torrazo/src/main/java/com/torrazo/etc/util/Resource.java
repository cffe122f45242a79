package com.torrazo.etc.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Element;

public class Resource 
{
    /** Name of the resource element inside of the package list 
     * XML file. */
    public static final String RESOURCE_ELEMENT = "resource";
    /** Name of the attribute line in the resource element
     * that defines the package java package name. */
    public static final String RESOURCE_PACKAGE_ATTR = "package";
    /** Name of the attribute line in the resource element
     * that defines individual file names. */
    public static final String RESOURCE_NAME_ATTR = "name";

    
    private String packname;
    private String name;
    
    // URL of the resource relative to the jar path, if one was given
    private URL resourcePath;
    
    /**
     * Create resource by names.
     * @param packageName Package name.
     * @param resourceName Leaf file name.
     */
    public Resource(String packageName, String resourceName)
    {
        init(packageName, resourceName, null);
    }
    
    /**
     * Resource element given by a package path.
     * @param resourceElement XML package resource entry.
     */
    public Resource(Element resourceElement)
    {
        this(resourceElement, null);        
    }
    
    Resource(String packageName, String resourceName, URL jarPath)
    {
        init(packageName, resourceName, jarPath);
    }
    
    void init(String packageName, String resourceName, URL jarPath)
    {
        this.packname = packageName;
        this.name = resourceName;
        
        // Only a blank package together with a jar URL resolves the name against that URL.
        // getAttribute gives "" for a missing package attribute, and a null package throws only
        // when jarPath is given.
        if(jarPath != null && packageName.trim().equals("")) {
            try {
                resourcePath = new URL(jarPath, resourceName);
            } catch(MalformedURLException e) {
                // Leave resourcePath unset; the class loader is used instead.
            }
        }        
    }
    
    /**
     * Resource element given by a package path.
     * @param resourceElement XML package resource entry.
     * @param jarPath jar file path.
     */
    public Resource(Element resourceElement, URL jarPath)
    {        
        init(
                resourceElement.getAttribute(RESOURCE_PACKAGE_ATTR), 
                resourceElement.getAttribute(RESOURCE_NAME_ATTR),
                jarPath
                );
    }
    
    public String getName() 
    {
        return name;
    }
    
    public String getPackname() 
    {
        return packname;
    }
    
    // ---------------------------------------
    // Convenience methods.
    
    @Override
    public String toString() 
    {
        // A blank package gives a leading ".", as in ".c.xml".
        return getPackname() + "." + getName();
    }
    
    public InputStream resourceStream(ClassLoader cl) 
    {         
        String convPath = packname.replace('.', '/');
        // Dots become slashes, so package "a.b" and name "c.xml" give "a/b/c.xml". The result is
        // null if the loader finds nothing.
        return cl.getResourceAsStream(convPath.trim().equals("") ? getName() : convPath + "/" + getName());
    }
    
    public InputStream resourceStream() 
    {
        if(resourcePath != null) {
            try {
                // The URL resolved at construction takes priority. If it cannot be opened, the
                // class loader lookup below is used.
                return resourcePath.openStream();
            } catch(IOException e) {
                // Fall back to the class loader.
            }
        }
        // getClass() is the runtime class, so when subclassed the subclass's loader is used.
        return resourceStream(getClass().getClassLoader());
    }
}
