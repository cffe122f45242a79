package com.torrazo.etc.util;

import java.io.File;
import java.io.IOException;

public class RelativePath
{
    /**
     * Create a filesystem relative path.
     * 
     * @deprecated Use the generate method.
     * @param root Starting filesystem directory.
     * @param abs Target directory for relativeness.
     * 
     * @return String form of the path.
     */
    @Deprecated
    public static String create(File root, File abs) 
    {
        // Do a conversion.
        String filepath = generate(root, abs);
        String absPath = null;
        
        try 
        {
            absPath = abs.getCanonicalPath();
        } 
        catch (IOException exp) 
        {
            absPath = abs.getAbsolutePath();
        }
        
        // Strip for compatibility.
        if (filepath.equals("."))
        {
            filepath = "";
        }
        
        // A relative result gets a trailing separator, matching createOld: "../../d" becomes
        // "../../d/", and the same directory gives "".
        if (filepath.equals(absPath) == false && filepath.equals("") == false)
        {
            filepath += (File.separatorChar);
        }
        
        return filepath;
    }   

    public static String generate(File root, File abs) 
    {
        String[] rootparts;
        String[] absparts;
        
        String absPath = null;
        try 
        {
            rootparts = splitPath(root.getCanonicalPath());
            absPath = abs.getCanonicalPath();
            absparts  = splitPath(absPath);
        } 
        catch (IOException exp) 
        {
            // Yes, we intentionally bury the IOException.
            return abs.getAbsolutePath();
        }
        
        int ndx = 0;
        // Elements are compared whole, so /a/bc shares only /a with /a/b.
        while (ndx < rootparts.length && ndx < absparts.length && rootparts[ndx].equals(absparts[ndx])) 
        {
            ndx++;
        }
        
        // With no shared leading element, the absolute canonical path is returned. On Unix both
        // paths start with an empty element from the leading '/', so this happens only when the
        // first elements differ, such as different Windows drives.
        if (ndx == 0) 
        {
            return absPath;
        }
        
        StringBuffer sb = new StringBuffer();
        boolean isFirst = true;
        // Worked example: root /a/b/c and abs /a/d split to ["", a, b, c] and ["", a, d]. ndx is
        // 2, which gives "../.." and then "../../d".
        for (int i = ndx; i < rootparts.length; i++) 
        {
            if (isFirst == true)
            {
                isFirst = false;
            }
            else
            {
                sb.append(File.separatorChar);
            }
            
            sb.append("..");
        }
        
        for (int i = ndx; i < absparts.length; i++) 
        {
            if (isFirst == true)
            {
                isFirst = false;
            }
            else
            {
                sb.append(File.separatorChar);
            }
            
            sb.append(absparts[i]);
        }
        
        // This is already at the root of the relative hierarchy.
        if (isFirst)
        {
            sb.append('.');
        }
        
        return sb.toString();
    }   
    
    private static String[] splitPath(String path) 
    {
        String rgxstr = File.separator;
        // Special handling in case of a regex split pattern 
        // in windows i.e. path string = "c:\"
        if (rgxstr.equals("\\")) 
        {
            // split takes a regex, and a lone backslash is not a valid pattern, so it is escaped.
            rgxstr = "\\\\";
        }
        
        // "/" splits to no element at all; it is the root's one empty element.
        String[] parts = path.split(rgxstr);
        return parts.length == 0 ? new String[] { "" } : parts;
    }
    
    protected static String createOld(File root, File abs) 
    {
        String[] rootparts;
        String[] absparts;
        
        String absPath = null;
        try 
        {
            rootparts = splitPath(root.getCanonicalPath());
            absPath = abs.getCanonicalPath();
            absparts  = splitPath(absPath);
        } 
        catch (IOException exp) 
        {
            // Yes, we intentionally bury the IOException.
            return abs.getAbsolutePath();
        }
        
        int ndx = 0;
        while (ndx < rootparts.length && ndx < absparts.length && rootparts[ndx].equals(absparts[ndx])) 
        {
            ndx++;
        }
        
        if (ndx == 0) 
        {
            return absPath;
        }
        
        StringBuffer sb = new StringBuffer();
        // This matches generate, except that every element ends with a separator and an identical
        // directory yields "".
        for (int i = ndx; i < rootparts.length; i++) 
        {
            sb.append("..");
            sb.append(File.separatorChar);
        }
        
        for (int i = ndx; i < absparts.length; i++) 
        {
            sb.append(absparts[i]);
            sb.append(File.separatorChar);
        }
        
        return sb.toString();
    }   
}
