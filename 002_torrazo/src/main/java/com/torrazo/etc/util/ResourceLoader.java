package com.torrazo.etc.util;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads internal resources from the class path.
 *
 */
public abstract class ResourceLoader
{
    public static InputStream resourceStream(String path, String extension, ClassLoader classLoader)
    {
        String resourceName = convertName(path, extension);
        
        URL resource = null;
        
        // Load the resource.
        if (classLoader == null)
        {
            // A null loader falls back to the one that loaded ResourceLoader. The result is null
            // when nothing is found.
            classLoader = ResourceLoader.class.getClassLoader();
        }
        
        return classLoader.getResourceAsStream(resourceName);
    }

    public static InputStream resourceStream(String path, String extension)
    {
        return resourceStream(path, extension, null);
    }

    public static URL getResourceURL(String path, String extension, ClassLoader classLoader)
    {
        String resourceName = convertName(path, extension);

        // Load the resource.
        if (classLoader == null)
        {
            classLoader = ResourceLoader.class.getClassLoader();
        }

        // Returns null when no such resource is found.
        return classLoader.getResource(resourceName);
    }
    
    /**
     * Convert the en-mass resource name to something useful and executable.
     *
     * @param start         The initial string to convert.
     * @param ext           The end of string, or the extension to add.
     *
     * @return resultant string.
     */
    private static String convertName(String start, String ext)
    {
        if (start == null)
        {
            throw new IllegalArgumentException("null input: name");
        }

        if (start.startsWith("/"))
        {
            start = start.substring(1);
        }

        // The extension is cut before dots turn into slashes, so its own dot survives:
        // "/com.x.Foo.xml" with ".xml" gives "com/x/Foo.xml". ext must carry its dot, since
        // "a.xml" with "xml" gives "a/xml".
        if (start.endsWith(ext))
        {
            start = start.substring(0, start.length()-ext.length());
        }

        String resname = start.replace('.','/');

        if (!resname.endsWith(ext))
        {
            resname = resname.concat(ext);
        }

        return resname;
    }
}
