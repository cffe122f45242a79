package com.torrazo.etc.util.properties;

import com.torrazo.etc.util.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * Hold functions for read properties.
 */
public abstract class PropertyLoader
{   
    /** The suffix of all property files. */
    private static final String SUFFIX = ".properties";

    /**
     * Get the named <code>Properties</code> resource.
     *
     * @param aPropertyResourceName The unqualified name of the properties file.
     * @return The <code>Properties</code> instance for the named resource.
     * @throws MissingResourceException if the resource cannot be read
     * @post getProperties(aPropertyResourceName) != null
     */
    public static Properties getProperties( final String aPropertyResourceName )
        throws MissingResourceException
    {
        // Locating the file is left to ResourceLoader, using the given name with .properties
        // appended.
        final InputStream is = ResourceLoader.resourceStream( aPropertyResourceName, SUFFIX );
        final Properties p = new Properties();
        try {
            p.load( is );
        } catch ( final IOException ioex ) {
            // A read failure is reported as a missing resource. The file name goes in the
            // className argument, the key is null, and the IOException is not attached.
            throw new MissingResourceException( aPropertyResourceName + " can not be found: ",
                aPropertyResourceName + SUFFIX, null );
        } finally {
            if ( is != null ) {
                try {
                    is.close();
                } catch ( final IOException closeEx ) {
                    // Nothing more can be done if closing fails.
                }
            }
        }
        return p;
    }
}
